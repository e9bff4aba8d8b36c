/*
 * Shows a newly loaded native ad on ConvertPdfFilesToImagesActivity in two steps. The first stores
 * the ad in the activity's loadedAd. The second inflates the ad layout and passes it to
 * attachAdView, which fills it from loadedAd when no cached ad exists.
 */
package com.ralrodor.pdf.converter.activities;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ralrodor.pdf.converter.R;

import pdf.util.AsyncRunner;

class AdBindTask extends AsyncRunner.AsyncCallback<Boolean> {
    final ConvertPdfFilesToImagesActivity activity;
    final NativeAd nativeAd;

    AdBindTask(ConvertPdfFilesToImagesActivity activity, NativeAd nativeAd) {
        this.activity = activity;
        this.nativeAd = nativeAd;
    }

    @Override
    public Boolean doInBackground() {
        activity.loadedAd = nativeAd;

        return Boolean.FALSE;
    }

    @Override
    public void onPostExecute(Boolean result) {
        try {
            activity.inflatedAdView = activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
            activity.adView = activity.inflatedAdView.findViewById(R.id.ad);

            activity.attachAdView(activity.inflatedAdView, activity.adContainer);

            // Clearing the slot lets onAdLoaded start another bind for a later ad.
            activity.pendingAdTask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
