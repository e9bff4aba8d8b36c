/*
 * Inverts a PDF whose path arrives in the "path" extra. Tapping the create card opens a save
 * dialog prefilled with "InvertPdfFile". A confirmed, non-blank name that matches no PDF display
 * name collected from MediaStore starts an InvertPdfTask. The activity gives that task itself as
 * the callback, so showLoadingDialog and showSuccessDialog drive a loading dialog and a result
 * dialog, and dismissing the result dialog returns to MainPageActivity. Meanwhile a native ad
 * fills the placeholder. The ad comes from the application's cached holder or from an on-demand
 * load, which hands it back through PdfNativeAdCallback, and that class writes the package-private
 * ad fields.
 */
package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import app.ads.NativeAdHolder;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.textfield.TextInputEditText;
import com.ralrodor.pdf.converter.PdfAllMakerApplication;
import com.ralrodor.pdf.converter.R;

import java.util.ArrayList;
import java.util.Objects;

import pdf.util.AsyncRunner;
import pdf.util.FileUtils;
import pdf.util.InvertCallback;
import pdf.util.InvertPdfTask;
import pdf.util.VersionUtils;

import network.NetworkUtils;

public class InvertPdfActivity extends AppCompatActivity implements InvertCallback {

    /**
     * Non-cancelable progress dialog: showLoadingDialog shows it, and showSuccessDialog dismisses
     * it at its start whether or not the task succeeded.
     */
    private Dialog loadingDialog;
    private Dialog saveDialog;
    private TextInputEditText fileNameInput;
    private String filePath;
    /**
     * Mirrors the text of fileNameInput through the TextWatcher; onSaveClicked trims it before
     * checking, and the trimmed value is what startSaving passes to the task.
     */
    private String fileName;
    /**
     * Result of the last name check; saving starts only when it ends false and the name is not
     * blank.
     */
    private boolean nameExists = false;
    /**
     * Display names of PDFs collected by PdfFilesQueryTask on a background thread; onSaveClicked
     * compares against whatever the list holds at the moment of the tap.
     */
    private final ArrayList<String> existingFileNames = new ArrayList<>();
    /**
     * Package-private because PdfNativeAdCallback reads and writes these ad fields from outside
     * this class.
     */
    NativeAd nativeAd;
    View adView;
    NativeAdView nativeAdView;
    FrameLayout adPlaceholder;
    /**
     * Non-null while a loaded ad is being handed over; onNativeAdLoaded starts a hand-over only
     * when it is null, and PdfNativeAdCallback clears it when done.
     */
    AsyncRunner.AsyncCallback<Boolean> adLoadCallback;

    /**
     * Queries MediaStore's external files for rows whose MIME type is the one mapped from "pdf",
     * newest first, and keeps display names ending in ".pdf"; that check is case-sensitive, so
     * "Report.PDF" is not kept.
     */
    @SuppressLint("StaticFieldLeak")
    private class PdfFilesQueryTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            String[] projection = new String[]{MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATE_ADDED,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.MIME_TYPE,
                    MediaStore.Files.FileColumns._ID};
            try {
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
                String[] selectionArgs = new String[]{mimeType};
                VersionUtils.isAndroidROrLater();
                Uri fileUri = MediaStore.Files.getContentUri("external");
                // The "?" is filled from selectionArgs, so the MIME type is bound as an argument
                // rather than written into the query text.
                final String selection = MediaStore.Files.FileColumns.MIME_TYPE
                        + " = ?";
                String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED
                        + " DESC";
                Cursor cursor = getContentResolver().query(fileUri, projection,
                        selection, selectionArgs, sortOrder);
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    int nameColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                    if (cursor.getString(nameColumn) != null && cursor.getString(nameColumn).endsWith(".pdf")) {
                        existingFileNames.add(cursor.getString(nameColumn));
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Each save builds a new InvertPdfTask from this activity, the source path and the chosen
     * name.
     */
    private void startSaving() {
        try {
            new InvertPdfTask(this, filePath, fileName, this).execute();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void onBackClicked(View v) {
        try {
            onBackPressed();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Makes the field editable on tap and moves focus to it, which lets onFileNameFocusChanged
     * bring up the keyboard.
     */
    private void onFileNameClicked(View v) {
        try {
            fileNameInput.setFocusable(true);
            fileNameInput.setFocusableInTouchMode(true);
            fileNameInput.requestFocus();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Shows the soft keyboard when the name field gains focus, and hides it using the field's
     * window token when focus leaves.
     */
    private void onFileNameFocusChanged(View v, boolean hasFocus) {
        try {
            if (hasFocus) {
                fileNameInput.requestFocus();
                fileNameInput.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void onCancelClicked(View v) {
        try {
            if (saveDialog != null && saveDialog.isShowing()) {
                saveDialog.dismiss();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Trims the name, looks for "<name>.pdf" among the MediaStore names, and separately rejects a
     * blank result. For example, "  Report " becomes "Report" and is compared as "Report.pdf"; if
     * there is no match, the dialog closes and saving starts. A name of only spaces trims to ""
     * and shows the blank-name message, and nothing is saved.
     */
    private void onSaveClicked(View v) {
        try {
            if (fileName != null) {
                fileName = fileName.trim();
                nameExists = false;
                String pdfName = fileName + ".pdf";
                for (int i = 0; i < existingFileNames.size(); i++) {
                    if (pdfName.equals(existingFileNames.get(i))) {
                        nameExists = true;
                        Toast.makeText(this, "enter file name already exists", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        nameExists = false;
                    }
                }
            } else {
                nameExists = true;
                Toast.makeText(this, "Please enter file name", Toast.LENGTH_SHORT).show();
            }

            if (fileName.trim().length() == 0) {
                nameExists = true;
                Toast.makeText(this.getApplicationContext(), getString(R.string.snackbar_name_not_blank), Toast.LENGTH_SHORT).show();
            } else if (!nameExists) {
                if (saveDialog != null && saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
                startSaving();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Prepares the name field for editing, then opens the save dialog unless it is already
     * showing.
     */
    private void showSaveDialog(View view) {
        try {
            fileNameInput.setFocusableInTouchMode(true);
            fileNameInput.setFocusable(true);
            fileNameInput.requestFocus();
            if (saveDialog != null && !saveDialog.isShowing()) {
                saveDialog.show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Starts the MediaStore name query first so it runs while the user works the screen. It then
     * reads the source path, builds the loading and save dialogs once for reuse, and defers the ad
     * until after onCreate returns.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.invert_pages);
            ImageView backButton = findViewById(R.id.back_button);
            TextView selectPath = findViewById(R.id.select_path);
            CardView pdfCreate = findViewById(R.id.pdfCreate);

            backButton.setOnClickListener(this::onBackClicked);
            new PdfFilesQueryTask().execute();
            filePath = getIntent().getStringExtra("path");
            selectPath.setText(filePath);


            // Neither back nor an outside tap closes it, so it stays until showSuccessDialog
            // dismisses it.
            loadingDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);

            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            }
            //LOADING dialog
            @SuppressLint("InflateParams") View view = ((LayoutInflater) Objects.requireNonNull(getSystemService(LAYOUT_INFLATER_SERVICE))).inflate(R.layout.loading_dialog, null);
            loadingDialog.setContentView(view);
            ((TextView) view.findViewById(R.id.dialog_loading_text)).setText("Inverted pdf file...");
            //SAVE dialog
            saveDialog = new Dialog(this);
            saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            @SuppressLint("InflateParams") View saveView = ((LayoutInflater) Objects.requireNonNull(getSystemService(LAYOUT_INFLATER_SERVICE))).inflate(R.layout.file_save, null);
            saveDialog.setContentView(saveView);
            saveDialog.setCancelable(true);
            Objects.requireNonNull(saveDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            saveDialog.getWindow().setGravity(Gravity.CENTER);
            fileNameInput = saveView.findViewById(R.id.filename);
            ((TextView) saveView.findViewById(R.id.title)).setText("Invert Pdf Name");
            fileNameInput.setText("InvertPdfFile");
            // Set by hand because the TextWatcher is attached only below and does not see the
            // setText call above.
            fileName = "InvertPdfFile";
            CardView yesButton = saveView.findViewById(R.id.yes_text);
            CardView cancelButton = saveView.findViewById(R.id.no_text);
            cancelButton.setOnClickListener(this::onCancelClicked);
            yesButton.setOnClickListener(this::onSaveClicked);
            fileNameInput.setOnClickListener(this::onFileNameClicked);
            fileNameInput.setOnFocusChangeListener(this::onFileNameFocusChanged);
            fileNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Reads the field rather than s, so fileName holds the full current text
                        // after every edit.
                        fileName = fileNameInput.getText().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            pdfCreate.setOnClickListener(this::showSaveDialog);

            adPlaceholder = findViewById(R.id.popup_ad_place_holder);
            // Posted so showNativeAd runs after the current layout work, when the placeholder can
            // have a measured height for limitAdHeight.
            adPlaceholder.post(this::showNativeAd);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the activity is finishing, destroyed or being recreated, the new ad is destroyed at once.
     * Otherwise a PdfNativeAdCallback stores it and fills the placeholder, and adLoadCallback
     * blocks a second hand-over while that runs.
     */
    private void onNativeAdLoaded(NativeAd ad) {
        try {
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                ad.destroy();
                return;
            }

            if (adLoadCallback == null) {
                AsyncRunner.execute(adLoadCallback = new PdfNativeAdCallback(this, ad));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers an ad already cached by the application's ads manager. Without one it requests a
     * load when the network is up, with onNativeAdLoaded as the callback, and hides the
     * placeholder when offline.
     */
    private void showNativeAd() {
        try {
            NativeAdHolder nativeAdHolder = PdfAllMakerApplication.getInstance().getAdsManager()
                    .getNativeAdHolder();

            if (nativeAdHolder != null) {
                nativeAd = nativeAdHolder.getNativeAd();
            }

            if (nativeAd != null) {
                if (adPlaceholder.getVisibility() == View.GONE) {
                    adPlaceholder.setVisibility(View.VISIBLE);
                }
                adView = getLayoutInflater()
                        .inflate(R.layout.ad_unified, null);
                nativeAdView = adView.findViewById(R.id.ad);
                populateAdView(adView, adPlaceholder);
            } else {
                if (NetworkUtils.isNetworkAvailable(this
                        .getApplicationContext())) {
                    PdfAllMakerApplication.getInstance().getAdsManager()
                            .loadNativeAd(this.getString(R.string.native_ad_unit), this::onNativeAdLoaded);
                } else {
                    adPlaceholder.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills nativeAdView from nativeAd through the ads manager, then makes it the placeholder's
     * only child, capping the height before the view is added.
     */
    final void populateAdView(View adView, FrameLayout adPlaceholder) {
        try {
            PdfAllMakerApplication.getInstance().getAdsManager()
                    .populateNativeAdView(nativeAd, nativeAdView, false);
            adPlaceholder.removeAllViews();
            limitAdHeight();
            adPlaceholder.addView(adView);
            adPlaceholder.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caps the placeholder at 250 dp once its measured height reaches that; at a density of 3 the
     * cap is 750 pixels. The value goes into the existing LinearLayout parameters, so the
     * placeholder's parent must be a LinearLayout, and it takes effect at the next layout, such as
     * the one addView causes.
     */
    private void limitAdHeight() {
        try {
            if (adPlaceholder.getMeasuredHeight() >= FileUtils.dpToPx(250.0F, this)) {
                LinearLayout.LayoutParams adHolderParams = (LinearLayout.LayoutParams) adPlaceholder.getLayoutParams();
                adHolderParams.height = FileUtils.dpToPx(250.0F, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the file to an app that views PDFs; the read-permission flag lets that app open the
     * content URI, and NEW_TASK launches it in a separate task.
     */
    private void openPdfFile(Uri uri, View v) {
        try {
            Intent openIntent = new Intent(Intent.ACTION_VIEW);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            openIntent.setDataAndType(uri, "application/pdf");
            startActivity(openIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void dismissDialog(Dialog dialog, View v) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on any dismissal of the success dialog, for example its cancel button or back. It
     * brings MainPageActivity to the top, clearing activities above an existing instance, and
     * finishes this screen.
     */
    private void onSuccessDialogDismissed(DialogInterface dialog) {
        try {
            Intent intent = new Intent(InvertPdfActivity.this.getApplicationContext(), MainPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always closes the loading dialog first, and on failure shows nothing more. On success a new
     * full-width dialog is built for each call, offering to open the inverted file at uri.
     */
    @Override
    public void showSuccessDialog(boolean success, Uri uri) {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (!success) {
                return;
            }
            Dialog successDialog = new Dialog(InvertPdfActivity.this, R.style.Theme_MaterialComponents_DayNight_Dialog);
            successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            @SuppressLint("InflateParams") View view = ((LayoutInflater) Objects.requireNonNull(InvertPdfActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.success_dialog_info, null);
            successDialog.setContentView(view);
            successDialog.setCancelable(true);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(Objects.requireNonNull(successDialog.getWindow()).getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            successDialog.getWindow().setAttributes(params);
            Objects.requireNonNull(successDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            CardView successDialogOpenButton = view.findViewById(R.id.bt_open);
            CardView successDialogCancelButton = view.findViewById(R.id.no_text);
            TextView successDialogTitle = view.findViewById(R.id.title);
            AppCompatImageView iconView = view.findViewById(R.id.back_button);
            iconView.setImageResource(R.drawable.ic_invert1);
            successDialogTitle.setText(R.string.pdf_file_successfully_inverted);
            successDialog.show();
            successDialog.setOnDismissListener(this::onSuccessDialogDismissed);
            // Opening the file does not dismiss the dialog, so the return to MainPageActivity
            // happens only when the user leaves the dialog.
            successDialogOpenButton.setOnClickListener(v -> openPdfFile(uri, v));
            successDialogCancelButton.setOnClickListener(v -> dismissDialog(successDialog, v));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the prebuilt loading dialog; the isShowing check makes a repeated call harmless.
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

    /**
     * Releases whichever ad ended up in nativeAd, whether it came from the cached holder or from a
     * load.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
