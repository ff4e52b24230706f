/*
 * Pins a time to its calendar day in fixed GMT+9, giving the yyyy-MM-dd string and the day's start
 * in epoch milliseconds. These are used to test whether a time falls in that day or within the
 * week after it.
 */
package com.kakao.adfit.common.actionlog

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

internal class DateKey(timeMillis: Long = System.currentTimeMillis()) {

    @Throws(ParseException::class)
    constructor(dateString: String) : this(
        try {
            // Any parse failure falls back to 0 ms, whose GMT+9 day starts at -32,400,000 ms, so
            // isValid answers false.
            dateFormat.parse(dateString).time
        } catch (t: Throwable) {
            0L
        }
    )

    val dateString: String = dateFormat.format(timeMillis)
    val startMillis = startOfDay(timeMillis)

    fun isValid(): Boolean = startMillis > 0

    fun isWithinDay(timeMillis: Long = System.currentTimeMillis()): Boolean {
        val fromMillis = startMillis
        val toMillis = fromMillis + 24 * 60 * 60 * 1000L
        return timeMillis in fromMillis until toMillis
    }

    fun isWithinWeek(timeMillis: Long = System.currentTimeMillis()): Boolean {
        // A key for day D accepts any time before the start of D+8, with no lower bound.
        val nextWeek = startMillis + 7 * 24 * 60 * 60 * 1000L
        val threshold = nextWeek + 24 * 60 * 60 * 1000L
        return timeMillis < threshold
    }

    private fun startOfDay(timeMillis: Long): Long {
        // Reuses the format's calendar, so the day boundary is midnight in GMT+9.
        val calendar = dateFormat.calendar
        calendar.timeInMillis = timeMillis
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }

    override fun toString(): String {
        return dateString
    }

    companion object {

        private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).apply {
            // 한국 고정 : KST, yyyy-MM-dd
            timeZone = TimeZone.getTimeZone("GMT+9")
        }
    }
}
