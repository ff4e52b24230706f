/*
 * Base for counters kept per ad unit and per action over a DailyLog. increment reads through the
 * abstract accessors and then writes through them, so it is not atomic.
 */
package com.kakao.adfit.common.actionlog

internal abstract class ActionCounter {

    abstract var log: DailyLog

    abstract fun setCount(adUnitId: String, actionId: String, count: Int)

    abstract fun getCount(adUnitId: String, actionId: String): Int

    abstract fun reset()

    fun increment(adUnitId: String, actionId: String) {
        val count = getCount(adUnitId, actionId)
        setCount(adUnitId, actionId, count + 1)
    }
}
