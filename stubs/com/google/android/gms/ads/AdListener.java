// Plain stand-in for the Google Mobile Ads service: it serves no ads. Only the members the app calls.
package com.google.android.gms.ads;

/**
 * Told when an ad request ends; with this stand-in every request fails with no fill.
 */
public abstract class AdListener {
    public abstract void onAdFailedToLoad(LoadAdError adError);
}
