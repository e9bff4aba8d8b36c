/*
 * Shows a newly loaded native ad in CompressActivity. It stores the ad as pendingNativeAd in the
 * background step, then inflates the ad layout and shows it on the main thread in the post step.
 */
package com.ralrodor.pdf.converter.activities;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ralrodor.pdf.converter.R;

import pdf.util.AsyncRunner;

class NativeAdCallback extends AsyncRunner.AsyncCallback<Boolean> {
    final NativeAdLoader loader;
    final NativeAd ad;

    NativeAdCallback(NativeAdLoader nativeAdLoader, NativeAd nativeAd) {
        this.loader = nativeAdLoader;
        this.ad = nativeAd;
    }

    @Override
    public Boolean doInBackground() {
        // Publishes the ad so that showAdInLayout uses it when no holder ad is set; the returned
        // value is not read in onPostExecute.
        this.loader.activity.pendingNativeAd = this.ad;
        return false;

    }


    @Override
    public void onPostExecute(Boolean result) {
        try {
            this.loader.activity.adView = this.loader.activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
            this.loader.activity.nativeAdView = this.loader.activity.adView.findViewById(R.id.ad);
            this.loader.activity.showAdInLayout(this.loader.activity.adView, this.loader.activity.adContainer);
            // Clearing the guard lets NativeAdLoader start another callback for a later ad.
            this.loader.activity.adCallback = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
