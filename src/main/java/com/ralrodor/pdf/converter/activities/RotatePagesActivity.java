/*
 * Rotates the pages of one PDF by 90, 180 or 270 degrees through PdfRotator; the file path arrives
 * in the "path" intent extra. Three check boxes act as a single choice: each click handler records
 * its angle in rotationAngle and unchecks the other two. The confirm card passes the path and the
 * angle to rotatePages. RotateAdLoader and RotateAdLoadTask show a native ad in a placeholder by
 * writing the package-private ad fields and calling showAd, and onDestroy releases those ads.
 */
package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrodor.pdf.converter.PdfAllMakerApplication;
import com.ralrodor.pdf.converter.R;

import pdf.util.AsyncRunner;
import pdf.util.FileUtils;
import util.PdfRotator;

public class RotatePagesActivity extends AppCompatActivity {

    private PdfRotator pdfRotator;
    private AppCompatCheckBox rotate90Checkbox;
    private AppCompatCheckBox rotate180Checkbox;
    private AppCompatCheckBox rotate270Checkbox;
    private String filePath;
    /**
     * Starts at 90 to match the box checked in onCreate. It keeps its last value when the chosen
     * box is unchecked, so confirming with no box checked still uses the previous angle.
     */
    private int rotationAngle = 90;

    private void onRotate270Checked(View view) {
        try {
            if (rotate270Checkbox.isChecked()) {
                rotationAngle = 270;
                // setChecked does not fire the OnClickListener, so unchecking the other boxes does
                // not re-enter their handlers.
                rotate90Checkbox.setChecked(false);
                rotate180Checkbox.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClick(View view) {
        try {
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onConfirmClick(View view) {
        try {
            // filePath comes straight from the intent and is null if the extra is missing.
            pdfRotator.rotatePages(filePath, rotationAngle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Ad Code*/
    FrameLayout adPlaceholder;

    /**
     * nativeAd is a preloaded ad taken from the shared holder, and pendingAd is one loaded for
     * this screen; showAd prefers nativeAd when both are set.
     */
    NativeAd nativeAd;
    NativeAd pendingAd;
    /*NativeAdView is important, because this view class contains the details of all the ad views*/
    NativeAdView adView;
    View adLayoutView;

    /**
     * Non-null while a RotateAdLoadTask is running; RotateAdLoader starts a new task only when it
     * is null.
     */
    AsyncRunner.AsyncCallback<Boolean> adLoadCallback;


    private void adjustAdHeight() {
        try {
            // Caps the placeholder at 250dp once its measured height reaches that size. The cast
            // assumes a LinearLayout parent; any other parent throws into the catch.
            if (adPlaceholder.getMeasuredHeight() >= FileUtils.dpToPx(250.0F, this)) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adPlaceholder.getLayoutParams();
                layoutParams.height = FileUtils.dpToPx(250.0F, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void showAd(final View adLayoutView, FrameLayout adPlaceholder) {
        try {
            if (nativeAd != null)
                PdfAllMakerApplication.getInstance().getAdsManager().populateNativeAdView(nativeAd, adView, false);
            else
                PdfAllMakerApplication.getInstance().getAdsManager().populateNativeAdView(pendingAd, adView, false);
            // Any previous ad view is removed first, so repeated calls leave only one ad in the
            // placeholder.
            adPlaceholder.removeAllViews();
            // Runs before the new layout is added, so the height it checks comes from the previous
            // layout pass.
            adjustAdHeight();
            adPlaceholder.addView(adLayoutView);
            adPlaceholder.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*Ad Code*/

    private void onRotate90Checked(View view) {
        try {
            if (rotate90Checkbox.isChecked()) {
                rotationAngle = 90;
                rotate180Checkbox.setChecked(false);
                rotate270Checkbox.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRotate180Checked(View view) {
        try {
            if (rotate180Checkbox.isChecked()) {
                rotationAngle = 180;
                rotate90Checkbox.setChecked(false);
                rotate270Checkbox.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rotate_pages);

        try {
            ImageView buttonBack = findViewById(R.id.back_button);
            TextView selectPath = findViewById(R.id.select_path);
            CardView buttonCreate = findViewById(R.id.pdfCreate);
            TextView rotatePages = findViewById(R.id.create_pdf);
            TextView smallHeading = findViewById(R.id.text_pdf_main);
            smallHeading.setText("Rotate Pages");
            rotatePages.setText("Rotate Pages");

            pdfRotator = new PdfRotator(this);

            rotate90Checkbox = findViewById(R.id.rotate_90);
            rotate180Checkbox = findViewById(R.id.rotate_180);
            rotate270Checkbox = findViewById(R.id.rotate_270);

            // The default checked box matches the initial rotationAngle of 90.
            rotate90Checkbox.setChecked(true);

            rotate90Checkbox.setOnClickListener(this::onRotate90Checked);
            rotate180Checkbox.setOnClickListener(this::onRotate180Checked);
            rotate270Checkbox.setOnClickListener(this::onRotate270Checked);

            buttonBack.setOnClickListener(this::onBackClick);
            filePath = getIntent().getStringExtra("path");
            selectPath.setText(filePath);

            buttonCreate.setOnClickListener(this::onConfirmClick);

            adPlaceholder = findViewById(R.id.popup_ad_place_holder);
            // Posting runs the ad lookup on the UI thread after onCreate returns, once the
            // placeholder is attached.
            adPlaceholder.post(new RotateAdLoader(this));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Only pendingAd is destroyed here; nativeAd came from the shared holder and is only
            // dropped.
            if (pendingAd != null) {
                pendingAd.destroy();
                pendingAd = null;
            }
            if (nativeAd != null)
                nativeAd = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
