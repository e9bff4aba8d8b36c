/*
 * Lets the user compress the PDF whose path arrives in the "path" intent extra, saving the result
 * beside it under a name they choose. A background task first lists the PDF display names that
 * MediaStore knows, so that onSaveClicked can refuse a name that is already taken. The flow runs
 * from the pdfCreate click to the name dialog, then onSaveClicked, startCompression and
 * PdfOperations.compress. The compressor then calls back onCompressionStarted and
 * onCompressionFinished, which show the loading dialog and then a success dialog with the sizes
 * before and after. Dismissing that success dialog returns to MainPageActivity, while
 * NativeAdLoader and NativeAdCallback fill the ad placeholder through the package-private ad
 * fields.
 */
package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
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
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.textfield.TextInputEditText;
import com.ralrodor.pdf.converter.PdfAllMakerApplication;
import com.ralrodor.pdf.converter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import pdf.util.AsyncRunner;
import pdf.util.CompressCallback;
import util.FileSizeFormatter;
import pdf.util.FileUtils;
import pdf.util.MessageHelper;
import pdf.util.PdfOperations;
import pdf.util.VersionUtils;

/**
 * Screen that compresses the PDF passed in the "path" extra. The user types a percentage in
 * percentInput and picks an output name in a dialog. PdfOperations reports back through the
 * CompressCallback methods, and a native ad fills popup_ad_place_holder.
 */
public class CompressActivity extends AppCompatActivity implements CompressCallback {
    /**
     * Source PDF path taken from the intent; startCompression refuses to run while it is null.
     */
    private String filePath;
    private PdfOperations compressor;
    private TextInputEditText percentInput;
    /**
     * Mirror of percentInput kept by its TextWatcher; it stays null until the user first edits the
     * field, so parsing fails then.
     */
    private String percentText;
    private TextInputEditText fileNameInput;
    /**
     * Output name without extension, trimmed in onSaveClicked before it is checked and used.
     */
    private String fileName;
    private Dialog saveDialog;
    private Dialog loadingDialog;
    /**
     * Set by onSaveClicked on each attempt; compression starts only when it ends false and the
     * name is not blank.
     */
    private boolean fileNameInvalid = false;
    /**
     * Display names ending in ".pdf" that LoadPdfFilesTask collects from MediaStore, compared
     * against the chosen name plus ".pdf".
     */
    private final ArrayList<String> existingFileNames = new ArrayList<>();
    //ad
    NativeAdView nativeAdView;
    FrameLayout adContainer;
    View adView;

    /**
     * nativeAd comes from the shared NativeAdHolder, while pendingNativeAd is one loaded for this
     * screen; showAdInLayout prefers nativeAd.
     */
    NativeAd nativeAd, pendingNativeAd;

    /**
     * Non-null while a freshly loaded ad is waiting to be shown, so NativeAdLoader starts at most
     * one NativeAdCallback at a time.
     */
    AsyncRunner.AsyncCallback<Boolean> adCallback;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.fragment_remove_pages);

            ImageView backButton = findViewById(R.id.back_button);
            TextView selectPath = this.findViewById(R.id.select_path);
            FrameLayout pdfCreate = this.findViewById(R.id.pdfCreate);
            percentInput = findViewById(R.id.pages);
            // Fills existingFileNames off the main thread, so the duplicate check in onSaveClicked
            // relies on what it has gathered by then.
            new LoadPdfFilesTask().execute();
            this.compressor = new PdfOperations(this);
            percentInput.setOnClickListener(this::requestPercentFocus);
            percentInput.setOnFocusChangeListener((view, hasFocus) -> handlePercentFocusChange(view, hasFocus));
            percentInput.setOnClickListener(this::requestPercentFocusInTouchMode);
            this.percentInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence text, int start, int end, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        percentText = Objects.requireNonNull(percentInput.getText()).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            backButton.setOnClickListener(this::handleBackClick);
            filePath = getIntent().getStringExtra("path");
            selectPath.setText(filePath);

            // The loading dialog cannot be cancelled by back or an outside touch, so it stays up
            // from onCompressionStarted until onCompressionFinished dismisses it.
            this.loadingDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);

            // FEATURE_NO_TITLE must be requested before setContentView.
            this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.setCanceledOnTouchOutside(false);
            if (this.loadingDialog.getWindow() != null) {
                this.loadingDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            }

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View loadingLayout = Objects.requireNonNull(inflater).inflate(R.layout.loading_dialog, null);
            this.loadingDialog.setContentView(loadingLayout);

            TextView loading = loadingLayout.findViewById(R.id.dialog_loading_text);
            loading.setText("Compress pdf file...");


            this.saveDialog = new Dialog(this);
            this.saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater saveInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View saveLayout = Objects.requireNonNull(saveInflater).inflate(R.layout.file_save, null);
            this.saveDialog.setContentView(saveLayout);
            this.saveDialog.setCancelable(true);
            // A transparent window background lets only the layout's own background show.
            Objects.requireNonNull(this.saveDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.saveDialog.getWindow().setGravity(Gravity.CENTER);
            fileNameInput = saveLayout.findViewById(R.id.filename);
            fileNameInput.setOnClickListener(this::requestFileNameFocus);
            fileNameInput.setOnFocusChangeListener((view, hasFocus) -> handleFileNameFocusChange(view, hasFocus));
            fileNameInput.setOnClickListener(this::requestFileNameFocusInTouchMode);

            ((TextView) saveLayout.findViewById(R.id.title)).setText("Compress Pdf Name");
            fileNameInput.setText("CompressPdfFile");
            // The name watcher is attached only below, so this setText fires no listener and
            // fileName has to be set by hand to match.
            fileName = "CompressPdfFile";


            this.fileNameInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence text, int start, int end, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        fileName = Objects.requireNonNull(fileNameInput.getText()).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            FrameLayout yesButton = saveLayout.findViewById(R.id.yes_text);
            CardView cancelButton = saveLayout.findViewById(R.id.no_text);
            cancelButton.setOnClickListener(this::dismissSaveDialog);
            yesButton.setOnClickListener(this::onSaveClicked);
            // Tapping pdfCreate only opens the name dialog; compression starts from its yes
            // button.
            pdfCreate.setOnClickListener(this::showSaveDialog);

            adContainer = findViewById(R.id.popup_ad_place_holder);
            // Posting defers the ad work until the view is attached and the current main-thread
            // work is done.
            adContainer.post(new NativeAdLoader(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Trims the name, rejects it if the name plus ".pdf" equals a known display name or if it is
     * blank, and otherwise closes the dialog and starts compression. For example, "  report "
     * becomes "report" and is checked as "report.pdf".
     */
    private void onSaveClicked(View v) {
        try {
            if (this.fileName != null) {
                this.fileName = fileName.trim();
                String checkFileName = fileName + ".pdf";
                fileNameInvalid = false;
                int i = 0;
                // Stops at the first match with the flag set; if nothing matches, the flag ends
                // false, and an empty list also leaves it false.
                while (i < existingFileNames.size()) {
                    if (checkFileName.equals(existingFileNames.get(i))) {
                        fileNameInvalid = true;
                        Toast.makeText(this, "enter file name already exists", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        fileNameInvalid = false;
                        i++;
                    }
                }
            } else {
                fileNameInvalid = true;
                Toast.makeText(this, "Please enter file name", Toast.LENGTH_SHORT).show();
            }
            // A blank name wins over the duplicate result: it shows the not-blank message and
            // blocks compression.
            if (this.fileName.trim().length() == 0) {
                fileNameInvalid = true;
                Toast.makeText(this.getApplicationContext(), this.getString(R.string.snackbar_name_not_blank), Toast.LENGTH_SHORT).show();
            } else if (!fileNameInvalid) {
                if (this.saveDialog != null && this.saveDialog.isShowing()) {
                    this.saveDialog.dismiss();
                }
                startCompression();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Focus is requested before the dialog opens, so the name field is ready for typing once it
     * appears.
     */
    private void showSaveDialog(View v) {
        try {
            fileNameInput.setFocusableInTouchMode(true);
            fileNameInput.setFocusable(true);
            fileNameInput.requestFocus();
            if (this.saveDialog != null && !this.saveDialog.isShowing()) {
                this.saveDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void dismissSaveDialog(View v) {
        try {
            if (this.saveDialog != null && this.saveDialog.isShowing()) {
                this.saveDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a whole-number percentage from 1 to 100, and any other value shows invalid_entry
     * without calling the compressor.
     */
    private void startCompression() {
        try {
            // A null or non-numeric percentText throws NumberFormatException, which the catch
            // below turns into the invalid_entry message.
            int ratio = Integer.parseInt(this.percentText);
            if (ratio > 100 || ratio <= 0 || this.filePath == null) {

                Toast.makeText(this.getApplicationContext(), this.getString(R.string.invalid_entry), Toast.LENGTH_SHORT).show();
            } else {
                // The source path's own ".pdf" ending, in any case, gives way to the chosen name
                // followed by the pdf_ext string. "/docs/report.pdf" or "/docs/report.PDF" and
                // name "small" give "/docs/reportsmall.pdf".
                String outPath = this.filePath.replaceFirst("(?i)\\.pdf$", "") + this.fileName + getString(R.string.pdf_ext);
                // The typed percentage is turned into 100 minus itself before it reaches the
                // compressor: 30 becomes 70, and 100 becomes 0. This activity is passed both as
                // the context and as the callback.
                this.compressor.compress(this, this.filePath, outPath, 100 - ratio, this.fileName, this);
            }
        } catch (NumberFormatException e) {
            MessageHelper.getInstance().showMessage(this, R.string.invalid_entry);
        }
    }

    /**
     * Called by the compressor when work begins; the isShowing check keeps a second call from
     * showing the dialog again.
     */
    @Override
    public void onCompressionStarted() {
        try {
            if (this.loadingDialog != null && !this.loadingDialog.isShowing()) {
                this.loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompressionFinished(Uri uri, Boolean result, String errorMessage) {
        try {
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
            if (result && uri != null && this.filePath != null) {

                percentInput.setFocusableInTouchMode(true);
                percentInput.setFocusable(true);
                percentInput.requestFocus();

                File beforeCompressFile = new File(filePath);
                // The output URI is turned back into a file path, so the result's size can be read
                // as a File for the message.
                String afterCompressPath = FileUtils.getPath(this.getApplicationContext(), uri);
                File afterCompressFile = new File(afterCompressPath);

                Dialog dialog = new Dialog(this, R.style.Theme_MaterialComponents_DayNight_Dialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View view = Objects.requireNonNull(inflater).inflate(R.layout.success_dialog_info1, null);
                dialog.setContentView(view);
                dialog.setCancelable(true);
                // Copying the window's current attributes keeps its other settings while the width
                // spans the screen and the height wraps the content.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(params);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                FrameLayout openFile = view.findViewById(R.id.bt_open);
                FrameLayout closeFileDialog = view.findViewById(R.id.no_text);
                TextView textView = view.findViewById(R.id.compressionInfoText);
                dialog.show();
                // Any dismissal, whether by the close button, back or an outside touch, leads to
                // openMainPage and finishes this screen. Opening the file does not dismiss the
                // dialog.
                dialog.setOnDismissListener(this::openMainPage);

                openFile.setOnClickListener(v -> openPdfFile(uri, v));
                closeFileDialog.setOnClickListener(v -> dismissDialog(dialog, v));
                // compress_info is filled with the formatted size of the source file first and
                // then of the compressed file.
                textView.setText(String.format(getString(R.string.compress_info), FileSizeFormatter.format(beforeCompressFile), FileSizeFormatter.format(afterCompressFile)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("StaticFieldLeak")
    private class LoadPdfFilesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String[] columns = {
                        MediaStore.Files.FileColumns.DISPLAY_NAME,
                        MediaStore.Files.FileColumns.DATE_ADDED, // Include the date added field
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.MIME_TYPE,
                        MediaStore.Files.FileColumns._ID
                };

                String selection = MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
                String[] selectionArgs = {
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf")
                };

                VersionUtils.isAndroidROrLater();
                Uri queryUri = MediaStore.Files.getContentUri("external");

                // Queries external files whose MIME type is the one mapped from "pdf", newest
                // first; a null cursor or a query error ends up in the catch, leaving the list as
                // it stands.
                Cursor cursor = getContentResolver().query(queryUri, columns, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");

                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    int displayColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                    String filePdfName = cursor.getString(displayColumnIndex);

                    // The check is case-sensitive, so a display name ending in ".PDF" is not added
                    // and cannot block a name.
                    if (filePdfName.endsWith(".pdf")) {
                        existingFileNames.add(cursor.getString(displayColumnIndex));
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private void requestPercentFocus(final View view) {
        try {
            percentInput.setFocusable(true);
            percentInput.setFocusableInTouchMode(true);
            percentInput.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On gaining focus it shows the cursor and forces the soft keyboard; on losing focus it hides
     * the keyboard using the window token of the view that lost focus.
     */
    private void handlePercentFocusChange(View view, boolean hasFocus) {
        try {
            if (hasFocus) {
                percentInput.requestFocus();
                percentInput.setCursorVisible(true); // Show the cursor
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestPercentFocusInTouchMode(final View view) {
        try {
            percentInput.setFocusableInTouchMode(true);
            percentInput.setFocusable(true);
            percentInput.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleBackClick(View v) {
        try {
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestFileNameFocus(final View view) {
        try {
            fileNameInput.setFocusable(true);
            fileNameInput.setFocusableInTouchMode(true);
            fileNameInput.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleFileNameFocusChange(View view, boolean hasFocus) {
        try {
            if (hasFocus) {
                fileNameInput.requestFocus();
                fileNameInput.setCursorVisible(true); // Show the cursor
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestFileNameFocusInTouchMode(final View view) {
        try {
            fileNameInput.setFocusableInTouchMode(true);
            fileNameInput.setFocusable(true);
            fileNameInput.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to MainPageActivity. CLEAR_TOP removes the activities above an existing instance,
     * and SINGLE_TOP reuses that instance when it is on top instead of creating another. This
     * screen is then finished.
     */
    private void openMainPage(DialogInterface dialogInterface) {
        try {
            Intent mainPage = new Intent(this.getApplicationContext(), MainPageActivity.class);
            mainPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivity(mainPage);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPdfFile(Uri uri, View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK plus the read grant lets an external PDF viewer open the output URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/pdf");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void dismissDialog(Dialog dialog, View view) {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caps the container at 250dp. A measured height of 300dp is cut to 250dp, while 200dp leaves
     * the layout params unchanged. The height measured here is the one from before the new ad view
     * is added.
     */
    private void adjustAdContainerHeight() {
        try {
            int adChildHeight = adContainer.getMeasuredHeight();
            if (adChildHeight >= FileUtils.dpToPx(250.0F, this)) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
                lp.height = FileUtils.dpToPx(250.0F, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills nativeAdView from nativeAd when present, otherwise from pendingNativeAd. It then
     * replaces the container's contents with the given ad view, so repeated calls never stack ads.
     */
    final void showAdInLayout(View adMobNativeView, FrameLayout adContainerFrameLayout) {
        try {
            if (null != nativeAd) {
                PdfAllMakerApplication.getInstance().getAdsManager().populateNativeAdView(nativeAd, nativeAdView, false);
            } else {
                PdfAllMakerApplication.getInstance().getAdsManager().populateNativeAdView(pendingNativeAd, nativeAdView, false);
            }
            adContainerFrameLayout.removeAllViews();
            adjustAdContainerHeight();
            adContainerFrameLayout.addView(adMobNativeView);
            adContainerFrameLayout.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (pendingNativeAd != null) {
                pendingNativeAd.destroy();
                pendingNativeAd = null;
            }
            if (nativeAd != null) {
                nativeAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
