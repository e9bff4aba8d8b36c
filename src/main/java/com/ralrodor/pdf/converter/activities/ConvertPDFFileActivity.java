/*
 * Collects PDF options from bottom sheets (image scaling, page size, page numbers, border,
 * compression, password, watermark) into fields, then turns the images passed in the launching
 * intent into one PDF. Confirming the file-name dialog copies those fields into a PdfSettings, and
 * startConversion snapshots that into fields read by generatePdf on an RxJava io thread.
 * generatePdf writes the PDF with iText into an app-private folder and returns a thumbnail path,
 * or an empty string on failure. Back on the main thread the result is published through
 * MediaStoreHelper, working files are deleted, preferences are updated and a success dialog is
 * shown.
 */
package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ads.NativeAdHolder;
import app.creations.WatermarkPreviewFragment;
import network.NetworkUtils;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfWriter;
import com.ralrodor.pdf.converter.PdfAllMakerApplication;
import com.ralrodor.pdf.converter.PdfMedia;
import com.ralrodor.pdf.converter.R;
import com.ralrodor.pdf.converter.newColorPicker.ColorPickerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import pdf.util.AsyncRunner;
import pdf.util.BitmapLoader;
import pdf.util.FileUtils;
import pdf.util.MediaScanner;
import pdf.util.MediaStoreHelper;
import util.PdfSettings;
import pdf.util.VersionUtils;
import util.Watermark;
import util.WatermarkPageEvent;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class ConvertPDFFileActivity extends AppCompatActivity {
    /**
     * Display names of PDFs already in MediaStore, filled by PdfScanTask off the main thread.
     * onFileNameConfirmed rejects a name when "name.pdf" equals one of these exactly, case
     * included.
     */
    private final ArrayList<String> existingPdfNames = new ArrayList<>();
    private LinearLayout progressLayout;
    /**
     * Ad handed over by AdLoadCallback. showAdInContainer uses it only when nativeAd is null, and
     * onDestroy destroys it.
     */
    NativeAd loadedNativeAd;
    NativeAdView nativeAdView;
    private CardView createPdfCard;
    private LinearLayout scaleTypeLayout;
    private LinearLayout pageSizeLayout;
    private LinearLayout pageNumberLayout;
    private LinearLayout pageBorderLayout;
    private LinearLayout watermarkLayout;
    private LinearLayout passwordLayout;
    private LinearLayout compressionLayout;
    private TextView borderColorText;
    private TextView borderWidthText;
    private RadioButton aspectRatioButton;
    private RadioButton stretchButton;
    private BottomSheetDialog imageScaleDialog;
    private BottomSheetDialog pageSizeDialog;
    private TextView pageSizeText;
    private RadioGroup pageSizeGroup;
    private BottomSheetDialog watermarkDialog;
    private BottomSheetDialog pageNumberDialog;
    private RadioGroup pageNumberGroup;
    private TextView imageScaleText;
    private TextView pageNumberStyleText;
    private TextInputEditText borderInput;
    private BottomSheetDialog borderWidthDialog;
    private TextInputEditText textSizeInput;
    private TextView compressionText;
    private TextInputEditText compressionInput;
    private BottomSheetDialog compressionDialog;
    private TextInputEditText watermarkInput;
    /**
     * Image paths from the launching intent, in page order. The first one feeds the watermark
     * preview, and the list is cleared after a successful conversion when fromCamera is set.
     */
    private ArrayList<String> selectedImages = new ArrayList<>();
    private TextInputEditText fileNameInput;
    private TextInputEditText passwordInput;
    private BottomSheetDialog passwordDialog;
    /**
     * Must be one of the two scale labels: generatePdf keeps proportions only for exactly
     * "Maintain Aspect Ratio" and stretches for any other value.
     */
    private String imageScaleType = "Maintain Aspect Ratio";
    /**
     * Border width handed to iText as the image border; the border text watcher sets -1 when the
     * field is emptied.
     */
    private int borderWidth = 0;
    /**
     * Page size name later given to iText's PageSize.getRectangle, so it must be a name that
     * method knows, such as "A4" or "Letter".
     */
    private String pageSize = "A4";
    /**
     * One of "X", "X of N" or "Page X of N"; the page number code draws nothing for any other
     * text.
     */
    private String pageNumberStyle = "X";
    private String password;
    private TextView passwordText;
    private TextView noPasswordText;
    /**
     * Hand-off between the options screen and the conversion. onFileNameConfirmed fills it,
     * startConversion copies it into the saved fields, and the watermark text watcher sets its
     * watermark flag directly.
     */
    private final PdfSettings settings = new PdfSettings();
    private String outputPath;
    private Dialog fileNameDialog;
    private String fileName;
    private CardView yesCard;
    private TextView watermarkLabel;
    private CardView cancelCard;
    private ScrollView scrollView;
    /**
     * Quality typed in the compression sheet. generatePdf turns it into an iText compression level
     * by multiplying by 0.09 and truncating, so 100 gives 9 and 50 gives 4.
     */
    private int compressionQuality = 100;
    private String typedFileName;
    /**
     * Holds the conversion subscription made in startConversion.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    FrameLayout adContainer;
    View adView;
    private int watermarkTextSize = 80;
    private String textAlignment = "Center";
    private RadioGroup textAlignedGroup;
    /**
     * Watermark opacity taken straight from the seek bar progress; 255 is the start value.
     */
    private int watermarkOpacity = 255;
    private String watermarkText;
    private boolean hasWatermark;
    private TextView textSizeText;
    private TextView gravityText;
    private TextView colorText;
    /**
     * Non-null while an AdLoadCallback is pending. onNativeAdLoaded starts a new one only when
     * this is null, and the callback clears it when it has shown the ad.
     */
    AsyncRunner.AsyncCallback<Boolean> adLoadCallback;
    /**
     * On R and later this is a relative "Documents/PDF All" path; before R it is the absolute
     * public Documents folder. The success path replaces it with the PDF file inside it.
     */
    private File documentsDir;
    /**
     * Starts as the app-private "PDF All" folder where the PDF is first written. onNext replaces
     * it with that PDF file before copying it out.
     */
    private File appOutputDir;
    /**
     * Set to appOutputDir when the name is confirmed. createOutputFile asks for a media scan of
     * the new file only when this is set.
     */
    private File outputDirectory;
    /**
     * True when the confirmed name is blank or already taken; conversion starts only while it is
     * false.
     */
    private boolean nameError = false;
    /**
     * Mirrors whether the password field is non-empty, and is stored as the settings' encrypted
     * flag.
     */
    private boolean hasPassword = false;
    private ColorPickerView watermarkColorPicker;
    private ColorPickerView borderColorPicker;
    /**
     * Created once in onCreate and refilled from the watermark fields on each confirm.
     */
    private Watermark watermarkConfig;
    private boolean fromCamera;
    private int compressionValue;
    /**
     * Target PDF file built by createOutputFile as outputFolderPath/outputName.pdf.
     */
    private File outputFile;
    private BaseColor borderColorValue;
    /**
     * Content URI returned by MediaStoreHelper.saveToMediaStore; openPdfFile hands it to a PDF
     * viewer.
     */
    private Uri pdfUri;
    private String outputFolderPath;
    private String outputName;
    private String userPassword;
    private NativeAd nativeAd;
    /**
     * This and the other saved fields are copied from settings in startConversion on the main
     * thread. As a result, generatePdf on the io thread reads fixed values even if the UI fields
     * change meanwhile.
     */
    private ArrayList<String> imagePaths;
    private Watermark savedWatermark;
    private String savedScaleType;
    private String savedPageNumberStyle;
    private String ownerPassword;
    private boolean isEncrypted;
    private Boolean addWatermark;
    private int savedBorderWidth;
    private String savedPageSize;
    /**
     * Back stack name given to the watermark preview transaction, used by both back handlers to
     * pop it.
     */
    private String previewFragmentTag;

    /**
     * Focus listener for the watermark text. On gaining focus it shows the cursor and forces the
     * soft keyboard open; on losing focus it hides the keyboard using the view's window token.
     */
    private void toggleWatermarkKeyboard(View view, boolean hasFocus) {
        try {
            if (hasFocus) {
                watermarkInput.requestFocus();
                watermarkInput.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ignores the listener argument and reads the picker's ARGB color instead. Integer.toHexString
     * of an opaque color has eight digits and substring(2) drops the alpha pair, so 0xFFFF0000
     * shows as "#FF0000,". The label changes only while watermark text is present.
     */
    private void updateWatermarkColorText(int selectedColor) {
        try {
            if (hasWatermark) {

                String colorHex = "#" + Integer.toHexString(watermarkColorPicker.getColor()).toUpperCase().substring(2);
                colorText.setText(colorHex + ",");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same show/hide keyboard behaviour as toggleWatermarkKeyboard. It is registered later in
     * onCreate, so it is the focus listener the watermark field ends up with.
     */
    private void toggleWatermarkInputFocus(View view, boolean hasFocus) {
        try {
            if (hasFocus) {
                watermarkInput.requestFocus();
                watermarkInput.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyboard show/hide on focus change for the watermark text size field.
     */
    private void toggleTextSizeKeyboard(View view, boolean hasFocus) {
        try {
            if (hasFocus) {
                textSizeInput.requestFocus();
                textSizeInput.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler that makes the text size field focusable again, since opening the preview
     * turns focus off for it.
     */
    private void focusTextSizeInput(View view) {
        try {
            textSizeInput.setFocusableInTouchMode(true);
            textSizeInput.setFocusable(true);
            textSizeInput.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same behaviour as toggleTextSizeKeyboard. onCreate registers it last, so it replaces that
     * listener on the text size field.
     */
    private void toggleTextSizeInputFocus(View view, boolean hasFocus) {
        try {
            if (hasFocus) {
                textSizeInput.requestFocus();
                textSizeInput.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the checked button inside the watermark sheet's view and takes its label as
     * textAlignment. The label must read "Top", "Center", "Diagonal" or "Bottom" for the onCreate
     * and restore switches to re-check it.
     */
    private void onTextAlignmentChanged(View view, RadioGroup group, int checkedId) {
        try {
            int selectedID = textAlignedGroup.getCheckedRadioButtonId();
            RadioButton radioButtonSelected = view.findViewById(selectedID);
            textAlignment = radioButtonSelected.getText().toString();
            if (hasWatermark) {
                gravityText.setText(textAlignment + ",");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the watermark preview over the options. The inputs lose focusability and every option
     * row stops taking clicks, so taps cannot reach them underneath, and the watermark sheet is
     * closed; both back handlers undo this. With no selected images, get(0) throws, the exception
     * is caught and no preview appears.
     */
    private void onWatermarkPreviewClicked(View view) {
        try {
            watermarkInput.setFocusableInTouchMode(false);
            watermarkInput.setFocusable(false);
            watermarkInput.requestFocus();
            textSizeInput.setFocusableInTouchMode(false);
            textSizeInput.setFocusable(false);
            textSizeInput.requestFocus();
            scaleTypeLayout.setClickable(false);
            createPdfCard.setClickable(false);
            passwordLayout.setClickable(false);
            pageSizeLayout.setClickable(false);
            pageNumberLayout.setClickable(false);
            pageBorderLayout.setClickable(false);
            compressionLayout.setClickable(false);
            watermarkLayout.setClickable(false);
            if (watermarkDialog != null) {
                if (watermarkDialog.isShowing()) {
                    watermarkDialog.dismiss();
                }
            }

            FragmentManager manager = getSupportFragmentManager();
            WatermarkPreviewFragment fragment = new WatermarkPreviewFragment();
            previewFragmentTag = WatermarkPreviewFragment.class.getName();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm);
            imm.hideSoftInputFromWindow(watermarkInput.getWindowToken(), 0);
            fragment.setWatermark(selectedImages.get(0), watermarkText, watermarkTextSize, watermarkColorPicker.getColor(), textAlignment, watermarkOpacity, pageSize);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Added to the back stack under previewFragmentTag, so back navigation removes the
            // fragment instead of leaving the screen.
            transaction.add(R.id.preview_water_mark_fragment, fragment).addToBackStack(previewFragmentTag).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showWatermarkDialog(View view) {
        try {
            watermarkDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two scale buttons are kept mutually exclusive by hand. Each checked change, including
     * the one caused by unchecking the other button, dismisses the sheet.
     */
    private void onStretchChecked(CompoundButton buttonView, boolean isChecked) {
        try {
            if (stretchButton.isChecked()) {
                aspectRatioButton.setChecked(false);
                imageScaleType = "Stretch Image";
                imageScaleText.setText("Stretch Image");
            }

            if (imageScaleDialog != null && imageScaleDialog.isShowing()) {
                imageScaleDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for a fresh ad request. An ad that arrives while the activity is finishing,
     * destroyed or being recreated is destroyed at once. Otherwise an AdLoadCallback is started
     * unless one is already pending, and it is stored in adLoadCallback in the same expression.
     */
    private void onNativeAdLoaded(NativeAd loadedAd) {
        try {

            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                loadedAd.destroy();
                return;
            }

            if (adLoadCallback == null) {
                AsyncRunner.AsyncCallback<Boolean> bgRunner = new AdLoadCallback(this, loadedAd);

                AsyncRunner.execute(adLoadCallback = bgRunner);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a preloaded ad from the ads manager's holder right away if there is one. Otherwise it
     * hides the container when offline, or asks for a new ad that arrives in onNativeAdLoaded.
     * Runs from a post in onCreate.
     */
    private void loadNativeAd() {
        try {
            NativeAdHolder nativeAdHolder = PdfAllMakerApplication.getInstance().getAdsManager().getNativeAdHolder();
            if (nativeAdHolder != null)
                nativeAd = nativeAdHolder.getNativeAd();

            if (nativeAd != null) {
                if (adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
                adView = getLayoutInflater().inflate(R.layout.ad_unified, null);
                nativeAdView = adView.findViewById(R.id.ad);
                showAdInContainer(adView, adContainer);

            } else {
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    adContainer.setVisibility(View.GONE);
                } else {
                    PdfAllMakerApplication.getInstance().getAdsManager().loadNativeAd(getString(R.string.native_ad_unit), this::onNativeAdLoaded);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showImageScaleDialog(View view) {
        try {
            imageScaleDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keyboard show/hide on focus change for the password field.
     */
    private void togglePasswordKeyboard(View v, boolean hasFocus) {
        try {
            if (hasFocus) {
                passwordInput.requestFocus();
                passwordInput.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler that makes the password field focusable and focused.
     */
    private void focusPasswordInput(View view) {
        try {
            passwordInput.setFocusableInTouchMode(true);
            passwordInput.setFocusable(true);
            passwordInput.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPasswordDialog(View view) {
        try {
            passwordDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the page size sheet, then reads the checked button's label and stores it as pageSize,
     * shortened to the text before the first space when it has a bracket.
     */
    private void onPageSizeChanged(RadioGroup group, int checkedId) {
        try {
            int selectedId = pageSizeGroup.getCheckedRadioButtonId();
            RadioButton radioButton = pageSizeDialog.findViewById(selectedId);
            String selectedText = radioButton.getText().toString();
            if (pageSizeDialog != null && pageSizeDialog.isShowing()) {
                pageSizeDialog.dismiss();
            }
            // labels like "A4 (...)" keep only the size name
            if (selectedText.contains("(")) {
                selectedText = selectedText.substring(0, selectedText.indexOf(" "));
            }
            pageSize = selectedText;
            pageSizeText.setText(pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPageSizeDialog(View view) {
        try {
            pageSizeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the watermark preview is on the back stack, popBackStack with flag 0 removes only the
     * entries above the named one. The watermark sheet is then shown again and the option rows
     * take clicks again. super.onBackPressed handles the remaining back step in every case.
     */
    @Override
    public void onBackPressed() {
        try {
            FragmentManager manager = getSupportFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack(previewFragmentTag, 0);
                if (watermarkDialog != null) {
                    if (!watermarkDialog.isShowing()) {
                        watermarkDialog.show();
                    }
                }
                scaleTypeLayout.setClickable(true);
                createPdfCard.setClickable(true);
                passwordLayout.setClickable(true);
                pageSizeLayout.setClickable(true);
                pageNumberLayout.setClickable(true);
                pageBorderLayout.setClickable(true);
                compressionLayout.setClickable(true);
                watermarkLayout.setClickable(true);
            }
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs whenever the success dialog is dismissed, whether by its close button or by back, since
     * it is cancelable. CLEAR_TOP with SINGLE_TOP returns to an existing MainPageActivity and
     * clears activities above it, and finish closes this screen.
     */
    private void onSuccessDialogDismissed(DialogInterface dialog) {
        try {
            Intent intent = new Intent(getApplicationContext(), MainPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens pdfUri in a PDF viewer. The read grant lets that app read the content URI, and
     * NEW_TASK starts it in its own task. With no viewer installed, the ActivityNotFoundException
     * is caught.
     */
    private void openPdfFile(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(pdfUri, "application/pdf");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Close handler for the success dialog; the view argument only matches the click listener
     * shape.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Queries MediaStore for files whose MIME type is the one MimeTypeMap gives for "pdf", newest
     * first, and appends every display name ending in ".pdf" to existingPdfNames. A null cursor or
     * a failing row throws and is caught, leaving the list as filled so far.
     */
    private void loadExistingPdfNames() {
        try {
            String[] projection = {MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns._ID};

            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");

            String selection = MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
            String[] selectionArgs = new String[]{mimeType};
            final Uri queryUri;

            if (VersionUtils.isAndroidROrLater()) {
                queryUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            } else {
                queryUri = MediaStore.Files.getContentUri("external");
            }

            String orderBy = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
            Cursor cursor = getContentResolver().query(queryUri, projection, selection, selectionArgs, orderBy);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int nameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                // The suffix check is case-sensitive, so a name ending in ".PDF" is not recorded.
                if (cursor.getString(nameIndex).endsWith(".pdf")) {
                    existingPdfNames.add(cursor.getString(nameIndex));
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the success dialog from success_dialog_info. The window background is made
     * transparent so the layout's own background shows; the open button launches a viewer and the
     * close button dismisses. The dialog is shown only if the activity is not finishing.
     */
    @SuppressLint("RestrictedApi")
    private void showSuccessDialog() {
        try {
            Dialog dialog = new Dialog(this, R.style.Theme_MaterialComponents_DayNight_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(inflater);
            View dialogView = inflater.inflate(R.layout.success_dialog_info, null);
            dialog.setContentView(dialogView);
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            Objects.requireNonNull(window);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            FrameLayout openCard = dialogView.findViewById(R.id.bt_open);
            FrameLayout closeCard = dialogView.findViewById(R.id.no_text);

            // Any dismissal leads back to the main page through onSuccessDialogDismissed.
            dialog.setOnDismissListener(this::onSuccessDialogDismissed);
            openCard.setOnClickListener(this::openPdfFile);
            closeCard.setOnClickListener(v -> dismissDialog(dialog, v));
            if (!isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the freshly inflated file-name dialog. It presets "Imagestopdf" in both the field
     * and fileName, wires the field and the two buttons, focuses the field and shows the dialog.
     */
    @SuppressLint({"RestrictedApi", "SetTextI18n"})
    private void setupFileNameDialog() {
        try {

            fileNameInput.setText("Imagestopdf");
            fileName = "Imagestopdf";
            fileNameInput.setOnClickListener(this::onFileNameClicked);
            fileNameInput.setOnFocusChangeListener(this::onFileNameFocusChanged);
            fileNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only non-empty text is copied into fileName, so clearing the field keeps the
                    // last non-empty name. A field of only spaces does reach fileName and is then
                    // refused by the blank check on confirm.
                    Editable editable = fileNameInput.getText();
                    Objects.requireNonNull(editable);
                    typedFileName = editable.toString();
                    try {
                        if (!TextUtils.isEmpty(typedFileName)) {
                            fileName = typedFileName;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });


            yesCard.setOnClickListener(this::onFileNameConfirmed);
            cancelCard.setOnClickListener(this::onFileNameCancelled);

            if (!isFinishing()) {
                fileNameInput.setFocusableInTouchMode(true);
            }
            fileNameInput.setFocusable(true);
            fileNameInput.requestFocus();

            fileNameDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the ad container a fixed 300 dp height and a 10 dp bottom margin, converted to pixels
     * for the current display.
     */
    private void setAdContainerLayout() {
        try {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    FileUtils.dpToPx(300, this)
            );
            layoutParams.setMargins(0, 0, 0, FileUtils.dpToPx(10, this));
            adContainer.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the io thread from generatePdf. It creates the output folder if needed and sets
     * outputFile to outputFolderPath/outputName.pdf; the media scan request is made before iText
     * writes anything into the file.
     */
    private void createOutputFile() {
        try {
            File outputFolder = new File(outputFolderPath);
            if (!outputFolder.exists()) {
                outputFolder.mkdirs();
            }
            String pdfName = outputName + ".pdf";
            outputFile = new File(outputFolder, pdfName);

            if (outputDirectory != null) {
                new MediaScanner(getApplicationContext(), outputFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills nativeAdView from nativeAd, the holder's ad, when present, otherwise from
     * loadedNativeAd, then replaces whatever the container held with adView. Callers inflate
     * adView and find nativeAdView first.
     */
    final void showAdInContainer(View adView, FrameLayout container) {
        try {
            if (nativeAd != null) {
                PdfAllMakerApplication.getInstance().getAdsManager().populateNativeAdView(nativeAd, nativeAdView, false);
            } else {
                PdfAllMakerApplication.getInstance().getAdsManager().populateNativeAdView(loadedNativeAd, nativeAdView, false);
            }
            container.removeAllViews();
            setAdContainerLayout();
            container.addView(adView);
            container.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the page number 25 points above the bottom edge of the current page. The x divisor
     * moves wider labels left: on an A4 page 595 points wide, "X" is placed at 297.5, "X of N" at
     * 595 / 2.2 ≈ 270.5 and "Page X of N" at 595 / 2.5 = 238. Styles other than these three draw
     * nothing.
     */
    private void addPageNumber(Rectangle pageSize, PdfWriter writer) {
        try {
            if (pageNumberStyle != null) {
                switch (savedPageNumberStyle) {
                    case "X of N":
                        ColumnText.showTextAligned(writer.getDirectContent(),
                                Element.ALIGN_BOTTOM, buildPageNumberPhrase(writer, savedPageNumberStyle, imagePaths.size()),
                                (pageSize.getRight() + pageSize.getLeft()) / 2.2f, pageSize.getBottom() + 25, 0);
                        break;
                    case "Page X of N":
                        ColumnText.showTextAligned(writer.getDirectContent(),
                                Element.ALIGN_BOTTOM, buildPageNumberPhrase(writer, savedPageNumberStyle, imagePaths.size()),
                                (pageSize.getRight() + pageSize.getLeft()) / 2.5f, pageSize.getBottom() + 25, 0);
                        break;
                    case "X":
                        ColumnText.showTextAligned(writer.getDirectContent(),
                                Element.ALIGN_BOTTOM, buildPageNumberPhrase(writer, savedPageNumberStyle, imagePaths.size()),
                                (pageSize.getRight() + pageSize.getLeft()) / 2, pageSize.getBottom() + 25, 0);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every option from settings into the saved fields, then runs generatePdf once through
     * a one-item Observable. The map runs on Schedulers.io and the result reaches onNext on the
     * main thread.
     */
    private void startConversion() {
        imagePaths = settings.getImagePaths();
        outputName = settings.getFileName();
        userPassword = settings.getPassword();
        savedPageSize = settings.getPageSize();
        isEncrypted = settings.isEncrypted();
        savedBorderWidth = settings.getBorderWidth();
        addWatermark = settings.isWatermarkEnabled();
        savedWatermark = settings.getWatermark();
        savedScaleType = settings.getScaleType();
        savedPageNumberStyle = settings.getPageNumberStyle();
        ownerPassword = settings.getOwnerPassword();
        borderColorValue = settings.getBorderColor();
        outputFolderPath = outputPath;
        compressionValue = settings.getCompressionQuality();
        try {
            compositeDisposable.add((emptyStringSource()
                    .map(this::convertInBackground))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<String>() {
                        @Override
                        public void onComplete() {

                        }

                        // Called as the subscription starts, on the thread that called
                        // startConversion and before the background work. It shows the progress
                        // layout and hides the options.
                        @Override
                        protected void onStart() {
                            super.onStart();
                            try {
                                if (progressLayout.getVisibility() == View.GONE) {
                                    progressLayout.setVisibility(View.VISIBLE);

                                }
                                scrollView.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Receives generatePdf's result: a thumbnail path on success, or an empty
                        // string.
                        @Override
                        public void onNext(String s) {
                            try {
                                // An empty string means generatePdf failed: nothing is published
                                // and the options come back.
                                if (s.equals("")) {
                                    progressLayout.setVisibility(View.GONE);
                                    scrollView.setVisibility(View.VISIBLE);
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Points appOutputDir at the written PDF. The name comes from
                                // fileName, which is the same trimmed name that createOutputFile
                                // used through settings.
                                appOutputDir = new File(appOutputDir, fileName + ".pdf");
                                // On R and later documentsDir is only a relative path, so the
                                // public folder is created only on older versions.
                                if (!VersionUtils.isAndroidROrLater()) {
                                    if (!documentsDir.exists()) {
                                        boolean mkdirs = documentsDir.mkdirs();
                                    }
                                }
                                // Turns the destination folder into the destination file, for
                                // example "Documents/PDF All/report.pdf" on R and later.
                                // saveToMediaStore receives the working file and this destination
                                // and returns the new URI or null; with null, no preferences are
                                // written.
                                documentsDir = new File(documentsDir, fileName + ".pdf");
                                pdfUri = MediaStoreHelper.saveToMediaStore(getApplicationContext(),
                                        appOutputDir, documentsDir);
                                if (pdfUri != null) {
                                    PdfMedia media = new PdfMedia();
                                    media.setUri(pdfUri.toString());
                                    media.setName(fileName + ".pdf");
                                }

                                if (progressLayout.getVisibility() == View.VISIBLE) {
                                    progressLayout.setVisibility(View.GONE);
                                }

                                // Camera captures are dropped from the list once the PDF exists.
                                if (fromCamera) {
                                    selectedImages.clear();
                                }

                                // clear the app's working copies once the PDF is saved
                                File appOutputDir = new File(FileUtils
                                        .getAppStorageDir(getApplicationContext()) + "//PDF All");
                                // Deletes each entry of the working folder, including the PDF just
                                // copied out, and asks for a media scan of each path. File.delete
                                // removes only files and empty folders.
                                if (appOutputDir.isDirectory()) {
                                    String[] children = appOutputDir.list();
                                    File bitmapFolder;
                                    if (children != null)
                                        if (children.length > 0) {
                                            for (String child : children) {
                                                bitmapFolder = new File(appOutputDir, child);
                                                boolean delete = bitmapFolder.delete();
                                                new MediaScanner(getApplicationContext(),
                                                        bitmapFolder.getAbsolutePath());
                                            }
                                        }
                                }
                                // Records the new PDF in default shared preferences: its URI, the
                                // thumbnail path s, its name, and a page count. The page count
                                // equals the image count, or is -1 for an encrypted PDF.
                                if (pdfUri != null && !s.equals("")) {
                                    SharedPreferences.Editor prefsEditor;
                                    prefsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                    prefsEditor.putBoolean("isToUpdatePdfs", true);
                                    prefsEditor.putString("pdf_file_uri", pdfUri.toString());
                                    prefsEditor.putString("pdf_thumbnail_path", s);
                                    prefsEditor.putString("pdf_name", fileName + ".pdf");

                                    if (isEncrypted) {
                                        prefsEditor.putInt("page_count", -1);
                                    } else {
                                        prefsEditor.putInt("page_count", imagePaths.size());
                                    }
                                    prefsEditor.apply();
                                }
                                showSuccessDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable t) {

                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the PDF and returns a thumbnail path, with one page of the chosen size per image. Any
     * Exception along the way is caught and yields "", which onNext treats as failure.
     */
    private String generatePdf() {
        try {
            // PageSize.getRectangle maps the size name to iText's page rectangle; an unknown name
            // throws and ends in the "" result.
            Rectangle sourcePageSize = new Rectangle(PageSize.getRectangle(savedPageSize));

            Document document = new Document(sourcePageSize);

            Rectangle pageSize = document.getPageSize();

            createOutputFile();

            PdfWriter writer = null;
            try {
                // Encryption allows printing only and uses AES 128. The password strings are
                // turned into bytes with the platform default charset, and exceptions here are
                // only logged.
                writer = PdfWriter.getInstance(document, new FileOutputStream(outputFile));
                if (isEncrypted) {
                    writer.setEncryption(userPassword.getBytes(), ownerPassword.getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
                }

            } catch (DocumentException documentException) {
                documentException.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The watermark page event is registered before document.open so it applies to every
            // page.
            if (addWatermark) {
                WatermarkPageEvent watermark = new WatermarkPageEvent();
                watermark.setWatermark(savedWatermark);
                Objects.requireNonNull(writer);
                writer.setPageEvent(watermark);
            }

            document.open();
            for (String imagePath : imagePaths) {
                Image image = null;
                try {
                    // Each image is decoded, re-encoded in memory as JPEG at quality 100 and
                    // loaded into iText. The compression level is compressionValue × 0.09
                    // truncated, so 100 gives 9 and 30 gives 2.
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(imagePath));
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    image = Image.getInstance(stream.toByteArray());
                    image.setCompressionLevel((int) (compressionValue * 0.09));
                } catch (BadElementException | IOException e) {
                    e.printStackTrace();
                }

                float documentWidth = document.getPageSize().getWidth();
                float documentHeight = document.getPageSize().getHeight();

                // scaleToFit keeps proportions inside the page, while scaleAbsolute fills it
                // exactly. A failed decode ends the whole conversion with "" through the outer
                // catch.
                if (savedScaleType.equals("Maintain Aspect Ratio")) {
                    Objects.requireNonNull(image);
                    image.scaleToFit(documentWidth, documentHeight);
                } else {
                    Objects.requireNonNull(image);
                    image.scaleAbsolute(documentWidth, documentHeight);
                }
                // Centres the scaled image: a 595 × 446 image on a 595 × 842 page lands at x 0, y
                // 198.
                image.setAbsolutePosition((pageSize.getWidth() - image.getScaledWidth()) / 2,
                        (pageSize.getHeight() - image.getScaledHeight()) / 2);
                image.setBorder(Image.BOX);
                image.setBorderWidth(savedBorderWidth);
                image.setBorderColor(borderColorValue);

                // The page number is drawn for the page the writer reports as current, before the
                // image is added to it.
                try {
                    addPageNumber(pageSize, writer);
                    try {
                        document.add(image);

                    } catch (OutOfMemoryError error) {
                        error.printStackTrace();
                        if (savedScaleType.equals("Maintain Aspect Ratio")) {
                            image.scaleToFit(documentWidth / 2f, documentHeight / 2f);
                        } else {
                            image.scaleAbsolute(documentWidth / 2f, documentHeight / 2f);
                        }
                    }

                    // Each image ends its page, so the PDF has one page per image.
                    document.newPage();
                } catch (DocumentException documentException) {
                    documentException.printStackTrace();
                }
            }
            document.close();
            // Thumbnails go into the ".CreationThumbnails" folder under app storage, which is
            // created when missing.
            File root = new File(FileUtils.getAppStorageDir(getApplicationContext()));
            File folder = new File(root, ".CreationThumbnails/");
            if (!folder.exists()) {
                boolean mkdirs = folder.mkdirs();
            }
            File fileToSave;
            // An unencrypted PDF's thumbnail is a copy of the first image, named with the current
            // time in milliseconds plus "_pdf.jpg". An encrypted one gets the bundled loading
            // drawable saved as a bitmap; if that fails to decode, the method falls through to "".
            if (!isEncrypted) {
                fileToSave = new File(folder, System.currentTimeMillis() + "_pdf.jpg");
                MediaStoreHelper.copyFile(getApplicationContext(), new File(imagePaths.get(0)), fileToSave);
                return fileToSave.getAbsolutePath();
            } else {
                // encrypted PDFs get a placeholder thumbnail
                Bitmap bitmap = BitmapLoader.decodeSampledResource(getResources(), R.drawable.loading, Bitmap.Config.ARGB_8888);

                if (bitmap != null) {
                    String filePath = MediaStoreHelper.saveBitmapToFile(getApplicationContext(), folder, bitmap);
                    bitmap.recycle();
                    return filePath;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Single-item source that drives one run of convertInBackground; the empty string it carries
     * is ignored.
     */
    private static Observable<String> emptyStringSource() {
        return Observable.just("");
    }

    /**
     * Builds the page number text in 20 point Times from the writer's current page: on page 3 of 5
     * the styles give "Page 3 of 5", "3 of 5" and "3". Any other style leaves the phrase null, and
     * requireNonNull then throws a NullPointerException to the caller.
     */
    @SuppressLint("DefaultLocale")
    private Phrase buildPageNumberPhrase(PdfWriter writer, String pageNumberStyle, int pageCount) {
        Phrase pageNumberPhrase = null;
        try {
            switch (pageNumberStyle) {
                case "Page X of N":
                    pageNumberPhrase = new Phrase(
                            String.format("Page %d of %d", writer.getPageNumber(), pageCount),
                            FontFactory.getFont("Times", 20)
                    );
                    break;
                case "X of N":
                    pageNumberPhrase = new Phrase(
                            String.format("%d of %d", writer.getPageNumber(), pageCount),
                            FontFactory.getFont("Times", 20)
                    );
                    break;
                case "X":
                    pageNumberPhrase = new Phrase(String.format("%d", writer.getPageNumber()), FontFactory.getFont("Times", 20)
                    );
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Objects.requireNonNull(pageNumberPhrase);
        return pageNumberPhrase;
    }

    /**
     * Click handler that makes the file name field focusable and focused again.
     */
    private void onFileNameClicked(View view) {
        try {
            fileNameInput.setFocusableInTouchMode(true);
            fileNameInput.setFocusable(true);
            fileNameInput.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyboard show/hide on focus change for the file name field.
     */
    private void onFileNameFocusChanged(View view, boolean hasFocus) {
        try {
            if (hasFocus) {
                fileNameInput.requestFocus();
                fileNameInput.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler of the dialog's confirm button. It copies the UI choices into watermarkConfig and
     * settings and makes sure the working folder exists. It then validates the trimmed name and,
     * only when valid, closes the dialog and calls startConversion.
     */
    private void onFileNameConfirmed(View view) {
        try {
            watermarkConfig.setText(watermarkText);
            watermarkConfig.setTextSize(watermarkTextSize);
            watermarkConfig.setAlignment(textAlignment);
            watermarkConfig.setOpacity(watermarkOpacity);
            // The picker's ARGB int is split into red, green, blue and alpha for iText's
            // BaseColor.
            watermarkConfig.setColor(new BaseColor(Color.red(watermarkColorPicker.getColor()),
                    Color.green(watermarkColorPicker.getColor()), Color.blue(watermarkColorPicker.getColor()),
                    Color.alpha(watermarkColorPicker.getColor())));

            settings.setImagePaths(selectedImages);
            settings.setPageSize(pageSize);
            settings.setScaleType(imageScaleType);
            settings.setPageNumberStyle(pageNumberStyle);
            settings.setBorderWidth(borderWidth);
            settings.setBorderColor(new BaseColor(Color.red(borderColorPicker.getColor()), Color.green(borderColorPicker.getColor())
                    , Color.blue(borderColorPicker.getColor()), Color.alpha(borderColorPicker.getColor())));
            settings.setCompressionQuality(compressionQuality);
            settings.setPassword(password);
            // The PDF is encrypted exactly when the password field was non-empty.
            settings.setEncrypted(hasPassword);
            settings.setFolderName("/PDF All");
            // The same fixed owner password RemovePasswordDialog opens the app's own files with.
            settings.setOwnerPassword("/PDF All");
            // The watermark is attached only when the watermark text watcher has enabled it in
            // settings.
            if (settings.isWatermarkEnabled()) {
                settings.setWatermark(watermarkConfig);
            }
            if (settings.isWatermarkEnabled()) {
                settings.setWatermark(watermarkConfig);
            }

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm);
            imm.hideSoftInputFromWindow(fileNameInput.getWindowToken(), 0);

            // outputDirectory is the app-private folder set in onCreate; its absolute path becomes
            // outputPath below.
            outputDirectory = appOutputDir;
            if (!outputDirectory.exists()) {
                outputDirectory.mkdirs();
            }
            if (fileName != null) {
                fileName = fileName.trim();
                nameError = false;
                String enteredName = fileName + ".pdf";
                // A match stops the loop with nameError set, and reaching the end without a match
                // leaves it false. For example, typing " scan " checks "scan.pdf".
                for (int i = 0; i < existingPdfNames.size(); i++) {
                    if (enteredName.equals(existingPdfNames.get(i))) {
                        nameError = true;
                        Toast.makeText(this, "enter file name already exists", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        nameError = false;
                    }
                }

            } else {
                nameError = true;
                Toast.makeText(this, "Please enter file name", Toast.LENGTH_SHORT).show();
            }
            // A name made only of spaces trims to empty and is refused here. A refused name leaves
            // the dialog open for editing.
            if (fileName.trim().length() == 0) {
                nameError = true;
                Toast.makeText(getApplicationContext(), getString(R.string.snackbar_name_not_blank), Toast.LENGTH_SHORT).show();
            } else if (!nameError) {
                settings.setFileName(fileName);
                if (fileNameDialog.isShowing()) {
                    fileNameDialog.dismiss();
                }
                fileNameInput.setFocusable(false);
                outputPath = outputDirectory.getAbsolutePath();
                // outputPath is set before this call because startConversion copies it into
                // outputFolderPath.
                startConversion();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onFileNameCancelled(View view) {
        try {
            if (fileNameDialog.isShowing()) {
                fileNameDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs loadExistingPdfNames away from the main thread; it is started once from onCreate. As a
     * non-static inner class it reaches the activity's fields.
     */
    @SuppressLint("StaticFieldLeak")
    private class PdfScanTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                loadExistingPdfNames();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Adapter for Observable.map: the input is ignored and the result is generatePdf's return
     * value.
     */
    private String convertInBackground(String s) {
        return generatePdf();
    }

    /**
     * Toolbar back button. With the preview on the back stack it behaves like onBackPressed,
     * restoring the sheet and the option rows before stepping back. With an empty back stack it
     * finishes the activity directly.
     */
    private void onBackClicked(View view) {
        try {
            FragmentManager manager = getSupportFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack(previewFragmentTag, 0);
                if (watermarkDialog != null) {
                    if (!watermarkDialog.isShowing()) {
                        watermarkDialog.show();
                    }
                }
                scaleTypeLayout.setClickable(true);
                createPdfCard.setClickable(true);
                passwordLayout.setClickable(true);
                pageSizeLayout.setClickable(true);
                pageNumberLayout.setClickable(true);
                pageBorderLayout.setClickable(true);
                compressionLayout.setClickable(true);
                watermarkLayout.setClickable(true);
                super.onBackPressed();
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each tap builds a new dialog from title_dialog and rebinds the name field and buttons to it.
     * setupFileNameDialog then resets the name and shows the dialog.
     */
    private void showFileNameDialog(View view) {
        try {
            fileNameDialog = new Dialog(this, R.style.Theme_MaterialComponents_DayNight_Dialog);
            fileNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(inflater);
            View dialogView = inflater.inflate(R.layout.title_dialog, null);
            fileNameDialog.setContentView(dialogView);
            fileNameDialog.setCancelable(true);
            Window window = fileNameDialog.getWindow();
            Objects.requireNonNull(window);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            fileNameDialog.getWindow().setGravity(Gravity.CENTER);

            fileNameInput = dialogView.findViewById(R.id.enter_file_name);

            yesCard = dialogView.findViewById(R.id.yes);
            cancelCard = dialogView.findViewById(R.id.cancel);
            setupFileNameDialog();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the checked button's label as the page number style, so labels must match the three
     * styles generatePdf understands.
     */
    private void onPageNumberStyleChanged(RadioGroup group, int checkedId) {
        try {
            int selectedId = pageNumberGroup.getCheckedRadioButtonId();
            RadioButton radioButton = pageNumberDialog.findViewById(selectedId);
            String style = radioButton.getText().toString();
            pageNumberStyle = style;
            pageNumberStyleText.setText(style);
            if (pageNumberDialog != null && pageNumberDialog.isShowing()) {
                pageNumberDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPageNumberDialog(View view) {
        try {
            pageNumberDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the border color as "#RRGGBB", dropping the alpha pair as updateWatermarkColorText
     * does, but without a trailing comma.
     */
    private void onBorderColorChanged(int colorSelected) {
        try {
            String colorHex = "#" + Integer.toHexString(borderColorPicker.getColor()).toUpperCase().substring(2);
            borderColorText.setText(colorHex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler making the border width field focusable and focused.
     */
    private void focusBorderInput(View view) {
        try {
            borderInput.setFocusableInTouchMode(true);
            borderInput.setFocusable(true);
            borderInput.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyboard show/hide on focus change for the border width field.
     */
    private void toggleBorderInputFocus(View view, boolean hasFocus) {
        try {
            if (hasFocus) {
                borderInput.requestFocus();
                borderInput.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBorderDialog(View view) {
        try {
            borderWidthDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler making the compression field focusable and focused.
     */
    private void focusCompressionInput(View view) {
        try {
            compressionInput.setFocusableInTouchMode(true);
            compressionInput.setFocusable(true);
            compressionInput.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyboard show/hide on focus change for the compression field.
     */
    private void toggleCompressionKeyboard(View v, boolean hasFocus) {
        try {
            if (hasFocus) {
                compressionInput.requestFocus();
                compressionInput.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same behaviour as toggleCompressionKeyboard. It is registered after it in onCreate, so it is
     * the listener that stays.
     */
    private void toggleCompressionInputFocus(View view, boolean hasFocus) {
        try {
            if (hasFocus) {
                compressionInput.requestFocus();
                compressionInput.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCompressionDialog(View view) {
        try {
            compressionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of onStretchChecked for the aspect ratio button.
     */
    private void onAspectRatioChecked(CompoundButton buttonView, boolean isChecked) {
        try {
            if (aspectRatioButton.isChecked()) {
                stretchButton.setChecked(false);
                imageScaleType = "Maintain Aspect Ratio";
                imageScaleText.setText("Maintain Aspect Ratio");
            }
            if (imageScaleDialog != null && imageScaleDialog.isShowing()) {
                imageScaleDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler making the watermark text field focusable and focused.
     */
    private void focusWatermarkInput(View view) {
        try {
            watermarkInput.setFocusableInTouchMode(true);
            watermarkInput.setFocusable(true);
            watermarkInput.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the intent extras, starts the PDF name scan and resolves the output folders. It then
     * binds the summary views and builds each option sheet with its listeners and initial state
     * from the fields' defaults. Any exception stops setup at that point and is only logged.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convert_pdf_layout);
        try {
            // Paths of the images to convert, in page order; null when the extra is missing.
            selectedImages = getIntent().getStringArrayListExtra("user_selected_images_list");
            fromCamera = getIntent().getBooleanExtra("isCameraList", false);

            createPdfCard = findViewById(R.id.create_pdf_card_view);
            ImageButton backButton = findViewById(R.id.back_button);
            progressLayout = findViewById(R.id.lyt_progress);
            scrollView = findViewById(R.id.scroll_view);

            // Fills existingPdfNames in the background while the user picks options.
            new PdfScanTask().execute();

            if (VersionUtils.isAndroidROrLater()) {
                documentsDir = new File(Environment.DIRECTORY_DOCUMENTS, "/PDF All");
            } else {
                documentsDir = new File
                        (Environment.getExternalStoragePublicDirectory
                                (Environment.DIRECTORY_DOCUMENTS), "/PDF All");
            }

            // java.io.File collapses the doubled separator, so this is the "PDF All" folder inside
            // app storage.
            appOutputDir = new File(FileUtils.getAppStorageDir(getApplicationContext()) + "//PDF All");
            scaleTypeLayout = findViewById(R.id.scale_type_mainLayout);
            passwordLayout = findViewById(R.id.password_type_mainLayout);
            pageSizeLayout = findViewById(R.id.page_size_mainLayout);
            pageNumberLayout = findViewById(R.id.page_number_mainLayout);
            pageBorderLayout = findViewById(R.id.page_border_mainLayout);
            compressionLayout = findViewById(R.id.compression_mainLayout);
            watermarkLayout = findViewById(R.id.water_mark_mainLayout);
            pageSizeText = findViewById(R.id.page_size_text);
            watermarkLabel = findViewById(R.id.enter_text);
            textSizeText = findViewById(R.id.text_size);
            gravityText = findViewById(R.id.text_gravity);
            colorText = findViewById(R.id.text_color);
            pageNumberStyleText = findViewById(R.id.page_number_style);
            imageScaleText = findViewById(R.id.image_scale);
            borderWidthText = findViewById(R.id.boarder_width);
            borderColorText = findViewById(R.id.boarder_color);
            compressionText = findViewById(R.id.compression_text);
            passwordText = findViewById(R.id.password_text);
            noPasswordText = findViewById(R.id.password_text1);

            pageNumberStyleText.setText(pageNumberStyle);
            imageScaleText.setText(imageScaleType);


            backButton.setOnClickListener(this::onBackClicked);
            createPdfCard.setOnClickListener(this::showFileNameDialog);

            //image scale type dialog
            imageScaleDialog = new BottomSheetDialog(this);
            imageScaleDialog.setContentView(R.layout.image_scale_type_layout);

            aspectRatioButton = imageScaleDialog.findViewById(R.id.aspect_ratio);
            stretchButton = imageScaleDialog.findViewById(R.id.stretch_image);
            // Shows the default scale choice before the listeners are attached, so this check does
            // not fire them.
            if (imageScaleType.equals("Maintain Aspect Ratio")) {
                aspectRatioButton.setChecked(true);
                stretchButton.setChecked(false);
            } else if (imageScaleType.equals("Stretch Image")) {
                aspectRatioButton.setChecked(false);
                stretchButton.setChecked(true);
            }
            aspectRatioButton.setOnCheckedChangeListener(this::onAspectRatioChecked);
            stretchButton.setOnCheckedChangeListener(this::onStretchChecked);
            scaleTypeLayout.setOnClickListener(this::showImageScaleDialog);

            //password dialog
            passwordDialog = new BottomSheetDialog(this);
            passwordDialog.setContentView(R.layout.dialog_password);
            passwordInput = passwordDialog.findViewById(R.id.password_value);
            passwordInput.setOnFocusChangeListener(this::togglePasswordKeyboard);
            passwordInput.setOnClickListener(this::focusPasswordInput);
            // password starts null, which leaves the field empty.
            passwordInput.setText(password);
            noPasswordText.setText("No Password");
            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        Editable editable = passwordInput.getText();
                        Objects.requireNonNull(editable);
                        String value = editable.toString();
                        // Non-empty text becomes the password and turns encryption on; clearing
                        // the field sets password to null and turns encryption off.
                        if (!TextUtils.isEmpty(value)) {
                            password = value;
                            noPasswordText.setVisibility(View.GONE);
                            passwordText.setText(password);
                            hasPassword = true;
                        } else {
                            password = null;
                            noPasswordText.setVisibility(View.GONE);
                            passwordText.setText(password);
                            hasPassword = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            passwordLayout.setOnClickListener(this::showPasswordDialog);

            //page size dialog
            pageSizeDialog = new BottomSheetDialog(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(inflater);
            View pagerSizeView = inflater.inflate(R.layout.pager_size, null);
            pageSizeDialog.setContentView(pagerSizeView);
            // The sheet's container is made as tall as the screen and opened expanded, so the
            // whole page size list is visible without dragging.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) pagerSizeView.getParent()).getLayoutParams();
            View parent = (View) pagerSizeView.getParent();
            parent.setFitsSystemWindows(true);
            BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(parent);
            pagerSizeView.measure(0, 0);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenHeight = displayMetrics.heightPixels;

            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(screenHeight);
            layoutParams.height = screenHeight;
            parent.setLayoutParams(layoutParams);

            pageSizeGroup = pagerSizeView.findViewById(R.id.radio_group);
            pageSizeText.setText(pageSize);
            // Pre-checks the button for pageSize before the change listener is attached, so it
            // does not fire.
            switch (pageSize) {
                case "A1":
                    pageSizeGroup.check(R.id.a1);
                    break;
                case "A2":
                    pageSizeGroup.check(R.id.a2);
                    break;
                case "A3":
                    pageSizeGroup.check(R.id.a3);
                    break;
                case "A4":
                    pageSizeGroup.check(R.id.a4);
                    break;
                case "Letter":
                    pageSizeGroup.check(R.id.letter);
                    break;
                case "Legal":
                    pageSizeGroup.check(R.id.legal);
                    break;
                case "Executive":
                    pageSizeGroup.check(R.id.executive);
                    break;
                case "Ledger":
                    pageSizeGroup.check(R.id.ledger);
                    break;
                case "Tabloid":
                    pageSizeGroup.check(R.id.tabloid);
                    break;
            }
            pageSizeGroup.setOnCheckedChangeListener(this::onPageSizeChanged);
            pageSizeLayout.setOnClickListener(this::showPageSizeDialog);

            //page number style layout
            pageNumberDialog = new BottomSheetDialog(this);
            pageNumberDialog.setContentView(R.layout.page_number);
            pageNumberGroup = pageNumberDialog.findViewById(R.id.page_number_radio_group);
            // Any style other than "X" or "X of N" checks the "Page X of N" button.
            if (Objects.equals(pageNumberStyle, "X")) {
                pageNumberGroup.check(R.id.x);
            } else if (Objects.equals(pageNumberStyle, "X of N")) {
                pageNumberGroup.check(R.id.x_of_n);
            } else {
                pageNumberGroup.check(R.id.page_x_of_n);
            }
            pageNumberGroup.setOnCheckedChangeListener(this::onPageNumberStyleChanged);
            pageNumberLayout.setOnClickListener(this::showPageNumberDialog);

            //border
            borderWidthDialog = new BottomSheetDialog(this);
            borderWidthDialog.setContentView(R.layout.border_width);
            borderInput = borderWidthDialog.findViewById(R.id.border_value);
            borderColorPicker = borderWidthDialog.findViewById(R.id.border_color_picker);
            borderInput.setText(String.valueOf(borderWidth));
            borderWidthText.setText(borderWidth + ",");
            // Reapplies the picker's own start color; the label below shows it as "#RRGGBB".
            borderColorPicker.setColor(borderColorPicker.getColor());
            String colorHex = "#" + Integer.toHexString(borderColorPicker.getColor()).toUpperCase().substring(2);
            borderColorText.setText(colorHex);
            borderColorPicker.setOnColorChangedListener(this::onBorderColorChanged);
            borderInput.setOnClickListener(this::focusBorderInput);
            borderInput.setOnFocusChangeListener(this::toggleBorderInputFocus);
            borderInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        Editable editable = borderInput.getText();
                        Objects.requireNonNull(editable);
                        String value = editable.toString();
                        // An empty field gives -1, and a non-number leaves the previous width
                        // because parseInt throws. The summary shows the value with a trailing
                        // comma, for example "5,".
                        if (!TextUtils.isEmpty(value)) {
                            borderWidth = Integer.parseInt(value);
                        } else {
                            borderWidth = -1;
                        }
                        borderWidthText.setText(borderWidth + ",");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            pageBorderLayout.setOnClickListener(this::showBorderDialog);

            //compression
            compressionDialog = new BottomSheetDialog(this);
            compressionDialog.setContentView(R.layout.image_compression);
            compressionInput = compressionDialog.findViewById(R.id.enter_compression_value);
            compressionInput.setText(String.valueOf(compressionQuality));
            compressionText.setText(String.valueOf(compressionQuality));
            compressionInput.setOnClickListener(this::focusCompressionInput);
            compressionInput.setOnFocusChangeListener(this::toggleCompressionKeyboard);
            compressionInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Editable editable = compressionInput.getText();
                    Objects.requireNonNull(editable);
                    String value = editable.toString();
                    try {
                        // The typed number is stored as is: "50" gives 50 here and compression
                        // level 4 in generatePdf. An empty field gives -1, and a non-number keeps
                        // the last value.
                        if (!TextUtils.isEmpty(value)) {
                            compressionQuality = Integer.parseInt(value);
                            compressionText.setText(String.valueOf(compressionQuality));
                        } else {
                            compressionQuality = -1;
                            compressionText.setText(String.valueOf(compressionQuality));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            compressionInput.setOnFocusChangeListener(this::toggleCompressionInputFocus);
            compressionLayout.setOnClickListener(this::showCompressionDialog);

            //watermark
            watermarkDialog = new BottomSheetDialog(this);
            watermarkLabel.setText("No WaterMark");
            LayoutInflater waterMarkInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(waterMarkInflater);
            View waterMarkView = waterMarkInflater.inflate(R.layout.water_mark, null);
            watermarkDialog.setContentView(waterMarkView);
            // Same full-screen expansion as the page size sheet.
            CoordinatorLayout.LayoutParams watermarkSheetParams = (CoordinatorLayout.LayoutParams) ((View) waterMarkView.getParent()).getLayoutParams();
            View watermarkSheet = (View) waterMarkView.getParent();
            watermarkSheet.setFitsSystemWindows(true);
            BottomSheetBehavior<?> watermarkBehavior = BottomSheetBehavior.from(watermarkSheet);
            waterMarkView.measure(0, 0);
            DisplayMetrics watermarkMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(watermarkMetrics);
            int watermarkSheetHeight = watermarkMetrics.heightPixels;
            watermarkBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            watermarkBehavior.setPeekHeight(watermarkSheetHeight);
            watermarkSheetParams.height = watermarkSheetHeight;
            watermarkSheet.setLayoutParams(watermarkSheetParams);

            watermarkInput = waterMarkView.findViewById(R.id.enter_water_mark);
            textSizeInput = waterMarkView.findViewById(R.id.enter_text_size);
            watermarkColorPicker = waterMarkView.findViewById(R.id.color_picker);
            textAlignedGroup = waterMarkView.findViewById(R.id.text_aligned);
            SeekBar seekBar = waterMarkView.findViewById(R.id.transparent_seek_bar);
            ImageView previewWaterMark = waterMarkView.findViewById(R.id.preview_water_mark);

            watermarkColorPicker.setColor(watermarkColorPicker.getColor());
            textSizeInput.setText(String.valueOf(watermarkTextSize));
            if (settings.isWatermarkEnabled()) {
                watermarkInput.setText(String.valueOf(watermarkText));
            }
            watermarkInput.setOnClickListener(this::focusWatermarkInput);
            watermarkInput.setOnFocusChangeListener(this::toggleWatermarkKeyboard);
            watermarkColorPicker.setOnColorChangedListener(this::updateWatermarkColorText);
            watermarkInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        Editable editable = watermarkInput.getText();
                        Objects.requireNonNull(editable);
                        String text = editable.toString();

                        // An emptied field clears the watermark summary labels and sets
                        // watermarkText to a single space.
                        if (text.length() == 0) {
                            hasWatermark = false;
                            watermarkLabel.setText("No WaterMark");
                            textSizeText.setText(" ");
                            colorText.setText(" ");
                            gravityText.setText(" ");
                            watermarkText = " ";
                        }

                        try {
                            // Any text turns the watermark on in settings and shows the preview
                            // button. The summary then lists text, size, color and alignment, each
                            // followed by a comma.
                            if (!TextUtils.isEmpty(text)) {
                                hasWatermark = true;
                                watermarkText = text;
                                settings.setWatermarkEnabled(true);
                                previewWaterMark.setVisibility(View.VISIBLE);
                                if (hasWatermark) {
                                    watermarkLabel.setText(watermarkText + ",");
                                    textSizeText.setText(watermarkTextSize + ",");
                                    String colorHex = "#" + Integer.toHexString(watermarkColorPicker.
                                            getColor()).toUpperCase().substring(2);
                                    colorText.setText(colorHex + ",");
                                    gravityText.setText(textAlignment + ",");
                                }
                            } else {
                                hasWatermark = false;
                                watermarkText = " ";
                                settings.setWatermarkEnabled(false);
                                previewWaterMark.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            watermarkInput.setOnFocusChangeListener(this::toggleWatermarkInputFocus);

            // Pre-checks the alignment button before its listener is attached further down.
            switch (textAlignment) {
                case "Top":
                    textAlignedGroup.check(R.id.top);
                    break;
                case "Center":
                    textAlignedGroup.check(R.id.center);
                    break;
                case "Diagonal":
                    textAlignedGroup.check(R.id.diagonal);
                    break;
                case "Bottom":
                    textAlignedGroup.check(R.id.bottom);
                    break;
            }

            Editable textSizeEditable = textSizeInput.getText();
            Objects.requireNonNull(textSizeEditable);
            // Puts the cursor after the preset size.
            textSizeInput.setSelection(textSizeEditable.length());
            textSizeInput.setOnFocusChangeListener(this::toggleTextSizeKeyboard);
            textSizeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Editable editable = textSizeInput.getText();
                    Objects.requireNonNull(editable);
                    String value = editable.toString();

                    if (value.length() == 0) {
                        textSizeText.setText(" ");
                    }

                    try {
                        if (!TextUtils.isEmpty(value)) {
                            // Sizes update the summary only while a watermark is set; a non-number
                            // keeps the previous size.
                            watermarkTextSize = Integer.parseInt(value);
                            if (hasWatermark) {
                                textSizeText.setText(watermarkTextSize + ",");
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            textSizeInput.setOnClickListener(this::focusTextSizeInput);
            textSizeInput.setOnFocusChangeListener(this::toggleTextSizeInputFocus);

            watermarkConfig = new Watermark();

            // The sheet's view is passed so onTextAlignmentChanged finds the checked button inside
            // the sheet.
            textAlignedGroup.setOnCheckedChangeListener((group, checkedId) -> onTextAlignmentChanged(waterMarkView, group, checkedId));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        // Opacity follows the seek bar position on every change, whether from the
                        // user or not.
                        watermarkOpacity = seekBar.getProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            previewWaterMark.setOnClickListener(this::onWatermarkPreviewClicked);

            watermarkLayout.setOnClickListener(this::showWatermarkDialog);

            //ad
            adContainer = findViewById(R.id.popup_ad_place_holder);
            // post queues loadNativeAd on the main thread, so it runs after onCreate returns and
            // the container is attached.
            adContainer.post(this::loadNativeAd);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Destroys only loadedNativeAd, the ad this screen requested; for the holder's ad the
     * reference is just dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (loadedNativeAd != null) {
                loadedNativeAd.destroy();
                loadedNativeAd = null;
            }
            if (nativeAd != null) {
                nativeAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the option fields and re-applies them to the sheets built in onCreate, which has
     * already run. Setting field text fires the text watchers, which rebuild dependent state such
     * as hasPassword and the summary labels, and checking a radio group can fire its change
     * listener. A missing string key yields null and ends the restore at its first use.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            imageScaleType = savedInstanceState.getString("ImageSCaleType");
            pageNumberStyle = savedInstanceState.getString("NumberStyle");
            pageSize = savedInstanceState.getString("PageSize");
            compressionQuality = savedInstanceState.getInt("Quality");
            borderWidth = savedInstanceState.getInt("Border");
            password = savedInstanceState.getString("Password");
            watermarkText = savedInstanceState.getString("WaterMarkString");
            textAlignment = savedInstanceState.getString("TextAlignedStyle");

            if (imageScaleType.equals("Maintain Aspect Ratio")) {
                aspectRatioButton.setChecked(true);
                stretchButton.setChecked(false);
            } else if (imageScaleType.equals("Stretch Image")) {
                aspectRatioButton.setChecked(false);
                stretchButton.setChecked(true);
            }

            if (Objects.equals(pageNumberStyle, "X")) {
                pageNumberGroup.check(R.id.x);
            } else if (Objects.equals(pageNumberStyle, "X of N")) {
                pageNumberGroup.check(R.id.x_of_n);
            } else {
                pageNumberGroup.check(R.id.page_x_of_n);
            }

            compressionInput.setText(String.valueOf(compressionQuality));
            borderInput.setText(String.valueOf(borderWidth));
            borderColorPicker.setColor(savedInstanceState.getInt("BorderColor"));
            passwordInput.setText(password);
            watermarkInput.setText(watermarkText);

            watermarkColorPicker.setColor(savedInstanceState.getInt("WaterMarkColor"));

            switch (textAlignment) {
                case "Top":
                    textAlignedGroup.check(R.id.top);
                    break;
                case "Center":
                    textAlignedGroup.check(R.id.center);
                    break;
                case "Diagonal":
                    textAlignedGroup.check(R.id.diagonal);
                    break;
                case "Bottom":
                    textAlignedGroup.check(R.id.bottom);
                    break;
            }

            switch (pageSize) {
                case "A1":
                    pageSizeGroup.check(R.id.a1);
                    break;
                case "A2":
                    pageSizeGroup.check(R.id.a2);
                    break;
                case "A3":
                    pageSizeGroup.check(R.id.a3);
                    break;
                case "A4":
                    pageSizeGroup.check(R.id.a4);
                    break;
                case "Letter":
                    pageSizeGroup.check(R.id.letter);
                    break;
                case "Legal":
                    pageSizeGroup.check(R.id.legal);
                    break;
                case "Executive":
                    pageSizeGroup.check(R.id.executive);
                    break;
                case "Ledger":
                    pageSizeGroup.check(R.id.ledger);
                    break;
                case "Tabloid":
                    pageSizeGroup.check(R.id.tabloid);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the option fields and both picker colors under the keys read back in
     * onRestoreInstanceState; the image list comes back through the launching intent instead.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            savedInstanceState.putString("ImageSCaleType", imageScaleType);
            savedInstanceState.putString("NumberStyle", pageNumberStyle);
            savedInstanceState.putString("PageSize", pageSize);
            savedInstanceState.putInt("Quality", compressionQuality);
            savedInstanceState.putInt("Border", borderWidth);
            savedInstanceState.putInt("BorderColor", borderColorPicker.getColor());
            savedInstanceState.putString("WaterMarkString", watermarkText);
            savedInstanceState.putString("Password", password);
            savedInstanceState.putInt("WaterMarkColor", watermarkColorPicker.getColor());
            savedInstanceState.putString("TextAlignedStyle", textAlignment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
