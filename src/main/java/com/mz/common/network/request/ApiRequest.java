package com.mz.common.network.request;

import android.content.Context;
import android.os.Message;

import com.mz.common.network.parser.DefaultParser;

/**
 * A tracking ping (impression or click address); its response is not read.
 */
public class ApiRequest extends NetworkRequest {

	/**
	 * message comes back to the listener unchanged with the result.
	 */
	public ApiRequest(Context context, String url, Message message) {
		super(context, url, message, new DefaultParser());
	}
}
