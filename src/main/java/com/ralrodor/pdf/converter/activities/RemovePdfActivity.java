/*
 * Reorders the pages of a chosen PDF, behind an ad, and saves the result as a new public document.
 * onCreate reads the "path" and "pdfUri" extras, builds a loading dialog and defers native ad
 * loading until the placeholder has been laid out. Tapping the action shows an ad first;
 * PdfOperations.renderPages then reports back through the RearrangeCallbacks methods
 * showLoadingDialog, onPagesReady or onFileAccessError. onPagesReady passes the page bitmaps to
 * RearrangePdfPages and starts it with request code 11. onActivityResult then copies the source
 * into the app's "PDF All" folder, publishes it through MediaStore, and has removePages write the
 * chosen order there. Afterwards a success dialog offers to open the file, and dismissing it
 * returns to MainPageActivity.
 */
package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrodor.pdf.converter.PdfAllMakerApplication;
import com.ralrodor.pdf.converter.PdfMedia;
import com.ralrodor.pdf.converter.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.ads.NativeAdHolder;
import network.NetworkUtils;
import pdf.util.AsyncRunner;
import pdf.util.FileUtils;
import pdf.util.MediaScanner;
import pdf.util.MediaStoreHelper;
import pdf.util.MessageHelper;
import pdf.util.PdfOperations;
import pdf.util.RearrangeCallbacks;
import pdf.util.VersionUtils;

public class RemovePdfActivity extends AppCompatActivity implements RearrangeCallbacks {

    /**
     * Static, so it is shared by every instance and still holds the last rendered list after the
     * activity finishes; onPagesReady overwrites it each time.
     */
    public static List<Bitmap> pageBitmaps = null;
    FrameLayout adPlaceHolder;
    /**
     * Ad delivered by RemovePdfAdLoadCallback, used by showAdInLayout only when no preloaded
     * nativeAd exists, and destroyed in onDestroy.
     */
    NativeAd loadedAd;
    View adLayoutView;
    NativeAdView adView;
    private PdfOperations rearranger;
    private Dialog loadingDialog;
    AsyncRunner.AsyncCallback<Boolean> adLoadTask;
    /**
     * Set only after removePages succeeds; the open button of the success dialog passes it to
     * openPdfFile.
     */
    private File outputFile;
    /**
     * MediaStore URI returned by saveOutputToStorage, or null when publishing fails;
     * onActivityResult resolves it to the file path that removePages writes to.
     */
    private Uri outputUri;
    private String filePath;
    private Uri pdfUri;
    private NativeAd nativeAd;

    /**
     * Base name from the "file_name" result extra, without extension; ".pdf" is appended wherever
     * a file is named.
     */
    private String fileName;
    /**
     * Checks isShowing first, so a dialog already closed is not dismissed a second time.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClicked(View v) {
        try {
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRearrangeRequested() {
        try {
            rearrangePdf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rendering starts only from the ads manager's callback, so pages are rendered after the ad
     * step completes.
     */
    private void showAdThenRearrange(View v) {
        try {
            PdfAllMakerApplication.getInstance().getAdsManager().showAdThen(this::onRearrangeRequested, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ads arriving after the activity starts going away are destroyed at once. While adLoadTask is
     * pending, any further ads are ignored, so at most one RemovePdfAdLoadCallback runs at a time.
     */
    private void handleLoadedNativeAd(NativeAd ad) {
        try {
            if (!isDestroyed() && !isFinishing() && !isChangingConfigurations()) {
                if (adLoadTask == null) {
                    adLoadTask = new RemovePdfAdLoadCallback(this, ad);
                    AsyncRunner.execute(adLoadTask);
                }
            } else {
                ad.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A preloaded ad from the holder is shown at once. Otherwise a new ad is requested only when
     * the network is available, and its result arrives in handleLoadedNativeAd. With no network
     * the placeholder is hidden so it takes no space.
     */
    private void loadNativeAd() {
        try {
            NativeAdHolder nativeAdHolder = PdfAllMakerApplication.getInstance().getAdsManager().getNativeAdHolder();
            if (nativeAdHolder != null) {
                nativeAd = nativeAdHolder.getNativeAd();
            }
            if (nativeAd != null) {
                if (adPlaceHolder.getVisibility() == View.GONE) {
                    adPlaceHolder.setVisibility(View.VISIBLE);
                }
                adLayoutView = getLayoutInflater().inflate(R.layout.ad_unified, null);
                adView = adLayoutView.findViewById(R.id.ad);
                showAdInLayout(adLayoutView, adPlaceHolder);
            } else {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    PdfAllMakerApplication.getInstance().getAdsManager().loadNativeAd(getString(R.string.native_ad_unit), this::handleLoadedNativeAd);

                } else {
                    adPlaceHolder.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Above API 22 the file is shared as a FileProvider content URI whose authority comes from
     * R.string.provider; older versions pass a plain file URI. With no app able to view PDFs, the
     * user gets a short toast instead of a crash.
     */
    private void openPdfFile(File pdfFile) {
        Intent intent;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                Uri contentUri = FileProvider.getUriForFile(Objects.requireNonNull(getApplicationContext()), getString(R.string.provider), pdfFile);
                intent = new Intent(Intent.ACTION_VIEW);
                // The read grant lets the viewer read the content URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/pdf");
            } else {
                Uri fileUri = Uri.fromFile(pdfFile);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(fileUri, "application/pdf");
            }
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.no_apps_found), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Results come back asynchronously through the RearrangeCallbacks methods of this activity,
     * which is passed as the listener.
     */
    private void rearrangePdf() {
        try {
            rearranger.renderPages(pdfUri, filePath, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caps the ad area at 250dp: e.g. a measured height of 300dp gives params.height =
     * dpToPx(250), while 200dp returns with nothing changed. The cast assumes the placeholder sits
     * in a LinearLayout, and the edited params take effect at the next layout pass.
     */
    private void limitAdViewHeight() {
        try {
            if (adPlaceHolder.getMeasuredHeight() < FileUtils.dpToPx(250.0F, this)) {
                return;
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adPlaceHolder.getLayoutParams();
            params.height = FileUtils.dpToPx(250.0F, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the source PDF into the app storage "PDF All" folder and publishes that copy, storing
     * the resulting URI in outputUri. For example, fileName "report" gives a copy at <app
     * storage>/PDF All/report.pdf and a published entry named report.pdf under Documents/PDF All.
     */
    private void saveOutputToStorage() {
        try {
            try {
                File newFile;
                String destPath = new File(FileUtils.getAppStorageDir(getApplicationContext()) + "//" + "PDF All").getAbsolutePath();
                String destFileName = fileName + ".pdf";

                File dest = new File(new File(destPath), destFileName);
                File src = new File(filePath);
                // Creates the "PDF All" folder on first use, or the output stream below would fail
                // to open.
                if (!dest.getParentFile().exists()) {
                    dest.getParentFile().mkdirs();
                }
                // Copy the source PDF into the "PDF All" folder, then rescan both files
                FileChannel srcChannel = null;
                FileChannel dstChannel = null;
                try {
                    srcChannel = new FileInputStream(src).getChannel();
                    dstChannel = new FileOutputStream(dest).getChannel();
                    // Copies the whole file in one call, from position 0 up to the source size.
                    dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        srcChannel.close();
                        dstChannel.close();
                        new MediaScanner(this, dest.getAbsolutePath());
                        new MediaScanner(this, src.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                File pdfDirectory;
                if (VersionUtils.isAndroidROrLater()) {
                    // On R and later this is a relative Documents path for MediaStore, so no
                    // directory is created. Before R it is the absolute public directory, created
                    // below.
                    pdfDirectory = new File(Environment.DIRECTORY_DOCUMENTS, "/PDF All");
                } else {
                    pdfDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "/PDF All");
                }
                // The copy made above is what gets published; removePages then writes the new
                // page order over the published file.
                newFile = new File(destPath, fileName + ".pdf");
                // Only before R, the absolute public directory must exist before the file is
                // written into it.
                if (!VersionUtils.isAndroidROrLater() && !pdfDirectory.exists()) {
                    pdfDirectory.mkdirs();
                }
                File publishedFile = new File(pdfDirectory, fileName + ".pdf");
                // Hands MediaStoreHelper the local copy and the target location; a null result
                // leaves outputUri null.
                Uri pathUri = MediaStoreHelper.saveToMediaStore(getApplicationContext(), newFile, publishedFile);
                outputUri = pathUri;
                if (pathUri != null) {
                    PdfMedia media = new PdfMedia();
                    media.setUri(pathUri.toString());
                    media.setName(fileName + ".pdf");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable th22) {
            throw th22;
        }
    }

    /**
     * The preloaded nativeAd takes precedence over loadedAd. Old views are removed first so the
     * placeholder only ever holds one ad layout, and the height cap runs before the new layout is
     * added.
     */
    final void showAdInLayout(View adLayout, FrameLayout placeholder) {
        try {
            if (nativeAd != null) {
                PdfAllMakerApplication.getInstance().getAdsManager().populateNativeAdView(nativeAd, adView, false);
            } else {
                PdfAllMakerApplication.getInstance().getAdsManager().populateNativeAdView(loadedAd, adView, false);
            }
            placeholder.removeAllViews();
            limitAdViewHeight();
            placeholder.addView(adLayout);
            placeholder.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP returns to an existing MainPageActivity and clears the screens
     * above it.
     */
    private void onSuccessDialogDismissed(DialogInterface dialog) {
        try {
            Intent intent = new Intent(getApplicationContext(), MainPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onOpenPdfClicked(View v) {
        try {
            openPdfFile(outputFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loading dialog is closed before the message, so the message is not left behind a
     * blocking dialog.
     */
    @Override
    public void onFileAccessError() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            MessageHelper.getInstance().showMessage(this, R.string.file_access_error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bitmaps reach RearrangePdfPages through its static field, not through the intent. The
     * ArrayList copy keeps that list separate from pages, although both hold the same bitmap
     * objects. Request code 11 is the one onActivityResult checks.
     */
    @Override
    public void onPagesReady(List<Bitmap> pages) {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            RearrangePdfPages.pageBitmaps = new ArrayList<>(pages);
            pageBitmaps = pages;
            Intent intent = RearrangePdfPages.createIntent(this);
            startActivityForResult(intent, 11);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only request code 11 with non-null data is handled, whatever the result code. The extras
     * give the page order ("result"), whether the order is unchanged ("SameFile") and the output
     * name ("file_name"). The early returns inside the try skip the super call below.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        final Dialog dialog;
        if (requestCode == 11 && data != null) {
            try {
                String fileOrder = data.getStringExtra("result");
                boolean isSameFile = data.getBooleanExtra("SameFile", false);
                fileName = data.getStringExtra("file_name");
                if (filePath == null) {
                    return;
                }
                // Must run before the path lookup, since it sets the outputUri resolved on the
                // next line.
                saveOutputToStorage();
                String outputPath = FileUtils.getPath(getApplicationContext(), outputUri);

                if (rearranger.isEncrypted(filePath)) {
                    MessageHelper.getInstance().showMessage(this, R.string.encrypted_pdf);
                    return;
                }

                // An unchanged order only shows a toast and writes no pages.
                if (!isSameFile) {
                    // On false no dialog or message is shown, and outputFile keeps its earlier
                    // value.
                    boolean success = rearranger.removePages(filePath, outputPath, fileOrder);
                    if (success) {
                        outputFile = new File(outputPath);
                        dialog = new Dialog(RemovePdfActivity.this, R.style.Theme_MaterialComponents_DayNight_Dialog);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        View dialogView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.success_dialog_info, null);
                        dialog.setContentView(dialogView);
                        dialog.setCancelable(true);
                        // Copies the window's current attributes and widens them, so the dialog
                        // spans the screen width and is centred vertically.
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        params.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        params.gravity = Gravity.CENTER;
                        dialog.getWindow().setAttributes(params);
                        // A transparent window background lets the layout's own background show
                        // through.
                        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        FrameLayout openButton = dialogView.findViewById(R.id.bt_open);
                        FrameLayout noButton = dialogView.findViewById(R.id.no_text);
                        TextView title = dialogView.findViewById(R.id.title);
                        AppCompatImageView iconView = dialogView.findViewById(R.id.back_button);
                        iconView.setImageResource(R.drawable.ic_reorderpages1);
                        title.setText(R.string.pdf_file_successfully_rearranged);
                        dialog.show();
                        // The dismiss listener is set after show; because the dialog is
                        // cancelable, the No button, the back key and any other dismiss all lead
                        // to onSuccessDialogDismissed.
                        dialog.setOnDismissListener(this::onSuccessDialogDismissed);
                        openButton.setOnClickListener(this::onOpenPdfClicked);
                        // Dismissing here also fires the dismiss listener, so No still returns to
                        // the main page.
                        noButton.setOnClickListener(v -> dismissDialog(dialog, v));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.file_order), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * If the "pdfUri" extra is missing, Uri.parse throws, the catch skips the remaining setup, and
     * the action button stays unwired.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invert_pages);
        try {
            TextView path = findViewById(R.id.select_path);
            ImageView back = findViewById(R.id.back_button);
            TextView createPdfText = findViewById(R.id.create_pdf);
            FrameLayout rearrangeButton = findViewById(R.id.pdfCreate);
            TextView infoText = findViewById(R.id.invert_pdf_info);
            TextView mainText = findViewById(R.id.text_pdf_main);
            createPdfText.setText(R.string.rearrangepdf);
            infoText.setText(R.string.welcome_reorder_pages_message);
            mainText.setText(R.string.rearrange_pdf);
            filePath = getIntent().getStringExtra("path");
            String pdfUriString = getIntent().getStringExtra("pdfUri");
            pdfUri = Uri.parse(pdfUriString);
            path.setText(filePath);
            rearranger = new PdfOperations(this);
            back.setOnClickListener(this::onBackClicked);
            // Created once here and reused for every render; it cannot be cancelled, so only the
            // callbacks close it.
            loadingDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            }
            View root = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_dialog, null);
            loadingDialog.setContentView(root);
            TextView textView = root.findViewById(R.id.dialog_loading_text);
            textView.setText("Rearranged pdf file...");
            rearrangeButton.setOnClickListener(this::showAdThenRearrange);
            adPlaceHolder = findViewById(R.id.popup_ad_place_holder);
            // Posted so that it runs after layout, when the placeholder's measured height used by
            // limitAdViewHeight is known.
            adPlaceHolder.post(this::loadNativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loadedAd is destroyed here, while the reference to the preloaded nativeAd is only cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (loadedAd != null) {
                loadedAd.destroy();
                loadedAd = null;
            }
            if (nativeAd != null) {
                nativeAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The isShowing check keeps repeated calls from showing the dialog twice.
     */
    @Override
    public void showLoadingDialog() {
        try {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
