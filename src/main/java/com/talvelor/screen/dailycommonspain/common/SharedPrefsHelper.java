/*
 * Static wrappers over one private preferences file that read and write int, string and boolean
 * values. Each method gets the file through getPrefs, which returns null for a null context. In
 * that case the readers return 0, false or null and the writers do nothing. Writes use commit, so
 * the value is stored before the call returns.
 */
package com.talvelor.screen.dailycommonspain.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {
    
    public static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("com.talvelor.screen.dailycommonspain", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0.
        return getIntOrDefault(context, key, 0);
    }
    
    public static String getString(Context context, String key) {
        String valor = null;
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            // Returns null both for a missing key and for a null context.
            valor = prefs.getString(key, null);
        }
        return valor;
    }
    
    public static void putString(Context context, String key, String valor) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, valor);
            // commit writes synchronously on the calling thread; its boolean result is not looked
            // at here.
            editor.commit();
        }
    }

    public static int getIntOrDefault(Context context, String key, int defaultValue) {
        // With a null context the result is 0, not defaultValue. defaultValue is returned only for
        // a missing key when the preferences file is available.
        int value = 0;
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            value = prefs.getInt(key, defaultValue);
        }
        return value;
    }
    
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }
    
    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }
    
    public static boolean getBoolean(Context context, String key) {
        boolean isChecked = false;
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            isChecked = prefs.getBoolean(key, false);
        }
        return isChecked;
    }

}
