// Stand-in for the ad service's full-screen ad: shows nothing. Not the real library.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Counts as loaded as soon as a load is asked for. */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "interstitial load requested");
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows nothing, marks it not loaded and reports it closed. */
    public void show() {
        Log.i("Ads", "interstitial shown");
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
