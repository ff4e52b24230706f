package com.kakao.adfit.common.util

import android.content.Context
import java.util.UUID

/**
 * The SDK's own id for this install: generated on first use and kept in preferences.
 */
internal object DeviceIdProvider {

    private const val PREFERENCES = "com.kakao.adfit.preference"
    private const val KEY_SDK_ID = "sdkid"

    /**
     * Synchronized, so two first calls in one process cannot each make and store a different id.
     */
    @Synchronized
    fun getSdkId(context: Context): String {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        return preferences.getString(KEY_SDK_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_SDK_ID, it).apply() }
    }
}
