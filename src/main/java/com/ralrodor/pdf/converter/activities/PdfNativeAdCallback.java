/*
 * Passes a newly loaded native ad to InvertPdfActivity through AsyncRunner. doInBackground stores
 * the ad on the activity. onPostExecute inflates the ad layout, fills the placeholder through
 * populateAdView, and clears adLoadCallback so a later ad can be accepted.
 */
package com.ralrodor.pdf.converter.activities;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ralrodor.pdf.converter.R;

import pdf.util.AsyncRunner;

class PdfNativeAdCallback extends AsyncRunner.AsyncCallback<Boolean> {

    final NativeAd ad;
    final InvertPdfActivity activity;

    PdfNativeAdCallback(InvertPdfActivity activity, NativeAd ad) {
        this.activity = activity;
        this.ad = ad;
    }

    @Override
    public Boolean doInBackground() {
        // Only stores the ad on the activity. The returned value is not read in onPostExecute.
        activity.nativeAd = ad;
        return Boolean.FALSE;
    }

    @Override
    public void onPostExecute(Boolean result) {
        try {
            activity.adView = activity
                    .getLayoutInflater().inflate(R.layout.ad_unified, null);
            activity.nativeAdView = activity.adView.findViewById(R.id.ad);
            activity.populateAdView(activity.adView, activity.adPlaceholder);
            activity.adLoadCallback = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
