/*
 * Stand-in for the Google Mobile Ads SDK class of the same name. No ad network exists here, so an
 * ad never loads: isLoaded is always false and show does nothing, and the app's own fallbacks run.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String _adUnitId;
    private AdListener _adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        _adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener adListener) {
        _adListener = adListener;
    }
}
