package com.mz.common.network.data;

/**
 * Targeting data for an ad group. The list fields keep the raw string as received, and it is split
 * on '^' when set.
 */
public class AdData implements DataNode {
	/**
	 * String.split takes a regex, so the caret must be escaped. A bare "^" is an anchor and would
	 * not split anything. Example: "a^b^c" gives ["a","b","c"].
	 */
	private String delimiter = "\\^";
	private String pkgTarget;
	private String pkgTargetList;
	private String pkgFilter;
	private String pkgFilterList;
	private String adGroupNo;
	/**
	 * Defaults to true until setAndYn is called.
	 */
	private boolean andYn = true;
	
	/**
	 * @return the adGroupNo
	 */
	public String getAdGroupNo() {
		return adGroupNo;
	}
	/**
	 * @return the pkgFilter
	 */
	public String getPkgFilter() {
		return pkgFilter;
	}
	/**
	 * @return the pkgFilterList
	 */
	public String getPkgFilterList() {
		return pkgFilterList;
	}
	/**
	 * @return the pkgTarget
	 */
	public String getPkgTarget() {
		return pkgTarget;
	}
	/**
	 * @return the pkgTargetList
	 */
	public String getPkgTargetList() {
		return pkgTargetList;
	}	
	/**
	 * @return the andYn
	 */
	public boolean isAndYn() {
		return andYn;
	}

	/**
	 * @param adGroupNo
	 *            the adGroupNo to set
	 */
	public void setAdGroupNo(String adGroupNo) {
		this.adGroupNo = adGroupNo;
	}
	/**
	 * @param pkgFilter
	 *            the pkgFilter to set
	 */
	public void setPkgFilter(String pkgFilter) {
		this.pkgFilter = pkgFilter;
	}
	/**
	 * @param pkgFilterList
	 *            the pkgFilterList to set
	 */
	public void setPkgFilterList(String pkgFilterList) {
		this.pkgFilterList = pkgFilterList;
		// Null or "" skips the split, but the raw value is still stored. split drops trailing
		// empty entries, so "a^b^" gives ["a","b"].
		if (pkgFilterList != null && (!"".equals(pkgFilterList))) {
			setPkgFilterArray(pkgFilterList.split(delimiter));
		}
	}
	public void setPkgFilterArray(String[] pkgFilterList) {
		// 아무 처리도 하지 않음
	}
	/**
	 * @param pkgTarget
	 *            the pkgTarget to set
	 */
	public void setPkgTarget(String pkgTarget) {
		this.pkgTarget = pkgTarget;
	}
	/**
	 * @param pkgTargetList
	 *            the pkgTargetList to set
	 */
	public void setPkgTargetList(String pkgTargetList) {
		this.pkgTargetList = pkgTargetList;
		if (pkgTargetList != null && (!"".equals(pkgTargetList))) {
			setPkgTargetArray(pkgTargetList.split(delimiter));
		}
	}
	
	public void setPkgTargetArray(String[] pkgTargetList) {
		// 아무 처리도 하지 않음
	}
	
	
	/**
	 * @param andYn
	 *            the andYn to set
	 */
	public void setAndYn(boolean andYn) {
		this.andYn = andYn;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();

		String breakline = "\n";
		buffer.append("DataAD{" + breakline);
		buffer.append("ad_group_no : " + adGroupNo + breakline);
		buffer.append("pkg_target : " + pkgTarget + breakline);
		buffer.append("pkg_target_list : " + pkgTargetList + breakline);
		buffer.append("pkg_filter : " + pkgFilter + breakline);
		buffer.append("pkg_filter_list : " + pkgFilterList + breakline);
		buffer.append("and_yn : " + andYn + breakline);

		buffer.append("}" + breakline);
		return buffer.toString();
	}
}
