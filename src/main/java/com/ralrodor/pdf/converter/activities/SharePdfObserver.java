/*
 * Receives the share list built by PdfFinalResultImagesActivity and opens SharePdfFilesActivity
 * with that list, the activity's current position and fromCreations set to false.
 */
package com.ralrodor.pdf.converter.activities;

import android.content.Intent;
import android.os.Bundle;

import com.ralrodor.pdf.converter.PdfMedia;

import java.util.ArrayList;

import io.reactivex.observers.DisposableObserver;

class SharePdfObserver extends DisposableObserver<ArrayList<PdfMedia>> {
    /**
     * Used to read currentPosition and shareDisposables and to start the next screen.
     */
    final PdfFinalResultImagesActivity activity;

    SharePdfObserver(PdfFinalResultImagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        // The activity nulls this set in onDestroy, so it is checked before clearing.
        if (activity.shareDisposables != null) {
            activity.shareDisposables.clear();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onNext(ArrayList<PdfMedia> mediaList) {
        try {
            Intent intent = new Intent(activity.getApplicationContext(), SharePdfFilesActivity.class);
            Bundle b = new Bundle();
            b.putParcelableArrayList("list", mediaList);
            intent.putExtra("position", activity.currentPosition);
            intent.putExtra("fromCreations", false);
            intent.putExtras(b);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable e) {
    }
}
