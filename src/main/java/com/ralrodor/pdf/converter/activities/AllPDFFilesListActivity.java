package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralrodor.pdf.converter.PdfAllMakerApplication;
import com.ralrodor.pdf.converter.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

import pdf.util.FileNameComparator;
import pdf.util.PdfOperations;

import network.NetworkUtils;

import sorting.FileComparator;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * The three list views share one screen area, and most handlers decide which list to sort or leave
 * by checking which view is VISIBLE, so any code that shows a list must also hide the other two.
 */
public class AllPDFFilesListActivity extends AppCompatActivity {

    /**
     * pdfRecyclerView shows pdfList, foldersRecyclerView shows foldersList, and
     * folderFilesRecyclerView shows folderFilesList for currentFolder; searchRecyclerView shows
     * searchResults on top of whichever of these was hidden.
     */
    private RecyclerView pdfRecyclerView, foldersRecyclerView, folderFilesRecyclerView;
    /**
     * Replaced by whichever of buildPdfAdapter, buildFolderFilesAdapter, loadPdfsAndShow or the
     * restore in onCreate ran last. It may therefore wrap pdfList or folderFilesList, so the
     * full list's sorts notify the adapter that pdfRecyclerView shows.
     */
    private PdfAdapter pdfAdapter;
    /**
     * Created only on a first launch by showLoadingDialog; showPdfList and loadPdfsAndShow dismiss
     * it from their onStart callbacks, so it may still be null when they test it.
     */
    private Dialog loadingDialog;
    private ImageButton folderButton, nameSortButton, dateSortButton, searchButton;
    private CardView cancelCardView;
    /**
     * Parent directories of the scanned PDFs, each added once by scanMediaStore; FolderAdapter
     * displays this list by reference.
     */
    private ArrayList<String> foldersList = new ArrayList<>();
    private FolderAdapter folderAdapter;
    /**
     * Rebuilt by loadFolderFiles each time a folder is opened; the same list object is cleared and
     * refilled, except after a restore, when onCreate replaces it with the Bundle's copy.
     */
    private ArrayList<String> folderFilesList = new ArrayList<>();
    private LinearLayout progressLayout;
    /**
     * Set true only when onStart of showPdfList or loadPdfsAndShow dismisses the loading dialog;
     * onLoadingDialogDismissed uses it to tell that dismissal from one by the user, which shows
     * cancelCardView instead.
     */
    private boolean loadingDialogDismissed;
    private ConstraintLayout searchLayout, titleLayout;
    /**
     * Read by compareByDate during a sort; onDateSortClicked sets it just before each call to
     * sortPathsByDate.
     */
    private boolean dateAscending = false;
    /**
     * Date toggle: 1 means the next date click sorts newest first and moves to 2, and 2 sorts
     * oldest first and returns to 1. Each scan and each newly shown folder view resets it to 1.
     */
    private int dateSortState = 1;
    /**
     * Name toggle shared by all three lists: 1 means the next click sorts ascending and moves to
     * 2, and 2 means ascending then reversed and back to 1. Code that has just sorted a list
     * ascending sets it to 2 so the next click gives descending order.
     */
    private int nameSortState = 1;
    private RecyclerView searchRecyclerView;
    private TextView noFilesText;
    private FolderAdapter searchFolderAdapter;
    private EditText searchEditText;
    /**
     * Set on the main thread by markPdfListLoaded's onComplete and read on an io thread by
     * buildPdfAdapter; it stays false on launches that use loadPdfsAndShow or a restore.
     */
    private boolean pdfListLoaded;
    private SearchAdapter searchAdapter;
    /**
     * True while the search keyboard was opened by showKeyboard; onBackPressed tests it before
     * anything else, so every path that leaves search must clear it or the next back press will
     * close search again.
     */
    private boolean keyboardShown;
    private ImageButton searchCloseButton;
    /**
     * The lower-cased text of searchEditText, written on every text change; it stays null until
     * the first change, and onBackPressed treats null, empty and non-empty differently.
     */
    private String searchQuery;
    /**
     * Saved scroll positions; each is put back into a layout manager with onRestoreInstanceState,
     * mostly into a newly created manager, since showFolderList, showFolderFilesList and the
     * search make new managers each time.
     */
    private Parcelable pdfListState;
    private LinearLayoutManager pdfLayoutManager;
    private Parcelable foldersState;
    private Parcelable searchState;
    private Parcelable folderFilesState;
    /**
     * Absolute path of the folder last tapped in a FolderAdapter; buildFolderFilesAdapter lists
     * this directory on an io thread.
     */
    private String currentFolder;
    /**
     * Tool modes from the launching intent, absent extras reading as false. The click handlers
     * test them in a fixed order, so if several are true only the first matching one acts, and
     * with none set a tap opens InvertPdfActivity.
     */
    private boolean compressMode;
    private boolean rotateMode;
    private boolean extractTextMode;
    private boolean rearrangeMode;
    private boolean removePasswordMode;
    private boolean pdfToImageMode;
    /**
     * Path of the last tapped file; each click branch reads it again from the adapter's list
     * before use.
     */
    private String selectedPath;
    private PdfOperations pdfOperations;
    /**
     * Built once in onCreate and shown by the click handlers when the tapped file is encrypted in
     * the compress, rotate, extract, rearrange and default modes.
     */
    private Dialog errorDialog;
    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Full list of PDF paths, filled by scanMediaStore on an io thread and read on the main thread
     * after the scan's onComplete.
     */
    private ArrayList<String> pdfList = new ArrayList<>();

    private ArrayList<String> searchResults = new ArrayList<>();
    /**
     * These three flags name the list that search and back navigation return to; onSearchClicked
     * derives them from view visibility, and onBackPressed, onFolderClicked and
     * onFolderButtonClicked set them directly.
     */
    private boolean inFolderFiles = false;
    private boolean inFolders = false;
    private boolean inPdfList = true;
    /**
     * Set by buildPdfAdapter when showPdfList ran before the first-launch scan finished;
     * markPdfListLoaded's onComplete then calls showPdfList again, and the second run builds the
     * adapter and clears the flag.
     */
    private boolean pdfListPending = false;
    private Uri selectedUri;
    /**
     * Disposing in onDestroy stops any pending onComplete from reaching views of a destroyed
     * activity; onDestroy then sets the field to null.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Runs on an io thread from buildFolderFilesAdapter. Only direct children of the folder are
     * read, not subfolders, and for each one whose name ends in ".pdf" the absolute path is added.
     * If listFiles returns null, because the path is no directory or cannot be read, the list
     * stays empty. Exceptions are printed and leave the list in whatever state it had reached.
     */
    private void loadFolderFiles(final File file) {
        try {
            if (!file.exists()) {
                // When mkdirs succeeds, listFiles below sees an empty directory and returns an
                // empty array instead of null.
                file.mkdirs();
            }

            // Cleared first so PDFs from the folder opened earlier do not mix with this one; the
            // adapter holding this same list sees the change at its next notify.
            if (folderFilesList.size() > 0) {
                folderFilesList.clear();
            }

            File[] files = file.listFiles();

            if (files != null) {
                Arrays.sort(files, FileComparator.INSTANCE);

                if (files.length > 0) {
                    for (File subFile : files) {
                        // Case-sensitive: "scan.pdf" is added, "scan.PDF" is not.
                        if (subFile.getName().endsWith(".pdf")) {
                            folderFilesList.add(subFile.getAbsolutePath());
                        }


                    }

                }
            }
            // The list's final order comes from this name sort, whatever order the file array had.
            sortPathsByName(folderFilesList);
            // The list is now ascending, so state 2 makes the next name click reverse it.
            nameSortState = 2;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the given list in place with FileNameComparator; if the comparator throws, the
     * exception is printed and the list keeps whatever partial order the sort left.
     */
    private void sortPathsByName(ArrayList<String> paths) {
        try {
            Collections.sort(paths, new FileNameComparator());


        } catch (Exception e) {
            e.printStackTrace();


        }
    }

    /**
     * Builds the first-launch prompt from show_loading_dialog_info: its yes button runs
     * showPdfList, its cancel button dismisses the dialog, and any dismissal goes through
     * onLoadingDialogDismissed. The dialog is not shown while the activity is finishing.
     */
    @SuppressLint("RestrictedApi")
    private void showLoadingDialog() {
        try {
            loadingDialog = new Dialog(this, R.style.Theme_MaterialComponents_DayNight_Dialog);
            // A window feature must be requested before setContentView, or the call throws.
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(inflater);
            @SuppressLint("RestrictedApi") View view = inflater.inflate(R.layout.show_loading_dialog_info, null);
            loadingDialog.setContentView(view);
            // Cancelable, so the back key also dismisses it; loadingDialogDismissed is still false
            // then, so the listener shows cancelCardView and the list can be opened from there.
            loadingDialog.setCancelable(true);
            // The transparent window background leaves only the inflated layout's own shapes
            // visible.
            Objects.requireNonNull(loadingDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            FrameLayout yesButton = view.findViewById(R.id.yes);
            FrameLayout cancelButton = view.findViewById(R.id.cancel);
            // Registered before show, so every dismissal, by code or by the user, reaches
            // onLoadingDialogDismissed.
            Objects.requireNonNull(loadingDialog).setOnDismissListener(this::onLoadingDialogDismissed);
            yesButton.setOnClickListener(this::onLoadingYesClicked);
            cancelButton.setOnClickListener(this::onLoadingCancelClicked);
            if (!isFinishing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once from error_dialog_info and not shown here; the click handlers show it when the
     * tapped file is encrypted. Both buttons and the dismiss listener only dismiss the dialog.
     */
    private void buildErrorDialog() {

        try {
            errorDialog = new Dialog(this, R.style.Theme_MaterialComponents_DayNight_Dialog);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(inflater);
            @SuppressLint("RestrictedApi") View view = inflater.inflate(R.layout.error_dialog_info, null);
            errorDialog.setContentView(view);
            errorDialog.setCancelable(true);
            Objects.requireNonNull(errorDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            FrameLayout okButton = view.findViewById(R.id.bt_ok);
            FrameLayout noButton = view.findViewById(R.id.no_text);
            errorDialog.setOnDismissListener(this::onErrorDialogDismissed);
            okButton.setOnClickListener(this::onErrorOkClicked);
            noButton.setOnClickListener(this::onErrorNoClicked);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * keyboardShown is set only when the service exists, and onBackPressed checks it first.
     */
    private void showKeyboard() {
        try {
            final InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                keyboardShown = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The io step only constructs a FolderAdapter over foldersList; onComplete then, on the main
     * thread, shows the folders view and hides the full list. When foldersList is empty the
     * folders view is shown without a new layout manager or adapter, so it keeps whatever it had
     * before.
     */
    private void showFolderList() {
        try {
            disposables.add(emptyObservable().map(value -> buildFolderAdapter(value)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {

                        @Override
                        protected void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onComplete() {
                            try {

                                // folderFilesRecyclerView is not touched here;
                                // onFolderButtonClicked handles the case where it is visible
                                // before it calls this method.
                                foldersRecyclerView.setVisibility(View.VISIBLE);
                                pdfRecyclerView.setVisibility(View.GONE);
                                // Reset so the first date click on the folders gives newest first.
                                dateSortState = 1;
                                if (foldersList.size() > 0) {
                                    // Vertical, not reversed.
                                    // A fresh manager is created on each call, so the saved
                                    // foldersState is what restores the scroll position.
                                    final LinearLayoutManager manager = new SafeLinearLayoutManager(AllPDFFilesListActivity.this, LinearLayoutManager.VERTICAL, false);
                                    foldersRecyclerView.setLayoutManager(manager);
                                    if (foldersState != null) {
                                        manager.onRestoreInstanceState(foldersState);
                                    }
                                    foldersRecyclerView.setAdapter(folderAdapter);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onNext(String value) {

                        }

                        // buildFolderAdapter catches its own exceptions, so no error from that
                        // step reaches this callback.
                        @Override
                        public void onError(Throwable e) {
                        }

                    }));
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Turns a getFileDate string back into a Date at midnight in the default time zone and locale,
     * or null for null input or text that does not parse. Because the string keeps only the day,
     * two files changed at 09:00 and 18:00 on one day both parse to that midnight and
     * compareByDate ranks them equal.
     */
    private Date parseDate(String dateString) {

        Date date = null;

        if (dateString == null) {
            return null;
        } else {

            try {
                // The pattern must match getFileDate's pattern, and both use the default locale,
                // so month names written there parse here.
                SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
                try {
                    date = format.parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return date;

    }

    /**
     * Runs on an io thread; the returned "" only keeps the Observable chain's type and is never
     * read.
     */
    private String buildFolderAdapter(String value) {
        try {
            folderAdapter = new FolderAdapter(this, foldersList);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * onStart runs on the calling thread when subscribeWith is called, before the io step: it
     * closes the loading dialog with loadingDialogDismissed set, hides the cancel card and shows
     * the progress layout. The io step builds the adapter only if the first-launch scan has
     * finished; otherwise it sets pdfListPending and onComplete changes nothing, so the progress
     * layout stays until markPdfListLoaded calls this method again.
     */
    private void showPdfList() {
        try {
            disposables.add(emptyObservable().map(value -> buildPdfAdapter(value)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {


                        @Override
                        public void onComplete() {
                            try {
                                if (pdfListLoaded) {

                                    pdfRecyclerView.setVisibility(View.VISIBLE);
                                    searchLayout.setVisibility(View.GONE);
                                    cancelCardView.setVisibility(View.GONE);

                                    // With files, the toolbar buttons appear and the saved scroll
                                    // position goes back into the shared pdfLayoutManager before
                                    // the adapter is attached; with no files this branch hides
                                    // noFilesText rather than showing it.
                                    if (pdfList.size() > 0) {
                                        folderButton.setVisibility(View.VISIBLE);
                                        nameSortButton.setVisibility(View.VISIBLE);
                                        dateSortButton.setVisibility(View.VISIBLE);
                                        searchButton.setVisibility(View.VISIBLE);
                                        if (pdfListState != null) {
                                            pdfLayoutManager.onRestoreInstanceState(pdfListState);
                                        }

                                        pdfRecyclerView.setAdapter(pdfAdapter);
                                    } else {
                                        if (noFilesText.getVisibility() == View.VISIBLE) {
                                            noFilesText.setVisibility(View.GONE);
                                        }
                                    }

                                    // Progress is hidden only on the loaded path, keeping it
                                    // visible while the method waits to be called again.
                                    if (progressLayout.getVisibility() == View.VISIBLE) {
                                        progressLayout.setVisibility(View.GONE);
                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onStart() {
                            try {

                                // Marking the flag before the dismiss listener runs keeps
                                // onLoadingDialogDismissed from showing the cancel card for this
                                // dismissal.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                    loadingDialogDismissed = true;
                                }

                                if (cancelCardView.getVisibility() == View.VISIBLE) {
                                    cancelCardView.setVisibility(View.GONE);
                                }

                                if (progressLayout.getVisibility() == View.GONE) {
                                    progressLayout.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            super.onStart();

                        }


                        @Override
                        public void onNext(String value) {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on an io thread. The flag write here is read by markPdfListLoaded's onComplete on the
     * main thread, which decides whether showPdfList must run a second time.
     */
    private String buildPdfAdapter(String value) {
        try {
            if (pdfListLoaded) {
                pdfAdapter = new PdfAdapter(this, pdfList);
                pdfListPending = false;
            } else {
                pdfListPending = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The io step lists currentFolder into folderFilesList and points pdfAdapter at that list;
     * onComplete then makes the folder-files view the only list shown and sets inFolderFiles.
     * Layout manager, adapter, animation and search closing happen only when the folder holds
     * PDFs; an empty folder leaves the view with the adapter it had before.
     */
    private void showFolderFilesList() {

        try {
            disposables.add(emptyObservable().map(value -> buildFolderFilesAdapter(value)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {


                        @Override
                        public void onComplete() {
                            try {

                                pdfRecyclerView.setVisibility(View.GONE);
                                foldersRecyclerView.setVisibility(View.GONE);
                                if (searchRecyclerView.getVisibility() == View.VISIBLE) {
                                    // INVISIBLE, not GONE, yet it still stops onBackPressed's
                                    // searchRecyclerView VISIBLE branch from matching.
                                    searchRecyclerView.setVisibility(View.INVISIBLE);
                                }
                                // Cleared so the next back press does not take onBackPressed's
                                // first branch and reopen the title instead of leaving the folder.
                                keyboardShown = false;
                                folderFilesRecyclerView.setVisibility(View.VISIBLE);
                                inFolderFiles = true;

                                if (folderFilesList.size() > 0) {
                                    final LinearLayoutManager manager = new SafeLinearLayoutManager(AllPDFFilesListActivity.this, LinearLayoutManager.VERTICAL, false);
                                    folderFilesRecyclerView.setLayoutManager(manager);
                                    if (folderFilesState != null) {
                                        manager.onRestoreInstanceState(folderFilesState);
                                    }
                                    // pdfAdapter now wraps folderFilesList, so the folder-files
                                    // sort handlers notify this view through that field.
                                    folderFilesRecyclerView.setAdapter(pdfAdapter);
                                    folderFilesRecyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(AllPDFFilesListActivity.this, R.anim.learn_layout_animation_fall_down));
                                    inFolders = false;
                                    if (searchLayout.getVisibility() == View.VISIBLE) {
                                        searchLayout.setVisibility(View.GONE);
                                        titleLayout.setVisibility(View.VISIBLE);
                                        searchEditText.getText().clear();
                                        keyboardShown = false;
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNext(String value) {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        protected void onStart() {
                            super.onStart();

                        }

                    }));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on an io thread: loads the folder, which also sets nameSortState to 2, resets the date
     * toggle, and wraps the refilled list in a new PdfAdapter for showFolderFilesList's
     * onComplete.
     */
    private String buildFolderFilesAdapter(String value) {
        try {
            loadFolderFiles(new File(currentFolder));
            dateSortState = 1;
            pdfAdapter = new PdfAdapter(this, folderFilesList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * First-launch path, called in onCreate just before showLoadingDialog. The io step scans
     * MediaStore into pdfList and foldersList; onComplete marks the scan done and runs showPdfList
     * again only if it was called earlier and is waiting. If the user has not yet tapped yes or
     * the cancel card, nothing is shown until they do.
     */
    private void markPdfListLoaded() {
        try {
            disposables.add(emptyObservable().map(value -> scanStorage(value)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {


                        @Override
                        public void onComplete() {
                            try {
                                // Set on the main thread after the scan, so a later showPdfList
                                // builds its adapter at once.
                                pdfListLoaded = true;
                                if (pdfListPending) {
                                    showPdfList();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                        @Override
                        public void onNext(String value) {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        protected void onStart() {
                            super.onStart();


                        }

                    }));

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Io-thread wrapper around scanMediaStore for markPdfListLoaded; the "" result only feeds the
     * chain.
     */
    private String scanStorage(String value) {
        try {
            scanMediaStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Path for launches after the first: onStart closes any loading dialog and shows progress, the
     * io step scans, and onComplete always makes a new PdfAdapter over pdfList. When the list is
     * empty it shows noFilesText; that runs after onCreate has returned, so it is not undone by
     * onCreate's later noFilesText GONE.
     */
    private void loadPdfsAndShow() {

        try {
            disposables.add(emptyObservable().map(value -> scanPdfFilesOnUi(value)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {


                        @Override
                        public void onComplete() {
                            try {

                                pdfRecyclerView.setVisibility(View.VISIBLE);
                                searchLayout.setVisibility(View.GONE);
                                cancelCardView.setVisibility(View.GONE);

                                // Built on the main thread after the scan, so the adapter never
                                // sees pdfList while scanMediaStore is still adding to it.
                                pdfAdapter = new PdfAdapter(AllPDFFilesListActivity.this, pdfList);


                                if (pdfList.size() > 0) {

                                    if (pdfListState != null) {
                                        pdfLayoutManager.onRestoreInstanceState(pdfListState);
                                    }
                                    folderButton.setVisibility(View.VISIBLE);
                                    nameSortButton.setVisibility(View.VISIBLE);
                                    dateSortButton.setVisibility(View.VISIBLE);
                                    searchButton.setVisibility(View.VISIBLE);

                                    pdfRecyclerView.setAdapter(pdfAdapter);
                                } else {
                                    if (noFilesText.getVisibility() == View.GONE) {
                                        noFilesText.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (progressLayout.getVisibility() == View.VISIBLE) {
                                    progressLayout.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        protected void onStart() {
                            try {

                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                    loadingDialogDismissed = true;
                                }

                                if (cancelCardView.getVisibility() == View.VISIBLE) {
                                    cancelCardView.setVisibility(View.GONE);
                                }

                                if (progressLayout.getVisibility() == View.GONE) {
                                    progressLayout.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            super.onStart();


                        }


                        @Override
                        public void onNext(String value) {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                    }));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on an io thread, so hiding noFilesText is posted to the main thread, where views may be
     * changed, and the scan continues without waiting for it.
     */
    private String scanPdfFilesOnUi(String value) {
        try {
            runOnUiThread(() -> hideNoFilesText());
            scanMediaStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";


    }

    /**
     * Sorts in place with compareByDate; callers must set dateAscending first, since the
     * comparator reads it on every comparison.
     */
    private void sortPathsByDate(ArrayList<String> paths) {
        try {
            Collections.sort(paths, (path1, path2) -> compareByDate(path1, path2));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Formats the file's last-modified time as "dd MMM yyyy" in the default locale; folders work
     * too. File.lastModified returns 0 for a path that does not exist, so such a file gets the
     * date of time 0 rather than null.
     */
    private String getFileDate(String path) {
        File file;
        Date date;
        String formattedDate = null;
        try {
            file = new File(path);
            date = new Date(file.lastModified());

            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
            formattedDate = format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return formattedDate;
        }
        return formattedDate;
    }

    /**
     * Returns the text after the last "/" with every ".pdf" removed, since replace changes all
     * occurrences: "/sdcard/Docs/report.pdf" gives "report", and "/a/x.pdf.pdf" gives "x". Input
     * without "/" and null input come back unchanged. Folder paths simply give the folder's name.
     */
    private String getFileNameWithoutExtension(String fileFullPath) {
        if (fileFullPath != null) {
            String fileNameWithoutExtension = null;
            try {
                if (fileFullPath.lastIndexOf("/") != -1) {
                    fileNameWithoutExtension = fileFullPath.substring(fileFullPath.lastIndexOf("/") + 1);
                    fileFullPath = fileNameWithoutExtension.replace(".pdf", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                fileFullPath = fileNameWithoutExtension;
            }
        }
        return fileFullPath;


    }

    /**
     * Divides the byte length by 1048576 and prints two decimals in the default locale, so the
     * separator may be a comma. Example: 1572864 bytes gives 1.5, shown as "1.50 MB"; an empty or
     * missing file gives "0.00 MB".
     */
    @SuppressLint("DefaultLocale")
    public static String formatFileSize(File file) {

        double mbSize = file.length() / (1024.0 * 1024.0);

        return String.format("%.2f MB", mbSize); // 2 decimal places


    }

    /**
     * The single empty string carries no data. Each map(...) step ignores it and returns "" after
     * doing its work.
     */
    private static Observable<String> emptyObservable() {
        return Observable.just("");
    }


    /**
     * A LinearLayoutManager whose layout pass prints any exception instead of passing it on, so an
     * exception during layout ends that pass without reaching RecyclerView's caller.
     */
    private static class SafeLinearLayoutManager extends LinearLayoutManager {

        SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the path list it was given by reference, used for both pdfList and folderFilesList;
     * clearing or sorting that list shows up after notifyDataSetChanged.
     */
    private class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.PdfViewHolder> {
        /**
         * Used only to inflate item views in onCreateViewHolder.
         */
        private Context context;
        private ArrayList<String> paths;

        private PdfAdapter(Context context, ArrayList<String> paths) {
            try {
                this.context = context;
                this.paths = paths;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Holds the four views of one pdf_item_view row, looked up once per holder instead of on
         * each bind.
         */
        private class PdfViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout rootLayout;
            private TextView nameView, sizeView, dateView;

            private PdfViewHolder(View itemView) {
                super(itemView);

                try {
                    this.nameView = itemView.findViewById(R.id.pdf_file_name);
                    this.sizeView = itemView.findViewById(R.id.pdf_file_size);
                    this.dateView = itemView.findViewById(R.id.pdf_file_date);
                    this.rootLayout = itemView.findViewById(R.id.root_layout);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }


        /**
         * Dispatches a tapped row to a tool screen by mode, with compressMode tested first and the
         * default branch opening InvertPdfActivity. Encrypted files show errorDialog in the
         * compress, rotate, extract, rearrange and default branches; the PDF-to-image branch has
         * no encryption check, and the remove-password branch needs an encrypted file.
         */
        private void onPdfClicked(int position, View view) {


            try {
                if (!compressMode) {
                    if (pdfToImageMode) {
                        try {
                            selectedPath = paths.get(position);
                            Intent intent = new Intent(AllPDFFilesListActivity.this, PdfToImagesActivity.class);
                            intent.putExtra("file_path", selectedPath);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (rotateMode) {
                        try {
                            selectedPath = paths.get(position);
                            if (pdfOperations.isEncrypted(selectedPath)) {
                                // The isShowing test keeps a quick second tap from calling show on
                                // a dialog that is already up.
                                if (errorDialog != null && !errorDialog.isShowing()) {
                                    errorDialog.show();
                                }
                            } else {
                                selectedPath = paths.get(position);
                                Intent intent = new Intent(AllPDFFilesListActivity.this, RotatePagesActivity.class);
                                intent.putExtra("path", selectedPath);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (extractTextMode) {
                        // This branch has no try of its own, so an exception here is caught by the
                        // outer try of the method.
                        selectedPath = paths.get(position);
                        if (pdfOperations.isEncrypted(selectedPath)) {
                            if (errorDialog != null && !errorDialog.isShowing()) {
                                errorDialog.show();
                            }
                        } else {
                            selectedPath = paths.get(position);
                            Intent intent = new Intent(AllPDFFilesListActivity.this, ExtractTextActivity.class);
                            intent.putExtra("path", selectedPath);
                            startActivity(intent);
                        }

                    } else if (rearrangeMode) {
                        try {
                            selectedPath = paths.get(position);
                            if (pdfOperations.isEncrypted(selectedPath)) {
                                if (errorDialog != null && !errorDialog.isShowing()) {
                                    errorDialog.show();
                                }
                            } else {
                                selectedPath = paths.get(position);
                                // The rearrange screen gets both a file Uri string and the plain
                                // path of the same file.
                                selectedUri = Uri.fromFile(new File(paths.get(position)));
                                Intent intent = new Intent(AllPDFFilesListActivity.this, RemovePdfActivity.class);
                                intent.putExtra("pdfUri", selectedUri.toString());
                                intent.putExtra("path", selectedPath);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (removePasswordMode) {
                        try {
                            selectedPath = paths.get(position);
                            Toast toast;

                            // A plain substring test on the whole path: only encrypted files whose
                            // path contains "PDF All" open RemovePasswordActivity. Encrypted files
                            // elsewhere get the not_encrypted1 message and unencrypted files the
                            // not_encrypted message.
                            if (selectedPath.contains("PDF All")) {
                                if (pdfOperations.isEncrypted(selectedPath)) {
                                    selectedPath = paths.get(position);
                                    Intent intent = new Intent(AllPDFFilesListActivity.this, RemovePasswordActivity.class);
                                    intent.putExtra("path", selectedPath);
                                    startActivity(intent);
                                } else {
                                    toast = Toast.makeText(getApplicationContext(), getString(R.string.not_encrypted), Toast.LENGTH_SHORT);
                                    toast.show();
                                }

                            } else {
                                if (pdfOperations.isEncrypted(selectedPath)) {
                                    toast = Toast.makeText(getApplicationContext(), getString(R.string.not_encrypted1), Toast.LENGTH_SHORT);
                                    toast.show();
                                } else {
                                    toast = Toast.makeText(getApplicationContext(), getString(R.string.not_encrypted), Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {

                        try {


                            selectedPath = paths.get(position);
                            if (pdfOperations.isEncrypted(selectedPath)) {
                                if (errorDialog != null && !errorDialog.isShowing()) {
                                    errorDialog.show();
                                }
                            } else {
                                selectedPath = paths.get(position);
                                Intent intent = new Intent(AllPDFFilesListActivity.this, InvertPdfActivity.class);
                                intent.putExtra("path", selectedPath);
                                startActivity(intent);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {

                    try {


                        selectedPath = paths.get(position);
                        if (pdfOperations.isEncrypted(selectedPath)) {
                            if (errorDialog != null && !errorDialog.isShowing()) {
                                errorDialog.show();
                            }
                        } else {
                            selectedPath = paths.get(position);
                            Intent intent = new Intent(AllPDFFilesListActivity.this, CompressActivity.class);
                            intent.putExtra("path", selectedPath);
                            startActivity(intent);
                            // Only the compress branch finishes this activity after starting its
                            // screen, so returning from CompressActivity does not come back to
                            // this list.
                            finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows the part of the path after the last "/" as the name, and reads the file's date and
         * size from the file system on every bind. The click listener keeps the position given at
         * bind time, so a sort must be followed by notifyDataSetChanged to rebind rows before taps
         * match the new order.
         */
        @Override
        public void onBindViewHolder(PdfAdapter.PdfViewHolder holder, int position) {
            try {
                String fileName = paths.get(position).substring(paths.get(position).lastIndexOf("/") + 1);
                holder.nameView.setText(fileName);
                String fileDate = getFileDate(paths.get(position));
                holder.sizeView.setText(fileDate);
                String fileSize = formatFileSize(new File(paths.get(position)));
                holder.dateView.setText(fileSize);
                holder.rootLayout.setOnClickListener(view -> {
                    onPdfClicked(position, view);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * pdf_item_view is inflated with attachToRoot false, as RecyclerView adds the view to the
         * parent itself.
         */
        @Override
        public PdfAdapter.PdfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;

            try {
                view = LayoutInflater.from(this.context).inflate(R.layout.pdf_item_view, parent, false);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return new PdfViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Reads the list's live size, so clearing the wrapped list shrinks the view at its
            // next notify.
            return this.paths.size();
        }

    }

    /**
     * Queries external MediaStore files whose MIME type is the one MimeTypeMap gives for "pdf",
     * newest added first. Each row's path is added to pdfList when its display name ends in
     * ".pdf", and its parent folder is added to foldersList unless already there; both lists are
     * appended to, not cleared. Both are then sorted by name, which replaces the newest-first
     * order. Example: rows "/s/A/x.pdf", "/s/A/y.pdf" and "/s/B/z.pdf" give foldersList ["/s/A",
     * "/s/B"].
     */
    private void scanMediaStore() {
        try {
            String[] projection = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns._ID};

            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
            String[] selectionArgs = {mimeType};

            Uri externalContentUri = MediaStore.Files.getContentUri("external");

            String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
            // A null cursor makes the getCount call below throw, which the outer catch prints,
            // leaving both lists unchanged.
            Cursor cursor = getContentResolver().query(externalContentUri, projection, MediaStore.Files.FileColumns.MIME_TYPE + " = ?", selectionArgs, sortOrder);

            // Moving to each position in turn visits every row the query returned.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                int dataColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                // Case-sensitive: a row named "scan.PDF" still adds its folder below but not its
                // path.
                if (fileName.endsWith(".pdf")) {

                    pdfList.add(cursor.getString(dataColumn));
                }

                File itemPath = new File(cursor.getString(dataColumn));

                // A path with no parent makes requireNonNull throw; the outer catch then ends the
                // scan, keeping the rows already added and skipping the sort.
                if (!foldersList.contains(Objects.requireNonNull(itemPath.getAbsoluteFile().getParent()))) {

                    foldersList.add(itemPath.getAbsoluteFile().getParent());
                }
            }
            cursor.close();
            sortPathsByName(pdfList);
            sortPathsByName(foldersList);
            // Both lists were just sorted ascending, so the name toggle is set for a descending
            // next click and the date toggle for newest first.
            nameSortState = 2;
            dateSortState = 1;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


///////////Folder Adapter............///////

    private class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
        /**
         * paths is foldersList for the folders view, or searchResults when a folder search is
         * shown.
         */
        private Context context;
        private ArrayList<String> paths;

        private FolderAdapter(Context context, ArrayList<String> paths) {
            try {
                this.context = context;
                this.paths = paths;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Holds one folders_item_view row's title, date and clickable root.
         */
        private class FolderViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout rootLayout;
            private TextView titleView, dateView;

            private FolderViewHolder(View view) {
                super(view);
                try {
                    this.titleView = view.findViewById(R.id.folder_title);
                    this.dateView = view.findViewById(R.id.folder_date);
                    this.rootLayout = view.findViewById(R.id.root_layout);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Records the folder at this adapter's position, from foldersList or from folder search
         * results, sets the flags to the folder-files view and starts the background load of that
         * folder.
         */
        private void onFolderClicked(int position, View view) {
            try {

                inFolders = false;
                inPdfList = false;
                inFolderFiles = true;

                currentFolder = paths.get(position);

                showFolderFilesList();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onBindViewHolder(FolderAdapter.FolderViewHolder holder, int position) {
            try {
                // File.getName already drops everything up to the last separator, so
                // lastIndexOf("/") is -1 and substring(0) returns the whole folder name.
                String fileName = new File(paths.get(position)).getName().substring(new File(paths.get(position)).getName().lastIndexOf("/") + 1);
                holder.titleView.setText(fileName);
                // The folder's own last-modified date, formatted like the file dates.
                String dataDate = getFileDate(paths.get(position));
                holder.dateView.setText(dataDate);
                holder.rootLayout.setOnClickListener(view -> {
                    onFolderClicked(position, view);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public FolderAdapter.FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;


            try {
                view = LayoutInflater.from(this.context).inflate(R.layout.folders_item_view, parent, false);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return new FolderViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Reads the live list size, so in-place sorts of foldersList show after
            // notifyDataSetChanged.
            return this.paths.size();
        }
    }

//////////////Search list Adapter............////////////  


    private class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {
        private Context context;
        /**
         * Every SearchAdapter is built over searchResults, which onTextChanged clears and refills
         * on each keystroke.
         */
        private ArrayList<String> paths;

        private SearchAdapter(Context context, ArrayList<String> paths) {
            try {
                this.context = context;
                this.paths = paths;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same row layout and view lookups as PdfAdapter's holder.
         */
        private class SearchViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout rootLayout;
            private TextView nameView, sizeView, dateView;

            private SearchViewHolder(View itemView) {
                super(itemView);


                try {
                    this.nameView = itemView.findViewById(R.id.pdf_file_name);
                    this.sizeView = itemView.findViewById(R.id.pdf_file_size);
                    this.dateView = itemView.findViewById(R.id.pdf_file_date);
                    this.rootLayout = itemView.findViewById(R.id.root_layout);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Same dispatch as onPdfClicked for a tapped search result, with the same mode order and
         * encryption checks, compress finishing this activity and the default opening
         * InvertPdfActivity. The keyboard is hidden after the try, so it closes even when a branch
         * threw.
         */
        private void onSearchResultClicked(int position, View view) {
            try {
                if (compressMode) {
                    selectedPath = paths.get(position);
                    if (pdfOperations.isEncrypted(selectedPath)) {
                        if (errorDialog != null && !errorDialog.isShowing()) {
                            errorDialog.show();
                        }
                    } else {
                        selectedPath = paths.get(position);
                        Intent intent = new Intent(AllPDFFilesListActivity.this, CompressActivity.class);
                        intent.putExtra("path", selectedPath);
                        startActivity(intent);
                        finish();
                    }

                } else if (pdfToImageMode) {
                    try {
                        // This branch keeps the path in a local variable and leaves selectedPath
                        // unchanged.
                        String filePath = paths.get(position);
                        Intent intent = new Intent(AllPDFFilesListActivity.this, PdfToImagesActivity.class);
                        intent.putExtra("file_path", filePath);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (rotateMode) {

                    selectedPath = paths.get(position);
                    if (pdfOperations.isEncrypted(selectedPath)) {
                        if (errorDialog != null && !errorDialog.isShowing()) {
                            errorDialog.show();
                        }
                    } else {

                        selectedPath = paths.get(position);
                        Intent intent = new Intent(AllPDFFilesListActivity.this, RotatePagesActivity.class);
                        intent.putExtra("path", selectedPath);
                        startActivity(intent);
                    }

                } else if (extractTextMode) {
                    selectedPath = paths.get(position);

                    if (pdfOperations.isEncrypted(selectedPath)) {

                        if (errorDialog != null && !errorDialog.isShowing()) {
                            errorDialog.show();
                        }
                    } else {
                        selectedPath = paths.get(position);
                        Intent intent = new Intent(AllPDFFilesListActivity.this, ExtractTextActivity.class);
                        intent.putExtra("path", selectedPath);
                        startActivity(intent);
                    }

                } else if (rearrangeMode) {

                    selectedPath = paths.get(position);
                    if (pdfOperations.isEncrypted(selectedPath)) {
                        if (errorDialog != null && !errorDialog.isShowing()) {
                            errorDialog.show();
                        }
                    } else {

                        selectedPath = paths.get(position);
                        selectedUri = Uri.fromFile(new File(paths.get(position)));
                        Intent intent = new Intent(AllPDFFilesListActivity.this, RemovePdfActivity.class);
                        intent.putExtra("pdfUri", selectedUri.toString());
                        intent.putExtra("path", selectedPath);
                        startActivity(intent);
                    }

                } else if (removePasswordMode) {
                    Toast toast;

                    selectedPath = paths.get(position);
                    // Same "PDF All" substring rule as onPdfClicked: only encrypted files on such
                    // paths go on to RemovePasswordActivity.
                    if (selectedPath.contains("PDF All")) {
                        if (pdfOperations.isEncrypted(selectedPath)) {
                            selectedPath = paths.get(position);
                            Intent intent = new Intent(AllPDFFilesListActivity.this, RemovePasswordActivity.class);
                            intent.putExtra("path", selectedPath);
                            startActivity(intent);
                        } else {
                            toast = Toast.makeText(getApplicationContext(), getString(R.string.not_encrypted), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } else {
                        if (pdfOperations.isEncrypted(selectedPath)) {
                            toast = Toast.makeText(getApplicationContext(), getString(R.string.not_encrypted1), Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            toast = Toast.makeText(getApplicationContext(), getString(R.string.not_encrypted), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                } else {

                    selectedPath = paths.get(position);
                    if (pdfOperations.isEncrypted(selectedPath)) {
                        if (errorDialog != null && !errorDialog.isShowing()) {
                            errorDialog.show();
                        }
                    } else {
                        selectedPath = paths.get(position);
                        Intent intent = new Intent(AllPDFFilesListActivity.this, InvertPdfActivity.class);
                        intent.putExtra("path", selectedPath);
                        startActivity(intent);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            // Outside the try, so a missing input service here throws from the click listener
            // instead of being printed.
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }


        /**
         * Binds like PdfAdapter: name from the text after the last "/", date and size read from
         * the file on each bind, and a listener that keeps the bind-time position.
         */
        @Override
        public void onBindViewHolder(SearchAdapter.SearchViewHolder holder, int position) {
            try {
                String fileName = paths.get(position).substring(paths.get(position).lastIndexOf("/") + 1);
                holder.nameView.setText(fileName);
                String dataDate = getFileDate(paths.get(position));
                holder.sizeView.setText(dataDate);
                String dataSize = formatFileSize(new File(paths.get(position)));
                holder.dateView.setText(dataSize);
                holder.rootLayout.setOnClickListener(view -> {
                    onSearchResultClicked(position, view);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public SearchAdapter.SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;

            try {
                view = LayoutInflater.from(this.context).inflate(R.layout.pdf_item_view, parent, false);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return new SearchViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return this.paths.size();
        }
    }

    /**
     * Changes a view, so it must run on the main thread; the io-thread scan reaches it through
     * runOnUiThread.
     */
    private void hideNoFilesText() {
        if (noFilesText.getVisibility() == View.VISIBLE) {
            noFilesText.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the two files' last-modified days. When neither date is null and the days differ,
     * descending returns -1 if path1 is newer, so newest comes first; ascending returns -1 if
     * path1 is older. Example: path1 changed three days after path2, descending:
     * date1.after(date2) is true and date1.before(date2) false, they differ, so the result is -1
     * and path1 goes first. Same-day or unparsable dates give 0, and Collections.sort, being
     * stable, keeps such files in their earlier order.
     */
    private int compareByDate(String path1, String path2) {
        Date date1 = parseDate(getFileDate(path1));
        Date date2 = parseDate(getFileDate(path2));

        if (date1 != null && date2 != null) {
            if ((dateAscending ? date2.after(date1) : date1.after(date2)) != (dateAscending ? date2.before(date1) : date1.before(date2))) {
                return (dateAscending ? date2.after(date1) : date1.after(date2)) ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Closes the search bar and shows the list named by the flags, with inFolderFiles tested
     * first. Clearing a non-empty field also fires onTextChanged, whose empty-query branch
     * restores the same list and hides the close button.
     */
    private void onSearchBackClicked(View view) {
        try {
            if (searchLayout.getVisibility() == View.VISIBLE) {
                searchLayout.setVisibility(View.GONE);
            }

            if (noFilesText.getVisibility() == View.VISIBLE) {
                noFilesText.setVisibility(View.GONE);
            }
            searchEditText.getText().clear();
            titleLayout.setVisibility(View.VISIBLE);
            if (searchRecyclerView.getVisibility() == View.VISIBLE) {
                searchRecyclerView.setVisibility(View.GONE);
            }
            if (inFolderFiles) {
                folderFilesRecyclerView.setVisibility(View.VISIBLE);
                pdfRecyclerView.setVisibility(View.GONE);
                foldersRecyclerView.setVisibility(View.GONE);
            } else if (inPdfList) {
                pdfRecyclerView.setVisibility(View.VISIBLE);
                folderFilesRecyclerView.setVisibility(View.GONE);
                foldersRecyclerView.setVisibility(View.GONE);
            } else if (inFolders) {
                foldersRecyclerView.setVisibility(View.VISIBLE);
                pdfRecyclerView.setVisibility(View.GONE);
                folderFilesRecyclerView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Clearing the text fires onTextChanged with an empty query, which clears searchResults,
     * brings back the list named by the flags and hides this button.
     */
    private void onSearchCloseClicked(View view) {

        try {
            searchEditText.getText().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Toolbar back: from a folder's files it returns to the folder list, otherwise it finishes the
     * activity. Unlike onBackPressed it leaves the three view flags as they were.
     */
    private void onBackButtonClicked(View view) {
        try {
            if (folderFilesRecyclerView.getVisibility() == View.VISIBLE) {
                foldersRecyclerView.setVisibility(View.VISIBLE);
                folderFilesRecyclerView.setVisibility(View.GONE);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * While a folder's files are shown this only swaps back to the folders view; otherwise it
     * shows the folder list and sets the flags to it. The flags are set right after showFolderList
     * returns, before its onComplete updates the views.
     */
    private void onFolderButtonClicked(View view) {

        try {
            if (folderFilesRecyclerView.getVisibility() == View.VISIBLE) {
                foldersRecyclerView.setVisibility(View.VISIBLE);
                folderFilesRecyclerView.setVisibility(View.GONE);
            } else {
                showFolderList();
                inFolders = true;
                inPdfList = false;
                inFolderFiles = false;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    /**
     * Gaining focus forces the keyboard open and losing it hides the keyboard; keyboardShown is
     * not changed here, only in showKeyboard and the code that leaves search.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        try {
            if (hasFocus) {
                searchEditText.requestFocus();
                searchEditText.setCursorVisible(true);
                InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                Objects.requireNonNull(mgr);
                mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                Objects.requireNonNull(mgr);
                mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Records which list is visible before the search bar covers the title, testing folders, then
     * folder files, then the full list; if none is visible the flags keep their values. Search and
     * back navigation later rely on these flags to choose the list to search and to return to.
     */
    private void onSearchClicked(View view) {
        try {

            if (foldersRecyclerView.getVisibility() == View.VISIBLE) {
                inFolders = true;
                inFolderFiles = false;
                inPdfList = false;
            } else if (folderFilesRecyclerView.getVisibility() == View.VISIBLE) {
                inFolders = false;
                inFolderFiles = true;
                inPdfList = false;
            } else if (pdfRecyclerView.getVisibility() == View.VISIBLE) {
                inPdfList = true;
                inFolders = false;
                inFolderFiles = false;
            }
            searchLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            searchEditText.setFocusable(true);
            searchEditText.requestFocus();
            searchEditText.setCursorVisible(true);
            showKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The card appears after the user dismisses the loading dialog; showPdfList hides it again in
     * its onStart.
     */
    private void onCancelCardClicked(View view) {
        try {
            showPdfList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts whichever list is visible, tested in the order folders, folder files, full list, and
     * toggles the shared nameSortState. Example: after a scan the state is 2, so the first click
     * sorts ascending, reverses to descending and sets 1; the next click sorts ascending and sets
     * 2. Since the state is shared, a click on one list continues the toggle left by another.
     */
    private void onNameSortClicked(View view) {
        try {

            if (foldersRecyclerView.getVisibility() == View.VISIBLE) {
                try {

                    if (nameSortState == 1) {

                        sortPathsByName(foldersList);
                        nameSortState = 2;
                    } else if (nameSortState == 2) {

                        sortPathsByName(foldersList);
                        Collections.reverse(foldersList);
                        nameSortState = 1;
                    }
                    folderAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();

                }

            } else if (folderFilesRecyclerView.getVisibility() == View.VISIBLE) {
                try {


                    if (nameSortState == 1) {

                        sortPathsByName(folderFilesList);
                        nameSortState = 2;
                    } else if (nameSortState == 2) {

                        sortPathsByName(folderFilesList);
                        Collections.reverse(folderFilesList);
                        nameSortState = 1;
                    }

                    // pdfAdapter is the adapter showFolderFilesList attached to the folder-files
                    // view, so this refreshes that view.
                    pdfAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();

                }

            } else if (pdfRecyclerView.getVisibility() == View.VISIBLE) {
                try {
                    if (nameSortState == 1) {

                        sortPathsByName(pdfList);
                        nameSortState = 2;
                    } else if (nameSortState == 2) {

                        sortPathsByName(pdfList);
                        Collections.reverse(pdfList);
                        nameSortState = 1;
                    }
                    // Uses the adapter attached to pdfRecyclerView; if none is attached yet the
                    // null throws here, after pdfList has already been sorted, and the catch
                    // prints it.
                    pdfRecyclerView.getAdapter().notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sorts the visible list by day, newest first when dateSortState is 1 and oldest first when it
     * is 2, then toggles the state. The final branch does not test pdfRecyclerView, so it sorts
     * pdfList whenever neither folder view is visible, such as while search results are shown.
     */
    private void onDateSortClicked(View view) {

        try {
            if (foldersRecyclerView.getVisibility() == View.VISIBLE) {
                try {
                    if (dateSortState == 1) {
                        dateAscending = false;
                        sortPathsByDate(foldersList);
                        dateSortState = 2;
                    } else if (dateSortState == 2) {
                        dateAscending = true;
                        sortPathsByDate(foldersList);
                        dateSortState = 1;
                    }
                    folderAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (folderFilesRecyclerView.getVisibility() == View.VISIBLE) {
                try {
                    if (dateSortState == 1) {
                        dateAscending = false;
                        sortPathsByDate(folderFilesList);
                        dateSortState = 2;
                    } else if (dateSortState == 2) {
                        dateAscending = true;
                        sortPathsByDate(folderFilesList);
                        dateSortState = 1;
                    }
                    pdfAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                try {
                    if (dateSortState == 1) {
                        dateAscending = false;
                        sortPathsByDate(pdfList);
                        dateSortState = 2;
                    } else if (dateSortState == 2) {
                        dateAscending = true;
                        sortPathsByDate(pdfList);
                        dateSortState = 1;
                    }
                    // As in the name sort, this throws and is printed if pdfRecyclerView has no
                    // adapter yet, after pdfList has been reordered.
                    pdfRecyclerView.getAdapter().notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Runs for every dismissal of the loading dialog; only dismissals not made by showPdfList or
     * loadPdfsAndShow's onStart show the cancel card, giving the user a way to open the list
     * later.
     */
    private void onLoadingDialogDismissed(DialogInterface dialogInterface) {

        if (!loadingDialogDismissed) {
            cancelCardView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * showPdfList's onStart dismisses this dialog with loadingDialogDismissed set, so the cancel
     * card stays hidden.
     */
    private void onLoadingYesClicked(View view) {
        try {
            showPdfList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses without setting loadingDialogDismissed, so the dismiss listener shows the cancel
     * card.
     */
    private void onLoadingCancelClicked(View view) {

        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called after the dialog is dismissed, so isShowing is normally false here and nothing more
     * happens.
     */
    private void onErrorDialogDismissed(DialogInterface dialogInterface) {

        try {

            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The OK and no buttons both only dismiss the error dialog; no action follows either choice.
     */
    private void onErrorOkClicked(View view) {

        try {

            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onErrorNoClicked(View view) {

        try {

            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //On OnBack navigation...........
    @Override
    public void onBackPressed() {
        // Back handling in priority order: close search if showKeyboard opened it; clear a
        // non-empty query and reopen the keyboard; close an untouched search bar; leave search
        // results for the list named by the flags; go from folder files to folders; go from
        // folders to the full list; otherwise leave the activity. With search visible and an empty
        // but non-null query, the first three branches do not match and the later ones decide.
        try {
            if (keyboardShown) {
                // Clearing text fires onTextChanged's empty branch, which also restores the list
                // named by the flags.
                searchEditText.getText().clear();
                searchEditText.setText("");
                searchLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                keyboardShown = false;

            } else if (searchLayout.getVisibility() == View.VISIBLE && searchQuery != null && !searchQuery.equals("")) {
                // Reached with the keyboard flag false and text still in the field: the text is
                // cleared but the search bar stays open for a new query.
                searchEditText.getText().clear();
                searchEditText.setFocusable(true);
                searchEditText.requestFocus();
                searchCloseButton.setVisibility(View.GONE);
                showKeyboard();
            } else if (searchLayout.getVisibility() == View.VISIBLE && searchQuery == null) {

                // searchQuery is still null, meaning no text was ever typed, so the bar is simply
                // closed.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    searchLayout.setVisibility(View.GONE);

                }
                if (noFilesText.getVisibility() == View.VISIBLE) {
                    noFilesText.setVisibility(View.GONE);
                }
                searchEditText.getText().clear();

                titleLayout.setVisibility(View.VISIBLE);
            } else if (searchRecyclerView.getVisibility() == View.VISIBLE) {
                // Reached when the search bar is closed but results are still showing; the flags
                // pick the list to bring back, folder files first.
                searchRecyclerView.setVisibility(View.GONE);
                if (noFilesText.getVisibility() == View.VISIBLE) {
                    noFilesText.setVisibility(View.GONE);
                }
                searchEditText.getText().clear();

                titleLayout.setVisibility(View.VISIBLE);
                if (inFolderFiles) {
                    folderFilesRecyclerView.setVisibility(View.VISIBLE);
                    pdfRecyclerView.setVisibility(View.GONE);
                    foldersRecyclerView.setVisibility(View.GONE);
                } else if (inPdfList) {
                    pdfRecyclerView.setVisibility(View.VISIBLE);
                    folderFilesRecyclerView.setVisibility(View.GONE);
                    foldersRecyclerView.setVisibility(View.GONE);
                } else if (inFolders) {
                    foldersRecyclerView.setVisibility(View.VISIBLE);
                    pdfRecyclerView.setVisibility(View.GONE);
                    folderFilesRecyclerView.setVisibility(View.GONE);
                }
            } else if (folderFilesRecyclerView.getVisibility() == View.VISIBLE) {
                // The flags are updated with the views so the next search and back press act on
                // the folder list.
                foldersRecyclerView.setVisibility(View.VISIBLE);
                folderFilesRecyclerView.setVisibility(View.GONE);
                inFolders = true;
                inPdfList = false;
                inFolderFiles = false;
            } else if (foldersRecyclerView.getVisibility() == View.VISIBLE) {
                // Leaving the folders view always lands on the full list, whatever was shown
                // before the folders.
                inFolders = false;
                inPdfList = true;
                inFolderFiles = false;
                foldersRecyclerView.setVisibility(View.GONE);
                pdfRecyclerView.setVisibility(View.VISIBLE);


            } else {
                // Only the plain full-list screen with no search state lets the default back
                // behaviour finish the activity.
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Finds the views, reads the tool mode from the intent extras and picks one of three loading
     * paths: restore from the Bundle without scanning, a first launch with the background scan
     * plus the loading prompt, or an immediate scan and display. Listeners and the banner ad are
     * set up after that. An intent without extras makes getExtras return null, so the exception is
     * printed and the rest of setup is skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_pdf_files_layout);
        try {
            progressLayout = findViewById(R.id.progress_bar_layout);
            SharedPreferences prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
            // Read before the flag is written false a few lines below, so it reflects earlier
            // launches; apply stores the new value asynchronously without affecting this read.
            boolean isFirstRun = prefs.getBoolean("isFirstRun", true);

            pdfRecyclerView = findViewById(R.id.selected_images_recyclerView);

            Intent intent = this.getIntent();

            Bundle extras = intent.getExtras();
            compressMode = extras.getBoolean("compress");
            rotateMode = extras.getBoolean("rotate");
            extractTextMode = extras.getBoolean("extract_text");
            rearrangeMode = extras.getBoolean("rearrange");
            removePasswordMode = extras.getBoolean("removepassward");
            pdfToImageMode = extras.getBoolean("pdftoimage");

            pdfOperations = new PdfOperations(AllPDFFilesListActivity.this);
            ImageButton backButton = findViewById(R.id.back_button);
            ImageButton searchBackButton = findViewById(R.id.search_back_button);
            searchCloseButton = findViewById(R.id.search_close_button);

            searchLayout = findViewById(R.id.search_layout);
            titleLayout = findViewById(R.id.title_image_view);

            folderButton = findViewById(R.id.done_selected_images);
            noFilesText = findViewById(R.id.no_files_text);

            nameSortButton = findViewById(R.id.name_sorting);
            dateSortButton = findViewById(R.id.date_sorting);
            searchButton = findViewById(R.id.search_button);
            cancelCardView = findViewById(R.id.cancel_dialog_card_view_click);
            final TextView title = findViewById(R.id.title);

            searchEditText = findViewById(R.id.search_edit_text);

            searchRecyclerView = findViewById(R.id.search_recyclerView);
            folderButton.setImageResource(R.drawable.ic_folder);
            foldersRecyclerView = findViewById(R.id.folders_recyclerView);
            folderFilesRecyclerView = findViewById(R.id.folders_files_recyclerView);

            // Created once and kept in a field, so showPdfList and loadPdfsAndShow can restore the
            // scroll position into the manager pdfRecyclerView already uses.
            pdfLayoutManager = new SafeLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            pdfRecyclerView.setLayoutManager(pdfLayoutManager);

            // Built here so the click handlers find errorDialog ready on the first tap.
            buildErrorDialog();

            SharedPreferences.Editor editor = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
            editor.putBoolean("isFirstRun", false).apply();

            // A recreated activity takes its lists, scroll states, toggles and view flags from the
            // Bundle written by onSaveInstanceState, with the same keys, and does no scan. The
            // visibility changes below are overwritten by the flag-driven block further down.
            if (savedInstanceState != null) {

                pdfListState = savedInstanceState.getParcelable("rPosition");
                foldersState = savedInstanceState.getParcelable("folder_Position");
                searchState = savedInstanceState.getParcelable("search_Position");
                folderFilesState = savedInstanceState.getParcelable("folder_files_Position");
                pdfList = savedInstanceState.getStringArrayList("pdfList");
                searchResults = savedInstanceState.getStringArrayList("search_pdf_list");
                folderFilesList = savedInstanceState.getStringArrayList("folderFilesList");
                foldersList = savedInstanceState.getStringArrayList("folders_list");
                nameSortState = savedInstanceState.getInt("isNameSorting");
                dateSortState = savedInstanceState.getInt("isDateClicked");
                inFolders = savedInstanceState.getBoolean("isFolderFlag");
                inPdfList = savedInstanceState.getBoolean("isRecyclerView");
                inFolderFiles = savedInstanceState.getBoolean("isFolderFilesRecyclerView");


                // The full list's adapter is rebuilt first; pdfAdapter is replaced again below
                // when folder files exist.
                if (pdfList.size() > 0) {

                    pdfAdapter = new PdfAdapter(AllPDFFilesListActivity.this, pdfList);
                    if (pdfListState != null) {
                        pdfLayoutManager.onRestoreInstanceState(pdfListState);
                    }
                    pdfRecyclerView.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                    cancelCardView.setVisibility(View.GONE);
                    pdfRecyclerView.setAdapter(pdfAdapter);
                } else {
                    if (noFilesText.getVisibility() == View.GONE) {
                        noFilesText.setVisibility(View.VISIBLE);
                    }
                }

                // Rebuilds the folders view the way showFolderList's onComplete does, including
                // the date toggle reset, but synchronously.
                folderAdapter = new FolderAdapter(this, foldersList);
                foldersRecyclerView.setVisibility(View.VISIBLE);
                pdfRecyclerView.setVisibility(View.GONE);
                dateSortState = 1;
                if (foldersList.size() > 0) {
                    final LinearLayoutManager manager = new SafeLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    foldersRecyclerView.setLayoutManager(manager);
                    if (foldersState != null) {
                        manager.onRestoreInstanceState(foldersState);
                    }
                    foldersRecyclerView.setAdapter(folderAdapter);
                }

                // After this, pdfAdapter wraps the restored folderFilesList, matching what
                // showFolderFilesList leaves behind.
                if (folderFilesList.size() > 0) {

                    pdfAdapter = new PdfAdapter(this, folderFilesList);
                    final LinearLayoutManager manager = new SafeLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    folderFilesRecyclerView.setLayoutManager(manager);
                    if (folderFilesState != null) {
                        manager.onRestoreInstanceState(folderFilesState);
                    }
                    folderFilesRecyclerView.setAdapter(pdfAdapter);
                    folderFilesRecyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.learn_layout_animation_fall_down));
                    inFolders = false;
                    if (searchLayout.getVisibility() == View.VISIBLE) {
                        searchLayout.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.VISIBLE);
                        searchEditText.getText().clear();
                        keyboardShown = false;
                    }
                }

                // The saved flags pick the one visible list, overriding the visibility set earlier
                // in this block; the full list is tested first.
                if (inPdfList) {
                    folderFilesRecyclerView.setVisibility(View.GONE);
                    foldersRecyclerView.setVisibility(View.GONE);
                    pdfRecyclerView.setVisibility(View.VISIBLE);


                } else if (inFolderFiles) {
                    folderFilesRecyclerView.setVisibility(View.VISIBLE);
                    pdfRecyclerView.setVisibility(View.GONE);
                    foldersRecyclerView.setVisibility(View.GONE);

                } else if (inFolders) {
                    foldersRecyclerView.setVisibility(View.VISIBLE);
                    pdfRecyclerView.setVisibility(View.GONE);
                    folderFilesRecyclerView.setVisibility(View.GONE);

                }

                // Toolbar buttons are shown after any restore, even when every restored list is
                // empty.
                folderButton.setVisibility(View.VISIBLE);
                nameSortButton.setVisibility(View.VISIBLE);
                dateSortButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);


            } else {
                // First launch waits for the user through the loading dialog while scanning in the
                // background; later launches show progress and scan at once.
                if (isFirstRun) {
                    markPdfListLoaded();
                    showLoadingDialog();
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                    loadPdfsAndShow();
                }
            }
            title.setText(R.string.pdf_to_image);

            // Runs synchronously after the branches above, before any background onComplete;
            // loadPdfsAndShow's onComplete can still show noFilesText later.
            noFilesText.setVisibility(View.GONE);

            searchBackButton.setOnClickListener(this::onSearchBackClicked);
            searchCloseButton.setOnClickListener(this::onSearchCloseClicked);
            // Each keystroke rebuilds searchResults from the list named by the flags and puts it
            // in the search view with a new layout manager and adapter; an empty query restores
            // the list instead. Only onTextChanged does any work.
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {


                        // Lower-cased once here so every comparison below works on lower-case
                        // query text.
                        searchQuery = Objects.requireNonNull(searchEditText.getText()).toString().toLowerCase();

                        // Shown on every change; the empty-query branch below hides it again.
                        searchCloseButton.setVisibility(View.VISIBLE);

                        if (!TextUtils.isEmpty(searchQuery)) {

                            // searchResults is the list the current search adapter holds, so it is
                            // cleared in place instead of replaced.
                            if (searchResults.size() > 0) {
                                searchResults.clear();
                            }

                            if (inFolders) {

                                for (int i = 0; i < foldersList.size(); i++) {

                                    String fileName = getFileNameWithoutExtension(foldersList.get(i));

                                    // The query is lower-cased, so "rep", "REP" and "Rep" all
                                    // match "Report" through its lower-case form. The contains check
                                    // on searchResults skips entries already added by an earlier
                                    // group.
                                    if ((fileName.toUpperCase().contains(searchQuery) || fileName.toLowerCase().contains(searchQuery)) && !searchResults.contains(foldersList.get(i))) {
                                        // Each match pulls in every entry with exactly the same
                                        // stripped name, so same-named items in different folders
                                        // appear together. Example: query "rep" over
                                        // ["/a/report.pdf", "/b/report.pdf", "/c/notes.pdf"]: i=0
                                        // matches "report" and j adds both report paths, i=1 is
                                        // skipped by the contains check, i=2 does not match,
                                        // giving 2 results.
                                        for (int j = 0; j < foldersList.size(); j++) {
                                            if (getFileNameWithoutExtension(foldersList.get(j)).equals(fileName)) {
                                                searchResults.add(foldersList.get(j));
                                            }
                                        }
                                    }
                                }
                            } else if (inFolderFiles) {

                                // Same match-and-group steps as the folder search, over the opened
                                // folder's files.
                                for (int i = 0; i < folderFilesList.size(); i++) {

                                    String fileName = getFileNameWithoutExtension(folderFilesList.get(i));

                                    if ((fileName.toUpperCase().contains(searchQuery) || fileName.toLowerCase().contains(searchQuery)) && !searchResults.contains(folderFilesList.get(i))) {
                                        for (int j = 0; j < folderFilesList.size(); j++) {
                                            if (getFileNameWithoutExtension(folderFilesList.get(j)).equals(fileName)) {
                                                searchResults.add(folderFilesList.get(j));
                                            }
                                        }
                                    }
                                }

                            } else if (inPdfList) {

                                // Same steps over the full list.
                                for (int i = 0; i < pdfList.size(); i++) {

                                    String fileName = getFileNameWithoutExtension(pdfList.get(i));

                                    if ((fileName.toUpperCase().contains(searchQuery) || fileName.toLowerCase().contains(searchQuery)) && !searchResults.contains(pdfList.get(i))) {
                                        for (int j = 0; j < pdfList.size(); j++) {
                                            if (getFileNameWithoutExtension(pdfList.get(j)).equals(fileName)) {
                                                searchResults.add(pdfList.get(j));
                                            }
                                        }
                                    }
                                }
                            }
                            // Results hide all three lists; a folder search uses FolderAdapter so
                            // a tapped result opens that folder, while file searches use
                            // SearchAdapter, whose taps run the tool dispatch.
                            if (searchResults.size() != 0) {
                                final LinearLayoutManager searchLayoutManager = new SafeLinearLayoutManager(AllPDFFilesListActivity.this, LinearLayoutManager.VERTICAL, false);
                                searchRecyclerView.setLayoutManager(searchLayoutManager);
                                if (searchState != null) {
                                    searchLayoutManager.onRestoreInstanceState(searchState);
                                }
                                searchRecyclerView.setVisibility(View.VISIBLE);
                                noFilesText.setVisibility(View.GONE);
                                if (inFolders) {
                                    searchFolderAdapter = new FolderAdapter(AllPDFFilesListActivity.this, searchResults);
                                    searchRecyclerView.setAdapter(searchFolderAdapter);
                                } else {
                                    searchAdapter = new SearchAdapter(AllPDFFilesListActivity.this, searchResults);
                                    searchRecyclerView.setAdapter(searchAdapter);
                                    inFolders = false;
                                }
                                folderFilesRecyclerView.setVisibility(View.GONE);
                                foldersRecyclerView.setVisibility(View.GONE);
                                pdfRecyclerView.setVisibility(View.GONE);
                            } else {

                                if (pdfRecyclerView.getVisibility() == View.VISIBLE) {
                                    pdfRecyclerView.setVisibility(View.GONE);
                                }

                                if (searchRecyclerView.getVisibility() == View.VISIBLE) {
                                    searchRecyclerView.setVisibility(View.GONE);
                                }
                                if (folderFilesRecyclerView.getVisibility() == View.VISIBLE) {
                                    folderFilesRecyclerView.setVisibility(View.GONE);
                                }
                                if (foldersRecyclerView.getVisibility() == View.VISIBLE) {
                                    foldersRecyclerView.setVisibility(View.GONE);
                                }
                                noFilesText.setVisibility(View.VISIBLE);
                                noFilesText.setText(" No files found");
                            }

                        } else {
                            // Clearing the already empty field keeps its text empty; the rest of
                            // this branch drops the results and shows the list named by the flags
                            // again, folder files first.
                            Objects.requireNonNull(searchEditText.getText()).clear();
                            if (searchResults.size() > 0) {
                                searchResults.clear();

                            }
                            if (searchRecyclerView.getVisibility() == View.VISIBLE) {
                                searchRecyclerView.setVisibility(View.GONE);
                            }

                            if (inFolderFiles) {
                                folderFilesRecyclerView.setVisibility(View.VISIBLE);
                                pdfRecyclerView.setVisibility(View.GONE);
                                foldersRecyclerView.setVisibility(View.GONE);
                            } else if (inPdfList) {
                                pdfRecyclerView.setVisibility(View.VISIBLE);
                                folderFilesRecyclerView.setVisibility(View.GONE);
                                foldersRecyclerView.setVisibility(View.GONE);
                            } else if (inFolders) {
                                foldersRecyclerView.setVisibility(View.VISIBLE);
                                pdfRecyclerView.setVisibility(View.GONE);
                                folderFilesRecyclerView.setVisibility(View.GONE);
                            }
                            noFilesText.setVisibility(View.GONE);
                            searchCloseButton.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void afterTextChanged(Editable editable) {
                }

            });


            backButton.setOnClickListener(this::onBackButtonClicked);
            folderButton.setOnClickListener(this::onFolderButtonClicked);
            searchEditText.setOnFocusChangeListener(this::onSearchFocusChanged);
            searchButton.setOnClickListener(this::onSearchClicked);
            cancelCardView.setOnClickListener(this::onCancelCardClicked);
            nameSortButton.setOnClickListener(this::onNameSortClicked);
            dateSortButton.setOnClickListener(this::onDateSortClicked);

            adContainer = findViewById(R.id.ad_view_container);

            //Below condition for Enabling the ads of admob...................
            if (PdfAllMakerApplication.getInstance().getAdsManager().isAdsEnabled()) {
                // A banner is only set up when ads are enabled, the network is available and the
                // ads manager returns a banner size; in every other case the container is hidden
                // so it takes no space.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    // Posted to run after the current main-thread work, so the container has its
                    // layout parameters when they are changed.
                    adContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            //Below condition checks that a banner size is available.............................
                            if (PdfAllMakerApplication.getInstance().getAdsManager().getBannerAdSize() != null) {
                                // The cast expects the container's parent to be a
                                // ConstraintLayout; the container's height is set to the banner's
                                // pixel height before the ad loads.
                                final ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) adContainer.getLayoutParams();

                                // Below height of the banner at runtime according to device For Banner Ads..............
                                params.height = PdfAllMakerApplication.getInstance().getAdsManager().getBannerAdSize().getHeightInPixels(getApplicationContext());

                                //Below giving Params to the UI when the condition is true..................
                                adContainer.setLayoutParams(params);

                                adContainer.setBackgroundColor(getResources().getColor(R.color.banner_ad_bg_2));

                                //Below Initializing the AdView before requesting the Ad................
                                adView = new AdView(getApplicationContext());
                                adView.setAdUnitId(getString(R.string.banner_id));

                                AdRequest adRequest = new AdRequest.Builder().build();
                                adView.setAdSize(PdfAllMakerApplication.getInstance().getAdsManager().getBannerAdSize());

                                adView.loadAd(adRequest);


                                // The listener is attached after loadAd; the view is added to the
                                // container only from onAdLoaded, so no empty ad view takes up
                                // space before an ad arrives.
                                adView.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();

                                        // A load can complete after the activity starts finishing,
                                        // changing configuration or being destroyed; the view is
                                        // not attached in those cases.
                                        if (!isFinishing() && !isChangingConfigurations() && !isDestroyed()) {

                                            //Below code is for removing the previous added views from the container so we change ads....................
                                            adContainer.removeAllViews();
                                            //Below again resetting the visibility  of Banner AdView again So we can add new view occupied by Ad every time with animation................
                                            adView.setVisibility(View.GONE);
                                            // removeAllViews comes first because onAdLoaded can
                                            // run again when the banner reloads, and adding a view
                                            // that already has a parent throws.
                                            adContainer.addView(adView);

                                            //Below code is for Animating the bannerAd................
                                            Animation in = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_bottom_in);
                                            // Starts the slide-in at once; the view is made
                                            // visible right after the animation starts so it plays
                                            // as the banner appears.
                                            in.setStartOffset(0);
                                            adView.startAnimation(in);
                                            adView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            } else {
                                adContainer.setVisibility(View.GONE);
                            }
                        }
                    });

                } else {
                    adContainer.setVisibility(View.GONE);
                }
            } else {
                adContainer.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Disposing the subscriptions stops pending onComplete callbacks from touching this activity's
     * views; the ad view is detached from the container and destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            // Set to null after dispose() so the null check turns a second onDestroy into a no-op.
            if (disposables != null) {
                disposables.dispose();
                disposables = null;
            }
            if (adContainer != null) {
                adContainer.removeAllViews();
            }

            if (adView != null) {
                adView.destroy();
                adView = null;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every key onCreate's restore block reads: the four scroll states, the three path
     * lists and search results, both sort toggles and the three view flags. Scroll states are
     * saved only for views that have a layout manager; the fields are also updated with what is
     * saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (pdfRecyclerView.getLayoutManager() != null) {
                pdfListState = pdfRecyclerView.getLayoutManager().onSaveInstanceState();
                outState.putParcelable("rPosition", pdfListState);
            }
            if (foldersRecyclerView.getLayoutManager() != null) {
                foldersState = foldersRecyclerView.getLayoutManager().onSaveInstanceState();
                outState.putParcelable("folder_Position", foldersState);
            }
            if (searchRecyclerView.getLayoutManager() != null) {
                searchState = searchRecyclerView.getLayoutManager().onSaveInstanceState();
                outState.putParcelable("search_Position", searchState);
            }
            if (folderFilesRecyclerView.getLayoutManager() != null) {
                folderFilesState = folderFilesRecyclerView.getLayoutManager().onSaveInstanceState();
                outState.putParcelable("folder_files_Position", folderFilesState);
            }

            outState.putStringArrayList("pdfList", pdfList);
            outState.putStringArrayList("folders_list", foldersList);
            outState.putStringArrayList("folderFilesList", folderFilesList);

            outState.putStringArrayList("search_pdf_list", searchResults);
            outState.putInt("isDateClicked", dateSortState);
            outState.putInt("isNameSorting", nameSortState);
            outState.putBoolean("isFolderFilesRecyclerView", inFolderFiles);
            outState.putBoolean("isFolderFlag", inFolders);
            outState.putBoolean("isRecyclerView", inPdfList);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
