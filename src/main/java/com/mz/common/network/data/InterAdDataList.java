/*
 * Keeps InterAdData items in insertion order. addItem casts to InterAdData, so a different
 * DataNode throws ClassCastException, and it returns the new size. clear empties the list without
 * replacing it.
 */
package com.mz.common.network.data;

import java.util.ArrayList;

public class InterAdDataList implements ExtendedDataNode {

	private ArrayList<InterAdData> items = null;

	public InterAdDataList() {
		this.items = new ArrayList<InterAdData>();
	}

	public void clear() {
		if (items != null) {
			items.clear();
		}
	}

	public int size() {
		return items.size();
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder("DataListInterAD {" + "\n");
		if (items != null)
			for (int i = 0; i < size(); i++) {
				buffer.append(this.get(i).toString());
			}

		buffer.append("}" + "\n");

		return buffer.toString();
	}

	public int addItem(DataNode item) {
		items.add((InterAdData) item);

		return size();
	}

	public DataNode get(int index) {
		return items.get(index);
	}
}
