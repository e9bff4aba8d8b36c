// Stand-in for the Google Mobile Ads SDK (play-services-ads), which Maven Central does not serve.
// It serves no ads, so onAdLoaded is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
