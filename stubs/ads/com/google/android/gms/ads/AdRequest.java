/*
 * Stand-in for the Google Mobile Ads SDK class of the same name. No ad network exists here, so an
 * ad never loads and the app's own fallbacks run; a request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
