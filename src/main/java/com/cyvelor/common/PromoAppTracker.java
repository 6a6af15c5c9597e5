/*
 * Adds one tap to a promoted app's count in the default SharedPreferences by reading the stored
 * number, adding one and writing it back synchronously.
 */
package com.cyvelor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Counts the taps on each promoted app, one count per package name.
 */
public class PromoAppTracker {
    private static final String CLICK_COUNT_KEY_PREFIX = "promo_app_click_count_";

    public static void recordClick(Context context, String packageName) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A package that has never been tapped reads as 0, so its first tap stores 1.
        int count = sp.getInt(CLICK_COUNT_KEY_PREFIX + packageName, 0);
        ++count;
        sp.edit().putInt(CLICK_COUNT_KEY_PREFIX + packageName, count).commit();
    }
}
