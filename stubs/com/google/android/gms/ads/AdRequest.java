// Plain stand-in for the Google Mobile Ads service: it serves no ads. Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * An ad request. No test devices can be registered with this stand-in.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    /**
     * False: this stand-in has no list of test devices to match the device against.
     */
    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
