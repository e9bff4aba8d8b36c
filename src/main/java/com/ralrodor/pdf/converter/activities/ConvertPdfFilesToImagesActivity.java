/*
 * Turns selected pages of one PDF into JPEG or PNG images and then opens a result screen listing
 * the saved files. onCreate reads the file path and zero-based page indices from the intent and
 * wires the format checkboxes and the quality field, which write imageFormat and quality. A
 * convert click waits 200 ms, hides the keyboard and runs ConvertTask. That task renders each page
 * with PdfRenderer, saves it through MediaStoreHelper and collects the paths in resultPaths for
 * ResultImagesActivity. Alongside this, a native ad is shown either from an app-wide holder right
 * away or after a network load bound by AdBindTask.
 */
package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.ralrodor.pdf.converter.PdfAllMakerApplication;
import com.ralrodor.pdf.converter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pdf.util.AsyncRunner;
import pdf.util.FileUtils;
import pdf.util.MediaStoreHelper;

import app.ads.NativeAdHolder;

import network.NetworkUtils;

public class ConvertPdfFilesToImagesActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Compression quality in 0..100, default 100; it is also written into every output file name.
     */
    private int quality = 100;
    private String pdfPath;
    /**
     * Only the exact text "JPEG" picks the JPEG saver; any other value saves PNG.
     */
    private String imageFormat;
    private TextInputEditText qualityInput;
    private AppCompatCheckBox jpegCheckBox;
    private AppCompatCheckBox pngCheckBox;
    private Dialog loadingDialog;
    /**
     * Cleared at the start of each conversion and filled on the worker thread, one entry for each
     * page whose save returned a non-null path, then handed to the result screen.
     */
    private final ArrayList<String> resultPaths = new ArrayList<>();

    /**
     * Zero-based page indices from the intent; output names use index + 1.
     */
    private ArrayList<Integer> selectedPages;

    /**
     * Takes the text after the last slash and removes every ".pdf" in it, e.g. "/docs/report.pdf"
     * gives "report". A path without a slash, or null, is returned unchanged.
     */
    private String getPdfName(String pdfPath) {
        String pdfName = pdfPath;
        try {
            if (pdfPath != null && (pdfPath.lastIndexOf("/") != -1)) {
                pdfName = pdfPath.substring(pdfPath.lastIndexOf("/") + 1);
                pdfName = pdfName.replace(".pdf", "");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return pdfName;
    }

    /**
     * Handles one page at a time: open, size a bitmap, render, save, recycle. An exception
     * anywhere ends the loop, but pages already saved stay in resultPaths. Try-with-resources
     * closes the renderer and the file descriptor.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void renderPagesToImages(File documentFile) {
        try (ParcelFileDescriptor sourceFile = ParcelFileDescriptor.open(documentFile, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer pdfRenderer = new PdfRenderer(sourceFile)) {
            Bitmap imgBitmap;
            Canvas canvas;
            for (int i = 0; i < selectedPages.size(); i++) {
                int index = selectedPages.get(i);
                PdfRenderer.Page page = pdfRenderer.openPage(index);

                // Page sizes are in points (72 per inch), scaled to screen density: a
                // 612-point-wide page on a 440 dpi screen gives 440 / 72 * 612 = 3740 px.
                int bitMapWidth = (int) (getResources().getDisplayMetrics().densityDpi / 72f * page.getWidth());
                int bitMapHeight = (int) (getResources().getDisplayMetrics().densityDpi / 72f * page.getHeight());

                try {
                    // The band is chosen by page width in points and divides both scaled sides,
                    // e.g. a 1500-point page gets half the scaled width and height. A width of 0
                    // or less leaves the bitmap null, so requireNonNull throws and the outer catch
                    // ends the run.
                    if (page.getWidth() > 0 && page.getWidth() < 1000) {
                        imgBitmap = Bitmap.createBitmap(bitMapWidth, bitMapHeight, Bitmap.Config.ARGB_8888);
                    } else if (page.getWidth() >= 1000 && page.getWidth() < 2000) {
                        imgBitmap = Bitmap.createBitmap(bitMapWidth / 2, bitMapHeight / 2, Bitmap.Config.ARGB_8888);
                    } else if (page.getWidth() >= 2000 && page.getWidth() < 3000) {
                        imgBitmap = Bitmap.createBitmap(bitMapWidth / 3, bitMapHeight / 3, Bitmap.Config.ARGB_8888);
                    } else if (page.getWidth() >= 3000) {
                        imgBitmap = Bitmap.createBitmap(bitMapWidth / 4, bitMapHeight / 4, Bitmap.Config.ARGB_8888);
                    } else
                        imgBitmap = null;
                } catch (OutOfMemoryError outOfMemoryError) {
                    // Retries at the same size with ARGB_4444, which takes 2 bytes per pixel
                    // instead of 4. If that also fails, the bitmap is null and the run stops at
                    // requireNonNull.
                    outOfMemoryError.printStackTrace();
                    try {

                        if (page.getWidth() > 0 && page.getWidth() < 1000) {
                            imgBitmap = Bitmap.createBitmap(bitMapWidth, bitMapHeight, Bitmap.Config.ARGB_4444);
                        } else if (page.getWidth() >= 1000 && page.getWidth() < 2000) {
                            imgBitmap = Bitmap.createBitmap(bitMapWidth / 2, bitMapHeight / 2, Bitmap.Config.ARGB_4444);
                        } else if (page.getWidth() >= 2000 && page.getWidth() < 3000) {
                            imgBitmap = Bitmap.createBitmap(bitMapWidth / 3, bitMapHeight / 3, Bitmap.Config.ARGB_4444);
                        } else if (page.getWidth() >= 3000) {
                            imgBitmap = Bitmap.createBitmap(bitMapWidth / 4, bitMapHeight / 4, Bitmap.Config.ARGB_4444);
                        } else
                            imgBitmap = null;
                    } catch (OutOfMemoryError m) {
                        m.printStackTrace();
                        imgBitmap = null;
                    }
                }

                canvas = new Canvas(Objects.requireNonNull(imgBitmap));
                // The renderer draws over existing pixels, so the white fill makes transparent
                // parts of the page white instead of transparent.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(imgBitmap, 0, 0, null);

                // With null clip and transform, the page is scaled to fill the whole bitmap.
                page.render(imgBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page, so the page is closed before the next
                // openPage.
                page.close();

                String name = getPdfName(pdfPath);

                String path;
                if (imageFormat.equals("JPEG")) {
                    path = saveJpegPage(name, index + 1, imgBitmap);
                } else {
                    path = savePngPage(name, index + 1, imgBitmap);
                }

                // The save methods recycle the bitmap themselves when they succeed. This check
                // covers a save that threw first.
                if (!imgBitmap.isRecycled())
                    imgBitmap.recycle();
                // A null path means the page was not saved, so it is left out of the results.
                if (path != null) {
                    resultPaths.add(path);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void closeScreen(View view) {
        try {
            finish();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only a checked box acts. Clicking JPEG off leaves imageFormat as it was, so the last checked
     * format stays in effect.
     */
    private void onJpegSelected(List<String> formats, View view) {
        try {
            if (jpegCheckBox.isChecked()) {
                pngCheckBox.setChecked(false);
                imageFormat = "JPEG";
                formats.add("JPEG");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void onPngSelected(List<String> formats, View view) {
        try {
            if (pngCheckBox.isChecked()) {
                jpegCheckBox.setChecked(false);
                formats.add("PNG");
                imageFormat = "PNG";
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void onQualityClicked(View view) {
        try {
            qualityInput.setFocusable(true);
            qualityInput.setFocusableInTouchMode(true);
            qualityInput.requestFocus();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * On gaining focus the keyboard is forced open. On losing it, the keyboard is hidden using the
     * field's window token.
     */
    private void onQualityFocusChanged(View view, boolean hasFocus) {
        try {
            if (hasFocus) {
                qualityInput.requestFocus();
                qualityInput.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void focusQualityInput(View view) {
        try {
            qualityInput.setFocusableInTouchMode(true);
            qualityInput.setFocusable(true);
            qualityInput.requestFocus();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * The result travels through the resultPaths field, not the return value, which is always
     * null.
     */
    private class ConvertTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            try {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                resultPaths.clear();
                File pdfFile = new File(pdfPath);
                // PdfRenderer needs API 21. On older devices nothing is rendered and the result
                // screen gets an empty list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    renderPagesToImages(pdfFile);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // Started even when no page was saved, in which case the list is empty.
                Intent intent = new Intent(ConvertPdfFilesToImagesActivity.this, ResultImagesActivity.class);
                intent.putStringArrayListExtra("result_array_list", resultPaths);
                startActivity(intent);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Hides the keyboard before the task shows its loading dialog. The task then reads whatever
     * quality and imageFormat hold at that moment.
     */
    private void startConversion() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(qualityInput.getWindowToken(), 0);
        new ConvertTask().execute();
    }

    private void onConvertClicked(View view) {
        try {
            // Created on the UI thread, so the delayed start runs on the main looper as
            // AsyncTask.execute expects.
            Handler handler = new Handler();
            handler.postDelayed(this::startConversion, 200L);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Package-private because AdBindTask reads and writes these fields and calls attachAdView.
     */
    View inflatedAdView;
    FrameLayout adContainer;
    NativeAdView adView;
    AsyncRunner.AsyncCallback<Boolean> pendingAdTask;

    /**
     * An ad arriving while the screen is closing is destroyed at once. An ad arriving while a bind
     * is still pending is dropped here.
     */
    private void onAdLoaded(NativeAd nativeAd) {
        try {
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                nativeAd.destroy();
                return;
            }
            if (pendingAdTask == null) {
                pendingAdTask = new AdBindTask(this, nativeAd);
                AsyncRunner.execute(pendingAdTask);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Taken from the app-wide holder. onDestroy only drops this reference, whereas it destroys
     * loadedAd.
     */
    private NativeAd cachedAd;
    NativeAd loadedAd;

    /**
     * A held ad is shown right away. Otherwise an ad is requested only when the network is up,
     * with onAdLoaded as the callback. With no network, the container is hidden.
     */
    private void loadNativeAd() {
        try {
            NativeAdHolder nativeAdHolder = PdfAllMakerApplication.getInstance().getAdsManager().getNativeAdHolder();
            if (nativeAdHolder != null) {
                cachedAd = nativeAdHolder.getNativeAd();
            }

            if (cachedAd != null) {
                if (adContainer.getVisibility() == View.GONE)
                    adContainer.setVisibility(View.VISIBLE);

                inflatedAdView = getLayoutInflater().inflate(R.layout.ad_unified, null);
                adView = inflatedAdView.findViewById(R.id.ad);

                attachAdView(inflatedAdView, adContainer);
            } else {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    PdfAllMakerApplication.getInstance().getAdsManager().loadNativeAd(getString(R.string.native_ad_unit), this::onAdLoaded);
                } else {
                    // No internet connection
                    adContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private String saveJpegPage(String name, int pageNumber, Bitmap bitmap) {
        String path = null;
        if (bitmap == null)
            return null;
        try {
            // E.g. name "report", page 3, quality 80 gives "report_Page3_80_<millis>.jpg". The
            // timestamp keeps repeated runs from reusing a name.
            String fileName = name + "_Page" + pageNumber + "_" + quality + "_" + System.currentTimeMillis() + ".jpg";
            File destDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + "/Image Converter/");
            // Whatever MediaStoreHelper returns becomes the recorded path, and null leaves the
            // page out of the results.
            path = MediaStoreHelper.saveBitmapToMediaStore(getApplicationContext(), bitmap, fileName, destDir,
                    "image/jpg", quality, Bitmap.CompressFormat.JPEG);
            if (!(bitmap.isRecycled()))
                bitmap.recycle();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return path;
    }

    private String savePngPage(String name, int pageNumber, Bitmap bitmap) {
        String path = null;
        if (bitmap == null)
            return null;
        try {
            String fileName = name + "_Page" + pageNumber + "_" + quality + "_" + System.currentTimeMillis() + ".png";
            File destDir;
            // Above Android 10 the folder is the relative "Pictures/PDF All/Image Converter/". On
            // older versions it is an absolute path under the public Pictures directory.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                destDir = new File(Environment.DIRECTORY_PICTURES + "/PDF All/Image Converter/");
            } else {
                destDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES) + "/PDF All/Image Converter/");
            }
            // Bitmap.compress ignores quality for PNG, which is lossless, so quality only affects
            // the file name here.
            path = MediaStoreHelper.saveBitmapToMediaStore(getApplicationContext(), bitmap, fileName,
                    destDir, "image/png", quality, Bitmap.CompressFormat.PNG);
            if (!(bitmap.isRecycled()))
                bitmap.recycle();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return path;
    }

    /**
     * Sets the container height to 297 dp in pixels. The cast expects the container to sit in a
     * ConstraintLayout; otherwise the ClassCastException is caught and the height stays as it was.
     * The change takes effect on the next layout, which the addView in attachAdView triggers.
     */
    private void adjustAdHeight() {
        try {
            ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
            ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) layoutParams;
            constraintParams.height = FileUtils.dpToPx(297, this);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Not cancelable, by back press or outside touch, so it stays up for the whole conversion
     * until onPostExecute dismisses it.
     */
    private void createLoadingDialog() {
        try {
            loadingDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            if(loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            }
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = Objects.requireNonNull(inflater).inflate(R.layout.loading_dialog, null);
            loadingDialog.setContentView(view);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convert_pdf_to_image_layout);
        try {
            pdfPath = getIntent().getStringExtra("file_path");
            // If this extra is missing, selectedPages is null and the size() call below throws.
            // The rest of the setup, including listeners and the ad, is then skipped.
            selectedPages = getIntent().getIntegerArrayListExtra("pageNumberList");
            ImageButton back = findViewById(R.id.back_button);
            back.setOnClickListener(this::closeScreen);
            TextView pdfFilePath = findViewById(R.id.pdf_file_path);
            TextView totalPages = findViewById(R.id.number);
            qualityInput = findViewById(R.id.enter_quality);
            jpegCheckBox = findViewById(R.id.jpeg_checkbox);
            pngCheckBox = findViewById(R.id.png_checkbox);
            jpegCheckBox.setChecked(true);

            CardView convert = findViewById(R.id.create_pdf_to_image_card_view);

            pdfFilePath.setText(pdfPath);

            createLoadingDialog();

            // Matches the JPEG box checked above, so a conversion with no format clicks saves
            // JPEG.
            imageFormat = "JPEG";
            List<String> formats = new ArrayList<>();

            formats.add("JPEG");
            formats.add("PNG");

            totalPages.setText(selectedPages.size() + "");

            jpegCheckBox.setOnClickListener(v -> onJpegSelected(formats, v));

            pngCheckBox.setOnClickListener(v -> onPngSelected(formats, v));

            qualityInput.setOnClickListener(this::onQualityClicked);

            qualityInput.setOnFocusChangeListener(this::onQualityFocusChanged);

            qualityInput.setOnClickListener(this::focusQualityInput);

            qualityInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // An empty field means 100. Text that does not parse leaves the previous
                        // quality unchanged, and digits are kept to 0..100, the range compress
                        // takes.
                        String text = Objects.requireNonNull(qualityInput.getText()).toString();
                        if (!TextUtils.isEmpty(text)) {
                            // E.g. "250" clamps to 100.
                            quality = Math.max(0, Math.min(100, Integer.parseInt(text)));
                        } else {
                            quality = 100;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            convert.setOnClickListener(this::onConvertClicked);

            adContainer = findViewById(R.id.popup_ad_place_holder);

            // Posted so the ad is loaded after the container is attached and laid out, not during
            // onCreate.
            adContainer.post(this::loadNativeAd);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // loadedAd came from a load this screen started, so it is destroyed here. cachedAd is
            // only dereferenced.
            if (loadedAd != null) {
                loadedAd.destroy();
                loadedAd = null;
            }

            if (cachedAd != null) {
                cachedAd = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            MaterialTextView textView = (MaterialTextView) view;
            textView.setTextColor(getResources().getColor(R.color.grey_50));
            imageFormat = adapterView.getItemAtPosition(position).toString();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            pdfPath = savedInstanceState.getString("FilePath");
            imageFormat = savedInstanceState.getString("Format");
            quality = savedInstanceState.getInt("Quality");
            selectedPages = savedInstanceState.getIntegerArrayList("SelectedPagesList");
            AppCompatCheckBox selected;
            if (imageFormat.equals("JPEG")) {
                selected = jpegCheckBox;
            } else {
                selected = pngCheckBox;
            }
            selected.setChecked(true);
            qualityInput.setText(String.valueOf(quality));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            savedInstanceState.putString("FilePath", pdfPath);
            savedInstanceState.putString("Format", imageFormat);
            savedInstanceState.putInt("Quality", quality);
            savedInstanceState.putIntegerArrayList("SelectedPagesList", selectedPages);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Prefers the held cachedAd over loadedAd, and expects adView to be already found inside
     * inflatedAdView. removeAllViews keeps repeated calls from stacking ad views in the container.
     */
    final void attachAdView(View inflatedAdView, FrameLayout adContainer) {
        try {
            if (this.cachedAd != null) {
                PdfAllMakerApplication.getInstance().getAdsManager().populateNativeAdView(cachedAd, adView, false);
            } else {
                PdfAllMakerApplication.getInstance().getAdsManager().populateNativeAdView(loadedAd, adView, false);
            }
            adContainer.removeAllViews();
            adjustAdHeight();
            adContainer.addView(inflatedAdView);
            adContainer.invalidate();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
