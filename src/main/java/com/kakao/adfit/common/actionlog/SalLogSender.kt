/*
 * Posts log bodies as JSON to a collector over the shared request queue, with a single attempt and
 * no handling of the reply. sendLog drops blank bodies and wraps the rest in a SalLogRequest
 * addressed to the current collectorUrl. The request supplies its content type, its UTF-8 encoded
 * body and a retry policy with zero retries. It turns the response bytes into a string that
 * deliverResponse then discards, so callers get no result or error back.
 */
package com.kakao.adfit.common.actionlog

import android.content.Context
import com.kakao.adfit.ads.RequestQueues
import com.android.volley.DefaultRetryPolicy
import com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
import com.android.volley.DefaultRetryPolicy.DEFAULT_TIMEOUT_MS
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.HttpHeaderParser

/**
 * 로그 본문을 서버에 전송하는 클래스입니다.
 *
 * 사용 예시:
 *
 * ```
 * SalLogSender(context).sendLog(body = "{...}")
 * ```
 */
class SalLogSender(val context: Context) {

    /**
     * 로그 본문을 서버에 전송하는 메소드입니다.
     *
     * 본문이 공백이면 전송하지 않습니다.
     *
     * @param body 전송할 로그의 본문
     */
    fun sendLog(body: String) {
        // A body that is empty or only whitespace never reaches the queue.
        if (body.isBlank()) return
        // collectorUrl is read on each call, so changing it affects only later sends, not requests
        // already queued.
        RequestQueues.getRequestQueue(context).add(SalLogRequest(url = collectorUrl, body = body))
    }

    class SalLogRequest(
        url: String,
        private val body: String
    ) : Request<String>(Request.Method.POST, url, null) {

        override fun getBodyContentType(): String {
            return "application/json"
        }

        /**
         * Zero retries means a timeout or failure is not resent; the request is tried once with
         * the default timeout.
         */
        private val retryPolicy = DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, DEFAULT_BACKOFF_MULT)

        override fun getRetryPolicy(): RetryPolicy {
            return retryPolicy
        }

        /**
         * Returns the string exactly as given, whereas getBody returns its encoded bytes.
         */
        fun getBodyText(): String {
            return body
        }

        /**
         * Kotlin's toByteArray encodes as UTF-8 by default, which matches the JSON content type
         * above.
         */
        override fun getBody(): ByteArray? {
            return body.toByteArray()
        }

        override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
            // The bytes are decoded with the platform default charset, and cache headers are taken
            // from the response headers.
            return Response.success(String(response.data), HttpHeaderParser.parseCacheHeaders(response))
        }

        /**
         * The parsed reply is dropped, so a successful send leaves no trace for the caller.
         */
        override fun deliverResponse(response: String) {
            // do nothing.
        }
    }

    companion object {

        private const val PRODUCTION_URL = "https://kyson.kakao.com/sdk/sal"

        private const val DEVEL_URL = "https://kyson.devel.kakao.com/sdk/sal"

        /** Where logs are posted; runs and tests set it to a collector on this machine. */
        @JvmStatic
        var collectorUrl = PRODUCTION_URL

    }

}
