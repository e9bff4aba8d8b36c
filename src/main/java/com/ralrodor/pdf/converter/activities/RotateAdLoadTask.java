/*
 * Stores a newly loaded native ad on the RotatePagesActivity that the given RotateAdLoader serves,
 * then shows it. doInBackground writes pendingAd. onPostExecute inflates the ad layout, fills
 * adView, calls showAd and resets adLoadCallback so another load can start a new task.
 */
package com.ralrodor.pdf.converter.activities;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ralrodor.pdf.converter.R;

import pdf.util.AsyncRunner;

class RotateAdLoadTask extends AsyncRunner.AsyncCallback<Boolean> {
    final RotateAdLoader loader;
    final NativeAd ad;

    RotateAdLoadTask(RotateAdLoader loader, NativeAd ad) {
        this.loader = loader;
        this.ad = ad;
    }

    @Override
    public Boolean doInBackground() {
        loader.owner.pendingAd = ad;
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        try {
            loader.owner.adLayoutView = loader.owner.getLayoutInflater().inflate(R.layout.ad_unified, null);
            loader.owner.adView = loader.owner.adLayoutView.findViewById(R.id.ad);
            loader.owner.showAd(loader.owner.adLayoutView, loader.owner.adPlaceholder);
            // Until this reset, onAdLoaded ignores any further ad delivered to it.
            loader.owner.adLoadCallback = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
