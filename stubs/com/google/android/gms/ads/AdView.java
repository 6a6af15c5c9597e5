// Plain stand-in for the Google Mobile Ads service: it serves no ads. Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner view. It stays empty: every load ends with a no-fill failure told to its listener.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;
    private boolean paused;
    private boolean failurePending;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null || adSize == null)
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        failurePending = true;
        new Handler(Looper.getMainLooper()).post(this::reportFailure);
    }

    /**
     * While paused the result is held back and told on resume.
     */
    private void reportFailure() {
        if (destroyed || paused || !failurePending)
            return;
        failurePending = false;
        if (adListener != null)
            adListener.onAdFailedToLoad(LoadAdError.noFill());
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        reportFailure();
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
