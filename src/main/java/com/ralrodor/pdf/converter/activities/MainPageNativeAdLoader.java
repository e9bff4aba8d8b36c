/*
 * AsyncRunner callback in two steps for the main screen's popup ad: doInBackground records the ad
 * on the activity, and onPostExecute inflates the ad layout and shows it in popupAdContainer.
 */
package com.ralrodor.pdf.converter.activities;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ralrodor.pdf.converter.R;

import pdf.util.AsyncRunner;

/**
 * Hands a loaded ad to MainPageActivity. doInBackground only stores it; onPostExecute builds the
 * popup views.
 */
class MainPageNativeAdLoader extends AsyncRunner.AsyncCallback<Boolean> {

    final MainPageActivity activity;
    final NativeAd ad;

    MainPageNativeAdLoader(final MainPageActivity owner,
                   final NativeAd ad) {
        this.activity = owner;
        this.ad = ad;
    }

    @Override
    public Boolean doInBackground() {
        activity.preloadedNativeAd = ad;
        // onPostExecute never reads this return value.
        return false;
    }

    @Override
    public void onPostExecute(final Boolean result) {
        try {
            // Inflated with no parent; populateAdView places it in the container.
            activity.adLayoutView = activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
            activity.nativeAdView = activity.adLayoutView.findViewById(R.id.ad);

            activity.populateAdView(activity.adLayoutView, activity.popupAdContainer);
            // Cleared after showing so that the next onNativeAdLoaded may start another loader.
            activity.adLoadCallback = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
