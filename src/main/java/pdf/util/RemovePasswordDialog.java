/*
 * Removes the password from a PDF at a given path and then lets the user keep or open the
 * unprotected copy. show first probes the file with checkEncrypted and then opens the password
 * dialog. Its confirm button runs onConfirmPassword, which tries tryRemovePassword (match the
 * typed text against the user password recovered through a fixed owner password) and, failing
 * that, decryptWithPassword (open the file with the typed text). Both paths write an unencrypted
 * copy with iText's PdfStamper to a path from FileOpener, call the callback and post a
 * notification. The first path then opens the save dialog, whose confirm runs saveDecryptedCopy;
 * the second shows a success dialog at once. saveDecryptedCopy checks the chosen name against PDF
 * names that LoadPdfNamesTask collected at construction, copies the file, registers it through
 * MediaStoreHelper and deletes the intermediate copy, with fileName, outputUri and
 * existingFileNames carrying state between these steps.
 */
package pdf.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.google.android.material.textfield.TextInputEditText;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.ralrodor.pdf.converter.FileOpener;
import com.ralrodor.pdf.converter.PdfMedia;
import com.ralrodor.pdf.converter.R;
import com.ralrodor.pdf.converter.activities.MainPageActivity;

import notifications.MessageNotifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Two-step flow for removing a PDF's password: a password dialog, then either a save-as dialog or
 * a success dialog with an open button. One instance owns both reusable dialogs. Their listeners
 * are bound again on every show call.
 */
public class RemovePasswordDialog {
    /**
     * Built once in the constructor and reused by every show call, so its views keep text and
     * listeners between calls.
     */
    private final Dialog passwordDialog;
    private final Activity activity;
    /**
     * Bound to the view with id pages in the password layout.
     */
    private TextInputEditText passwordInput;
    /**
     * Their click listeners are assigned in show, so a later show replaces the ones an earlier
     * call set.
     */
    private final CardView yesButton,noButton;
    /**
     * Second step, shown by tryRemovePassword after it writes the unencrypted copy.
     */
    private Dialog saveDialog;
    private TextInputEditText fileNameInput;
    /**
     * Turns a name derived from the input path into the path where the unencrypted copy is
     * written.
     */
    private FileOpener pathHelper;
    private CardView saveYesButton,saveNoButton;
    /**
     * Name typed in the save dialog, without extension. tryRemovePassword sets the default and the
     * field's watchers keep it current; saveDecryptedCopy trims it in place and appends ".pdf".
     */
    private String fileName;
    /**
     * Set by saveDecryptedCopy from MediaStoreHelper.saveToMediaStore and read later by
     * openSavedPdf; it may be null when that call returns null.
     */
    private Uri outputUri;
    /**
     * Reset to false at the start of each save attempt; set to true when the name is taken, null
     * or blank.
     */
    private boolean hasError = false;
    /**
     * Display names that include their ".pdf" suffix, which is why saveDecryptedCopy appends the
     * suffix before it compares. LoadPdfNamesTask fills the list in the background.
     */
    private final ArrayList<String> existingFileNames = new ArrayList<>();

    /**
     * Builds both dialogs up front and keeps references to their inputs and buttons. No listeners
     * are attached here.
     */
    @SuppressLint("SetTextI18n")
    public RemovePasswordDialog(Activity activity) {

        this.activity = activity;
        pathHelper = new FileOpener(activity);
        // The MediaStore name query runs in the background while the dialogs below are built. Only
        // saveDecryptedCopy reads its results.
        new LoadPdfNamesTask().execute();
        PreferenceManager.getDefaultSharedPreferences(activity);

        // Material DayNight dialog theme without a title bar, stretched to full width and centred
        // by the layout params below.
        passwordDialog = new Dialog(activity,R.style.Theme_MaterialComponents_DayNight_Dialog);
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = Objects.requireNonNull(inflater).inflate(R.layout.password_dialog, null);
        passwordDialog.setContentView(dialogView);
        passwordDialog.setCancelable(true);
        // Copying the window's current attributes first means that only width, height and gravity
        // change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(passwordDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        passwordDialog.getWindow().setAttributes(lp);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        Objects.requireNonNull(passwordDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        passwordInput = dialogView.findViewById(R.id.pages);
        yesButton = dialogView.findViewById(R.id.yes_text);
        noButton = dialogView.findViewById(R.id.no_text);

        // Uses the default dialog theme. lp is reused and filled again from the password dialog's
        // window attributes, so gravity is set afterwards directly on the save dialog's window.
        saveDialog = new Dialog(activity);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View saveDialogView = inflater.inflate(R.layout.file_save, null);
        saveDialog.setContentView(saveDialogView);
        saveDialog.setCancelable(true);
        lp.copyFrom(passwordDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        saveDialog.getWindow().setAttributes(lp);
        Objects.requireNonNull(saveDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        saveDialog.getWindow().setGravity(Gravity.CENTER);
        fileNameInput = saveDialogView.findViewById(R.id.filename);
        saveYesButton = saveDialogView.findViewById(R.id.yes_text);
        saveNoButton = saveDialogView.findViewById(R.id.no_text);
        TextView title = saveDialogView.findViewById(R.id.title);
        // Fixed title text; the rest of the save layout keeps its inflated values.
        title.setText("Removepassword file");
    }


    /**
     * Click handler for the password dialog's no button. It dismisses only while the dialog is
     * showing, and the view argument is unused.
     */
    private void dismissPasswordDialog(View view) {
        try {
            if (passwordDialog != null && passwordDialog.isShowing())
                passwordDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The password dialog opens only if checkEncrypted passes. An unencrypted file shows a message
     * and returns. The one-element array lets the lambdas read the latest typed text, and it holds
     * "" until the field's text changes.
     */
    public void show(String input, DecryptCallback callback) {
        // Every exception in setup is caught and logged, so a failure here leaves the dialog in
        // whatever state it reached.
        try {
            // checkEncrypted returns false only when the file opens and reports no encryption. An
            // unreadable file or a rejected probe password still opens the dialog.
            if (!checkEncrypted(input)) {
                return;
            }

            final String[] password = {""};
            if (passwordDialog != null && !passwordDialog.isShowing())
                passwordDialog.show();

            // This listener is replaced two lines below, because a view holds one click listener,
            // so focusPasswordInputOnTouch is the handler that stays active.
            passwordInput.setOnClickListener(this::focusPasswordInput);
            // Gaining focus forces the soft keyboard open and losing it hides the keyboard, so
            // requestFocus below also brings up the keyboard.
            passwordInput.setOnFocusChangeListener(this::onPasswordFocusChanged);
            passwordInput.setOnClickListener(this::focusPasswordInputOnTouch);
            // Each show call adds another watcher to the same field. Every watcher writes into
            // the array created by its own call.
            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        password[0] = passwordInput.getText().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // The lambda captures this call's array, input path and callback, so the confirm
            // always acts on the most recent show call.
            yesButton.setOnClickListener(v -> onConfirmPassword(password, input, callback, v));
            noButton.setOnClickListener(this::dismissPasswordDialog);
            // Focusing the field triggers onPasswordFocusChanged, which shows the keyboard as soon
            // as the dialog opens.
            passwordInput.setFocusable(true);
            passwordInput.setFocusableInTouchMode(true);
            passwordInput.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the field focusable in both modes and then focuses it. Its binding in show is
     * overwritten right after it is set.
     */
    private void focusPasswordInput(View v) {
        try {
            passwordInput.setFocusable(true);
            passwordInput.setFocusableInTouchMode(true);
            passwordInput.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On gaining focus it toggles the keyboard with SHOW_FORCED; on losing focus it hides the
     * keyboard using the window token of the view that lost focus.
     */
    private void onPasswordFocusChanged(View v, boolean hasFocus) {
        try {
            if (hasFocus) {
                passwordInput.requestFocus();
                passwordInput.setCursorVisible(true);
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                Objects.requireNonNull(inputMethodManager).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The click handler that stays bound to the password field. It runs the same steps as
     * focusPasswordInput in a different order.
     */
    private void focusPasswordInputOnTouch(View v) {
        try {
            passwordInput.setFocusableInTouchMode(true);
            passwordInput.setFocusable(true);
            passwordInput.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters. tryRemovePassword runs first and decryptWithPassword runs only when it
     * returns false. The error message appears only when both return false, and either success
     * path triggers its own follow-up dialog.
     */
    private void onConfirmPassword(String[] password, String input, DecryptCallback callback, View v) {
        try {
            // The check uses the value captured by the watcher and is trimmed, so "   " counts as
            // blank while " abc" passes with its spaces intact.
            if (password[0].trim().length() == 0) {
                Toast.makeText(activity, activity.getString(R.string.snackbar_name_not_blank), Toast.LENGTH_SHORT).show();
            } else {
                passwordInput.setFocusableInTouchMode(true);
                passwordInput.setFocusable(true);
                passwordInput.requestFocus();
                // A false result covers both a wrong password and a file that the fixed owner
                // password cannot open.
                boolean removedSuccessfully = tryRemovePassword(input, callback, password);
                if (!removedSuccessfully) {
                    boolean decrypted = decryptWithPassword(input, callback, password);
                    if (!decrypted) {
                        MessageHelper.getInstance().showMessage(activity, R.string.master_password_changed);
                    }
                }
            }
            // Reached for blank input too, so the dialog closes right after the blank-name toast.
            if (passwordDialog != null && passwordDialog.isShowing())
                passwordDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens the file with the app's owner password and compares the entered text with the stored user password.
    @SuppressLint("SetTextI18n")
    private boolean tryRemovePassword(String input, DecryptCallback callback, String[] password) {
        // Only DocumentException and IOException are caught below. Any other exception reaches
        // onConfirmPassword's catch, and decryptWithPassword is then skipped.
        try {
            // If the file rejects these bytes as a password, the constructor throws and the method
            // returns false without writing anything.
            PdfReader reader = new PdfReader(input, "/PDF All".getBytes());
            // String.replace swaps every occurrence of the pdf_ext text in the path for the
            // decrypted_file text, not just the last one, before FileOpener maps the result to the
            // output path.
            String output = pathHelper.getOutputPath(input.replace(
                    activity.getResources().getString(R.string.pdf_ext),
                    activity.getString(R.string.decrypted_file)));

            // The typed text is compared byte for byte in the platform default charset, with no
            // trimming. If the recovered password is "abc" and the user typed "abc ", the check
            // fails and the fallback runs.
            byte[] userPassword = reader.computeUserPassword();
            byte[] typedPassword = password[0].getBytes();
            if (!Arrays.equals(typedPassword, userPassword)) {
                return false;
            }
            // A stamper that is closed without setting encryption writes an unencrypted copy of
            // what the reader holds.
            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(output));
            stamper.close();
            reader.close();
            // The callback fires before the save dialog appears, so the caller is told of success
            // even if the user then cancels the save.
            if (callback != null) callback.onDecrypted();

            new MessageNotifier(activity).notifyResult(output,
                    activity.getString(R.string.decrypted));
            if (saveDialog != null && !saveDialog.isShowing()) {
                saveDialog.show();
            }
            // fileName is also set directly because this call's watcher is added after setText and
            // would not see the default.
            fileNameInput.setText("RemovePasswordFile");
            fileName = "RemovePasswordFile";
            fileNameInput.setOnClickListener(this::focusFileNameInput);
            fileNameInput.setOnFocusChangeListener(this::onFileNameFocusChanged);
            // Each success adds one more watcher to the same field. All of them write the same
            // field with the same text, so the extra watchers change nothing but the work done per
            // keystroke.
            fileNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        fileName = fileNameInput.getText().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });
            noButton.setOnClickListener(this::cancelSaveDialog);
            // The confirm lambda captures this output path, which saveDecryptedCopy copies from
            // and later deletes.
            saveYesButton.setOnClickListener(v -> saveDecryptedCopy(output,v));
            saveNoButton.setOnClickListener(this::dismissSaveDialog);


        } catch (DocumentException | IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Used when the typed text did not match the recovered user password. It opens the file with
     * the typed text as the password and writes the unencrypted copy to the same derived path. It
     * then shows a new success dialog instead of the save dialog, so the file stays at the
     * FileOpener path and is not registered with MediaStore.
     */
    private boolean decryptWithPassword(String input, DecryptCallback listener, String[] password) {
        try {
            // A rejected password makes the constructor throw an IOException, which gives false
            // and leads onConfirmPassword to show its message.
            PdfReader reader = new PdfReader(input, password[0].getBytes());
            String output = pathHelper.getOutputPath(input.replace(activity.getResources().getString(R.string.pdf_ext), activity.getString(R.string.decrypted_file)));

            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(output));
            stamper.close();
            reader.close();

            if (listener != null) listener.onDecrypted();

            new MessageNotifier(activity).notifyResult(output,
                    activity.getString(R.string.decrypted));

            // A new dialog is built on each success and is referenced only by the lambdas below.
            Dialog successDialog = new Dialog(activity,R.style.Theme_MaterialComponents_DayNight_Dialog);
            successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View successDialogView = Objects.requireNonNull(inflater).inflate(R.layout.success_dialog_info, null);
            successDialog.setContentView(successDialogView);
            successDialog.setCancelable(true);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(successDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            successDialog.getWindow().setAttributes(lp);
            Objects.requireNonNull(successDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            CardView openFile = successDialogView.findViewById(R.id.bt_open);
            CardView cancel = successDialogView.findViewById(R.id.no_text);

            TextView text = successDialogView.findViewById(R.id.title);
            AppCompatImageView imageView = successDialogView.findViewById(R.id.back_button);
            imageView.setImageResource(R.drawable.ic_remove_password1);
            text.setText(R.string.remove_password);
            successDialog.show();


            successDialog.setOnDismissListener(dialog -> {
                try {
                    successDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Opens the intermediate output path directly, because this branch never runs
            // saveDecryptedCopy.
            openFile.setOnClickListener(v -> openDecryptedFile(output,v));
            cancel.setOnClickListener(v -> hideDialog(successDialog,v));

        } catch (DocumentException | IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Probes the file with the app_name string's bytes as its password. An IOException from the
     * open gives true, so the caller still asks for a password; only a successful open of an
     * unencrypted file shows the not_encrypted message and gives false.
     */
    private boolean checkEncrypted(String input) {
        String pass = activity.getString(me.pqpo.smartcropperlib.R.string.app_name);
        PdfReader reader;
        try {
            reader = new PdfReader(input, pass.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
        if (!reader.isEncrypted()) {
            MessageHelper.getInstance().showMessage(activity, R.string.not_encrypted);
            return false;
        }
        return true;
    }

    /**
     * Dismisses the given dialog only while it is showing. It backs the cancel button of the
     * success dialog from decryptWithPassword.
     */
    private static void hideDialog(Dialog dialog, View v) {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Click handler for the open button in decryptWithPassword's success dialog. It closes over
     * the output path.
     */
    private void openDecryptedFile(String outputPath,View v) {
        try {
            openFile(new File(outputPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An ActivityNotFoundException, meaning no PDF viewer, shows the no_apps_found toast. Any
     * other exception, such as FileProvider rejecting a path outside its configured roots, is only
     * logged.
     */
    private void openFile(final File file) {
        try {
            Uri uri;
            Intent intent;
            // API 23 and later (above LOLLIPOP_MR1) get a content URI from the FileProvider
            // authority in R.string.provider. Older versions pass a file URI, where the read-grant
            // flag has no effect.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                uri = FileProvider.getUriForFile(Objects.requireNonNull(activity), activity.getString(R.string.provider), file);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/pdf");
                activity.startActivity(intent);
            } else {
                uri = Uri.fromFile(file);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/pdf");
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.no_apps_found), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the save dialog only while it is showing. tryRemovePassword binds it to the
     * password dialog's no button.
     */
    private void cancelSaveDialog(View v) {
        if (saveDialog != null && saveDialog.isShowing())
            saveDialog.dismiss();
    }

    /**
     * Same behaviour as cancelSaveDialog, bound to the save dialog's own no button.
     */
    private void dismissSaveDialog(View view) {
        if (saveDialog != null && saveDialog.isShowing())
            saveDialog.dismiss();
    }

    /**
     * Mirrors onPasswordFocusChanged for the file name field: the keyboard is forced open on focus
     * and hidden on blur.
     */
    private void onFileNameFocusChanged(View v, boolean hasFocus) {
        try {
            if (hasFocus) {
                fileNameInput.requestFocus();
                fileNameInput.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager imm=(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler for the file name field. It makes the field focusable and focuses it, which
     * triggers onFileNameFocusChanged.
     */
    private void focusFileNameInput(View v) {
        try {
            fileNameInput.setFocusable(true);
            fileNameInput.setFocusableInTouchMode(true);
            fileNameInput.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the name, copies the intermediate file into the app's "PDF All" folder, hands it
     * to MediaStoreHelper, deletes the intermediate file and shows a success dialog. Any return
     * before the copy leaves the save dialog open so the user can change the name.
     */
    private void saveDecryptedCopy(String output, View v) {
        try {
            try {
                // tryRemovePassword sets fileName before it shows this dialog, so it is normally
                // non-null here.
                if (fileName != null) {
                    // The trimmed value is written back, so the duplicate check, the copied file
                    // and the MediaStore entry all use the same name.
                    fileName=fileName.trim();
                    hasError = false;
                    final String fileNameToCheck = fileName + ".pdf";
                    // hasError ends as true only when some entry matches, because break stops the
                    // loop before a later mismatch can reset it. For example, with
                    // ["a.pdf","b.pdf"], "a" matches at index 0 and gives true, "c" gives false,
                    // and an empty list leaves it false.
                    for (int i = 0; i < existingFileNames.size(); i++) {
                        if (fileNameToCheck.equals(existingFileNames.get(i))) {
                            hasError = true;
                            Toast.makeText(activity, "enter file name already exists", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        else {
                            hasError = false;
                        }
                    }
                } else {
                    hasError = true;
                    Toast.makeText(activity, "Please enter file name", Toast.LENGTH_SHORT).show();
                }

                // A blank name shows the toast and returns before any file is touched.
                if (fileName.trim().length()==0) {
                    hasError = true;
                    Toast.makeText(activity, activity.getString(R.string.snackbar_name_not_blank), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (hasError) {
                    return;
                }
                try {
                    // java.io.File collapses the doubled separator, so this names a "PDF All"
                    // folder directly under the app storage directory.
                    File directory = new File(FileUtils.getAppStorageDir(activity) + "//PDF All");
                    File finalOutputFile = new File(directory, fileName + ".pdf");
                    File sourceFile = new File(output);
                    // Creates the folder and any missing parents before the output stream opens
                    // the file.
                    if (!finalOutputFile.getParentFile().exists())
                        finalOutputFile.getParentFile().mkdirs();
                    FileChannel src = null, dst = null;
                    try {
                        src = new FileInputStream(sourceFile).getChannel();
                        dst = new FileOutputStream(finalOutputFile).getChannel();
                        // Copies src.size() bytes in one transferFrom call, starting at position 0
                        // of the destination.
                        dst.transferFrom(src, 0, src.size());
                    } catch (IOException e) {
                        // A failed copy keeps the decrypted file at output and the save dialog open.
                        e.printStackTrace();
                        return;
                    } finally {
                        // This block also runs after the early return in the catch above. It
                        // closes both channels and asks MediaScanner to index both the copy and
                        // the intermediate file.
                        try {
                            src.close();
                            dst.close();
                            new MediaScanner(activity, finalOutputFile.getAbsolutePath());
                            new MediaScanner(activity, sourceFile.getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // On Android R and later, the path is relative and built only from the
                    // DIRECTORY_DOCUMENTS name. Earlier versions use the absolute public Documents
                    // directory and create it if it is missing.
                    File mediaStorageDir = null;
                    if (VersionUtils.isAndroidROrLater()) {
                        mediaStorageDir = new File(Environment.DIRECTORY_DOCUMENTS, "/PDF All");
                    } else {
                        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOCUMENTS), "/PDF All");
                    }
                    // Names the same path as finalOutputFile, the copy just written.
                    File savedFile = new File(directory, fileName + ".pdf");
                    File mediaFile = null;
                    if (VersionUtils.isAndroidROrLater()) {
                        mediaFile = new File(mediaStorageDir, fileName + ".pdf");
                    } else {
                        if (!mediaStorageDir.exists()) {
                            mediaStorageDir.mkdirs();
                        }
                        mediaFile = new File(mediaStorageDir, fileName + ".pdf");
                    }
                    // MediaStoreHelper receives the copied file and the target location chosen
                    // above. The returned URI is kept for the open button.
                    outputUri = MediaStoreHelper.saveToMediaStore(activity, savedFile, mediaFile);
                    File file = new File(output);
                    // The intermediate file at output is deleted whatever saveToMediaStore
                    // returned, leaving the copy in the app folder.
                    file.delete();
                    if (outputUri != null) {
                        PdfMedia fileTempModel = new PdfMedia();
                        fileTempModel.setPath(outputUri.toString());
                        fileTempModel.setName(fileName + ".pdf");
                    }
                    // The save dialog closes only after the copy and the MediaStore step have gone
                    // through.
                    if (saveDialog != null && saveDialog.isShowing()) {
                        saveDialog.dismiss();
                    }
                    Dialog successDialog = new Dialog(activity, R.style.Theme_MaterialComponents_DayNight_Dialog);
                    successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View successDialogView = Objects.requireNonNull(inflater).inflate(R.layout.success_dialog_info, null);
                    successDialog.setContentView(successDialogView);
                    successDialog.setCancelable(true);
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(successDialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER;
                    successDialog.getWindow().setAttributes(lp);
                    Objects.requireNonNull(successDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CardView openFile = successDialogView.findViewById(R.id.bt_open);
                    CardView cancel = successDialogView.findViewById(R.id.no_text);
                    TextView text = successDialogView.findViewById(R.id.title);
                    AppCompatImageView imageView = successDialogView.findViewById(R.id.back_button);
                    imageView.setImageResource(R.drawable.ic_remove_password1);
                    text.setText(R.string.remove_password);
                    successDialog.show();

                    // Any dismissal, whether by the cancel button, back or a touch outside,
                    // returns to the main page and finishes the current activity.
                    successDialog.setOnDismissListener(dialog -> {
                        try {
                            openMainPage(dialog);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    // The open button uses outputUri from the MediaStore step, not the file path.
                    openFile.setOnClickListener(v1 -> openSavedPdf(v1));
                    cancel.setOnClickListener(v1 -> dismissDialog(successDialog,v1));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads outputUri from the last saveDecryptedCopy. Any exception from startActivity, including
     * no matching viewer, is only logged.
     */
    private void openSavedPdf(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(outputUri, "application/pdf");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same behaviour as hideDialog. It backs the cancel button of saveDecryptedCopy's success
     * dialog, and that dismissal then runs openMainPage.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MainPageActivity to the front and removes the
     * activities above it. finish then closes the current activity as well.
     */
    private void openMainPage(DialogInterface dialog) {
        try {
            Intent intent = new Intent(activity, MainPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Queries MediaStore's external files collection for rows with the PDF MIME type, newest
     * first, and appends their display names to existingFileNames. Being an inner class, it holds
     * a reference to the outer instance, and through it the activity, while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadPdfNamesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try{
                Cursor cursor;
                Uri filesUri;
                String[] projection = {
                        MediaStore.Files.FileColumns.DISPLAY_NAME,
                        MediaStore.Files.FileColumns.DATE_ADDED,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.MIME_TYPE,
                        MediaStore.Files.FileColumns._ID
                };
                // MimeTypeMap maps the extension "pdf" to its MIME type. That value is the single
                // argument for the "= ?" selection.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
                String[] selectionArgs = {mimeType};
                String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";

                VersionUtils.isAndroidROrLater();
                filesUri = MediaStore.Files.getContentUri("external");
                cursor = activity.getContentResolver().query(filesUri, projection, selection, selectionArgs, sortOrder);

                // Walks the rows by index. If the query returns null, the exception is caught and
                // the list keeps whatever it already held.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    int nameColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                    String fileName = cursor.getString(nameColumnIndex);

                    // endsWith is case-sensitive, so a name such as "Report.PDF" is not added and
                    // would not count as a duplicate.
                    if (fileName.endsWith(".pdf")) {
                        existingFileNames.add(cursor.getString(nameColumnIndex));
                    }
                }
                cursor.close();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }
}
