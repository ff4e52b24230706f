/*
 * Turns a DailyLog into one JSON request string. An outer object with the SDK type and version
 * wraps a data object. That object holds a fresh random request id, the SDK id, the advertising id
 * when tracking is not limited, and one dataList entry per ad unit listing each action id with its
 * count.
 */
package com.kakao.adfit.common.actionlog

import android.content.Context
import com.kakao.adfit.common.util.AdvertisingInfoProvider
import com.kakao.adfit.common.util.DeviceIdProvider
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

internal class LogSerializer(val context: Context) {

    @Throws(JSONException::class)
    fun serialize(dailyLog: DailyLog): String {
        // No ad units means nothing to send. LogPersister treats the empty string as a reason to
        // skip sending.
        if (dailyLog.counts.size == 0) {
            return ""
        }
        val data = JSONObject()
        data.put(KEY_REQUEST_ID, UUID.randomUUID().toString())
        data.put(KEY_SDK_ID, DeviceIdProvider.getSdkId(context))
        AdvertisingInfoProvider.getAdvertisingInfo(context).apply {
            // The advertising id is left out entirely, not sent empty, when the user limits ad
            // tracking.
            if (!isLimitAdTrackingEnabled()) {
                data.put(KEY_AD_ID, getAdvertisingId())
            }
        }
        val dataList = JSONArray()
        dailyLog.counts.forEach { (adUnitId, countItem) ->
            val dayItemObj = JSONObject()
                .put(KEY_DATE, dailyLog.date)
                .put(KEY_AD_UNIT_ID, adUnitId)
            val actionListArray = JSONArray()
            // Each value is the stored string, so counts go out as JSON strings rather than
            // numbers.
            countItem.forEach { (actionId, count) ->
                val countObj = JSONObject()
                    .put(KEY_ACTION_ID, actionId)
                    .put(KEY_VALUE, count)
                actionListArray.put(countObj)
            }
            dayItemObj.put(KEY_ACTION_LIST, actionListArray)
            dataList.put(dayItemObj)
        }
        data.put(KEY_DATA_LIST, dataList)
        return JSONObject()
            .put(KEY_SDK_TYPE, "android")
            .put(KEY_SDK_VERSION, "3.0.12")
            .put(KEY_DATA, data)
            .toString()
    }

    companion object {

        const val KEY_SDK_TYPE = "sdk_type"
        const val KEY_SDK_VERSION = "sdk_version"
        const val KEY_DATA = "d"

        const val KEY_DATE = "date"
        const val KEY_REQUEST_ID = "reqid"
        const val KEY_SDK_ID = "sdkid"
        const val KEY_AD_ID = "adid"
        const val KEY_DATA_LIST = "dataList"
        const val KEY_AD_UNIT_ID = "adUnitId"
        const val KEY_ACTION_LIST = "actionList"
        const val KEY_ACTION_ID = "actionId"
        const val KEY_VALUE = "value"
    }
}
