/*
 * AsyncRunner callback for RemovePdfActivity's ad: doInBackground records the ad on the activity,
 * and onPostExecute inflates ad_unified and places it in adPlaceHolder.
 */
package com.ralrodor.pdf.converter.activities;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ralrodor.pdf.converter.R;

import pdf.util.AsyncRunner;

/**
 * Stores a newly loaded native ad on the activity and displays it. The Boolean result is ignored.
 */
class RemovePdfAdLoadCallback extends AsyncRunner.AsyncCallback<Boolean> {
    final RemovePdfActivity activity;
    final NativeAd ad;

    RemovePdfAdLoadCallback(RemovePdfActivity activity, NativeAd nativeAd) {
        this.activity = activity;
        this.ad = nativeAd;
    }

    @Override
    public Boolean doInBackground() {
        // loadedAd is shown only while the activity's nativeAd is null.
        activity.loadedAd = ad;
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        try {
            // A fresh ad layout is inflated on each call, with no parent; showAdInLayout attaches
            // it.
            activity.adLayoutView = activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
            activity.adView = activity.adLayoutView.findViewById(R.id.ad);
            activity.showAdInLayout(activity.adLayoutView, activity.adPlaceHolder);
            // This is cleared only on success. If display throws, it stays set and later ads are
            // ignored.
            activity.adLoadTask = null;
        } catch (Exception e) {
            // Display errors are only logged.
            e.printStackTrace();
        }
    }
}
