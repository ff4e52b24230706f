/*
 * Holds a package target list response: version, error code, the raw response text and a list of
 * sections, each with its own ads. PkgAgListParser reuses one instance, resets it before each
 * parse and logs it through toString.
 */
package com.mz.common.network.data;

public class PkgAgListData implements DataNode {
    private String version;
    private String errorCode;
    /**
     * Receives the whole response string as read, not only the pkginfo object.
     */
    private String packageInfo;
    private String sectionCount;
    private SectionDataList sectionList;

    public void reset() {
        setVersion("");
        setErrorCode("");
        setPackageInfo("");
        setSectionCount("");
        // Empties the existing section list in place; the null guard covers an instance that has
        // not yet been given a list.
        if (null != getSectionList()) getSectionList().clear();
    }

    public void setPackageInfo(String packageInfo) {
        this.packageInfo = packageInfo;
    }

    public String getPackageInfo() {
        return packageInfo;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DataNTPkgAgList {\n");
        sb.append("version : " + version + "\n");
        sb.append("error_code : " + errorCode + "\n");
        sb.append("package_info : " + packageInfo + "\n");
        sb.append("section_count : " + sectionCount + "\n");
        if(null != sectionList) sb.append("listSection : " + sectionList.toString() + "\n");
        sb.append("}\n");
        return sb.toString();
    }

    public SectionDataList getSectionList() {
        return sectionList;
    }

    public void setSectionCount(String sectionCount) {
        this.sectionCount = sectionCount;
    }

    public void setSectionList(SectionDataList sectionList) {
        this.sectionList = sectionList;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
