/*
 * Sends the SDK's debug messages to the device log under one tag.
 */
package com.kakao.adfit.common.util

import android.util.Log

internal object Logger {

    private const val TAG = "AdFit"

    fun debug(message: String) {
        Log.d(TAG, message)
    }
}
