package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook's Audience Network, which is not served here: it runs no ads process, so
 * no process of the app is one.
 */
public class AudienceNetworkAds {
    public static boolean isInAdsProcess(Context context) {
        // This stub always returns false. The real Audience Network call tells whether the current
        // process is its ads process.
        return false;
    }
}
