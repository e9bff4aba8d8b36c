/*
 * Holds the app's ad state for the whole process; PdfAllMakerApplication creates one in its
 * onCreate. Full-screen ads are checked and shown through the load and show calls, and showAdThen
 * is the one that runs the follow-up action. Native ads are requested with a listener and bound to
 * a view, and the one kept in the shared NativeAdHolder is released by destroyAds.
 */
package com.ralrodor.pdf.converter.ads;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.ads.NativeAdHolder;

/**
 * The app's ad facade: the ads-enabled setting, the full-screen ad, native ads and the banner
 * size. The ad SDK in this build is a stand-in that serves no ads, so no ad ever loads:
 * isAdLoaded stays false, native-ad listeners are not called, and showAdThen runs its action at
 * once.
 */
public class AdsManager {

    /**
     * The application object passed by PdfAllMakerApplication, so it outlives any screen.
     */
    private final Context context;
    /**
     * Whether the app shows ads at all.
     */
    private final boolean adsEnabled = true;
    /**
     * Shared native ad for the screens; it stays empty while no ad loads.
     */
    private final NativeAdHolder nativeAdHolder = new NativeAdHolder();
    /**
     * Null until setBannerAdSize is called.
     */
    private AdSize bannerAdSize;
    /**
     * Set when the user has asked to leave the app (Back on the main screen).
     */
    private boolean exitRequested;

    public AdsManager(Context context) {
        this.context = context;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public void initializeAds() {
        // Starts the ads SDK with the context given at construction.
        MobileAds.initialize(context);
    }

    /**
     * A full-screen ad is worth loading while none is loaded.
     */
    public boolean shouldLoadAd() {
        // Because isAdLoaded is fixed at false, this always returns true.
        return !isAdLoaded();
    }

    /**
     * The stand-in ad SDK has no full-screen ad, so nothing is loaded.
     */
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Shows the loaded full-screen ad; there is none.
     */
    public void showAd() {
    }

    /**
     * Shows the full-screen ad if one is loaded and runs then when it closes. With no ad loaded,
     * then runs at once.
     */
    public void showAdThen(Runnable then, int placement) {
        // placement is not read, and then runs synchronously on the caller's thread before this
        // returns.
        then.run();
    }

    public NativeAdHolder getNativeAdHolder() {
        return nativeAdHolder;
    }

    /**
     * Requests a native ad; listener gets it when one loads.
     */
    public void loadNativeAd(String adUnitId, NativeAd.OnNativeAdLoadedListener listener) {
        // Each call builds its own loader and request; nothing here keeps the loader or the ad.
        new AdLoader.Builder(context, adUnitId).forNativeAd(listener).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds ad to adView. Every caller passes false for the flag.
     */
    public void populateNativeAdView(NativeAd ad, NativeAdView adView, boolean flag) {
        // flag is not read; setNativeAd registers the ad with the view, which tracks its
        // impressions and clicks.
        adView.setNativeAd(ad);
    }

    public AdSize getBannerAdSize() {
        return bannerAdSize;
    }

    public void setBannerAdSize(AdSize bannerAdSize) {
        this.bannerAdSize = bannerAdSize;
    }

    public void setExitRequested(boolean exitRequested) {
        this.exitRequested = exitRequested;
    }

    /**
     * Destroys the shared native ad.
     */
    public void destroyAds() {
        NativeAd ad = nativeAdHolder.getNativeAd();
        if (ad != null) {
            ad.destroy();
            // Clearing the holder makes a second destroyAds call do nothing.
            nativeAdHolder.setNativeAd(null);
        }
    }
}
