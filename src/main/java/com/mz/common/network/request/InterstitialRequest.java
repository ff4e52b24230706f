package com.mz.common.network.request;

import android.content.Context;
import android.os.Message;

import com.mz.common.network.parser.InterstitialParser;

/**
 * An interstitial request (sdkinter.api); its data is an InterstitialData.
 */
public class InterstitialRequest extends NetworkRequest {

	/**
	 * message comes back to the listener unchanged with the result. Only the parser differs from
	 * the base.
	 */
	public InterstitialRequest(Context context, String url, Message message) {
		super(context, url, message, new InterstitialParser());
	}
}
