/*
 * Composes the endpoint URLs used by the SDK from two base hosts, one for the API and one for SSP,
 * each followed by a fixed path such as "/init_info.api". A single lazily created instance serves
 * the instance methods. useProductionServers is true and nothing in the class changes it, so the
 * base comes from a system property when one is set and otherwise from the built-in default. The
 * literal fallback hosts are chosen only when that flag is false.
 */
package com.dorretec.android.network;

import android.content.Context;

import com.dorretec.android.share.AdManager;

/**
 * define server urls
 * 
 */
public class ServerUrls {

	/******************** 생성자 ********************/
	/** instance */
	private static ServerUrls instance;

	private ServerUrls() {
	}

	public static ServerUrls getInstance() {
		// Created on the first call and reused afterwards.
		if (instance == null) {
			instance = new ServerUrls();
		}
		return instance;
	}

	/******************** URL 정보 ********************/
	/** BASE URL - real */
	private static boolean useProductionServers = true;
	private static String mtagBaseUrl = "https://api.adserver.example";
	private static String sspBaseUrl = "https://ssp.adnetwork.example";

	/******************** SDK ********************/
	/** SDK */
	public String getMansdkUrl(Context context) {
		StringBuffer buffer = new StringBuffer(getApiBaseUrl(context));
		buffer.append("/mansdk.api");

		return buffer.toString();
	}

	public String getSspUrl(Context context) {

		StringBuffer buffer = new StringBuffer(getSspHost(context));
		buffer.append("/ssp.api");

		return buffer.toString();
	}
	
	/******************** API URL ********************/
	/** API URL - real */
	private String getApiBaseUrl(Context context) {
		String apiBaseUrl;

		// This host is kept only when useProductionServers is false.
		apiBaseUrl = "http://203.0.113.187";

		if (useProductionServers) {
			apiBaseUrl = getMtagBaseUrl();
		}

		return apiBaseUrl;
	}

	/** mtagBaseUrl Get Method; the system property "adsdk.api.url" replaces it */
	public static String getMtagBaseUrl() {
		// System.getProperty returns the default when the property is unset; for example, with no
		// property set, getMansdkUrl yields mtagBaseUrl followed by "/mansdk.api".
		return System.getProperty("adsdk.api.url", mtagBaseUrl);
	}

	private String getSspHost(Context context) {
		String sspHost;

		sspHost = "http://203.0.113.245";

		if (useProductionServers) {
			sspHost = getSspBaseUrl();
		}

		return sspHost;
	}

	/** sspBaseUrl Get Method; the system property "adsdk.ssp.url" replaces it */
	public static String getSspBaseUrl() {
		return System.getProperty("adsdk.ssp.url", sspBaseUrl);
	}

	/******************** API Bridge URL ********************/

	public static String getOptBridgeUrl(Context context) {

		StringBuilder sb = new StringBuilder();
		sb.append("https://www.adserver.example/Service/opt/opt_bridge");// real
		sb.append("?");
		sb.append("aid");
		sb.append("=");
		// The ad id is appended as it stands, with no URL encoding.
		sb.append(AdManager.getInstance().loadAdId(context));

		return sb.toString();
	}

	/******************** URL ********************/

	/** sdk */
	public String getSdkUrl(Context context) {
		StringBuffer buffer = new StringBuffer(getApiBaseUrl(context));
		buffer.append("/sdk.api");

		return buffer.toString();
	}
	
	/* sdk inter */
	public String getSdkInterUrl(Context context) {
		StringBuffer buffer = new StringBuffer(getApiBaseUrl(context));
		buffer.append("/sdkinter.api");
		
		return buffer.toString();
	}
	
	/** init_info_url */
	public String getInitInfoUrl(Context context) {
		StringBuffer buffer = new StringBuffer(getApiBaseUrl(context));
		buffer.append("/init_info.api");
		return buffer.toString();
	}


	/** pkg_ag_list_url */
	public String getPkgAgListUrl(Context context) {
		StringBuffer buffer = new StringBuffer(getApiBaseUrl(context));
		buffer.append("/pkg_ag_list.api");
		return buffer.toString();
	}
	

}
