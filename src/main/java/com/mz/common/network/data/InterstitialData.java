/*
 * Holds one interstitial ad response: the header strings that InterstitialParser reads and the
 * list of ads it builds. The parser keeps one instance and calls reset before each later parse. It
 * then fills the fields through the setters, and toString renders everything for logging. Every
 * scalar field is a String holding the raw JSON value, so numbers such as ad_count are never
 * converted.
 */
package com.mz.common.network.data;

public class InterstitialData extends NtBaseData implements DataNode {
    private String requestId;
    private String adType;
    private String useSsp;
    private String productType;
    private String productAttr;
    private String product;
    private String adCount;
    private String closeLocation;
    private String logoLocation;
    private String responseTime;
    /**
     * The parser builds this for each response. It stays null until the first setAdList call, so
     * readers must check for null.
     */
    private InterAdDataList adList;

    /**
     * Clears the inherited fields with super.clear and sets each own String to the empty string.
     * It empties the ad list in place rather than replacing it; the null check covers a fresh
     * object whose list was never set.
     */
    public void reset() {
        super.clear();
        requestId = "";
        adType = "";
        useSsp = "";
        productType = "";
        productAttr = "";
        product = "";
        adCount = "";
        this.setCloseLocation("");
        this.setLogoLocation("");
        this.setResponseTime("");
        if (null != adList) adList.clear();
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getCloseLocation() {
        return closeLocation;
    }

    public void setCloseLocation(String closeLocation) {
        this.closeLocation = closeLocation;
    }

    public InterAdDataList getAdList() {
        return adList;
    }

    public void setAdList(InterAdDataList adList) { this.adList = adList; }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getProductAttr() {
        return productAttr;
    }

    public void setProductAttr(String productAttr) {
        this.productAttr = productAttr;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public String getUseSsp() {
        return useSsp;
    }

    public void setUseSsp(String useSsp) {
        this.useSsp = useSsp;
    }

    public void setAdCount(String adCount) {
        this.adCount = adCount;
    }

    public void setLogoLocation(String logoLocation) {
        this.logoLocation = logoLocation;
    }

    public String getLogoLocation() {
        return logoLocation;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DataNTInterstitial {\n");
        sb.append(super.toString() + "\n");
        sb.append("request_id : " + requestId + "\n");
        sb.append("ad_type : " + adType + "\n");
        sb.append("use_ssp : " + useSsp + "\n");
        sb.append("product_type : " + productType + "\n");
        sb.append("product_attr : " + productAttr + "\n");
        sb.append("product : " + product + "\n");
        sb.append("ad_count : " + adCount + "\n");
        sb.append("close_location : " + this.getCloseLocation() + "\n");
        sb.append("logo_location : " + this.getLogoLocation() + "\n");
        sb.append("response_time : " + this.getResponseTime() + "\n");
        // The ad list block is printed only when the list exists and holds at least one ad, so an
        // empty response shows just the header fields.
        if (null != adList && adList.size() > 0) sb.append(adList.toString() + "\n");
        sb.append("}\n");
        return sb.toString();
    }
}
