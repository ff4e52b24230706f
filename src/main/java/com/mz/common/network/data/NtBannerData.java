/*
 * Holds a banner response: the version and error code from NtBaseData, string fields such as
 * rotate time, request id and ad count, and a BannerAdDataList of ads. resetAll returns the object
 * to an empty state for reuse. toString prints everything and appends the ads only when the list
 * has entries.
 */
package com.mz.common.network.data;

/**
 * NTBanner 공통 클래스
 * @see NtBaseData
 */
public class NtBannerData  extends NtBaseData implements DataNode {

	/**
	 * Null until setAds is called; resetAll and toString both check for null before using it.
	 */
	private BannerAdDataList ads;
	private String rotateTime;
	private String requestId;
	private String adType;
	private String useSsp;
	private String productType;
	private String productAttr;
	private String product;
	/**
	 * The ad count is a string and is not checked against the size of the ads list.
	 */
	private String adCount;

	public void setAds(BannerAdDataList ads) {
		this.ads = ads;
	}

	/**
	 * Every string becomes "" rather than null, so toString afterwards prints empty values instead
	 * of null. The ads list is emptied in place, not replaced, so any holder of it sees the empty
	 * list.
	 */
	public void resetAll() {
		super.clear();
		
		setRotateTime("");
		setRequestId("");
		setAdType("");
		setUseSsp("");
		setProductType("");
		setProductAttr("");
		setProduct("");
		setAdCount("");

		if (getAds() != null
				&& getAds() != null) {
			getAds().clear();
		}
	}

	/**
	 * @return the adType
	 */
	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	/**
	 * @param productAttr the productAttr to set
	 */
	public void setProductAttr(String productAttr) {
		this.productAttr = productAttr;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	/**
	 * @param requestId the requestId to set
	 */
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setRotateTime(String rotateTime) {
		this.rotateTime = rotateTime;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getRotateTime() {
		return rotateTime;
	}

	public String getUseSsp() {
		return useSsp;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(
				"DataNTBanner {" + "\n");

		buffer.append(super.toString() + "\n");
		buffer.append("rotatetime : " + getRotateTime() + "\n");
		buffer.append("request_id : " + getRequestId() + "\n");
		buffer.append("ad_type : " + getAdType() + "\n");
		buffer.append("use_ssp : " + getUseSsp() + "\n");
		buffer.append("product_type : " + getProductType() + "\n");
		buffer.append("product_attr : " + getProductAttr() + "\n");
		buffer.append("product : " + getProduct() + "\n");
		buffer.append("ad_count : " + getAdCount() + "\n");

		// An empty or missing ads list prints nothing, so a reset object shows only the scalar
		// fields.
		if (getAds() != null && getAds().size() > 0) {
			buffer.append(getAds().toString() + "\n");
		}

		buffer.append("}" + "\n");

		return buffer.toString();
	}

	public void setUseSsp(String useSsp) {
		this.useSsp = useSsp;
	}

	public String getAdCount() {
		return adCount;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public BannerAdDataList getAds() {
		return ads;
	}

	public String getProduct() {
		return product;
	}

	/**
	 * @return the productAttr
	 */
	public String getProductAttr() {
		return productAttr;
	}

	public String getProductType() {
		return productType;
	}

	public void setAdCount(String adCount) {
		this.adCount = adCount;
	}
}
