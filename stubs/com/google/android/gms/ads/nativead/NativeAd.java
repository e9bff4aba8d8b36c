// Stand-in for the Google Mobile Ads SDK (play-services-ads), which Maven Central does not serve.
// It serves no ads, so no NativeAd is ever made.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
