/*
 * One section of a package target list response: publisher, media and section identifiers, an ad
 * count string and the ads parsed for it. PkgAgListParser creates one SectionData for each entry
 * in the section array and adds it to a SectionDataList.
 */
package com.mz.common.network.data;

public class SectionData implements DataNode {
    private String publisherNo;
    private String mediaNo;
    private String sectionNo;
    /**
     * Raw ad_count text; nothing checks it against the size of adList.
     */
    private String adCount;
    /**
     * Null until setAdList is called. The parser always sets a list, which is empty when the
     * section has no ads.
     */
    private AdDataList adList;

    public void setAdCount(String adCount) {
        this.adCount = adCount;
    }

    public void setMediaNo(String mediaNo) {
        this.mediaNo = mediaNo;
    }

    public void setPublisherNo(String publisherNo) {
        this.publisherNo = publisherNo;
    }

    public void setSectionNo(String sectionNo) {
        this.sectionNo = sectionNo;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DataSection {\n");
        sb.append("publisher_no : " + publisherNo + "\n");
        sb.append("media_no : " + mediaNo + "\n");
        sb.append("section_no : " + sectionNo + "\n");
        sb.append("ad_count : " + adCount + "\n");
        if(null != getAdList()) sb.append("listAD : " + getAdList().toString() + "\n");
        sb.append("}\n");
        return sb.toString ();
    }

    public AdDataList getAdList() {
        return adList;
    }

    public String getSectionNo() {
        return sectionNo;
    }

    public void setAdList(AdDataList adList) {
        this.adList = adList;
    }
}
