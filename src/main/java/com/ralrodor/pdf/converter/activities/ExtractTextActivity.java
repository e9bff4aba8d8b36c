package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.ralrodor.pdf.converter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

import pdf.util.FileUtils;
import pdf.util.MediaStoreHelper;
import pdf.util.VersionUtils;

/**
 * Extracts the text of every page of the PDF at the "path" extra into "<name>.txt": written to
 * "<app storage>/PDF All", published to Documents/PDF All (where the creations "Text files" tab
 * lists it), then the success dialog, whose dismissal returns to MainPageActivity. Reuses the
 * invert_pages layout, relabelled.
 */
public class ExtractTextActivity extends AppCompatActivity {

    private String filePath;
    private String fileName;
    private Uri outputUri;
    private Dialog loadingDialog;
    private Dialog saveDialog;
    private TextInputEditText fileNameInput;
    /**
     * Display names of the text files in MediaStore, filled in the background for the duplicate
     * check.
     */
    private final ArrayList<String> existingFileNames = new ArrayList<>();

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invert_pages);
        try {
            ImageView back = findViewById(R.id.back_button);
            TextView path = findViewById(R.id.select_path);
            FrameLayout pdfCreate = findViewById(R.id.pdfCreate);
            TextView info = findViewById(R.id.invert_pdf_info);
            TextView createPdf = findViewById(R.id.create_pdf);
            TextView mainText = findViewById(R.id.text_pdf_main);
            mainText.setText("Extract Text");
            createPdf.setText("Extract Text");
            info.setVisibility(View.GONE);
            back.setOnClickListener(v -> onBackPressed());
            filePath = getIntent().getStringExtra("path");
            path.setText(filePath);
            new LoadTextNamesTask().execute();

            loadingDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            }
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View loadingView = Objects.requireNonNull(inflater).inflate(R.layout.loading_dialog, null);
            loadingDialog.setContentView(loadingView);
            ((TextView) loadingView.findViewById(R.id.dialog_loading_text)).setText("Extract text...");

            saveDialog = new Dialog(this);
            saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View saveView = inflater.inflate(R.layout.file_save, null);
            saveDialog.setContentView(saveView);
            saveDialog.setCancelable(true);
            Objects.requireNonNull(saveDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            saveDialog.getWindow().setGravity(Gravity.CENTER);
            fileNameInput = saveView.findViewById(R.id.filename);
            ((TextView) saveView.findViewById(R.id.title)).setText("Extract Text Name");
            fileNameInput.setText("ExtractTextFile");
            fileName = "ExtractTextFile";
            fileNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    fileName = fileNameInput.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });
            CardView yesButton = saveView.findViewById(R.id.yes_text);
            CardView noButton = saveView.findViewById(R.id.no_text);
            yesButton.setOnClickListener(this::onSaveClicked);
            noButton.setOnClickListener(v -> dismissDialog(saveDialog));
            pdfCreate.setOnClickListener(this::showSaveDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSaveDialog(View v) {
        fileNameInput.setFocusableInTouchMode(true);
        fileNameInput.setFocusable(true);
        fileNameInput.requestFocus();
        if (!saveDialog.isShowing()) {
            saveDialog.show();
        }
    }

    /**
     * The other tools' name checks, for a ".txt" output: the trimmed name plus ".txt" must match
     * no text file's display name, and it must not be blank.
     */
    private void onSaveClicked(View v) {
        boolean nameExists = false;
        if (fileName != null) {
            fileName = fileName.trim();
            String txtName = fileName + ".txt";
            for (int i = 0; i < existingFileNames.size(); i++) {
                if (txtName.equals(existingFileNames.get(i))) {
                    nameExists = true;
                    Toast.makeText(this, "enter file name already exists", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        } else {
            nameExists = true;
            Toast.makeText(this, "Please enter file name", Toast.LENGTH_SHORT).show();
        }
        if (fileName == null || fileName.trim().length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.snackbar_name_not_blank), Toast.LENGTH_SHORT).show();
        } else if (!nameExists) {
            dismissDialog(saveDialog);
            new ExtractTextTask().execute();
        }
    }

    /**
     * Writes the text of pages 1..n, one after another, to output.
     */
    private boolean extractText(String input, File output) {
        try {
            PdfReader reader = new PdfReader(input);
            Writer writer = new OutputStreamWriter(new FileOutputStream(output), StandardCharsets.UTF_8);
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                writer.write(PdfTextExtractor.getTextFromPage(reader, i));
                writer.write("\n");
            }
            writer.close();
            reader.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ExtractTextTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            File appDir = new File(FileUtils.getAppStorageDir(ExtractTextActivity.this) + "//PDF All");
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            File textFile = new File(appDir, fileName + ".txt");
            if (!extractText(filePath, textFile)) {
                return false;
            }
            File exportDir;
            if (VersionUtils.isAndroidQOrLater()) {
                exportDir = new File(Environment.DIRECTORY_DOCUMENTS, "/PDF All");
            } else {
                exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "/PDF All");
                if (!exportDir.exists()) {
                    exportDir.mkdirs();
                }
            }
            outputUri = MediaStoreHelper.saveToMediaStore(ExtractTextActivity.this, textFile, new File(exportDir, fileName + ".txt"));
            return true;
        }

        @Override
        protected void onPostExecute(Boolean extracted) {
            dismissDialog(loadingDialog);
            if (extracted) {
                showSuccessDialog();
            } else {
                Toast.makeText(ExtractTextActivity.this, getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void showSuccessDialog() {
        try {
            Dialog dialog = new Dialog(this, R.style.Theme_MaterialComponents_DayNight_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.success_dialog_info, null);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            CardView openButton = view.findViewById(R.id.bt_open);
            CardView cancelButton = view.findViewById(R.id.no_text);
            ((TextView) view.findViewById(R.id.title)).setText("Text successfully extracted");
            dialog.show();
            // Any dismissal returns to the main page; the open button leaves the dialog up.
            dialog.setOnDismissListener(d -> openMainPage());
            openButton.setOnClickListener(v -> openTextFile());
            cancelButton.setOnClickListener(v -> dismissDialog(dialog));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openTextFile() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(outputUri, "text/plain");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMainPage() {
        try {
            Intent intent = new Intent(getApplicationContext(), MainPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadTextNamesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String[] projection = {MediaStore.Files.FileColumns.DISPLAY_NAME};
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
                String[] selectionArgs = {MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt")};
                Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                        projection, selection, selectionArgs, null);
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    if (name != null && name.endsWith(".txt")) {
                        existingFileNames.add(name);
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
