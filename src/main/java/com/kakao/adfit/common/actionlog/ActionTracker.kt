package com.kakao.adfit.common.actionlog

import android.content.Context
import com.kakao.adfit.common.report.ErrorReporter
import com.kakao.adfit.common.util.Clock

/**
 * 광고 유닛별 액션 횟수를 기록하는 클래스.
 *
 * 기록된 날짜가 현재 날짜와 다르면 기록을 저장한 뒤 카운트를 초기화한다.
 *
 * 사용 예시:
 *
 * ```
 * ActionTracker(context).recordAction(adUnitId, actionId)
 * ```
 */
class ActionTracker(
    val context: Context,
    private val clock: Clock = Clock.getDefault()
) {

    private val actionStore = FallbackActionCounter(context, clock)

    /**
     * 사용자의 광고 경험을 기록하는 메소드.
     *
     * @param adUnitId 사용자가 경험한 광고 유닛의 식별자
     * @param actionId 액션 식별자
     */
    fun recordAction(adUnitId: String, actionId: String) {
        try {
            // The stale day is saved before counting, so the first action of a new day lands in a
            // fresh counter rather than the old log.
            uploadIfExpired()
            actionStore.increment(adUnitId, actionId)
        } catch (t: Throwable) {
            // Any failure is reported and the counters are wiped, so a broken store starts over
            // instead of failing on every call.
            ErrorReporter.getInstance().report(t)
            actionStore.reset()
        }
    }

    private fun uploadIfExpired() {
        val dailyLog = actionStore.log
        // The log is saved only when its date falls on a different day from now; repeated calls on
        // the same day just count.
        if (!dailyLog.date.isWithinDay(clock.currentTimeMillis())) {
            LogPersister(context).save(dailyLog)
            clearActions() // counter 초기화
        }
    }

    /**
     * 광고 유닛에 대한 액션의 카운트를 가져오는 메소드.
     *
     * @param adUnitId 광고 유닛 식별자
     * @param actionId 액션 식별자
     * @return 주어진 광고 유닛과 액션에 대한 카운트
     */
    fun getActionCount(adUnitId: String, actionId: String): Int {
        return actionStore.getCount(adUnitId, actionId)
    }

    /**
     * 광고 유닛의 모든 액션 데이터를 지우는 메소드.
     */
    fun clearActions() {
        // Errors while clearing are swallowed so that a reset inside the date check cannot abort
        // recordAction.
        try {
            actionStore.reset()
        } catch (t: Throwable) {
            // Suppress error.
        }
    }

}
