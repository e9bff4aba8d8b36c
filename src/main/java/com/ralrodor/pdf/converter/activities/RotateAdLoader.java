/*
 * Runnable posted to the rotate screen's ad placeholder that picks a native ad for
 * RotatePagesActivity. run first takes a preloaded ad from the application's NativeAdHolder and
 * shows it at once. Without one, it requests a new ad when the network is available, or hides the
 * placeholder when it is not. A requested ad arrives in onAdLoaded, which hands it to a
 * RotateAdLoadTask.
 */
package com.ralrodor.pdf.converter.activities;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ralrodor.pdf.converter.PdfAllMakerApplication;
import com.ralrodor.pdf.converter.R;

import app.ads.NativeAdHolder;
import network.NetworkUtils;
import pdf.util.AsyncRunner;

class RotateAdLoader implements Runnable {
    final RotatePagesActivity owner;

    RotateAdLoader(RotatePagesActivity owner) {
        this.owner = owner;
    }

    private void onAdLoaded(final NativeAd nativeAd) {
        try {
            // If the screen is closing or being recreated, the new ad is destroyed instead of
            // shown.
            if (owner.isDestroyed() || owner.isFinishing() || owner.isChangingConfigurations()) {
                nativeAd.destroy();
                return;
            }
            // At most one task runs at a time; an ad arriving while one is pending is ignored.
            if (owner.adLoadCallback == null) {
                owner.adLoadCallback = new RotateAdLoadTask(this, nativeAd);
                AsyncRunner.execute(owner.adLoadCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
                NativeAdHolder holder = PdfAllMakerApplication.getInstance().getAdsManager().getNativeAdHolder();
                if (holder != null)
                    owner.nativeAd = holder.getNativeAd();
                if (owner.nativeAd != null) {
                    if (owner.adPlaceholder.getVisibility() == View.GONE)
                        owner.adPlaceholder.setVisibility(View.VISIBLE);
                    owner.adLayoutView = owner.getLayoutInflater().inflate(R.layout.ad_unified, null);
                    owner.adView = owner.adLayoutView.findViewById(R.id.ad);
                    owner.showAd(owner.adLayoutView, owner.adPlaceholder);
                } else if (NetworkUtils.isNetworkAvailable(owner.getApplicationContext())) {
                    // Without a preloaded ad, the result comes back later through onAdLoaded.
                    PdfAllMakerApplication.getInstance().getAdsManager().loadNativeAd(owner.getString(R.string.native_ad_unit), this::onAdLoaded);
                } else {
                    owner.adPlaceholder.setVisibility(View.GONE);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
