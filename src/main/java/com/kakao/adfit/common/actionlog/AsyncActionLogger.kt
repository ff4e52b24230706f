/*
 * Runs action counting on one background worker, so callers never touch storage themselves.
 * increment queues a recording task and returns at once. getCount and flush queue a task and block
 * until it finishes, up to five seconds. The storage object is built lazily, on the worker, the
 * first time a task needs it. Because tasks run one at a time in queue order, a read or a flush
 * sees every increment queued before it. getInstance gives one shared instance per process.
 */
package com.kakao.adfit.common.actionlog

import android.content.Context
import com.kakao.adfit.common.report.ErrorReporter
import com.kakao.adfit.common.util.Logger
import java.util.concurrent.Callable
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal class AsyncActionLogger private constructor(context: Context) {

    /**
     * Zero core threads, at most one thread and an unbounded queue: a single worker starts on
     * demand and exits after 20 s idle, and tasks never run in parallel.
     */
    private val executor =
        ThreadPoolExecutor(0, 1, 20L, TimeUnit.SECONDS, LinkedBlockingQueue())
    private val storage: ActionTracker by lazy { ActionTracker(context) }

    private fun resolveStorage(): ActionTracker {
        return storage
    }

    private inline fun post(crossinline block: () -> Unit) {
        try {
            executor.execute {
                try {
                    block()
                } catch (t: Throwable) {
                    ErrorReporter.getInstance().report(t)
                }
            }
        } catch (ignored: Throwable) {
        }
    }

    private inline fun <T> awaitResult(timeoutMillis: Long, crossinline block: () -> T): T {
        // Blocks the calling thread. A timeout, a failure inside block or a rejected submit is
        // thrown to the caller.
        return executor.submit(Callable<T> { block() }).get(timeoutMillis, TimeUnit.MILLISECONDS)
    }

    /**
     * Answers -1 when the count cannot be had in time.
     */
    fun getCount(adUnitId: String, actionId: String): Int {
        return try {
            awaitResult(AWAIT_TIMEOUT_MILLIS) { resolveStorage().getActionCount(adUnitId, actionId) }
        } catch (t: Throwable) {
            ErrorReporter.getInstance().report(t)
            -1
        }
    }

    fun increment(adUnitId: String, actionId: String) {
        try {
            // Fire-and-forget: a rejected submit is dropped silently, and a failure while
            // recording is reported from the worker.
            executor.execute {
                try {
                    resolveStorage().recordAction(adUnitId, actionId)
                    Logger.debug("$adUnitId, $actionId inc")
                } catch (t: Throwable) {
                    ErrorReporter.getInstance().report(t)
                }
            }
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Waits until the increments queued before it are recorded. An empty task is enough, since the
     * single worker runs tasks in order.
     */
    fun flush() {
        try {
            awaitResult(AWAIT_TIMEOUT_MILLIS) {}
        } catch (t: Throwable) {
            ErrorReporter.getInstance().report(t)
        }
    }

    companion object {

        /** Longer than the up to 3 s the tracker may wait for its cache file when first built. */
        private const val AWAIT_TIMEOUT_MILLIS = 5000L

        const val SR_CODE_1 = "SR001"
        const val SR_CODE_2 = "SR002"
        const val SR_CODE_3 = "SR003"
        const val SR_CODE_4 = "SR004"
        const val SR_CODE_5 = "SR005"

        const val AR_CODE_1 = "AR001"
        const val AR_CODE_2 = "AR002"
        const val AR_CODE_3 = "AR003"
        const val AR_CODE_4 = "AR004"

        const val AC_CODE_1 = "AC001"
        const val AC_CODE_2 = "AC002"

        const val AP_CODE_1 = "AP001"
        const val AP_CODE_2 = "AP002"
        const val AP_CODE_3 = "AP003"
        const val AP_CODE_4 = "AP004"

        @Volatile
        private var instance: AsyncActionLogger? = null

        fun getInstance(context: Context): AsyncActionLogger {
            // Double null check to prevent race condition
            val tmp = instance
            if (tmp != null) return tmp
            synchronized(this) {
                if (instance == null) {
                    // Only the application context is kept, since the instance lives as long as
                    // the process.
                    instance = AsyncActionLogger(context.applicationContext)
                }
                return instance!!
            }
        }
    }
}
