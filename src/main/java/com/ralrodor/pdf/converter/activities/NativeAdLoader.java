/*
 * Puts a native ad into CompressActivity's placeholder when posted from onCreate. It reuses a
 * ready ad from the shared holder when there is one. If there is none, it requests a new ad when
 * the network is up and otherwise hides the placeholder. Loaded ads go through onNativeAdLoaded
 * and then NativeAdCallback.
 */
package com.ralrodor.pdf.converter.activities;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ralrodor.pdf.converter.PdfAllMakerApplication;
import com.ralrodor.pdf.converter.R;

import pdf.util.AsyncRunner;

import app.ads.NativeAdHolder;

import network.NetworkUtils;

class NativeAdLoader implements Runnable {
    final CompressActivity activity;

    NativeAdLoader(CompressActivity compressActivity) {
        this.activity = compressActivity;
    }


    private void onNativeAdLoaded(NativeAd ad) {
        try {
            // An ad that arrives after the screen is leaving, or while it is being recreated, is
            // destroyed instead of being shown.
            if (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations()) {
                // Activity is destroyed, finishing, or changing configurations, destroy the ad
                ad.destroy();
                return;
            }
            // While a previous callback is still pending, a later ad is ignored and not destroyed
            // here.
            if (activity.adCallback == null) {
                activity.adCallback = new NativeAdCallback(this, ad);
                AsyncRunner.execute(activity.adCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            // A held ad takes priority and is shown at once on the main thread, without any load.
            NativeAdHolder holder = PdfAllMakerApplication.getInstance().getAdsManager().getNativeAdHolder();
            if (holder != null) {
                activity.nativeAd = holder.getNativeAd();
            }
            if (null != activity.nativeAd) {
                if (activity.adContainer.getVisibility() == View.GONE) {
                    activity.adContainer.setVisibility(View.VISIBLE);
                }
                activity.adView = activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
                activity.nativeAdView = activity.adView.findViewById(R.id.ad);
                activity.showAdInLayout(activity.adView, activity.adContainer);

            } else {
                if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
                    PdfAllMakerApplication.getInstance().getAdsManager().loadNativeAd(activity.getString(R.string.native_ad_unit),
                            this::onNativeAdLoaded);
                } else {
                    // With no held ad and no network, the placeholder is collapsed so it takes no
                    // space.
                    activity.adContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
