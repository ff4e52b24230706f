/*
 * Converts a dp length to whole pixels by scaling it with the screen density and rounding to the
 * nearest int.
 */
package com.talvelor.screen.dailycommonspain.common;

import android.content.Context;

public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
