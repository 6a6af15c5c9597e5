package com.cyvelor.admoblib;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Fills and styles a NativeAdView. The asset views are built here, so any NativeAdView can take
 * an ad whatever its layout holds.
 */
public class NativeAdViewHelper {
    /**
     * Shows the ad's advertiser, headline, body and call to action in adView, replacing what it
     * showed before, and registers those views and the ad with it. Assets the ad lacks are hidden.
     */
    public static void populateNativeAdView(NativeAd ad, NativeAdView adView) {
        Context context = adView.getContext();
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView advertiser = addAsset(column, new TextView(context), ad.getAdvertiser());
        TextView headline = addAsset(column, new TextView(context), ad.getHeadline());
        TextView body = addAsset(column, new TextView(context), ad.getBody());
        Button callToAction = addAsset(column, new Button(context), ad.getCallToAction());
        adView.removeAllViews();
        adView.addView(column);
        adView.setAdvertiserView(advertiser);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setNativeAd(ad);
    }

    private static <T extends TextView> T addAsset(LinearLayout column, T view, String text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        column.addView(view);
        return view;
    }

    /**
     * Colours a populated adView; every colour is a colour resource id: the background, the
     * headline, the body, the call-to-action text and button, and the other text (advertiser).
     */
    public static void applyNativeAdStyle(Context context, NativeAdView adView, int colorBack, int titleColor, int bodyColor, int buttonTextColor, int buttonColor, int otherTextColor) {
        adView.setBackgroundColor(ContextCompat.getColor(context, colorBack));
        setTextColor(adView.getHeadlineView(), ContextCompat.getColor(context, titleColor));
        setTextColor(adView.getBodyView(), ContextCompat.getColor(context, bodyColor));
        setTextColor(adView.getCallToActionView(), ContextCompat.getColor(context, buttonTextColor));
        setTextColor(adView.getAdvertiserView(), ContextCompat.getColor(context, otherTextColor));
        if (adView.getCallToActionView() != null)
            adView.getCallToActionView().setBackgroundColor(ContextCompat.getColor(context, buttonColor));
    }

    private static void setTextColor(View view, int color) {
        if (view instanceof TextView)
            ((TextView) view).setTextColor(color);
    }
}
