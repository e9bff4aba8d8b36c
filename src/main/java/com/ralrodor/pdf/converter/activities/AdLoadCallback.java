/*
 * Hands a freshly loaded native ad to ConvertPDFFileActivity. doInBackground only stores the ad in
 * the activity's loadedNativeAd. onPostExecute inflates the ad layout, binds nativeAdView, shows
 * it in adContainer and clears adLoadCallback, so that onNativeAdLoaded may start another
 * callback.
 */
package com.ralrodor.pdf.converter.activities;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ralrodor.pdf.converter.R;

import pdf.util.AsyncRunner;

class AdLoadCallback extends AsyncRunner.AsyncCallback<Boolean> {
    final ConvertPDFFileActivity owner;
    final NativeAd ad;

    AdLoadCallback(ConvertPDFFileActivity owner, NativeAd ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override public Boolean doInBackground() {
        owner.loadedNativeAd = ad;
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        try{
            owner.adView = owner.getLayoutInflater().inflate(R.layout.ad_unified, null);
            owner.nativeAdView = owner.adView.findViewById(R.id.ad);
            owner.showAdInContainer(owner.adView, owner.adContainer);
            owner.adLoadCallback = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
