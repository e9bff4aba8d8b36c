/*
 * Hands a newly loaded native ad to ResultImagesActivity and shows it. doInBackground stores the
 * ad in the activity's pendingAd. onPostExecute then inflates the ad layout, binds it through
 * showAd and clears adLoadCallback so a later load can start another task.
 */
package com.ralrodor.pdf.converter.activities;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ralrodor.pdf.converter.R;

import pdf.util.AsyncRunner;

class ResultAdLoadTask extends AsyncRunner.AsyncCallback<Boolean> {
    final ResultImagesActivity owner;
    final NativeAd ad;

    ResultAdLoadTask(ResultImagesActivity owner, NativeAd ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public Boolean doInBackground() {
        owner.pendingAd = ad;
        // onPostExecute does not read the returned value.
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        try {
            owner.adLayoutView = owner.getLayoutInflater().inflate(R.layout.ad_unified, null);
            owner.nativeAdView = owner.adLayoutView.findViewById(R.id.ad);
            owner.showAd(owner.adLayoutView, owner.adPlaceholder);
            owner.adLoadCallback = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
