/*
 * Lets the user reorder and remove PDF page images, then returns the resulting page order to the
 * calling activity. The page images arrive through the static pageBitmaps list. setupPages shows
 * them in a vertical list and pairs them with pageOrder, a list of 1-based original page numbers
 * in the same index order. Up and down buttons, drags through ItemTouchHelper, and remove buttons
 * each change pageBitmaps and pageOrder together; moves go one adjacent swap at a time through
 * swapPages. Saving checks the typed name against PDF names gathered by a background MediaStore
 * query, then returnResult sends back the order, whether it still matches the starting order, and
 * the name.
 */
package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.ralrodor.pdf.converter.R;

import java.util.ArrayList;
import java.util.Objects;

import pdf.util.ItemMoveCallback;
import pdf.util.OnStartDragListener;
import pdf.util.VersionUtils;

public class RearrangePdfPages extends AppCompatActivity implements OnStartDragListener {

    /**
     * Shared page images, one per page, in current display order. onCreate reads this list, so it
     * must be assigned before the activity starts. Every adapter built or updated in this class is
     * given this same list object, so edits made here and edits made through the adapter change
     * one list.
     */
    public static ArrayList<Bitmap> pageBitmaps;
    private Dialog saveDialog;
    private String fileName;
    private Dialog dialogInfo;
    /**
     * Set by the save dialog's confirm button when the trimmed name is null or blank, or when it
     * matches an existing PDF name. returnResult is only reached while it stays false.
     */
    private boolean nameInvalid = false;
    /**
     * Display names of PDF files found by LoadPdfNamesTask. The task fills it in the background
     * after onCreate starts it, and the save dialog compares the chosen name plus ".pdf" against
     * each entry.
     */
    private final ArrayList<String> pdfNames = new ArrayList<>();
    private TextInputEditText etName;
    private RecyclerView recyclerView;
    private PageAdapter adapter;
    private int selectedPosition;

    private ItemTouchHelper touchHelper;
    /**
     * 1-based original page numbers in current display order, index-aligned with pageBitmaps. For
     * example, after the first of three pages is moved down it reads [2, 1, 3]. setupPages
     * rebuilds it as 1..n.
     */
    private ArrayList<Integer> pageOrder;
    /**
     * Snapshot of pageOrder taken by setupPages. returnResult compares pageOrder against it to
     * report SameFile, so a removal, or any order that ends up different, makes SameFile false.
     */
    private ArrayList<Integer> originalOrder;
    /**
     * Checkbox state from the remove warning dialog. When it is true at confirm time,
     * CHOICE_REMOVE_IMAGE is stored true and later removals skip the dialog.
     */
    private boolean removeImage = false;
    /**
     * Checkbox state from the refresh warning dialog. When it is true at confirm time,
     * CHOICE_REFRESH_IMAGE is stored true and later refresh taps reload without asking.
     */
    private boolean refreshImage = false;
    /**
     * Default shared preferences holding the CHOICE_REMOVE_IMAGE and CHOICE_REFRESH_IMAGE flags,
     * which suppress the two warning dialogs when true.
     */
    private SharedPreferences prefs;

    /**
     * Back navigation goes through the default handling without calling setResult, so the caller
     * receives no page order. Any exception thrown there is printed and swallowed.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a plain intent for this activity. The intent carries no pages, so the caller must
     * fill pageBitmaps first; the result comes back through setResult in returnResult.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, RearrangePdfPages.class);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(final Bundle savedInstance) {
        // Loaded first so the refresh and remove handlers set up below can read the stored dialog
        // choices.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstance);

        // All of the screen setup sits in one try block, so a failure at any step leaves the
        // remaining buttons without listeners and only prints the stack trace.
        try {
            setContentView(R.layout.rearrange_images_layout);

            ImageView doneButton = findViewById(R.id.done_button);
            ImageView info = findViewById(R.id.info_rearranged);
            ImageView refresh = findViewById(R.id.refresh);

            // The info dialog is built once here and reused. Its OK and cancel cards only dismiss
            // it, and onDestroy dismisses it if it is still showing.
            dialogInfo = new Dialog(this, R.style.Theme_MaterialComponents_DayNight_Dialog);
            dialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            @SuppressLint("InflateParams") View viewInfo = inflater.inflate(R.layout.info_dialog_rearranged, null);
            dialogInfo.setContentView(viewInfo);
            dialogInfo.setCancelable(true);

            // Starts the background PDF name lookup that fills pdfNames for the duplicate-name
            // check in the save dialog.
            new LoadPdfNamesTask().execute();

            Objects.requireNonNull(dialogInfo.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            CardView okButton = viewInfo.findViewById(R.id.bt_ok);
            CardView cancel = viewInfo.findViewById(R.id.no_text);

            ImageView backButton = findViewById(R.id.back_button);

            dialogInfo.setOnDismissListener(dialog -> {
                try {
                    if (dialogInfo.isShowing()) dialogInfo.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            backButton.setOnClickListener(v -> {
                try {
                    onBackPressed();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            info.setOnClickListener(v -> {
                try {
                    if (dialogInfo != null && !dialogInfo.isShowing()) dialogInfo.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            okButton.setOnClickListener(v -> {
                try {
                    if (dialogInfo.isShowing()) dialogInfo.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            cancel.setOnClickListener(v -> {
                try {
                    if (dialogInfo.isShowing()) dialogInfo.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Both lists start empty. setupPages then fills pageOrder with 1..n for the n shared
            // bitmaps and copies it into originalOrder; for example, three pages give [1, 2, 3].
            pageOrder = new ArrayList<>();
            originalOrder = new ArrayList<>();
            setupPages(pageBitmaps);

            // Refresh reloads the pages from RemovePdfActivity.pageBitmaps into a new ArrayList,
            // so adding or removing entries here leaves that list unchanged. With
            // CHOICE_REFRESH_IMAGE stored true it reloads at once; otherwise a warning dialog asks
            // first.
            refresh.setOnClickListener(v -> {
                try {
                    if (prefs.getBoolean("CHOICE_REFRESH_IMAGE", false)) {
                        pageBitmaps = new ArrayList<>(RemovePdfActivity.pageBitmaps);
                        setupPages(pageBitmaps);
                    } else {

                        final Dialog dialog = new Dialog(this, R.style.Theme_MaterialComponents_DayNight_Dialog);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater dialogInflater = (LayoutInflater) Objects.requireNonNull(getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                        @SuppressLint("InflateParams") View view = dialogInflater.inflate(R.layout.refresh_warning, null);
                        dialog.setContentView(view);
                        dialog.setCancelable(true);

                        // Copies the dialog window's current attributes, widens the window to full
                        // width, keeps its height to its content and centres it.
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        params.copyFrom(dialog.getWindow().getAttributes());

                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        params.gravity = Gravity.CENTER;

                        dialog.getWindow().setAttributes(params);

                        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


                        CardView openButton = view.findViewById(R.id.bt_open);
                        final AppCompatCheckBox warningCheckbox = view.findViewById(R.id.warning_checkbox);
                        CardView checkboxRow = view.findViewById(R.id.warning_checkbox_layout);
                        CardView pickNo = view.findViewById(R.id.no_text);
                        TextView title = view.findViewById(R.id.title);
                        title.setText(R.string.refresh_page);

                        dialog.show();

                        dialog.setOnDismissListener(dismissed -> {
                            try {
                                if (dialog.isShowing()) dialog.dismiss();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        openButton.setOnClickListener(button -> {
                            try {
                                // Confirming reloads the pages; the checkbox only decides
                                // whether the choice is stored. Reloading also makes the
                                // reloaded order the new baseline for SameFile.
                                pageBitmaps = new ArrayList<>(RemovePdfActivity.pageBitmaps);
                                // The adapter is pointed at the new list first. setupPages then
                                // replaces the adapter, the touch helper and both order lists.
                                adapter.setBitmaps(pageBitmaps);
                                setupPages(pageBitmaps);
                                if (refreshImage) {
                                    SharedPreferences.Editor edit = prefs.edit();
                                    edit.putBoolean("CHOICE_REFRESH_IMAGE", true);
                                    edit.apply();
                                } else {
                                    SharedPreferences.Editor edit = prefs.edit();
                                    edit.putBoolean("CHOICE_REFRESH_IMAGE", false);
                                    edit.apply();
                                }
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        // Declining clears the remembered choice and the checkbox, so the next
                        // refresh tap shows this dialog again.
                        pickNo.setOnClickListener(button -> {
                            try {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                refreshImage = false;
                                warningCheckbox.setChecked(false);
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putBoolean("CHOICE_REFRESH_IMAGE", false);
                                edit.apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        // Tapping the checkbox itself stores its new state at once, so the
                        // preference changes even if the dialog is then dismissed by back or an
                        // outside tap.
                        warningCheckbox.setOnClickListener(box -> {
                            try {
                                if (warningCheckbox.isChecked()) {
                                    refreshImage = true;
                                    SharedPreferences.Editor edit = prefs.edit();
                                    edit.putBoolean("CHOICE_REFRESH_IMAGE", true);
                                    edit.apply();
                                } else {
                                    SharedPreferences.Editor edit = prefs.edit();
                                    edit.putBoolean("CHOICE_REFRESH_IMAGE", false);
                                    edit.apply();
                                    refreshImage = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        // Tapping the surrounding row toggles the checkbox by hand and writes the
                        // same flag, keeping refreshImage, the preference and the box in step.
                        checkboxRow.setOnClickListener(row -> {
                            try {
                                if (warningCheckbox.isChecked()) {
                                    SharedPreferences.Editor edit = prefs.edit();
                                    edit.putBoolean("CHOICE_REFRESH_IMAGE", false);
                                    edit.apply();
                                    refreshImage = false;
                                    warningCheckbox.setChecked(false);
                                } else {
                                    refreshImage = true;
                                    SharedPreferences.Editor edit = prefs.edit();
                                    edit.putBoolean("CHOICE_REFRESH_IMAGE", true);
                                    edit.apply();
                                    warningCheckbox.setChecked(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // The save dialog is built once. Its name field and fileName both start at
            // RearrangedPdfFile, and the text watcher below keeps fileName equal to the field
            // text.
            saveDialog = new Dialog(this);
            saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater saveInflater = (LayoutInflater) Objects.requireNonNull(getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            @SuppressLint("InflateParams") View view = saveInflater.inflate(R.layout.file_save, null);
            saveDialog.setContentView(view);
            saveDialog.setCancelable(true);

            Objects.requireNonNull(saveDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            saveDialog.getWindow().setGravity(Gravity.CENTER);

            etName = view.findViewById(R.id.filename);
            TextView saveTitle = view.findViewById(R.id.title);
            saveTitle.setText("Rearranged Pdf Name");
            etName.setText("RearrangedPdfFile");
            fileName = "RearrangedPdfFile";

            etName.setOnClickListener(v -> {
                try {
                    etName.setFocusable(true);
                    etName.setFocusableInTouchMode(true);
                    etName.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Gaining focus forces the soft keyboard open; losing focus hides the keyboard for
            // that view's window.
            etName.setOnFocusChangeListener((v, hasFocus) -> {
                try {
                    if (hasFocus) {
                        etName.requestFocus();
                        etName.setCursorVisible(true);
                        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getSystemService(INPUT_METHOD_SERVICE));
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                                InputMethodManager.HIDE_IMPLICIT_ONLY);
                    } else {
                        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getSystemService(INPUT_METHOD_SERVICE));
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            etName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Reads the whole field rather than the changed span, so fileName always
                        // mirrors the current text, including an empty string.
                        fileName = etName.getText().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
            CardView yesButton = view.findViewById(R.id.yes_text);
            CardView noButton = view.findViewById(R.id.no_text);
            // Cancel only closes the dialog; fileName keeps whatever was typed, and the field
            // keeps it for the next time the dialog opens.
            noButton.setOnClickListener(v -> {
                try {
                    if (saveDialog != null && saveDialog.isShowing()) {
                        saveDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // The trimmed name plus ".pdf" must not exactly equal any gathered name, and the name
            // must not be blank. The check is case-sensitive, so "report" does not clash with
            // "Report.pdf". For input "  Scan " the loop compares "Scan.pdf". Only when both
            // checks pass is the dialog closed and returnResult called.
            yesButton.setOnClickListener(v -> {
                try {
                    if (fileName != null) {
                        fileName = fileName.trim();
                        String fileNameWithExtension = fileName + ".pdf";
                        nameInvalid = false;
                        // The break keeps nameInvalid true once a match is found; without it, a
                        // later non-matching name would reset the flag to false.
                        for (int i = 0; i < pdfNames.size(); i++) {
                            String pdfFileName = pdfNames.get(i);
                            if (fileNameWithExtension.equals(pdfFileName)) {
                                nameInvalid = true;
                                Toast.makeText(this, "enter file name already exists", Toast.LENGTH_SHORT).show();
                                break;
                            } else {
                                nameInvalid = false;
                            }
                        }
                    } else {
                        nameInvalid = true;
                        Toast.makeText(this, "Please enter file name", Toast.LENGTH_SHORT).show();
                    }

                    // A blank name such as "   " trims to length zero and is rejected here, even
                    // though it passed the duplicate loop.
                    if (fileName.trim().length() == 0) {
                        nameInvalid = true;
                        Toast.makeText(getApplicationContext(), getString(R.string.snackbar_name_not_blank), Toast.LENGTH_SHORT).show();
                    } else if (!nameInvalid) {
                        if (saveDialog != null && saveDialog.isShowing()) {
                            saveDialog.dismiss();
                        }
                        try {
                            if (fileName.trim().length() == 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.snackbar_name_not_blank), Toast.LENGTH_SHORT).show();
                            } else {
                                returnResult();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // The done icon opens the save dialog with focus requested on the name field, which
            // can bring up the keyboard through the focus listener.
            doneButton.setOnClickListener(v -> {
                try {
                    etName.setFocusableInTouchMode(true);
                    etName.setFocusable(true);
                    etName.requestFocus();
                    if (saveDialog != null && !saveDialog.isShowing()) saveDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Collects the names of PDF files on external storage so duplicate output names can be rejected. */
    @SuppressLint("StaticFieldLeak")
    private class LoadPdfNamesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Queries MediaStore's external files table for rows whose MIME type is the one Android
         * maps to the pdf extension, newest first, and keeps display names ending in ".pdf". Any
         * exception, including one from a null cursor, is printed and leaves pdfNames as gathered
         * so far.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                final String[] projection = {MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATE_ADDED,
                        MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns._ID};
                final String selection = MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
                String[] selectionArgs = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf")};
                VersionUtils.isAndroidROrLater();
                final Uri contentUri = MediaStore.Files.getContentUri("external");
                final String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
                Cursor cursor = RearrangePdfPages.this.getContentResolver().query(contentUri, projection,
                        selection, selectionArgs, sortOrder);
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    int nameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                    // The suffix check is case-sensitive, so a display name ending in ".PDF" is
                    // not added and cannot block a save.
                    if (cursor.getString(nameIndex).endsWith(".pdf")) {
                        pdfNames.add(cursor.getString(nameIndex));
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
     * Dismisses the info dialog before the activity is torn down, so the dialog's window is not
     * left attached to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        try {
            if (dialogInfo != null && dialogInfo.isShowing()) {
                dialogInfo.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Each call builds a new layout manager, adapter and ItemTouchHelper on the same RecyclerView,
     * so it also serves as the full reset used by refresh. The drag callback is given this
     * adapter, which is how drags reach the adapter.
     */
    private void setupPages(ArrayList<Bitmap> bitmaps) {
        try {
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

            recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(layoutManager);

            // The adapter receives the list passed in, not a copy, so moves and removals through
            // it edit that list directly.
            adapter = new PageAdapter(this, bitmaps, this);
            adapter.notifyDataSetChanged();

            ItemMoveCallback callback = new ItemMoveCallback(adapter);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
            recyclerView.setAdapter(adapter);

            // Page numbers are 1-based: index i holds i + 1. Resetting originalOrder here means
            // SameFile is measured from the latest load or refresh, not from the first one.
            pageOrder = new ArrayList<>();
            for (int i = 0; i < bitmaps.size(); i++) {
                pageOrder.add(i + 1);
            }
            originalOrder.clear();
            originalOrder.addAll(pageOrder);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the adapter when a page image is long-pressed. touchHelper is the one attached
     * by the latest setupPages call.
     */
    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    /**
     * Moves the page at position one slot later in both pageBitmaps and pageOrder. Example: pages
     * [A, B, C] with order [1, 2, 3] and position 0 become [B, A, C] and [2, 1, 3]. The last row
     * hides its down button, so the UI never passes the final index.
     */
    public void movePageDown(int position) {

        try {
            pageBitmaps.add(position + 1, pageBitmaps.remove(position));
            // setBitmaps rebinds every row, which refreshes the page labels, the visibility of the
            // end-row buttons, and the positions captured by each row's button listeners.
            adapter.setBitmaps(pageBitmaps);
            swapPages(position, position + 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the page at position one slot earlier, mirroring movePageDown; row 0 hides its up
     * button, so the UI never asks for index -1. Example: position 2 in [A, B, C] gives [A, C, B]
     * and order [1, 3, 2].
     */
    public void movePageUp(int position) {

        try {
            pageBitmaps.add(position - 1, pageBitmaps.remove(position));
            adapter.setBitmaps(pageBitmaps);
            swapPages(position, position - 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the page at position from both pageBitmaps and pageOrder. It removes directly when
     * CHOICE_REMOVE_IMAGE is stored true; otherwise it waits for confirmation in a warning dialog.
     */
    public void confirmRemovePage(int position) {

        try {
            if (prefs.getBoolean("CHOICE_REMOVE_IMAGE", false)) {
                // Removing the same index from both lists keeps them aligned; removing row 1 from
                // order [1, 2, 3] leaves [1, 3], so the returned order omits page 2.
                pageBitmaps.remove(position);
                adapter.setBitmaps(pageBitmaps);
                pageOrder.remove(position);
            } else {
                final Dialog dialog = new Dialog(this, R.style.Theme_MaterialComponents_DayNight_Dialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.rearrange_warning, null);
                dialog.setContentView(view);
                dialog.setCancelable(true);

                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(dialog.getWindow().getAttributes());

                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;

                dialog.getWindow().setAttributes(params);

                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


                CardView openButton = view.findViewById(R.id.bt_open);
                final AppCompatCheckBox warningCheckbox = view.findViewById(R.id.warning_checkbox);
                CardView checkboxRow = view.findViewById(R.id.warning_checkbox_layout);
                CardView pickNo = view.findViewById(R.id.no_text);
                TextView title = view.findViewById(R.id.title);
                title.setText(R.string.remove_page);

                dialog.show();

                dialog.setOnDismissListener(dismissed -> {
                    try {
                        if (dialog.isShowing()) dialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                openButton.setOnClickListener(v -> {
                    try {
                        // Confirming removes the page. The checkbox only decides whether the
                        // choice is stored, so later removals skip this dialog.
                        pageBitmaps.remove(position);
                        adapter.setBitmaps(pageBitmaps);
                        pageOrder.remove(position);
                        if (removeImage) {
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putBoolean("CHOICE_REMOVE_IMAGE", true);
                            edit.apply();
                        } else {
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putBoolean("CHOICE_REMOVE_IMAGE", false);
                            edit.apply();
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                // Declining resets the remembered choice and the checkbox, so the next removal
                // shows the dialog again.
                pickNo.setOnClickListener(v -> {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        removeImage = false;
                        warningCheckbox.setChecked(false);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean("CHOICE_REMOVE_IMAGE", false);
                        edit.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                // Each tap on the checkbox stores its new state immediately, before the user
                // confirms or declines.
                warningCheckbox.setOnClickListener(v -> {
                    try {
                        if (warningCheckbox.isChecked()) {
                            removeImage = true;
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putBoolean("CHOICE_REMOVE_IMAGE", true);
                            edit.apply();
                        } else {
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putBoolean("CHOICE_REMOVE_IMAGE", false);
                            edit.apply();
                            removeImage = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                // Tapping the surrounding row toggles the checkbox by hand and keeps removeImage
                // and the stored flag equal to the box.
                checkboxRow.setOnClickListener(v -> {
                    try {
                        if (warningCheckbox.isChecked()) {
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putBoolean("CHOICE_REMOVE_IMAGE", false);
                            edit.apply();
                            removeImage = false;
                            warningCheckbox.setChecked(false);
                        } else {
                            removeImage = true;
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putBoolean("CHOICE_REMOVE_IMAGE", true);
                            edit.apply();
                            warningCheckbox.setChecked(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises pageOrder as page numbers, each followed by a comma, so [2, 1, 3] becomes
     * "2,1,3," and an empty order becomes an empty string. SameFile is true only when pageOrder
     * equals originalOrder element by element. file_name carries the name as trimmed by the save
     * dialog.
     */
    private void returnResult() {

        try {
            Intent intent = new Intent();
            StringBuilder newPageOrder = new StringBuilder();
            for (int pageNumber : pageOrder) {
                newPageOrder.append(pageNumber).append(",");
            }
            intent.putExtra("result", newPageOrder.toString());
            intent.putExtra("SameFile", (originalOrder.equals(pageOrder)));
            intent.putExtra("file_name", fileName);
            RearrangePdfPages.this.setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adapter over the page bitmaps. Each row shows one page with up, down and remove controls,
     * and a long press on the image starts a drag. It calls back into the activity so each move or
     * removal also updates pageOrder.
     */
    public class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<Bitmap> bitmaps;

        private final LayoutInflater inflater;
        private final OnStartDragListener listener;

        public PageAdapter(RearrangePdfPages activity, ArrayList<Bitmap> bitmaps, OnStartDragListener listener) {
            this.inflater = LayoutInflater.from(activity);
            this.listener = listener;
            this.bitmaps = bitmaps;
        }

        /**
         * Replaces the backing list and rebinds all rows. Every caller in this class passes
         * pageBitmaps, so the adapter and the static field stay the same list.
         */
        public void setBitmaps(ArrayList<Bitmap> bitmaps) {
            try {
                this.bitmaps = bitmaps;
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return bitmaps.size();
        }

        /**
         * View type 0 is the only one created, because getItemViewType always returns 0; any other
         * type throws.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
            final RecyclerView.ViewHolder holder;

            switch (viewType) {
                case 0:
                    final View customView = inflater.inflate(R.layout.item_rearrange_images, viewGroup, false);
                    holder = new PageViewHolder(customView);
                    break;
                default:
                    throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
            }

            return holder;
        }

        /**
         * The first row hides its up controls and the last row hides its down controls, so the
         * buttons cannot move a page past either end; a single row hides both. The label uses the
         * row's adapter position plus one, not its original page number, so the top row always
         * reads "Page 1".
         */
        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            try {
                if (holder instanceof PageViewHolder) {
                    if (position == 0) {
                        ((PageViewHolder) holder).upLayout.setVisibility(View.GONE);
                        ((PageViewHolder) holder).upButton.setVisibility(View.GONE);
                    } else {
                        ((PageViewHolder) holder).upButton.setVisibility(View.VISIBLE);
                        ((PageViewHolder) holder).upLayout.setVisibility(View.VISIBLE);
                    }
                    if (position == getItemCount() - 1) {
                        ((PageViewHolder) holder).downButton.setVisibility(View.GONE);
                        ((PageViewHolder) holder).downLayout.setVisibility(View.GONE);
                    } else {
                        ((PageViewHolder) holder).downButton.setVisibility(View.VISIBLE);
                        ((PageViewHolder) holder).downLayout.setVisibility(View.VISIBLE);
                    }
                    ((PageViewHolder) holder).pageImage.setImageBitmap(bitmaps.get(position));

                    selectedPosition = ((PageViewHolder) holder).getAdapterPosition();
                    ((PageViewHolder) holder).pageNumberText.setText("Page " + (selectedPosition + 1));

                    ((PageViewHolder) holder).pageImage.setOnLongClickListener(v -> {
                        try {
                            listener.startDrag(holder);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    });

                    ((PageViewHolder) holder).upButton.setOnClickListener(v -> {
                        try {
                            RearrangePdfPages.this.movePageUp(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    ((PageViewHolder) holder).downButton.setOnClickListener(v -> {
                        try {
                            RearrangePdfPages.this.movePageDown(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    ((PageViewHolder) holder).removeButton.setOnClickListener(v -> {
                        try {
                            RearrangePdfPages.this.confirmRemovePage(position);
                            // The size check runs as soon as confirmRemovePage returns. When the
                            // warning dialog is shown, the removal has not happened yet at that
                            // point, so the activity closes here only when a removal made without
                            // the dialog empties the list.
                            if (pageBitmaps.size() == 0) {
                                RearrangePdfPages.this.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Moves a page between slots one adjacent swap at a time in both pageBitmaps and
         * pageOrder, so the order list follows every intermediate shift. Example: moving from 0 to
         * 2 with order [1, 2, 3] swaps slots 0 and 1, then slots 1 and 2, giving [2, 3, 1]. An
         * index not below the list size makes it do nothing, and it returns true in every case.
         */
        public boolean movePage(int from, int to) {
            try {
                if ((from < bitmaps.size()) && (to < bitmaps.size())) {
                    if (from < to) {
                        for (int i = from; i < to; ++i) {
                            RearrangePdfPages.pageBitmaps.add(i + 1, RearrangePdfPages.pageBitmaps.remove(i));
                            RearrangePdfPages.this.swapPages(i, i + 1);
                        }
                    } else {
                        for (int i = from; i > to; --i) {
                            RearrangePdfPages.pageBitmaps.add(i - 1, RearrangePdfPages.pageBitmaps.remove(i));
                            RearrangePdfPages.this.swapPages(i, i - 1);
                        }
                    }
                    selectedPosition = to;
                    // Only the single move is announced here, so the labels and button visibility
                    // of other rows stay as bound until a later full refresh such as the one
                    // postRefresh schedules.
                    RearrangePdfPages.this.adapter.notifyItemMoved(from, to);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Removes the row from the adapter's list, which is pageBitmaps whenever the adapter is
         * built as in this class, and animates just that row away.
         */
        public void removeItem(int position) {
            try {
                bitmaps.remove(position);
                // pageOrder loses the same index, as in confirmRemovePage.
                pageOrder.remove(position);
                notifyItemRemoved(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Posts refreshAfterMove to the RecyclerView's message queue, so the full rebind runs
         * after the current touch or layout work instead of inside it.
         */
        public void postRefresh(int position) {
            RearrangePdfPages.this.recyclerView.post(() -> refreshAfterMove(position));
        }

        /**
         * Redraws the given row, then rebinds every row from pageBitmaps, restoring the labels,
         * the end-row buttons and the captured positions after a drag.
         */
        private void refreshAfterMove(int position) {
            try {
                notifyItemChanged(position);
                RearrangePdfPages.this.adapter.setBitmaps(RearrangePdfPages.pageBitmaps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class PageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView pageImage;
            ImageButton removeButton;
            TextView pageNumberText;
            ImageButton downButton;
            ImageButton upButton;
            FrameLayout upLayout;
            FrameLayout downLayout;

            /**
             * Looks up the row's views once per holder, so binding only has to set images, text,
             * visibility and listeners.
             */
            public PageViewHolder(View v) {
                super(v);

                try {
                    upLayout = v.findViewById(R.id.button_up_lay);
                    downLayout = v.findViewById(R.id.button_down_lay);
                    downButton = v.findViewById(R.id.buttonDown);
                    upButton = v.findViewById(R.id.buttonUp);

                    removeButton = v.findViewById(R.id.removeImage);
                    pageImage = v.findViewById(R.id.image);
                    pageNumberText = v.findViewById(R.id.pageNumber);
                    v.setOnClickListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClick(View v) {

            }

        }
    }

    /* Keeps the page order list in step with a move of the bitmaps. */
    private void swapPages(final int first, final int second) {
        // Swaps two entries of pageOrder; for [1, 2, 3], swapping indices 1 and 2 gives [1, 3, 2].
        // A first index past the end returns with no change, while a bad second index throws and
        // the exception is printed.
        try {
            int firstPage;
            if (first >= pageOrder.size()) return;

            firstPage = pageOrder.get(first);
            pageOrder.set(first, pageOrder.get(second));
            pageOrder.set(second, firstPage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
