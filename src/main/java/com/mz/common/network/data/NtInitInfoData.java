/*
 * Holds initial settings as six strings with getters and setters. clear resets all of them to "",
 * and toString prints one key line per field under a DataNTInitInfo header.
 */
package com.mz.common.network.data;

/**
 * NT 초기 설정 정보 
 *
 */
public class NtInitInfoData implements DataNode{
	
	private String version;
	private String pkgTargetUse;
	private String pkgTargetInfoVer;
	/**
	 * The periods and the interval are stored as text; no unit or numeric range is enforced here,
	 * so readers must parse them.
	 */
	private String pkgTargetPeriod;
	private String confPeriod;
	private String abInterval;

	/**
	 * After clear each getter returns "" instead of null.
	 */
	public void clear() {
		setVersion("");
		setPkgTargetUse("");
		setPkgTargetInfoVer("");
		setPkgTargetPeriod("");
		setConfPeriod("");
		setAbInterval("");

	}

	public void setConfPeriod(String confPeriod) {
		this.confPeriod = confPeriod;
	}

	public void setPkgTargetInfoVer(String pkgTargetInfoVer) {
		this.pkgTargetInfoVer = pkgTargetInfoVer;
	}

	public String getPkgTargetInfoVer() {
		return pkgTargetInfoVer;
	}

	public String getConfPeriod() {
		return confPeriod;
	}

	public void setPkgTargetPeriod(String pkgTargetPeriod) {
		this.pkgTargetPeriod = pkgTargetPeriod;
	}

	public String getPkgTargetPeriod() {
		return pkgTargetPeriod;
	}

	public void setPkgTargetUse(String pkgTargetUse) {
		this.pkgTargetUse = pkgTargetUse;
	}

	public String getPkgTargetUse() {
		return pkgTargetUse;
	}
	/**
	 * @return the abInterval
	 */
	public String getAbInterval() {
		return abInterval;
	}

	/**
	 * @param abInterval the abInterval to set
	 */
	public void setAbInterval(String abInterval) {
		this.abInterval = abInterval;
	}

	/**
	 * NT Protocol version
	 * @return protocol version
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Fields never set print as null; fields after clear print as empty.
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();

		String breakline = "\n";
		buffer.append("DataNTInitInfo" + breakline);
		buffer.append("version : " + version + breakline);
		buffer.append("pkg_target_use : " + pkgTargetUse + breakline);
		buffer.append("pkg_target_info_ver : " + pkgTargetInfoVer + breakline);
		buffer.append("pkg_target_period : " + pkgTargetPeriod + breakline);
		buffer.append("conf_period : " + confPeriod + breakline);
		buffer.append("ab_interval : " + abInterval + breakline);
		
		return buffer.toString();
	}	
}
