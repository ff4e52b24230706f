package com.mz.common.network;

import com.mz.common.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * TLS set-up for the https requests of HttpTask: the platform's trust store and its host name
 * check.
 */
public class SslHelper {
	public static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	private static boolean prepared = false;

	/**
	 * Makes https connections use a TLS context on the platform's defaults. Done once.
	 */
	public static synchronized void prepare() {
		if (prepared) return;
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			// The nulls select the platform's default key managers, trust managers and random
			// source.
			context.init(null, null, null);
			// This affects every HttpsURLConnection opened in the process from now on, not only
			// those of HttpTask.
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			// Set only on success, so a failed attempt is tried again on the next call.
			prepared = true;
		} catch (Exception e) {
			Logger.error("SslHelper : " + e.getMessage());
		}
	}
}
