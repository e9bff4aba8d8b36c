/*
 * Home screen that turns each tool card tap into a numbered pendingAction, checks the storage or
 * camera permission that action needs, and then starts the matching screen. Most tools start
 * AllPDFFilesListActivity with a different boolean extra. On Android R and later every file tool,
 * and the camera after its own permission, also needs all-files access; without it a
 * non-cancelable dialog offers the system settings page. Creation also sizes the banner ad,
 * gathers ad consent behind a blocking layout, fills a popup container with a native ad, and
 * empties the app's "PDF All" work folder, which is emptied again on every resume. Back opens an
 * exit page for a result, and only an OK result finishes this activity.
 */
package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import app.ads.NativeAdHolder;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrodor.pdf.converter.PdfAllMakerApplication;
import com.ralrodor.pdf.converter.PermissionUtils;
import com.ralrodor.pdf.converter.R;
import com.ralrodor.pdf.converter.ads.AdsManager;
import com.ralrodor.pdf.converter.crop_image.CameraActivity;
import com.ralrodor.pdf.converter.customGallery.PhotoPickerActivity;
import com.ralrodor.pdf.converter.exitpage_new.ExitActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Objects;

import me.pqpo.smartcropperlib.SmartCropper;

import network.NetworkUtils;

import util.AndroidUtils;
import pdf.util.AsyncRunner;
import pdf.util.FileUtils;
import pdf.util.VersionUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import android.preference.PreferenceManager;

public class MainPageActivity extends AppCompatActivity {

    /**
     * Holds the subscription that openCreations makes for its background MediaStore query.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Built once in onCreate. Every branch that finds all-files access missing shows it, and only
     * its two buttons close it, because it is not cancelable.
     */
    private Dialog permissionDialog;
    /**
     * Covers the screen while requestAdConsent waits for gatherConsent. The consent callback hides
     * it again whatever the outcome.
     */
    private FrameLayout blockerLayout;
    /**
     * Receives the inflated native ad layout. loadPopupAd hides it when no ad can be shown or
     * requested.
     */
    FrameLayout popupAdContainer;
    /**
     * Set together with nativeAdView in loadPopupAd just before populateAdView, which reads
     * nativeAdView rather than the view it is passed.
     */
    View adLayoutView;
    NativeAdView nativeAdView;
    /**
     * Filled by MainPageNativeAdLoader. This is the only ad that onDestroy destroys.
     */
    NativeAd preloadedNativeAd;
    /**
     * Non-null while a MainPageNativeAdLoader is pending. onNativeAdLoaded starts a new one only
     * when this is null, and MainPageNativeAdLoader resets it once the ad is shown.
     */
    AsyncRunner.AsyncCallback<Boolean> adLoadCallback;
    /**
     * Action code for the last tapped card: 1 camera, 2 gallery, 3 pdf to image, 4 creations, 5
     * rate us, 6 merge, 7 rotate, 8 extract text, 9 compress, 10 invert, 11 rearrange, 12 remove
     * password. Each click handler sets it before calling performPendingAction.
     * onRequestPermissionsResult reads it again to decide what to open after a grant, so it has to
     * survive until that result arrives.
     */
    private int pendingAction;
    /**
     * Tab passed to AllPdfFilesCreationsActivity. checkExistingFiles sets it to 0, 1 or 2 and
     * never resets it, so a search that finds nothing sends -1 the first time and the last found
     * tab after that.
     */
    private int creationFragmentIndex = -1;
    /**
     * Cached ad taken from the application's NativeAdHolder. populateAdView prefers it over
     * preloadedNativeAd, and onDestroy drops the reference without destroying it.
     */
    private NativeAd loadedNativeAd;

    /**
     * Rate us uses code 5, the only case in performPendingAction that makes no permission check.
     */
    private void onRateUsClick(View view) {
        try {

            pendingAction = 5;
            performPendingAction();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Callback given to AdsManager.loadNativeAd in loadPopupAd. The loaded ad is passed to
     * MainPageNativeAdLoader on AsyncRunner rather than shown here.
     */
    private void onNativeAdLoaded(final NativeAd nativeAd) {
        try {
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                // The screen is going away and no view will display this ad, so it is released
                // immediately.
                nativeAd.destroy();
                return;
            }

            // Only one MainPageNativeAdLoader runs at a time. A result that arrives while one is
            // pending is ignored.
            if (adLoadCallback == null) {
                adLoadCallback = new MainPageNativeAdLoader(this, nativeAd);
                AsyncRunner.execute(adLoadCallback);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posted from onCreate so it runs after the layout is attached. There are three outcomes: a
     * cached ad is shown at once; otherwise, when consent allows and the network is up, a new ad
     * is requested and arrives at onNativeAdLoaded; in every other case the container is hidden.
     */
    private void loadPopupAd() {
        try {
            NativeAdHolder nativeAdHolder = PdfAllMakerApplication.getInstance().getAdsManager().getNativeAdHolder();

            // When the holder is null, loadedNativeAd keeps its earlier value, which is null on a
            // fresh activity.
            if (nativeAdHolder != null) {
                loadedNativeAd = nativeAdHolder.getNativeAd();
            }

            if (loadedNativeAd != null && PdfAllMakerApplication.getInstance().getConsentManager().canRequestAds()) {
                if (popupAdContainer.getVisibility() == View.GONE) {
                    popupAdContainer.setVisibility(View.VISIBLE);
                }
                // Inflated with no parent because populateAdView attaches it to popupAdContainer
                // after clearing the old children.
                adLayoutView = getLayoutInflater().inflate(R.layout.ad_unified, null);
                nativeAdView = adLayoutView.findViewById(R.id.ad);
                populateAdView(adLayoutView, popupAdContainer);
            } else if (PdfAllMakerApplication.getInstance().getConsentManager().canRequestAds()) {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    PdfAllMakerApplication.getInstance().getAdsManager().loadNativeAd(getString(R.string.native_ad_unit), this::onNativeAdLoaded);
                } else {
                    // Without a network no request is made, so the empty container is hidden
                    // rather than left as a blank space.
                    popupAdContainer.setVisibility(View.GONE);
                }
            } else {
                popupAdContainer.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onCameraClick(View view) {

        try {

            pendingAction = 1;
            performPendingAction();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onGalleryClick(View view) {

        try {

            pendingAction = 2;
            performPendingAction();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onPdfToImageClick(View view) {
        try {

            pendingAction = 3;
            performPendingAction();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onRotateClick(View view) {

        try {

            pendingAction = 7;
            performPendingAction();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onExtractTextClick(View view) {

        try {

            pendingAction = 8;
            performPendingAction();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onMergeClick(View view) {
        try {
            pendingAction = 6;
            performPendingAction();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onCompressClick(View view) {
        try {

            pendingAction = 9;
            performPendingAction();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onInvertClick(View view) {

        try {

            pendingAction = 10;
            performPendingAction();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Picks the creations tab that has files and reports whether any were found
    private Boolean checkExistingFiles(String path) {
        // Runs on an io thread through openCreations. Stops at the first query that returns rows:
        // "PDF All" documents give tab 0, images in the "Image Converter" bucket give tab 1, and a
        // third files query gives tab 2. Any exception ends the search with false.
        try {

            int cnt = 0;

            //Searching for Documents
            String selection;
            String[] selectionArgs;
            Uri queryUri;
            Cursor cursor;

            // From R on, RELATIVE_PATH must match exactly. Only files directly in "Documents/PDF
            // All/" or "PDF All/" count; files in subfolders do not.
            if (VersionUtils.isAndroidROrLater()) {
                queryUri = MediaStore.Files.getContentUri("external");
                // SQL AND binds tighter than OR, so this reads as (bucket=? AND path=?) OR
                // (bucket=? AND path=?). The four selectionArgs fill those slots in order.
                selection =
                        MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
                                + "=?"
                                + " AND "
                                + MediaStore.Files.FileColumns.RELATIVE_PATH
                                + "=?"
                                + " OR "
                                + MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
                                + "=?"
                                + " AND "
                                + MediaStore.Files.FileColumns.RELATIVE_PATH
                                + "=? ";
                selectionArgs =
                        new String[]{
                                "PDF All",
                                "Documents/PDF All/",
                                "PDF All",
                                "PDF All/"
                        };
            } else {
                // Before R, the DATA LIKE prefix% pattern also matches files in subfolders. The
                // paths assume the primary storage root /storage/emulated/0.
                selection =
                        MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
                                + "=?"
                                + " AND "
                                + MediaStore.Files.FileColumns.DATA
                                + " like ?"
                                + " OR "
                                + MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
                                + "=?"
                                + " AND "
                                + MediaStore.Files.FileColumns.DATA
                                + " like ? ";

                selectionArgs =
                        new String[]{
                                "PDF All",
                                "/storage/emulated/0/Documents/PDF All/%",
                                "PDF All",
                                "/storage/emulated/0/PDF All/%",
                        };

                queryUri = MediaStore.Files.getContentUri("external");
            }

            // Only the row count is used below, so these columns do not change the result.
            final String[] projection = new String[] {
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
            };

            cursor =
                    getContentResolver().query(queryUri, projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC" );

            // A null cursor leaves cnt at 0, which is treated the same as finding no files.
            if (cursor != null) {
                cnt = cursor.getCount();
                cursor.close();
            }

            if (cnt > 0) {
                creationFragmentIndex = 0;
                return true;
            } else {
                //Searching for Image Converter
                String[] selectionArgsImage = new String[]{
                        "Image Converter",
                };
                final String[] projectionImage = new String[] {
                        MediaStore.Images.Media._ID,
                };
                // Counts every image whose bucket is "Image Converter", wherever that folder
                // lives, because no path condition is added.
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionImage, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? ", selectionArgsImage, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC" );
                if (cursor != null) {
                    cnt = cursor.getCount();
                    cursor.close();
                }

                if (cnt > 0) {
                    creationFragmentIndex = 1;
                    return true;
                }
            }


            // Builds the same selection and arguments as the first query. A match here sets tab 2.
            if (VersionUtils.isAndroidROrLater()) {
                queryUri = MediaStore.Files.getContentUri("external");
                selection =
                        MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
                                + "=?"
                                + " AND "
                                + MediaStore.Files.FileColumns.RELATIVE_PATH
                                + "=?"
                                + " OR "
                                + MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
                                + "=?"
                                + " AND "
                                + MediaStore.Files.FileColumns.RELATIVE_PATH
                                + "=? ";
                selectionArgs =
                        new String[]{
                                "PDF All",
                                "Documents/PDF All/",
                                "PDF All",
                                "PDF All/"
                        };
            } else {
                selection =
                        MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
                                + "=?"
                                + " AND "
                                + MediaStore.Files.FileColumns.DATA
                                + " like ?"
                                + " OR "
                                + MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
                                + "=?"
                                + " AND "
                                + MediaStore.Files.FileColumns.DATA
                                + " like ? ";

                selectionArgs =
                        new String[]{
                                "PDF All",
                                "/storage/emulated/0/Documents/PDF All/%",
                                "PDF All",
                                "/storage/emulated/0/PDF All/%",
                        };

                queryUri = MediaStore.Files.getContentUri("external");
            }

            final String[] projectionArgs = new String[]{
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
            };

            // This cursor, like the earlier ones, is closed right after counting, so none stays
            // open when the method returns.
            cursor =
                    getContentResolver().query(queryUri, projectionArgs, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");

            if (cursor != null) {
                cnt = cursor.getCount();
                cursor.close();
            }

            if (cnt > 0) {
                creationFragmentIndex = 2;
                return true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached when all three counts are 0 or a query threw. creationFragmentIndex then keeps
        // its previous value.
        return false;
    }

    private void openRearrangeList() {
        try {
            // Code 11 opens the shared PDF list with the "rearrange" extra set to true.
            Intent i = new Intent(MainPageActivity.this, AllPDFFilesListActivity.class);
            i.putExtra("rearrange", true);
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openRemovePasswordList() {
        try {
            // Code 12 opens the shared PDF list, keyed by the "removepassward" extra exactly as
            // spelled here.
            Intent i = new Intent(MainPageActivity.this, AllPDFFilesListActivity.class);
            i.putExtra("removepassward", true);
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both branches use the nativeAdView field, so callers set it from adLayout beforehand.
     * Removing the old views first stops repeated calls from stacking ad layouts.
     */
    final void populateAdView(final View adLayout, final FrameLayout placeholder) {
        AdsManager adManager;
        NativeAd ad;
        NativeAdView adView;

        try {
            // Both branches fetch the same manager and view; only the ad differs. When
            // loadedNativeAd is null the preloaded ad is used, which may itself be null.
            if (loadedNativeAd != null) {
                adManager = PdfAllMakerApplication.getInstance().getAdsManager();
                ad = loadedNativeAd;
                adView = nativeAdView;
            } else {
                adManager = PdfAllMakerApplication.getInstance().getAdsManager();
                ad = preloadedNativeAd;
                adView = nativeAdView;
            }

            adManager.populateNativeAdView( ad, adView, false );

            placeholder.removeAllViews();
            // The layout is attached only after it has been filled, so the container never shows
            // an empty ad template.
            placeholder.addView(adLayout);
            placeholder.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void requestAdConsent() {
        try {
            ProgressBar mConsentProgress;

            // Consent is gathered only when ads cannot already be requested; otherwise the blocker
            // is simply hidden and initializeAds is not called from here.
            if (!PdfAllMakerApplication.getInstance().getConsentManager().canRequestAds()) {
                blockerLayout.setVisibility(View.VISIBLE);

                mConsentProgress = findViewById(R.id.block_progress_bar);
                Drawable progressDrawable = mConsentProgress.getIndeterminateDrawable();
                // Tints the progress spinner white so it stands out against the blocker.
                AndroidUtils.tintDrawable(progressDrawable, getResources().getColor(R.color.white));

                PdfAllMakerApplication.getInstance().getConsentManager().gatherConsent(
                        this,
                        formError -> {
                            // The blocker is hidden whether or not formError is set, so a failed
                            // consent form never leaves the screen blocked.
                            blockerLayout.setVisibility(View.GONE);

                            if (PdfAllMakerApplication.getInstance().getConsentManager().canRequestAds()) {
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                // The stored "can_request_ads" flag makes this the only path that
                                // calls initializeAds, and it does so only the first time consent
                                // becomes available while the flag is unset.
                                if (sharedPreferences.getBoolean("can_request_ads", false) == false) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("can_request_ads", true);
                                    editor.apply();

                                    PdfAllMakerApplication.getInstance().getAdsManager().initializeAds();
                                }
                            }
                        });
            } else {
                blockerLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Android R and later need all-files access. Without it, the permission dialog is shown and
     * nothing else happens. onResume and onActivityResult do not rerun pendingAction, so the user
     * has to tap the card again after granting access in settings. Below R, PermissionUtils gets
     * the action as a callback. A grant that arrives later through onRequestPermissionsResult is
     * routed by pendingAction instead.
     */
    private void performPendingAction() {
        try {

            // Codes outside 1 to 12, including the default 0, fall through and do nothing. Every
            // storage case repeats one pattern: on R and later it checks all-files access and
            // opens the screen or shows the dialog; below R, PermissionUtils runs the open method
            // as its grant callback.
            switch (pendingAction) {
                // Camera permission comes first. openCameraWithPermission then also requires
                // all-files access on R and later.
                case 1: {
                    PermissionUtils.checkCameraPermission(this, () ->
                            openCameraWithPermission());
                    break;
                }

                case 2: {

                    if (VersionUtils.isAndroidROrLater()) {
                        if (Environment.isExternalStorageManager()) {
                            openGallery();
                        } else {
                            try {
                                // Wrapped separately so a failed show, for example when onCreate
                                // threw before the dialog was built, is logged without ending the
                                // switch.
                                permissionDialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        PermissionUtils.checkStoragePermission(this, () ->
                                openGallery());
                    }

                    break;
                }

                case 3: {

                    if (VersionUtils.isAndroidROrLater()) {
                        if (Environment.isExternalStorageManager()) {
                            openPdfToImage();
                        } else {
                            try {
                                permissionDialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        PermissionUtils.checkStoragePermission(this, () ->
                                openPdfToImage());
                    }

                    break;
                }

                case 4: {

                    if (VersionUtils.isAndroidROrLater()) {
                        if (Environment.isExternalStorageManager()) {
                            // Creations do not open directly. openCreations first counts files in
                            // the background to choose the starting tab.
                            openCreations();
                        } else {
                            try {
                                permissionDialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        PermissionUtils.checkStoragePermission(this, () ->
                                openCreations());
                    }
                    break;
                }

                case 5: {
                    // Rate us: store app first, then the web page
                    try {
                        // Opens the store listing for this package. When no app handles the market
                        // scheme, startActivity throws and the web page from R.string.app_url is
                        // tried instead.
                        Uri uri = Uri.parse("market://details?id=com.ralrodor.pdf.converter");
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(myAppLinkToMarket);
                    } catch (Exception ex) {
                        try {

                            Uri uri = Uri.parse(getString(R.string.app_url));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);

                        } catch (Exception ex1) {
                            try {
                                // The toast is shown only when both the store intent and the web
                                // intent fail to start.
                                Toast.makeText(this, "Unable to open play store", Toast.LENGTH_SHORT).show();
                            } catch (Exception ex2) {
                                ex2.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                case 6: {
                    if (VersionUtils.isAndroidROrLater()) {
                        if (Environment.isExternalStorageManager()) {
                            try {
                                // Merge is the only case that wraps its open call in an extra try,
                                // on top of the one inside openMerge.
                                openMerge();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            try {
                                permissionDialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        PermissionUtils.checkStoragePermission(this, () ->
                                openMerge());
                    }
                    break;
                }

                case 7: {

                    if (VersionUtils.isAndroidROrLater()) {
                        if (Environment.isExternalStorageManager()) {
                            openRotate();
                        } else {
                            try {
                                permissionDialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        PermissionUtils.checkStoragePermission(this, () ->
                                openRotate());
                    }
                    break;
                }

                case 8: {

                    if (VersionUtils.isAndroidROrLater()) {
                        if (Environment.isExternalStorageManager())
                            openExtractText();
                        else {
                            try {
                                permissionDialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        PermissionUtils.checkStoragePermission(this, () ->
                                openExtractText());
                    }
                    break;
                }

                case 9: {

                    if (VersionUtils.isAndroidROrLater()) {
                        if (Environment.isExternalStorageManager())
                            openCompress();
                        else {
                            try {
                                permissionDialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        PermissionUtils.checkStoragePermission(this, () ->
                                openCompress());
                    }

                    break;
                }


                case 10: {

                    if (VersionUtils.isAndroidROrLater()) {
                        if (Environment.isExternalStorageManager()) {
                            openInvert();
                        } else {
                            try {
                                permissionDialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        PermissionUtils.checkStoragePermission(this, () ->
                                openInvert());
                    }
                    break;
                }

                case 11: {

                    if (VersionUtils.isAndroidROrLater()) {
                        if (Environment.isExternalStorageManager()) {
                            openRearrangeList();
                        } else {
                            try {
                                permissionDialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        PermissionUtils.checkStoragePermission(this, () ->
                                openRearrangeList());
                    }

                    break;
                }

                case 12: {

                    if (VersionUtils.isAndroidROrLater()) {
                        if (Environment.isExternalStorageManager()) {
                            openRemovePasswordList();
                        } else {
                            try {
                                permissionDialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        PermissionUtils.checkStoragePermission(this, () ->
                                openRemovePasswordList());
                    }

                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void clearWorkFolder() {

        try {
            // The separator plus a path that starts with "/" gives a doubled slash, such as dir +
            // "//PDF All". java.io.File collapses that to a single separator. Called from both
            // onCreate and onResume, so the folder is emptied every time this screen comes back.
            String loc = FileUtils.getAppStorageDir(this.getApplicationContext()) + File.separator + "/PDF All";
            File savedFile = new File(loc);
            deleteFilesIn(savedFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes only the entries directly inside dir. A missing dir fails isDirectory and nothing
     * happens. A null list() makes requireNonNull throw, which the inner catch logs. File.delete
     * fails on non-empty subdirectories, so those remain along with their contents, and failed
     * deletes are not reported.
     */
    private void deleteFilesIn(File dir) {

        try {

            if (dir.isDirectory()) {

                try {
                    String[] files = dir.list();
                    for (String temp : Objects.requireNonNull(files)) {
                        File fileDelete = new File(dir, temp);
                        fileDelete.delete();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts the full display width from pixels to dp for the adaptive banner. For example, 1080
     * px at density 2.75 gives 392.7, truncated by the int cast to 392 dp. The size is stored on
     * AdsManager for banners loaded later.
     */
    private void setUpBannerAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int adWidthPixels = outMetrics.widthPixels;

        float density = outMetrics.density;

        int adWidth = (int) (adWidthPixels / density);

        PdfAllMakerApplication.getInstance().getAdsManager().setBannerAdSize( AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(),adWidth) );
    }

    /**
     * A single "" item makes the map in openCreations run checkExistingFiles exactly once.
     */
    private static Observable<String> emptyObservable() {
        return Observable.just("");
    }

    private void openCamera() {

        try {
            startActivity(new Intent(this, CameraActivity.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openCompress() {
        try {
            Intent i = new Intent(MainPageActivity.this, AllPDFFilesListActivity.class);
            i.putExtra("compress", true);
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openCreations() {
        try {

            // subscribeOn(io) moves the MediaStore queries off the main thread.
            // observeOn(mainThread) brings the result back so startActivity runs on the UI thread.
            disposables.add(
                    emptyObservable()
                            .map(
                                    s -> checkExistingFiles(s))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<Boolean>() {
                                @Override
                                public void onNext(Boolean value) {
                                    try {

                                        // Both branches start the same screen with the same extra.
                                        // When nothing is found, creationFragmentIndex is still -1
                                        // or the tab from an earlier search.
                                        if (value) {
                                            Intent i = new Intent(getApplicationContext(), AllPdfFilesCreationsActivity.class);
                                            i.putExtra("creation_fragment", creationFragmentIndex);
                                            startActivity(i);
                                        } else {
                                            Intent i = new Intent(getApplicationContext(), AllPdfFilesCreationsActivity.class);
                                            i.putExtra("creation_fragment", creationFragmentIndex);
                                            startActivity(i);
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                // Left empty; checkExistingFiles catches its own exceptions and
                                // returns false, so it normally reaches onNext.
                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                protected void onStart() {
                                    super.onStart();
                                }
                            }));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openExtractText() {
        try {
            Intent i = new Intent(MainPageActivity.this, AllPDFFilesListActivity.class);
            i.putExtra("extract_text", true);
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openGallery() {

        try {
            startActivity(new Intent(this, PhotoPickerActivity.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openInvert() {
        try {
            Intent i = new Intent(MainPageActivity.this, AllPDFFilesListActivity.class);
            // Invert reuses the "compress" extra and differs from openCompress only by passing
            // false.
            i.putExtra("compress", false);
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openMerge() {
        try {
            startActivity(new Intent(MainPageActivity.this, MergedPDFListActivity.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openPdfToImage() {
        try {
            Intent i = new Intent(MainPageActivity.this, AllPDFFilesListActivity.class);
            i.putExtra("pdftoimage", true);
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openRotate() {
        try {
            Intent i = new Intent(MainPageActivity.this, AllPDFFilesListActivity.class);
            i.putExtra("rotate", true);
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On R and later the camera flow also requires all-files access, the same as the file tools.
     */
    private void openCameraWithPermission() {
        if (VersionUtils.isAndroidROrLater()) {
            if (Environment.isExternalStorageManager()) {
                try {
                    openCamera();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    permissionDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // Below R only the camera permission applies, and performPendingAction has already
            // checked it through checkCameraPermission.
            try {
                openCamera();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The settings intent exists only on R and later, the only versions on which the dialog is
     * shown. The package URI opens the all-files page for this app. The dialog is dismissed after
     * startActivity, so if starting settings throws, the dialog stays open.
     */
    private void requestAllFilesAccess(View view) {

        try {

            Intent allFilesAccessIntent = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                allFilesAccessIntent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            }

            Uri uri = Uri.fromParts("package", getPackageName(), null);
            if (allFilesAccessIntent != null) {
                allFilesAccessIntent.setData(uri);
            }

            startActivity(allFilesAccessIntent);

            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Cancel only closes the dialog. pendingAction stays set, but nothing replays it, so the user
     * must tap the card again.
     */
    private void dismissPermissionDialog(View view) {

        try {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wired to the R.id.pdf_remove card in onCreate, so that card opens the rearrange list (code
     * 11).
     */
    private void onRearrangeClick(View view) {
        try {

            pendingAction = 11;
            performPendingAction();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onRemovePasswordClick(View view) {
        try {

            pendingAction = 12;
            performPendingAction();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onCreationsClick(View view) {
        try {

            pendingAction = 4;
            performPendingAction();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // 40 is the exit page request
            if (requestCode == 40) {
                // Any other result leaves this screen open, so the user returns here from the exit
                // page.
                if (resultCode == Activity.RESULT_OK)
                    finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            startActivityForResult(new Intent(getApplicationContext(), ExitActivity.class), 40);

            // The flag is set on the shared AdsManager after the exit page has been started.
            PdfAllMakerApplication.getInstance().getAdsManager().setExitRequested(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint({"InflateParams"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        PermissionUtils.applyTitle(this, getResources().getString(R.string.app_title));
        setContentView(R.layout.launcher_activity);

        try {

            blockerLayout = findViewById(R.id.blocker_layout);

            // Runs before any ad view is filled, so AdsManager already has a banner size when ads
            // load.
            setUpBannerAdSize();

            SmartCropper.buildImageDetector(getApplicationContext());

            final WeakReference<Activity> mActivityRef;

            // get() is called at once while the activity is alive, so the dialog receives this
            // activity.
            mActivityRef = new WeakReference<>(this);
            CardView mCameraBtn;
            mCameraBtn = findViewById(R.id.camera_btn);
            CardView mGalleryBtn;
            mGalleryBtn = findViewById(R.id.gallery_btn);

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = pref.edit();
            // Reset to false on every creation of this screen, before any tool is opened.
            editor.putBoolean("isToUpdatePdfs", false);
            editor.apply();

            CardView creationsButton = findViewById(R.id.creations_btn);
            CardView pdftoImageBtn = findViewById(R.id.pdf_to_image_btn);
            CardView mRateUsButton = findViewById(R.id.rate_us_btn);
            CardView mergeBtn = findViewById(R.id.pdf_merge);

            CardView compressButton = findViewById(R.id.compress);
            CardView invertButton = findViewById(R.id.invert);
            CardView removeButton = findViewById(R.id.pdf_remove);
            CardView rotateButton = findViewById(R.id.pdf_rotate);
            CardView extractTextBtn = findViewById(R.id.extract_text);
            CardView removePasswordBtn = findViewById(R.id.remove_password);

            // Cancel on touch outside and back are both turned off, so only the yes and cancel
            // buttons close the dialog.
            permissionDialog = new Dialog(mActivityRef.get(), R.style.Theme_MaterialComponents_DayNight_Dialog);
            permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setCancelable(false);
            View dialogView = getLayoutInflater().inflate(R.layout.manage_permission_dialog, null);
            permissionDialog.setContentView(dialogView);
            permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            permissionDialog.getWindow().setGravity(Gravity.CENTER);

            // On R and later the dialog opens at startup when all-files access is missing.
            if (VersionUtils.isAndroidROrLater()) {
                try {
                    if (!Environment.isExternalStorageManager()) {
                        permissionDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Yes opens the settings page through requestAllFilesAccess; cancel only dismisses.
            AppCompatButton okBtn = dialogView.findViewById(R.id.yes);
            AppCompatButton cancelBtn = dialogView.findViewById(R.id.cancel);

            okBtn.setOnClickListener(v ->
                    requestAllFilesAccess(v));

            cancelBtn.setOnClickListener(v ->
                    dismissPermissionDialog(v));

            mCameraBtn.setOnClickListener(v ->
                    onCameraClick(v));

            mGalleryBtn.setOnClickListener(v ->
                    onGalleryClick(v));

            pdftoImageBtn.setOnClickListener(v ->
                    onPdfToImageClick(v));

            rotateButton.setOnClickListener(v ->
                    onRotateClick(v));

            extractTextBtn.setOnClickListener(v ->
                    onExtractTextClick(v));

            mergeBtn.setOnClickListener(v ->
                    onMergeClick(v));

            compressButton.setOnClickListener(v ->
                    onCompressClick(v));

            invertButton.setOnClickListener(v ->
                    onInvertClick(v));

            // The remove card maps to code 11, the rearrange list, not to a separate remove
            // action.
            removeButton.setOnClickListener(v ->
                    onRearrangeClick(v));

            removePasswordBtn.setOnClickListener(v ->
                    onRemovePasswordClick(v));

            creationsButton.setOnClickListener(v ->
                    onCreationsClick(v));

            mRateUsButton.setOnClickListener(v ->
                    onRateUsClick(v));

            popupAdContainer = findViewById(R.id.popup_ad_place_holder);
            // post defers loadPopupAd until the container is attached, after onCreate has
            // returned.
            popupAdContainer .post(this::loadPopupAd );

            // Runs synchronously on the main thread, and again in every onResume.
            clearWorkFolder();

            // The consent check comes last, so the loadPopupAd posted above runs after it. On a
            // first launch canRequestAds may still be false at that point, in which case the
            // container is hidden.
            requestAdConsent();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Only the preloaded ad is destroyed here. The cached ad reference below is just
            // cleared.
            if (preloadedNativeAd != null) {
                preloadedNativeAd.destroy();
                preloadedNativeAd = null;
            }

            if (loadedNativeAd != null) {
                loadedNativeAd = null;
            }

            // Tells the shared AdsManager to release its ads, since this screen is going away.
            PdfAllMakerApplication.getInstance().getAdsManager().destroyAds();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PermissionUtils picks which callback to invoke from the request result. A storage grant
        // replays pendingAction through the chain below. Codes 1 and 5 are not in that chain, so a
        // storage grant does nothing for them.
        PermissionUtils.handlePermissionResult(this, requestCode, permissions, grantResults, new PermissionUtils.PermissionCallback() {
            @Override
            public void onStorageGranted() {
                try {
                    if (pendingAction == 2)
                        openGallery();
                    else if (pendingAction == 3)
                        openPdfToImage();
                    else if (pendingAction == 6)
                        openMerge();
                    else if (pendingAction == 7)
                        openRotate();
                    else if (pendingAction == 8)
                        openExtractText();
                    else if (pendingAction == 9)
                        openCompress();
                    else if (pendingAction == 10)
                        openInvert();
                    else if (pendingAction == 11)
                        openRearrangeList();
                    else if (pendingAction == 12)
                        openRemovePasswordList();
                    else if (pendingAction == 4)
                        openCreations();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onDenied(PermissionUtils.PermissionDenial reason) {

            }

            @Override
            public void onCameraGranted() {
                // The camera opens only when the last tapped card was the camera (code 1).
                if (pendingAction == 1)
                    openCamera();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return from a tool screen, so files left in the work folder by that screen
        // are deleted.
        clearWorkFolder();
    }
}
