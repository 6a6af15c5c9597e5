package com.cyvelor.admoblib;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.google.android.gms.ads.AdSize;

public class AdConfig {
    /**
     * The anchored adaptive banner size for the container's width in dp. Before the container is
     * laid out its width is 0, and the screen width is used instead.
     */
    public static AdSize getAdaptiveAdSize(Activity activity, View container) {
        final Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = container.getWidth();
        if (widthPixels == 0f)
            widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
}
