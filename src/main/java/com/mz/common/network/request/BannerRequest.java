package com.mz.common.network.request;

import android.content.Context;
import android.os.Message;

import com.mz.common.network.parser.AdsInfoParser;

/**
 * A banner request (sdk.api / mansdk.api); its data is an NtBannerData.
 */
public class BannerRequest extends NetworkRequest {

	/**
	 * message comes back to the listener unchanged with the result.
	 */
	public BannerRequest(Context context, String url, Message message) {
		super(context, url, message, new AdsInfoParser());
	}
}
