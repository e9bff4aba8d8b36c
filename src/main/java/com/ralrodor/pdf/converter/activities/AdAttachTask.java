/*
 * Passes a loaded native ad to SharePdfFilesActivity in two steps: doInBackground stores it in the
 * activity's pendingAd, and onPostExecute inflates the ad layout, fills it through showAdInto and
 * clears adLoadTask. The Boolean result is not read.
 */
package com.ralrodor.pdf.converter.activities;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ralrodor.pdf.converter.R;

import pdf.util.AsyncRunner;

class AdAttachTask extends AsyncRunner.AsyncCallback<Boolean> {

    final NativeAd ad;

    final SharePdfFilesActivity activity;

    AdAttachTask(SharePdfFilesActivity activity, NativeAd ad){
        this.activity = activity;
        this.ad = ad;
    }

    @Override
    public Boolean doInBackground() {
        activity.pendingAd = ad;
        return Boolean.FALSE;
    }

    @Override
    public void onPostExecute(Boolean result) {
        try {
            activity.adLayoutView = activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
            activity.adView = activity.adLayoutView.findViewById(R.id.ad);
            activity.showAdInto(activity.adLayoutView, activity.popupAdPlaceholder);
            // Clearing this lets attachNativeAd start another task; if inflating throws first, the
            // field stays set and attachNativeAd starts no further task.
            activity.adLoadTask = null;
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
