/*
 * Robolectric tests of ActionTracker's per-unit, per-action counters, where a test's clock reads a
 * value it can move by whole days. Counts recorded by one tracker must be readable by a newly
 * built one through the adfit.sal cache file. A record made on a later day must post the earlier
 * day's counts as JSON to a local SalCollector and then count from zero again. Before each test a
 * collector is started and SalLogSender is pointed at its URL, and after each test the collector
 * is stopped.
 */
package com.kakao.adfit.common.actionlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.kakao.adfit.common.util.Clock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ActionTrackerTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The clock lambda reads this mutable holder, so a test can jump across date boundaries by
     * adding or removing DAY without waiting.
     */
    private final long[] now = {System.currentTimeMillis()};
    private final Clock clock = () -> now[0];
    private SalCollector collector;

    @Before
    public void startCollector() throws Exception {
        collector = new SalCollector();
        SalLogSender.setCollectorUrl(collector.getUrl());
    }

    @After
    public void stopCollector() {
        collector.stop();
    }

    @Test
    public void countsAreKeptInTheCacheFileAndReadBackByANewTracker() {
        ActionTracker tracker = new ActionTracker(context, clock);
        tracker.recordAction("unit1", "click");
        tracker.recordAction("unit1", "click");
        tracker.recordAction("unit1", "show");
        tracker.recordAction("unit2", "click");

        assertTrue(new File(context.getCacheDir(), "adfit.sal").exists());
        ActionTracker reopened = new ActionTracker(context, clock);
        assertEquals(2, reopened.getActionCount("unit1", "click"));
        assertEquals(1, reopened.getActionCount("unit1", "show"));
        assertEquals(1, reopened.getActionCount("unit2", "click"));
    }

    @Test
    public void onANewDayThePreviousDaysCountsArePostedAndCountingStartsAfresh() throws Exception {
        // Starting a day back lets the later += DAY cross into a new day; yesterday is taken at
        // this moment so it matches the date the posted log should carry.
        now[0] -= DAY;
        String yesterday = new DateKey(now[0]).getDateString();
        ActionTracker tracker = new ActionTracker(context, clock);
        tracker.recordAction("unit1", "click");
        tracker.recordAction("unit1", "click");
        tracker.recordAction("unit1", "show");

        // This record is the first one on the new day, so it should make the tracker post
        // yesterday's counts.
        now[0] += DAY;
        tracker.recordAction("unit1", "click");

        String log = collector.takeLog(10_000);
        assertNotNull(log);
        JSONObject json = new JSONObject(log);
        assertEquals("android", json.getString("sdk_type"));
        JSONArray dataList = json.getJSONObject("d").getJSONArray("dataList");
        assertEquals(1, dataList.length());
        JSONObject unit = dataList.getJSONObject(0);
        assertEquals(yesterday, unit.getString("date"));
        assertEquals("unit1", unit.getString("adUnitId"));
        JSONArray actions = unit.getJSONArray("actionList");
        assertEquals(2, actions.length());
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.getJSONObject(i);
            // click was recorded twice and show once, so each action's value string is "2" or "1"
            // whatever order actionList has.
            assertEquals(action.getString("actionId").equals("click") ? "2" : "1", action.getString("value"));
        }

        // After the reset only the new day's single click counts, and show is back to 0.
        assertEquals(1, tracker.getActionCount("unit1", "click"));
        assertEquals(0, tracker.getActionCount("unit1", "show"));
    }

    @Test
    public void aLogOlderThanAWeekIsDroppedOnADayChangeNotPosted() throws Exception {
        long today = now[0];
        // Ten days back is past the week limit in the test's name, so crossing to today should
        // drop the "old" log rather than post it.
        now[0] = today - 10 * DAY;
        ActionTracker tracker = new ActionTracker(context, clock);
        tracker.recordAction("old", "click");
        now[0] = today;
        tracker.recordAction("unit1", "click");
        // The next day change posts today's single unit1 click, the only log expected.
        now[0] = today + DAY;
        tracker.recordAction("unit1", "click");

        // Only today's log, sent on the next day change, reaches the collector.
        JSONObject unit = new JSONObject(collector.takeLog(10_000))
                .getJSONObject("d").getJSONArray("dataList").getJSONObject(0);
        assertEquals("unit1", unit.getString("adUnitId"));
        assertEquals(new DateKey(today).getDateString(), unit.getString("date"));
        // A second log within one second would mean the stale "old" day was posted too.
        assertNull(collector.takeLog(1_000));
    }
}
