/*
 * Reads and writes strings in the private "renveza" preferences file of Settings.activity.
 */
package com.renveza.renveza.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept on the phone between starts.
 */
public class SharedPreferenceClass {
    private static SharedPreferences preferences() {
        return Settings.activity.getSharedPreferences("renveza", Context.MODE_PRIVATE);
    }

    public static String getValue(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void saveValue(String key, String value) {
        // apply writes to disk in the background, while a getValue straight after already sees the
        // new value.
        preferences().edit().putString(key, value).apply();
    }
}
