package com.talvelor.screen.dailycommonspain.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Lock types 1, 2 and 3 rest the lock screen for one, three and seven days after it was last
 * shown; the time it was shown is stored as text in the format below.
 */
public class LockTimeUtil {
    /**
     * Writing and reading both use this pattern with Locale.US, so the stored text parses the same
     * whatever the device locale.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getCurrentDate() {
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
    }

    /**
     * True once the rest that lockType gives has passed since storedDate; a stored date that
     * cannot be read counts as passed.
     */
    public static boolean chkDate(String storedDate, int lockType) {
        // Any other lock type keeps zero days, so any readable stored date that is not in the
        // future counts as passed.
        int days = 0;
        switch (lockType) {
            case 1:
                days = 1;
                break;
            case 2:
                days = 3;
                break;
            case 3:
                days = 7;
                break;
        }
        try {
            long shown = new SimpleDateFormat(FORMAT, Locale.US).parse(storedDate).getTime();
            return System.currentTimeMillis() - shown >= TimeUnit.DAYS.toMillis(days);
        } catch (ParseException e) {
            return true;
        }
    }
}
