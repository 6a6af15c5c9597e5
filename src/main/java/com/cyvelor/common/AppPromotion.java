package com.cyvelor.common;

import android.content.Context;

/**
 * The app wall's name for PromoAppTracker's click counter.
 */
public class AppPromotion {
    public static void onAppClicked(Context context, String packageName) {
        PromoAppTracker.recordClick(context, packageName);
    }
}
