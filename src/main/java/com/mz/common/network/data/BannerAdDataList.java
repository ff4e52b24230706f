/*
 * Keeps BannerAdData items in insertion order. addItem casts the node to BannerAdData, so other
 * types throw ClassCastException, and it returns the size after adding. clear empties the list in
 * place, which lets NtBannerData.resetAll reuse the same instance.
 */
package com.mz.common.network.data;

import java.util.ArrayList;

/**
 * 배너 광고 리스트 
 *
 */
public class BannerAdDataList implements ExtendedDataNode {

	private ArrayList<BannerAdData> items = null;

	public BannerAdDataList() {
		this.items = new ArrayList<BannerAdData>();
	}

	public void clear() {
		if (items != null) {
			items.clear();
		}
	}

	/**
	 * 배너 광고 목록의 개수를 반환합니다.
	 * @return 배너 광고 개수
	 */
	public int size() {
		return items.size();
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder("DataListBannerAD {" + "\n");
		if (items != null)
			for (int i = 0; i < size(); i++) {
				buffer.append(this.get(i).toString());
			}

		buffer.append("}" + "\n");

		return buffer.toString();
	}

	public int addItem(DataNode item) {
		items.add((BannerAdData) item);

		return size();
	}

	public DataNode get(int index) {
		return items.get(index);
	}
}
