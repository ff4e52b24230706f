package com.kakao.adfit.common.actionlog

import android.content.Context
import android.os.SystemClock
import com.kakao.adfit.common.util.Clock

// Keeps the counts in memory and mirrors them to the log file when it is usable
internal class FallbackActionCounter(context: Context, private val clock: Clock = Clock.getDefault()) :
    ActionCounter() {

    private val logFile: LogFile?
    private var current: DailyLog

    /**
     * If the cache file is not usable yet, this blocks for up to about 3 seconds, polling every
     * 100 ms. Construct it off the main thread.
     */
    init {
        val tmp = LogFile(context, clock)
        if (tmp.isAvailable()) {
            logFile = tmp
            current = tmp.read()
        } else {
            // 불가능한 경우, 3초 정도 fs 체크. 그래도 안 되면 no-op으로 처리
            var timeout = SystemClock.elapsedRealtime() + 3000
            while (!tmp.isAvailable() && SystemClock.elapsedRealtime() < timeout) {
                SystemClock.sleep(100)
            }
            if (tmp.isAvailable()) {
                logFile = tmp
                current = tmp.read()
            } else {
                // no-op 파일 핸들러
                logFile = null
                // With no file, counts live only in memory and every write below is skipped.
                current = DailyLog(clock.currentTimeMillis())
            }
        }
    }

    override var log: DailyLog
        get() = current
        set(value) {
            current = value
            // flush log after every data-set-event
            logFile?.write(current)
        }

    /**
     * Deletes the file first. The fresh log is only written back on the next setCount.
     */
    override fun reset() {
        logFile?.delete()
        current = DailyLog(clock.currentTimeMillis())
    }

    override fun setCount(adUnitId: String, actionId: String, count: Int) {
        log.getOrCreateCounts(adUnitId).putCount(actionId, count)  // map 클래스 주소값 변경되는 일 없음. 그래도 명시적으로 set
        // Assigning log to itself runs the setter, which writes the whole log back to the file
        // after each count change.
        log = log
    }

    override fun getCount(adUnitId: String, actionId: String): Int {
        return log.getOrCreateCounts(adUnitId).getCount(actionId)
    }
}
