/*
 * Checks that AsyncActionLogger's flush makes two queued increments visible both in the cache file
 * that a fresh ActionTracker reads and through getCount.
 */
package com.kakao.adfit.common.actionlog;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.kakao.adfit.common.util.Clock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncActionLoggerTest {

    @Test
    public void flushWaitsForQueuedIncrementsAndGetCountAnswersThem() {
        Context context = RuntimeEnvironment.getApplication();
        AsyncActionLogger logger = AsyncActionLogger.Companion.getInstance(context);
        logger.increment("unit1", "click");
        logger.increment("unit1", "click");

        // The direct file read below depends on flush returning only after the queued increments
        // have been written.
        logger.flush();
        // Read from the cache file without going through the logger's worker.
        assertEquals(2, new ActionTracker(context, Clock.Companion.getDefault()).getActionCount("unit1", "click"));
        // getCount must give the same 2 as the file read, not a count of its own.
        assertEquals(2, logger.getCount("unit1", "click"));
    }
}
