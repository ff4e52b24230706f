/*
 * Application subclass that installs MultiDex and keeps the base context in a static field. Two
 * getters return that same object. onCreate returns early when running in the ad network's own
 * process. The analytics tracker is built on first request and reused after that.
 */
package com.talvelor.screen.dailycommonspain.common;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.talvelor.screen.dailycommonspain.R;

public class MyApplication extends Application {
	protected static Context appContext;
    public enum ForegroundState {
        BACKGROUND,
        RETURNED_TO_FOREGROUND,
        FOREGROUND
	}

	public static int notificationId = 750324;
    /** The Google Analytics tracker. */
    private Tracker tracker;

	public MyApplication() {
		ForegroundState initialState = ForegroundState.FOREGROUND;
	}

	public static Context getAppContext() {
        return appContext;
    }

    public static Context getBaseAppContext() {
        return appContext;
    }

	@Override
	protected void attachBaseContext(Context base) {		
		super.attachBaseContext(base);
		// MultiDex.install has to run this early, before any class from a secondary dex file is
		// loaded.
		MultiDex.install(this);
		// appContext stays null until this runs, so the static getters return null if they are
		// called earlier.
		MyApplication.appContext = base;
	}

	@Override
	public void onCreate() {		
		super.onCreate();
		if (AudienceNetworkAds.isInAdsProcess(this)) {
			return;
		}
	}

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getTracker() {
        // The method is synchronized so that threads asking at the same moment share one tracker
        // instead of each building its own.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
}
