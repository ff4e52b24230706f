/*
 * Holds a single product ad that ProductAdParser reads from the top level of a response: image and
 * landing paths, sizes, tracking strings, markup and a click-check flag, alongside the version and
 * error code kept by NtBaseData. Most fields start at the values reset restores. The exception is
 * sspClick, which starts null and becomes the empty string after reset. All values are Strings,
 * including width and height, which default to "0" rather than empty. toString appends its lines
 * after the inherited text for logging.
 */
package com.mz.common.network.data;

public class ProductAdData extends NtBaseData implements DataNode {
    private String adPdAttr = "";
    private String codeType = "";
    private String imgPath = "";
    private String landingUrl = "";
    private String width = "0";
    private String height = "0";
    private String sspImp = "";
    private String dspImp = "";
    /**
     * Unlike the fields around it, this one has no initializer, so it is null until set; reset and
     * the parser both assign a string to it.
     */
    private String sspClick;
    /**
     * Takes a value from Values. The parser always sets it to OFF, whatever the response contains.
     */
    private String chkSspClick = Values.OFF;
    private String dspClick = "";
    private String html = "";
    private String bgColor = "";
    private String adm = "";

    /**
     * String constants for on/off flags such as chkSspClick: ON is "1" and OFF is "0".
     */
    public static class Values {
        public static String ON = "1";
        public static String OFF = "0";
    }

    /**
     * Clears the inherited fields first, then restores each own field to its default through the
     * setters. Width and height go back to "0" and chkSspClick goes back to OFF.
     */
    public void reset() {
        super.clear();

        this.setAdPdAttr("");
        this.setCodeType("");
        this.setImgPath("");
        this.setLandingUrl("");
        this.setWidth("0");
        this.setHeight("0");
        this.setSspImp("");
        this.setDspImp("");
        this.setSspClick("");
        this.setChkSspClick(Values.OFF);
        this.setDspClick("");
        this.setHtml("");
        this.setBgColor("");
        this.setAdm("");
    }

    public String getAdPdAttr() {
        return adPdAttr;
    }

    public void setAdPdAttr(String adPdAttr) {
        this.adPdAttr = adPdAttr;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getCodeType() {
        return codeType;
    }

    public String getChkSspClick() {
        return chkSspClick;
    }

    public void setChkSspClick(String chkSspClick) { this.chkSspClick = chkSspClick; }

    public void setDspClick(String dspClick) {
        this.dspClick = dspClick;
    }

    public String getDspClick() {
        return dspClick;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setSspImp(String sspImp) {
        this.sspImp = sspImp;
    }

    public String getSspImp() {
        return sspImp;
    }

    public void setDspImp(String dspImp) {
        this.dspImp = dspImp;
    }

    public String getDspImp() {
        return dspImp;
    }

    public String getHeight() {
        return height;
    }

    public void setSspClick(String sspClick) {
        this.sspClick = sspClick;
    }

    public String getSspClick() {
        return sspClick;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }

    public String getWidth() {
        return width;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The inherited text is appended without a trailing newline. Each own line starts with a
        // space and ends with a newline.
        sb.append(super.toString());
        sb.append(" ad_pd_attr : " + adPdAttr + "\n");
        sb.append(" code_type : " + codeType +"\n");
        sb.append(" img_path : " + imgPath +"\n");
        sb.append(" landing_url : "+ landingUrl +"\n");
        sb.append(" width : "+ width +"\n");
        sb.append(" height : "+ height +"\n");
        sb.append(" ssp_imp : "+ sspImp +"\n");
        sb.append(" chk_ssp_click : "+ this.getChkSspClick() +"\n");
        sb.append(" dsp_imp : "+ dspImp +"\n");
        sb.append(" ssp_click : "+ sspClick +"\n");
        sb.append(" dsp_click : "+ dspClick +"\n");
        sb.append(" html : "+ html +"\n");
        sb.append(" bg_color : "+ bgColor +"\n");
        sb.append(" adm : "+ adm +"\n");
        return sb.toString();
    }

    public String getAdm() {
        return adm;
    }

    public void setAdm(String adm) {
        this.adm = adm;
    }
}
