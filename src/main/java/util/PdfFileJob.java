/*
 * Runs a one-file tool from the output name to the finished file. The constructor starts a
 * background MediaStore query for existing names of the extension's MIME type and builds the
 * loading and name dialogs. start stores the input path and shows the name dialog, and the confirm
 * button checks the name before launching JobTask. JobTask calls the subclass's write into the app
 * storage folder, publishes the result through MediaStoreHelper and keeps the returned uri for the
 * success dialog's open button. fileName, filePath and outputUri are shared between the UI thread
 * and the tasks, so start must run before the name is confirmed.
 */
package util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;
import com.ralrodor.pdf.converter.R;
import com.ralrodor.pdf.converter.activities.MainPageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import pdf.util.FileUtils;
import pdf.util.MediaStoreHelper;
import pdf.util.VersionUtils;

/**
 * A one-file tool's steps after pdfCreate: asks for an output name, writes
 * "<app storage>/PDF All/<name>.<extension>" in the background, publishes it to Documents/PDF All
 * and shows the success dialog, whose dismissal returns to MainPageActivity. Subclasses write the
 * output (PdfRotator, ExtractTextActivity).
 */
public abstract class PdfFileJob {

    /**
     * Hosts every dialog, supplies the content resolver and the storage folder, and is finished
     * once the success dialog closes.
     */
    private final Activity activity;
    private final Dialog saveDialog;
    private final Dialog loadingDialog;
    private final TextInputEditText fileNameInput;
    /**
     * Kept in step with the name field by the text watcher and trimmed on confirm; it names both
     * the private file and the published copy.
     */
    private String fileName;
    /**
     * Input path set by start and passed unchanged to write.
     */
    private String filePath;
    /**
     * Set on the worker thread from saveToMediaStore; openOutput views it, so it stays null after
     * a failed write.
     */
    private Uri outputUri;
    /**
     * Held without the dot (for example "pdf"), because it is joined as name + "." + extension and
     * also looked up in MimeTypeMap.
     */
    private final String extension;
    private final String successTitle;
    /**
     * Display names of the files with this extension in MediaStore, filled in the background for
     * the duplicate check.
     */
    private final ArrayList<String> existingFileNames = new ArrayList<>();

    @SuppressLint("SetTextI18n")
    protected PdfFileJob(Activity activity, String loadingText, String dialogTitle, String defaultName,
                         String extension, String successTitle) {
        this.activity = activity;
        this.extension = extension;
        this.successTitle = successTitle;
        // Started before the dialogs are built, so the names load in the background while the user
        // is still typing.
        new LoadFileNamesTask().execute();

        loadingDialog = new Dialog(activity, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The loading dialog ignores back presses and outside taps; only onPostExecute closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Fails at once if the inflater service is missing; the same inflater later builds the
        // name dialog.
        View loadingView = Objects.requireNonNull(inflater).inflate(R.layout.loading_dialog, null);
        loadingDialog.setContentView(loadingView);
        ((TextView) loadingView.findViewById(R.id.dialog_loading_text)).setText(loadingText);

        saveDialog = new Dialog(activity);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View saveView = inflater.inflate(R.layout.file_save, null);
        saveDialog.setContentView(saveView);
        saveDialog.setCancelable(true);
        Objects.requireNonNull(saveDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        saveDialog.getWindow().setGravity(Gravity.CENTER);
        fileNameInput = saveView.findViewById(R.id.filename);
        ((TextView) saveView.findViewById(R.id.title)).setText(dialogTitle);
        fileNameInput.setText(defaultName);
        // Seeded with the default, so confirming without typing saves under defaultName; the
        // watcher replaces it on every edit.
        fileName = defaultName;
        fileNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's whole text rather than s, so fileName always matches what is
                // shown.
                fileName = fileNameInput.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        CardView yesButton = saveView.findViewById(R.id.yes_text);
        CardView noButton = saveView.findViewById(R.id.no_text);
        // Confirm goes through the name checks; cancel only closes the dialog, and a later start
        // can reopen it.
        yesButton.setOnClickListener(this::onSaveClicked);
        noButton.setOnClickListener(v -> dismissDialog(saveDialog));
    }

    /**
     * Opens the name dialog; the job runs once a valid name is confirmed.
     */
    public void start(String path) {
        // Replaced on every call, even when the dialog is already open.
        this.filePath = path;
        // Makes the name field focusable and focuses it each time, before the dialog is shown.
        fileNameInput.setFocusableInTouchMode(true);
        fileNameInput.setFocusable(true);
        fileNameInput.requestFocus();
        // The guard keeps a second start from showing an open dialog again.
        if (!saveDialog.isShowing()) {
            saveDialog.show();
        }
    }

    /**
     * The same name checks as the other tools: the trimmed name plus the extension must match no
     * display name of that type, and it must not be blank.
     */
    private void onSaveClicked(View v) {
        // Example: "  Report " trims to "Report", so outputName is "Report.pdf"; if MediaStore
        // already lists "Report.pdf", a toast shows and the dialog stays open. equals is
        // case-sensitive, so "report.pdf" does not block the name.
        boolean nameExists = false;
        if (fileName != null) {
            fileName = fileName.trim();
            String outputName = fileName + "." + extension;
            for (int i = 0; i < existingFileNames.size(); i++) {
                if (outputName.equals(existingFileNames.get(i))) {
                    nameExists = true;
                    Toast.makeText(activity, "enter file name already exists", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        } else {
            // A null name counts as taken, so the job cannot start, and the blank check below also
            // fires.
            nameExists = true;
            Toast.makeText(activity, "Please enter file name", Toast.LENGTH_SHORT).show();
        }
        // Runs after the duplicate check; "   " trims to "", matches nothing and is refused here.
        // Only a non-blank, unmatched name closes the dialog and starts the job.
        if (fileName == null || fileName.trim().length() == 0) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.snackbar_name_not_blank), Toast.LENGTH_SHORT).show();
        } else if (!nameExists) {
            // The name dialog is closed before the task starts, so the loading dialog shown in
            // onPreExecute stands alone.
            dismissDialog(saveDialog);
            new JobTask().execute();
        }
    }

    /**
     * Writes the job's output for the file at input; false when it failed.
     */
    protected abstract boolean write(String input, File output);

    /**
     * UI-thread steps around the background write: the loading dialog before it, then the success
     * dialog or an error toast after it.
     */
    @SuppressLint("StaticFieldLeak")
    private class JobTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Private output folder under the app storage directory, created on first use.
            File appDir = new File(FileUtils.getAppStorageDir(activity) + "//PDF All");
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            // Uses the same name and extension that the dialog checked, for example "Report.pdf".
            File outputFile = new File(appDir, fileName + "." + extension);
            // A failed write skips publishing and leaves outputUri unset, so onPostExecute shows
            // error_occurred.
            if (!write(filePath, outputFile)) {
                return false;
            }
            File exportDir;
            // From Android R the target is the relative "Documents/PDF All" path built on the
            // DIRECTORY_DOCUMENTS name; earlier versions get the absolute public Documents folder,
            // created here if needed.
            if (VersionUtils.isAndroidROrLater()) {
                exportDir = new File(Environment.DIRECTORY_DOCUMENTS, "/PDF All");
            } else {
                exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "/PDF All");
                if (!exportDir.exists()) {
                    exportDir.mkdirs();
                }
            }
            // Runs on the worker thread; the uri it returns is what the open button later views.
            outputUri = MediaStoreHelper.saveToMediaStore(activity, outputFile, new File(exportDir, fileName + "." + extension));
            return true;
        }

        @Override
        protected void onPostExecute(Boolean written) {
            // The loading dialog closes in both outcomes, before the result is shown.
            dismissDialog(loadingDialog);
            if (written) {
                showSuccessDialog();
            } else {
                Toast.makeText(activity, activity.getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a full-width, centred dialog titled successTitle; any exception while building it is
     * only printed, and then no dialog appears.
     */
    @SuppressLint("SetTextI18n")
    private void showSuccessDialog() {
        try {
            Dialog dialog = new Dialog(activity, R.style.Theme_MaterialComponents_DayNight_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.success_dialog_info, null);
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
            ((TextView) view.findViewById(R.id.title)).setText(successTitle);
            dialog.show();
            // Any dismissal returns to the main page; the open button leaves the dialog up.
            dialog.setOnDismissListener(d -> openMainPage());
            openButton.setOnClickListener(v -> openOutput());
            // Cancel dismisses the dialog, which fires the dismiss listener and so leaves for the
            // main page.
            cancelButton.setOnClickListener(v -> dismissDialog(dialog));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views outputUri with ACTION_VIEW, granting read permission and starting the viewer as a new
     * task; if no app can open it, startActivity throws and the exception is only printed.
     */
    private void openOutput() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type comes from the extension, for example application/pdf for "pdf".
            intent.setDataAndType(outputUri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a MainPageActivity already in the back stack and clears the
     * screens above it; finishing this activity then removes the tool screen.
     */
    private void openMainPage() {
        try {
            Intent intent = new Intent(activity.getApplicationContext(), MainPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores null dialogs and dialogs that are not showing, so it is harmless to call twice, for
     * example on cancel and again from a dismiss listener.
     */
    private static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Queries external MediaStore files whose MIME type matches the extension and keeps names
     * ending in "." + extension. endsWith is case-sensitive, so "A.PDF" is left out for "pdf".
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadFileNamesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String[] projection = {MediaStore.Files.FileColumns.DISPLAY_NAME};
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
                String[] selectionArgs = {MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)};
                Cursor cursor = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                        projection, selection, selectionArgs, null);
                while (cursor.moveToNext()) {
                    // Column 0 is DISPLAY_NAME, the only column in the projection.
                    String name = cursor.getString(0);
                    if (name != null && name.endsWith("." + extension)) {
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
