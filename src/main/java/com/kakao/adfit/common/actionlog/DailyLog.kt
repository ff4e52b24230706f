/*
 * Holds one day's action counts, keyed first by ad unit and then by action id. Counts are stored
 * as decimal strings so they can be written and parsed as text.
 */
package com.kakao.adfit.common.actionlog

internal class DailyLog(val date: DateKey) {

    constructor(timeMillis: Long = System.currentTimeMillis()) : this(DateKey(timeMillis))

    // Map(adUnitId, ActionCounts(actionCode, count))
    val counts = HashMap<String, ActionCounts>()

    fun getOrCreateCounts(adUnitId: String): ActionCounts {
        return counts[adUnitId] ?: ActionCounts().also { counts[adUnitId] = it }
    }

    class ActionCounts : HashMap<String, String>() {
        fun putCount(actionId: String, count: Int) {
            this[actionId] = count.toString()
        }

        /**
         * A missing id is stored as "0" and answers 0. A stored value that cannot be parsed also
         * answers 0.
         */
        fun getCount(actionId: String): Int {
            return try {
                (this[actionId] ?: run {
                    this[actionId] = "0"
                    "0"
                }).toInt()
            } catch (t: Throwable) {
                0
            }
        }
    }
}
