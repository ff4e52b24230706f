/*
 * Keeps AdData items in insertion order. addItem casts each DataNode to AdData, so any other node
 * type throws ClassCastException, and it returns the new count, for example 1 after the first add.
 */
package com.mz.common.network.data;

import java.util.ArrayList;

/**
 * 공통 광고 리스트 
 */
public class AdDataList implements ExtendedDataNode {

	private ArrayList<AdData> items = null;

	public AdDataList() {
		this.items = new ArrayList<AdData>();
	}

	/**
	 * 광고 목록의 개수를 반환합니다.
	 * @return 광고 개수
	 */
	public int getCount() {
		return items.size();
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder("DataListAD {" + "\n");
		if (items != null)
			for (int i = 0; i < getCount(); i++) {
				buffer.append(this.getItem(i).toString());
			}

		buffer.append("}" + "\n");

		return buffer.toString();
	}

	public int addItem(DataNode item) {
		items.add((AdData) item);

		return getCount();
	}

	public DataNode getItem(int index) {
		return items.get(index);
	}
}
