package com.mz.common.network.request;

import android.content.Context;
import android.os.Message;

import com.mz.common.network.parser.ProductAdParser;

/**
 * A product ad request to the SSP (ssp.api); its data is a ProductAdData.
 */
public class SspRequest extends NetworkRequest {

	public SspRequest(Context context, String url, Message message) {
		super(context, url, message, new ProductAdParser());
	}
}
