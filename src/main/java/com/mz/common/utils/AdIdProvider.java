package com.mz.common.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Loads the advertising id from Google Play services. Blocks, so it must not run on the main
 * thread; it throws when Play services is missing or fails.
 */
public class AdIdProvider {

	public static ResultData load(Context context) throws Exception {
		// Every Play services failure reaches the caller as thrown.
		AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
		// Only the id is kept. The limit-ad-tracking flag is dropped.
		return new ResultData(info.getId());
	}

	/**
	 * A loaded advertising id.
	 */
	public static class ResultData {
		private final String id;

		public ResultData(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
