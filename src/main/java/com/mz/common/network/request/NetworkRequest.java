package com.mz.common.network.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mz.common.Logger;
import com.mz.common.network.parser.StreamParser;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * One request that HttpTask sends. HttpTask calls onResponse on its worker thread, where the
 * response is parsed; the listener then hears the result on the main thread.
 */
public class NetworkRequest {

	public enum RequestResult {
		NETWORK_SUCCESS, SERVER_FAIL, TIMEOUT
	}

	/**
	 * The same 10 s limit applies to both connecting and reading.
	 */
	private static final int TIMEOUT_MILLIS = 10 * 1000;

	/**
	 * Bound to the main looper, so a request can be made on any thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Context context;
	private String url;
	private Message message;
	private StreamParser parser;
	private RequestListener listener;

	public NetworkRequest(Context context, String url, Message message, StreamParser parser) {
		this.context = context;
		this.url = url;
		this.message = message;
		this.parser = parser;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public URL getUrl() throws MalformedURLException {
		// A new URL on each call. A malformed address throws here.
		return new URL(url);
	}

	public String getRequestUrl() {
		return url;
	}

	public int getConnectTimeout() {
		return TIMEOUT_MILLIS;
	}

	public int getReadTimeout() {
		return TIMEOUT_MILLIS;
	}

	/**
	 * The body of an https POST. The parameters travel in the URL, so there is none.
	 */
	public String getPostData() {
		return "";
	}

	/**
	 * The parser's data after a successful response.
	 */
	public Object getData() {
		// This has meaning only after NETWORK_SUCCESS.
		return parser.getData();
	}

	/**
	 * Parses the response on the calling (worker) thread when the request succeeded; a response
	 * that does not parse is a SERVER_FAIL. The result goes to the listener on the main thread.
	 */
	public void onResponse(Context context, InputStream is, Handler handler, boolean keepAlive,
			RequestResult result) {
		if (result == RequestResult.NETWORK_SUCCESS) {
			try {
				// A parse that returns false and one that throws both become SERVER_FAIL. Other
				// results pass through with the stream unread.
				if (!parser.parse(context, is)) {
					result = RequestResult.SERVER_FAIL;
				}
			} catch (Exception e) {
				Logger.error("parse failed : " + getRequestUrl() + " : " + e);
				result = RequestResult.SERVER_FAIL;
			}
		}
		final RequestResult requestResult = result;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the post runs. Without one, the result is dropped.
				if (listener != null) {
					// Passes the context given at construction, not onResponse's argument.
					listener.onResult(NetworkRequest.this.context, requestResult, NetworkRequest.this, message);
				}
			}
		});
	}

	public void onNetworkUnavailable() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onInternetNotSupport(context, NetworkRequest.this, message);
				}
			}
		});
	}
}
