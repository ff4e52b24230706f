/*
 * Keeps the protocol version and error code that NtBannerData extends. clear sets both to "", and
 * toString prints them as indented key lines.
 */
package com.mz.common.network.data;

/**
 * NT API의 공통 클래스.
 *
 */
public class NtBaseData {

	private String version;
	private String errorCode;
	
	public void clear() {
		setVersion("");
		setErrorCode("");
	}

	/**
	 * NT Protocol version
	 * @param version protocol version
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();

		String breakline = "\n";
		buffer.append(" version : " + version + breakline);
		buffer.append(" error_code : " + errorCode + breakline);

		return buffer.toString();
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
