/*
 * Serializes a DailyLog and hands it to the sender only while its date passes
 * DateKey.isWithinWeek. Answers false when the log is too old or has no counts.
 */
package com.kakao.adfit.common.actionlog

import android.content.Context
import org.json.JSONException

internal class LogPersister(context: Context) {
    private val serializer = LogSerializer(context)
    private val sender = SalLogSender(context)

    @Throws(JSONException::class)
    fun save(model: DailyLog): Boolean {
        // 유효기간 검사 (1주일 포함)
        if (model.date.isWithinWeek()) {
            val log = serializer.serialize(model)
            if (log.isBlank()) return false
            sender.sendLog(log)
            return true
        }
        return false
    }
}
