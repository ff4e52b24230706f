/*
 * Keeps section items in insertion order. addItem casts each DataNode to SectionData, so other
 * types throw ClassCastException, and it returns the new count. getItem throws
 * IndexOutOfBoundsException for an index outside 0 to getCount() minus 1.
 */
package com.mz.common.network.data;

import java.util.ArrayList;

/**
 * 섹션 리스트 
 *
 */
public class SectionDataList implements ExtendedDataNode {

	private ArrayList<SectionData> items = null;

	public SectionDataList() {
		this.items = new ArrayList<SectionData>();
	}

	public void clear() {
		if (items != null) {
			items.clear();
		}
	}

	/**
	 * 섹션 목록의 개수를 반환합니다.
	 * @return 섹션 개수
	 */
	public int getCount() {
		return items.size();
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder("DataListSection {" + "\n");
		if (items != null)
			for (int i = 0; i < getCount(); i++) {
				buffer.append(this.getItem(i).toString());
			}

		buffer.append("}" + "\n");

		return buffer.toString();
	}

	public int addItem(DataNode item) {
		items.add((SectionData) item);
		return getCount();
	}

	public DataNode getItem(int index) {
		return items.get(index);
	}
}
