package com.kakao.adfit.common.util

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

internal object AdvertisingInfoProvider {

    /**
     * Asks Google Play services; blocks, so call it off the main thread. Where the id cannot be had
     * (no Play services, or any failure), the answer is no id with tracking limited.
     */
    fun getAdvertisingInfo(context: Context): AdvertisingInfo {
        return try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            AdvertisingInfo(info.id, info.isLimitAdTrackingEnabled)
        } catch (e: Exception) {
            // Tracking counts as limited when the id is unknown, so a missing id is treated as
            // opted out.
            AdvertisingInfo(null, true)
        }
    }

    class AdvertisingInfo(private val advertisingId: String?, private val limitAdTracking: Boolean) {

        fun getAdvertisingId(): String? = advertisingId

        fun isLimitAdTrackingEnabled(): Boolean = limitAdTracking
    }
}
