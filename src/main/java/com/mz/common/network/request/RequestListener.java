package com.mz.common.network.request;

import android.content.Context;
import android.os.Message;

/**
 * Result of a NetworkRequest, called on the main thread.
 */
public interface RequestListener {

	/**
	 * The request finished with result; on NETWORK_SUCCESS, request.getData() holds the parsed
	 * response.
	 * @param msg the message the request was made with, or null
	 */
	void onResult(Context context, NetworkRequest.RequestResult result, NetworkRequest request, Message msg);

	/**
	 * No network was available, so nothing was sent.
	 */
	void onInternetNotSupport(Context context, NetworkRequest request, Message msg);
}
