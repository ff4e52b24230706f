/*
 * Starts LockScreenService with Robolectric, then broadcasts screen-off and checks whether
 * MainActivity gets started. It should start while the phone is idle and not while a call rings. A
 * stored lock_type and lock_show_time should hold it back until enough days have passed, after
 * which lock_type is reset to 0. LockTimeUtil.chkDate is also checked directly: each lock type has
 * its own day count, and an unparseable time counts as passed.
 */
package com.talvelor.screen.dailycommonspain.lockscreen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.talvelor.screen.dailycommonspain.R;
import com.talvelor.screen.dailycommonspain.activity.MainActivity;
import com.talvelor.screen.dailycommonspain.common.LockTimeUtil;
import com.talvelor.screen.dailycommonspain.common.SharedPrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {
    private Application app;
    private ServiceController<LockScreenService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The service is created and started before each test, with flags 0 and start id 1.
        service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
    }

    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The main looper is idled so the broadcast reaches its receivers before anything is
        // checked. getNextStartedActivity returns null when no activity was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String daysAgo(int days) {
        // One extra minute is subtracted so the time lies just past the whole days. For example,
        // daysAgo(3) is three days and one minute ago, which keeps the checks off the exact
        // boundary.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - days * 86400000L - 60000));
    }

    @Test
    public void itRunsInTheForegroundOnItsChannel() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(NotificationChannelHelper.INSTANCE.getChannelId()));
        assertEquals(app.getString(R.string.app_name),
                shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.title"));
    }

    @Test
    public void screenOffOpensTheMainScreenWhileThePhoneIsIdle() {
        assertEquals(MainActivity.class.getName(), screenOff().getComponent().getClassName());

        // While the phone rings, screen-off must start nothing.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertNull(screenOff());
    }

    @Test
    public void aRestingLockTypeWaitsItsDaysThenShowsAgainForGood() {
        // Lock type 2 rests for three days: a time two days old still blocks the screen. Once
        // three days have passed, the screen shows and lock_type goes back to 0, so it no longer
        // holds the screen back.
        SharedPrefsHelper.putInt(app, "lock_type", 2);
        SharedPrefsHelper.putString(app, "lock_show_time", daysAgo(2));
        assertNull(screenOff());

        SharedPrefsHelper.putString(app, "lock_show_time", daysAgo(3));
        assertEquals(MainActivity.class.getName(), screenOff().getComponent().getClassName());
        assertEquals(0, SharedPrefsHelper.getInt(app, "lock_type"));
    }

    @Test
    public void eachLockTypeRestsItsOwnDaysAndAnUnreadableTimeHasPassed() {
        // The current time has not passed one day. Lock type 3 needs seven days: six days are not
        // enough, seven are. "yesterday" cannot be parsed, and chkDate treats it as passed.
        assertEquals(false, LockTimeUtil.chkDate(LockTimeUtil.getCurrentDate(), 1));
        assertEquals(true, LockTimeUtil.chkDate(daysAgo(1), 1));
        assertEquals(false, LockTimeUtil.chkDate(daysAgo(6), 3));
        assertEquals(true, LockTimeUtil.chkDate(daysAgo(7), 3));
        assertEquals(true, LockTimeUtil.chkDate("yesterday", 1));
    }
}
