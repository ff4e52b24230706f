package com.kakao.adfit.common.report

import android.util.Log

/**
 * Reports errors the SDK catches so that they do not pass unseen; they go to the device log.
 */
internal class ErrorReporter private constructor() {

    fun report(t: Throwable) {
        // Writes the stack trace with the message. Nothing leaves the device.
        Log.e(TAG, "Caught error", t)
    }

    companion object {

        /**
         * The same tag as Logger, so both appear under one log filter.
         */
        private const val TAG = "AdFit"

        private val instance = ErrorReporter()

        fun getInstance(): ErrorReporter = instance
    }
}
