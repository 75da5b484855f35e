/*
 * Stand-in for the Google Mobile Ads SDK class of the same name. No ad network exists here, so an
 * ad never loads, onAdClosed is never called, and the app's own fallbacks run.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
