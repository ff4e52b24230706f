/*
 * Holds one ad record as plain strings set field by field. toString prints every field as a
 * snake_case key line between a DataInterAD{ header and a closing brace.
 */
package com.mz.common.network.data;

public class InterAdData implements DataNode {

	/**
	 * All fields default to null and change only through their setters.
	 */
	private String cmpNo;
	private String adNo;
	private String imgPath;
	private String imgName;
	private String clickOption;
	private String clickActionType;
	private String landingUrl;
	private String bgColor;
	/**
	 * Width and height are strings, and the getters return them exactly as set, with no numeric
	 * conversion.
	 */
	private String width;
	private String height;
	
	/**
	 * The end time is stored as raw text; no parsing or date check happens here.
	 */
	private String endDatetime;
	private String impressionApi;
	private String clickApi;
	private String clickTrackingApi;
	/**
	 * Markup is kept verbatim and returned by getHtml without changes.
	 */
	private String html;

	/**
	 * @return the bgColor
	 */
	public String getBgColor() {
		return bgColor;
	}

	public void setAdNo(String adNo) {
		this.adNo = adNo;
	}

	/**
	 * Null until setEndDatetime is called.
	 */
	public String getEndDatetime() {
		return endDatetime;
	}

	/**
	 * @return the height
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * @return the width
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * @param bgColor
	 *            the bgColor to set
	 */
	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}
	
	public void setClickActionType(String clickActionType) {
		this.clickActionType = clickActionType;
	}

	/**
	 * @return the html
	 */
	public String getHtml() {
		return html;
	}

	/**
	 * @param clickApi
	 *            the clickApi to set
	 */
	public void setClickApi(String clickApi) {
		this.clickApi = clickApi;
	}

	public void setClickOption(String clickOption) {
		this.clickOption = clickOption;
	}

	/**
	 * @param clickTrackingApi
	 *            the clickTrackingApi to set
	 */
	public void setClickTrackingApi(String clickTrackingApi) {
		this.clickTrackingApi = clickTrackingApi;
	}

	public void setCmpNo(String cmpNo) {
		this.cmpNo = cmpNo;
	}

	/**
	 * Accepts a value and keeps nothing, so the object is unchanged afterwards.
	 */
	public void ignoreValue(String ignore){

	}

	public void setEndDatetime(String endDatetime) {
		this.endDatetime = endDatetime;
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * @param html
	 *            the html to set
	 */
	public void setHtml(String html) {
		this.html = html;
	}

	/**
	 * @param imgName
	 *            the imgName to set
	 */
	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	/**
	 * @param imgPath
	 *            the imgPath to set
	 */
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public void setImpressionApi(String impressionApi) {
		this.impressionApi = impressionApi;
	}

	public void setLandingUrl(String landingUrl) {
		this.landingUrl = landingUrl;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * Unset fields appear as the word null, because string concatenation renders null references
	 * that way.
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();

		String breakline = "\n";
		buffer.append("DataInterAD{" + breakline);
		buffer.append("cmp_no : " + cmpNo + breakline);
		buffer.append("ad_no : " + adNo + breakline);
		buffer.append("img_path : " + imgPath + breakline);
		buffer.append("img_name : " + imgName + breakline);
		buffer.append("click_option : " + clickOption + breakline);
		buffer.append("click_action_type : " + clickActionType + breakline);
		buffer.append("landing_url : " + landingUrl + breakline);
		buffer.append("bg_color : " + bgColor + breakline);
		buffer.append("width : " + width + breakline);
		buffer.append("height : " + height + breakline);
		
		buffer.append("end_datetime : " + endDatetime + breakline);
		buffer.append("impression_api : " + impressionApi + breakline);
		buffer.append("click_api : " + clickApi + breakline);
		buffer.append("click_tracking_api : " + clickTrackingApi + breakline);
		buffer.append("html : " + html + breakline);
		
		buffer.append("}" + breakline);
		return buffer.toString();
	}
}
