package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputEditText;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.ralrodor.pdf.converter.PdfAllMakerApplication;
import com.ralrodor.pdf.converter.PdfMedia;
import com.ralrodor.pdf.converter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

import network.NetworkUtils;

import pdf.util.FileNameComparator;
import pdf.util.FileUtils;
import pdf.util.MediaScanner;
import pdf.util.MediaStoreHelper;
import pdf.util.PdfOperations;
import pdf.util.VersionUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * All state lives in fields of this one activity instance: background Rx chains and the merge task
 * write into them, and the main thread reads them in onComplete or onPostExecute.
 */
public class MergedPDFListActivity extends AppCompatActivity {

    /**
     * Every scanned PDF path, sorted by name once the scan ends; backs the main list and file
     * searches, and the sort buttons reorder it in place.
     */
    private final ArrayList<String> pdfPaths = new ArrayList<>();
    /**
     * Display names of the scanned PDFs; only names ending in ".pdf" are added, so
     * validateAndMerge compares against the typed name plus ".pdf".
     */
    private final ArrayList<String> existingNames = new ArrayList<>();
    /**
     * Distinct parent folders of every row the scan returns, sorted by name; backs the folder list
     * and folder searches.
     */
    private final ArrayList<String> folderPaths = new ArrayList<>();
    /**
     * PDF paths directly inside selectedFolder, cleared and refilled by scanFolder each time a
     * folder is opened.
     */
    private final ArrayList<String> folderFiles = new ArrayList<>();
    private final ArrayList<Integer> checkedPositions = new ArrayList<>();
    /**
     * Filled again on every search keystroke; each new search adapter receives this same list
     * instance.
     */
    private final ArrayList<String> searchResults = new ArrayList<>();
    private ConstraintLayout searchLayout, titleLayout;
    private LinearLayout progressBar;
    private EditText searchEditText;
    private ImageButton folderButton, searchButton, dateSortButton, nameSortButton, searchCloseButton;
    private RecyclerView mergedFilesList, foldersList, folderFilesList, searchRecycler;
    private LinearLayoutManager mainLayoutManager;
    private CardView saveButton, refreshCard, mergeButton;
    private TextInputEditText fileNameInput;
    private PdfOperations pdfOperations;
    private File exportDirectory;
    /**
     * Outcome of the last name check in validateAndMerge; the merge is only scheduled while it is
     * false.
     */
    private boolean nameTaken = false;
    /**
     * filesLoaded and pendingLoad are the handshake between the first-run scan and loadPdfFiles:
     * whichever finishes second shows the list.
     */
    private boolean filesLoaded;
    private boolean pendingLoad;
    private Dialog loadingDialog, errorDialog, saveDialog;
    /**
     * True only when a load chain closed the loading dialog itself, which tells onDialogDismissed
     * not to show the refresh card.
     */
    private boolean dialogDismissed;
    private PdfAdapter pdfAdapter;
    /**
     * Ticked paths shared by every adapter, kept in natural String order; its contents are copied
     * into the merge at bindSaveButton time.
     */
    private ArrayList<String> selectedFiles;
    /**
     * Direction flag read by compareByDate and set just before each date sort.
     */
    private boolean sortDescending = false;
    private TextView noFilesText;
    /**
     * Date toggle: 1 makes the next tap sort newest day first and moves to 2; 2 sorts oldest first
     * and goes back to 1.
     */
    private int dateSortOrderCounter = 1;
    /**
     * Name toggle shared by all three lists: 1 sorts with FileNameComparator, 2 sorts and
     * reverses; each scan leaves it at 2.
     */
    private int nameSortOrder = 1;
    /**
     * Folder under the app's storage where merged files are written; onPostExecute reassigns it to
     * the merged file inside it.
     */
    private File appDirectory;
    private SharedPreferences prefs;
    /**
     * Owner password passed to setEncryption; it only matters while encryptOutput is true.
     */
    private String ownerPassword;
    private boolean encryptOutput = false;
    /**
     * Folder opened from a folder row; written on the main thread and read by
     * buildFolderFilesAdapter on an io thread.
     */
    private String selectedFolder;
    private FolderAdapter folderAdapter;
    private SearchAdapter searchAdapter;
    /**
     * Record, when the search bar opens, which list the search filters and which list comes back
     * when the search closes.
     */
    private boolean inFolders, inFiles;
    /**
     * Scroll states saved in onSaveInstanceState; each one is applied to a new layout manager when
     * its list is rebuilt.
     */
    private Parcelable mainListState, foldersListState, searchListState, folderFilesListState;
    private FolderAdapter searchFolderAdapter;
    /**
     * Set when a folder's file list opens; checked before inFiles and inFolders when restoring a
     * list after search.
     */
    private boolean inFolderFiles = false;
    /**
     * Holds every Rx chain started here; onDestroy disposes it so no onComplete reaches destroyed
     * views.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Folder the merge task writes to; bindSaveButton sets it to appDirectory before the save
     * button can be used.
     */
    private File outputDirectory;
    /**
     * fileName follows the save dialog's text field and is trimmed before a merge; searchQuery is
     * the lower-cased search text.
     */
    private String fileName, searchQuery;
    /**
     * Uri returned by MediaStoreHelper.saveToMediaStore for the last merge; the success dialog's
     * open button views it.
     */
    private Uri pdfUri;
    private boolean searchActive;
    /**
     * Non-cancelable spinner shown while PdfMergeTask runs.
     */
    private Dialog processingDialog;
    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Unwinds one level of the screen per press, tested in order: an active search, a visible
     * folder's file list, an open search bar, visible search results, the folder list; only from
     * the main list does the activity itself close.
     */
    @Override
    public void onBackPressed() {
        try {
            // Clearing the text fires the search watcher with an empty query, which hides the
            // results and brings back the list chosen by the in* flags.
            if (searchActive) {
                searchEditText.getText().clear();
                searchEditText.setText("");
                searchLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                searchActive = false;
            } else {
                if (folderFilesList.getVisibility() == View.VISIBLE) {
                    foldersList.setVisibility(View.VISIBLE);
                    folderFilesList.setVisibility(View.GONE);
                } else {
                    // With the search bar open, back closes it and shows again whichever list the
                    // search was opened from, as onSearchButtonClicked recorded it.
                    if (searchLayout.getVisibility() == View.VISIBLE) {
                        searchLayout.setVisibility(View.GONE);
                        if (noFilesText.getVisibility() == View.VISIBLE) {
                            noFilesText.setVisibility(View.GONE);
                        }
                        searchEditText.getText().clear();
                        titleLayout.setVisibility(View.VISIBLE);
                        if (searchRecycler.getVisibility() == View.VISIBLE) {
                            searchRecycler.setVisibility(View.GONE);
                        }
                        if (inFolderFiles) {
                            folderFilesList.setVisibility(View.VISIBLE);
                            mergedFilesList.setVisibility(View.GONE);
                            foldersList.setVisibility(View.GONE);
                        } else {
                            if (inFiles) {
                                mergedFilesList.setVisibility(View.VISIBLE);
                                folderFilesList.setVisibility(View.GONE);
                                foldersList.setVisibility(View.GONE);
                            } else {
                                if (inFolders) {
                                    foldersList.setVisibility(View.VISIBLE);
                                    mergedFilesList.setVisibility(View.GONE);
                                    folderFilesList.setVisibility(View.GONE);

                                }
                            }
                        }
                    } else {
                        if (searchLayout.getVisibility() == View.VISIBLE) {
                            if (searchQuery != null) {
                                if (!searchQuery.equals("")) {
                                    searchEditText.getText().clear();
                                    searchEditText.setFocusable(true);
                                    searchEditText.requestFocus();
                                    searchCloseButton.setVisibility(View.GONE);
                                    showKeyboard();
                                    return;
                                }
                            }
                        }
                        // Search results on screen are hidden and the list they were filtered from
                        // is shown again by the same in* flag order.
                        if (searchRecycler.getVisibility() == View.VISIBLE) {
                            searchRecycler.setVisibility(View.GONE);
                            if (noFilesText.getVisibility() == View.VISIBLE) {
                                noFilesText.setVisibility(View.GONE);
                            }
                            searchEditText.getText().clear();
                            titleLayout.setVisibility(View.VISIBLE);
                            if (inFolderFiles) {
                                folderFilesList.setVisibility(View.VISIBLE);
                                mergedFilesList.setVisibility(View.GONE);
                                foldersList.setVisibility(View.GONE);
                            } else {
                                if (inFiles) {
                                    mergedFilesList.setVisibility(View.VISIBLE);
                                    folderFilesList.setVisibility(View.GONE);
                                    foldersList.setVisibility(View.GONE);
                                } else {
                                    if (inFolders) {
                                        foldersList.setVisibility(View.VISIBLE);
                                        mergedFilesList.setVisibility(View.GONE);
                                        folderFilesList.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } else {
                            // With no search on screen, back steps from a folder's files to the
                            // folder list, then from folders to all files.
                            if (folderFilesList.getVisibility() == View.VISIBLE) {
                                foldersList.setVisibility(View.VISIBLE);
                                folderFilesList.setVisibility(View.GONE);
                            } else {
                                if (foldersList.getVisibility() == View.VISIBLE) {
                                    foldersList.setVisibility(View.GONE);
                                    mergedFilesList.setVisibility(View.VISIBLE);
                                } else {
                                    super.onBackPressed();
                                }
                            }
                        }
                    }
                }
            }
            // Ticks made in a folder or in search show when the full list comes back.
            mergedFilesList.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads saved scroll states, starts the scan, builds the output paths, dialogs and listeners,
     * and loads the banner. Scan results reach onComplete through the main looper, so they are
     * handled only after onCreate returns and the view fields below are set.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merge_pdf_files);
        try {
            progressBar = findViewById(R.id.progress_bar_layout);
            // The flag lives in the "PREFERENCE" file, apart from the default preferences used for
            // the master password; it is written false further down, so only a launch with it
            // unset takes the first-run path.
            SharedPreferences firstRunPrefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
            boolean isFirstRun = firstRunPrefs.getBoolean("isFirstRun", true);
            mergedFilesList = findViewById(R.id.selected_images_recyclerView);
            mainLayoutManager = new SafeLinearLayoutManager(this, RecyclerView.VERTICAL, false);
            mergedFilesList.setLayoutManager(mainLayoutManager);
            // The states are only stored here; each list applies its own when it next gets a
            // layout manager or adapter.
            if (savedInstanceState != null) {
                mainListState = savedInstanceState.getParcelable("rPosition");
                foldersListState = savedInstanceState.getParcelable("folder_Position");
                searchListState = savedInstanceState.getParcelable("search_Position");
                folderFilesListState = savedInstanceState.getParcelable("folder_files_Position");
            }
            // First run scans without showing anything and asks through the loading dialog, whose
            // yes button calls loadPdfFiles; later runs scan and show the list in one chain.
            if (isFirstRun) {
                initPdfFiles();
                showLoadingDialog();
            } else {
                progressBar.setVisibility(View.VISIBLE);
                showAllPdfs();
            }
            // Environment.DIRECTORY_DOCUMENTS is just the name "Documents". From R on this is
            // therefore a relative path, while older versions resolve it under public external
            // storage.
            if (VersionUtils.isAndroidROrLater()) {
                // A File built from a relative name is not resolved against any directory, so here
                // it only carries the "Documents/PDF All" path for saveToMediaStore.
                exportDirectory = new File(Environment.DIRECTORY_DOCUMENTS, "/PDF All");
            } else {
                exportDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "/PDF All");
            }
            // java.io.File collapses the doubled separator, so this names the "PDF All" folder
            // under the app storage directory.
            appDirectory = new File(FileUtils.getAppStorageDir(getApplicationContext()) + "//PDF All");

            SharedPreferences prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
            prefs.edit().putBoolean("isFirstRun", false).apply();

            // Built once and reused: both check handlers show it whenever a ticked file turns out
            // to be encrypted.
            createErrorDialog();
            // Within this class pdfOperations is used for the isEncrypted test in the two check
            // handlers.
            pdfOperations = new PdfOperations(this);

            ImageButton backButton = findViewById(R.id.back_button);
            searchCloseButton = findViewById(R.id.search_close_button);
            mergeButton = findViewById(R.id.merge_button);
            refreshCard = findViewById(R.id.cancel_dialog_card_view_click);
            ImageButton searchBackButton = findViewById(R.id.search_back_button);
            searchButton = findViewById(R.id.search_button);
            searchLayout = findViewById(R.id.search_layout);
            titleLayout = findViewById(R.id.title_image_view);
            folderButton = findViewById(R.id.done_selected_images);
            noFilesText = findViewById(R.id.no_files_text);
            selectedFiles = new ArrayList<>();
            nameSortButton = findViewById(R.id.name_sorting);
            dateSortButton = findViewById(R.id.date_sorting);
            TextView title = findViewById(R.id.title);
            searchEditText = findViewById(R.id.search_edit_text);
            searchRecycler = findViewById(R.id.search_recyclerView);
            folderButton.setImageResource(R.drawable.ic_folder);
            foldersList = findViewById(R.id.folders_recyclerView);
            folderFilesList = findViewById(R.id.folders_files_recyclerView);
            title.setText(R.string.pdf_merge);
            noFilesText.setVisibility(View.GONE);

            try {
                // The processing dialog cannot be cancelled by back or an outside touch, so it
                // stays up from onPreExecute until onPostExecute or showSuccessDialog dismisses
                // it; its users null-check it in case building it failed.
                processingDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
                processingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                processingDialog.setCancelable(false);
                processingDialog.setCanceledOnTouchOutside(false);
                if (processingDialog.getWindow() != null) {
                    processingDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                }

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Objects.requireNonNull(inflater);
                View layout = inflater.inflate(R.layout.loading_dialog, null);
                processingDialog.setContentView(layout);

                TextView titleText = layout.findViewById(R.id.dialog_loading_text);
                titleText.setText("Merge pdf file...");

            } catch (Exception e) {
                e.printStackTrace();
            }

            searchBackButton.setOnClickListener(this::onSearchBackClicked);
            searchCloseButton.setOnClickListener(this::clearSearch);

            // Runs on every edit: a non-empty query rebuilds searchResults from the list the
            // search was opened on and sets a new adapter, an empty query restores that list. The
            // in* flags are tested in the order inFolders, inFolderFiles, inFiles.
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // The close button appears on every change and is hidden again only when
                        // the text becomes empty.
                        searchQuery = Objects.requireNonNull(searchEditText.getText()).toString().toLowerCase();
                        searchCloseButton.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(searchQuery)) {
                            if (searchResults.size() > 0) {
                                searchResults.clear();
                            }
                            if (inFolders) {
                                for (int i = 0; i < folderPaths.size(); i++) {
                                    String compareText = fileNameWithoutExtension(folderPaths.get(i));
                                    // The query is lower-cased, so "rep", "REP" and "Rep" all
                                    // match "Report" through its lower-case form.
                                    if (compareText.toUpperCase().contains(searchQuery) || compareText.toLowerCase().contains(searchQuery)) {
                                        // A new match adds every path with the same base name, so
                                        // same-named entries from different folders sit together,
                                        // and the contains check stops a later one adding the
                                        // group again. Example: with a/x.pdf, b/y.pdf, c/x.pdf and
                                        // query "x", the pass at a/x.pdf adds a/x.pdf and c/x.pdf,
                                        // and c/x.pdf is then skipped.
                                        if (!searchResults.contains(folderPaths.get(i))) {
                                            for (int j = 0; j < folderPaths.size(); j++){
                                                String everyString = fileNameWithoutExtension(folderPaths.get(j));
                                                if (everyString.equals(compareText)) {
                                                    searchResults.add(folderPaths.get(j));
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // The same grouping over the files of the opened folder.
                                if (inFolderFiles) {
                                    for (int i = 0; i < folderFiles.size(); i++) {
                                        String compareText = fileNameWithoutExtension(folderFiles.get(i));
                                        if (compareText.toUpperCase().contains(searchQuery) || compareText.toLowerCase().contains(searchQuery)) {
                                            if (!searchResults.contains(folderFiles.get(i))) {
                                                for (int j = 0; j < folderFiles.size(); j++) {
                                                    String everyString = fileNameWithoutExtension(folderFiles.get(j));
                                                    if (everyString.equals(compareText)) {
                                                        searchResults.add(folderFiles.get(j));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // The same grouping over every scanned PDF.
                                    if (inFiles) {
                                        for (int i = 0; i < pdfPaths.size(); i++) {
                                            String compareText = fileNameWithoutExtension(pdfPaths.get(i));
                                            if (compareText.toUpperCase().contains(searchQuery) || compareText.toLowerCase().contains(searchQuery)) {
                                                if (!searchResults.contains(pdfPaths.get(i))) {
                                                    for (int j = 0; j < pdfPaths.size(); j++){
                                                        String everyString = fileNameWithoutExtension(pdfPaths.get(j));
                                                        if (everyString.equals(compareText)) {
                                                            searchResults.add(pdfPaths.get(j));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // A new layout manager and adapter are made for each keystroke; folder
                            // searches use FolderAdapter so a tapped result opens that folder as
                            // it would from the folder list.
                            if (searchResults.size() != 0) {
                                LinearLayoutManager searchLayoutManager = new SafeLinearLayoutManager(MergedPDFListActivity.this, RecyclerView.VERTICAL, false);
                                searchRecycler.setLayoutManager(searchLayoutManager);
                                if (searchListState != null) {
                                    searchLayoutManager.onRestoreInstanceState(searchListState);
                                }
                                searchRecycler.setVisibility(View.VISIBLE);
                                noFilesText.setVisibility(View.GONE);
                                if (inFolders) {
                                    searchFolderAdapter = new FolderAdapter(MergedPDFListActivity.this, searchResults);
                                    searchRecycler.setAdapter(searchFolderAdapter);
                                } else {
                                    searchAdapter = new SearchAdapter(MergedPDFListActivity.this, searchResults);
                                    searchRecycler.setAdapter(searchAdapter);
                                    inFolders = false;
                                }
                                folderFilesList.setVisibility(View.GONE);
                                foldersList.setVisibility(View.GONE);
                                mergedFilesList.setVisibility(View.GONE);
                            } else {
                                // No match hides every list and leaves only the "No files found"
                                // text.
                                if (mergedFilesList.getVisibility() == View.VISIBLE) {
                                    mergedFilesList.setVisibility(View.GONE);
                                }
                                if (searchRecycler.getVisibility() == View.VISIBLE) {
                                    searchRecycler.setVisibility(View.GONE);
                                }
                                if (folderFilesList.getVisibility() == View.VISIBLE) {
                                    folderFilesList.setVisibility(View.GONE);
                                }
                                if (foldersList.getVisibility() == View.VISIBLE) {
                                    foldersList.setVisibility(View.GONE);
                                }
                                noFilesText.setVisibility(View.VISIBLE);
                                noFilesText.setText(" No files found");
                            }
                        } else {
                            Objects.requireNonNull(searchEditText.getText()).clear();
                            if (searchResults.size() > 0) {
                                searchResults.clear();
                            }
                            if (searchRecycler.getVisibility() == View.VISIBLE) {
                                searchRecycler.setVisibility(View.GONE);
                            }
                            // The same flag order as in onBackPressed decides which list is shown
                            // again.
                            if (inFolderFiles) {
                                folderFilesList.setVisibility(View.VISIBLE);
                                mergedFilesList.setVisibility(View.GONE);
                                foldersList.setVisibility(View.GONE);
                            } else {
                                if (inFiles) {
                                    mergedFilesList.setVisibility(View.VISIBLE);
                                    folderFilesList.setVisibility(View.GONE);
                                    foldersList.setVisibility(View.GONE);
                                } else {
                                    if (inFolders) {
                                        foldersList.setVisibility(View.VISIBLE);
                                        mergedFilesList.setVisibility(View.GONE);
                                        folderFilesList.setVisibility(View.GONE);
                                    }
                                }
                            }
                            noFilesText.setVisibility(View.GONE);
                            searchCloseButton.setVisibility(View.GONE);
                            mergedFilesList.getAdapter().notifyDataSetChanged();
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
            searchButton.setOnClickListener(this::onSearchButtonClicked);
            refreshCard.setOnClickListener(this::onRefreshClicked);
            mergeButton.setOnClickListener(this::onMergeClicked);
            nameSortButton.setOnClickListener(this::onSortByNameClicked);
            dateSortButton.setOnClickListener(this::onSortByDateClicked);

            adContainer = findViewById(R.id.ad_view_container);
            // The banner is requested only when ads are enabled and a network is available;
            // otherwise its container is hidden.
            if (PdfAllMakerApplication.getInstance().getAdsManager().isAdsEnabled()) {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    // The work is posted to the container, so it runs after onCreate returns; the
                    // container is given the banner's height before the ad loads, reserving its
                    // space.
                    adContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            if (PdfAllMakerApplication.getInstance().getAdsManager().getBannerAdSize() != null) {
                                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) adContainer.getLayoutParams();
                                lp.height = PdfAllMakerApplication.getInstance().getAdsManager().getBannerAdSize().getHeightInPixels(getApplicationContext());
                                adContainer.setLayoutParams(lp);
                                adContainer.setBackgroundColor(getResources().getColor(R.color.banner_ad_bg_2));
                                adView = new AdView(getApplicationContext());
                                adView.setAdUnitId(getString(R.string.banner_id));
                                AdRequest adRequest = new AdRequest.Builder().build();
                                adView.setAdSize(PdfAllMakerApplication.getInstance().getAdsManager().getBannerAdSize());
                                adView.loadAd(adRequest);
                                adView.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                        // The ad can arrive after the activity began finishing or
                                        // was recreated; in those cases it is not attached.
                                        if (!isFinishing() && !isChangingConfigurations() && !isDestroyed()) {
                                            adContainer.removeAllViews();
                                            adView.setVisibility(View.GONE);
                                            adContainer.addView(adView);
                                            Animation slideIn = AnimationUtils.loadAnimation(getBaseContext(),
                                                    R.anim.slide_bottom_in);
                                            slideIn.setStartOffset(0);
                                            adView.startAnimation(slideIn);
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

            // Default preferences, read by bindSaveButton for the "master_password" key.
            this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
            ownerPassword = "owner_password_placeholder";

            // Built once and reused for every merge; bindSaveButton gives its save button a new
            // listener each time merge is pressed.
            saveDialog = new Dialog(MergedPDFListActivity.this);
            saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(inflater);
            View dialogView = inflater.inflate(R.layout.file_save, null);
            saveDialog.setContentView(dialogView);
            saveDialog.setCancelable(true);
            Objects.requireNonNull(saveDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            saveDialog.getWindow().setGravity(Gravity.CENTER);
            fileNameInput = dialogView.findViewById(R.id.filename);
            TextView titleText = dialogView.findViewById(R.id.title);
            titleText.setText("Merged Pdf Name");
            fileNameInput.setOnClickListener(this::focusFileName);

            // fileName starts equal to the default, so a merge can run without typing; the watcher
            // below keeps it in step with each edit.
            String defaultName = "MergedPdfFile";
            fileNameInput.setText(defaultName);
            fileName = defaultName;

            fileNameInput.setOnFocusChangeListener(this::onFileNameFocusChanged);
            fileNameInput.setOnClickListener(this::refocusFileName);

            fileNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        fileName = fileNameInput.getText().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            // The save button has no listener until bindSaveButton runs.
            saveButton = dialogView.findViewById(R.id.yes_text);

            CardView cancelSaveButton = dialogView.findViewById(R.id.no_text);
            cancelSaveButton.setOnClickListener(this::dismissSaveDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called through runOnUiThread from hideAndScan, which runs on an io thread where views must
     * not be touched.
     */
    private void hideNoFilesText() {
        if (noFilesText.getVisibility() == View.VISIBLE) {
            noFilesText.setVisibility(View.GONE);
        }
    }

    /**
     * Compares two files by modification day. Each time is formatted as "dd MMM yyyy" and parsed
     * back, so only the day counts: two files changed on the same day compare 0 and, since
     * Collections.sort is stable, keep their order. With sortDescending false a later day sorts
     * first: if f1 is a day newer, d1.after(d2) makes swapNow true and swapTie false, giving -1.
     * With sortDescending true the older day comes first. A date that cannot be formatted or
     * parsed compares 0 with anything.
     */
    private int compareByDate(String f1, String f2) {
        Date d1 = parseDate(formatModifiedDate(f1));
        Date d2 = parseDate(formatModifiedDate(f2));
        if (d1 != null && d2 != null) {
            boolean swapNow = sortDescending ? d2.after(d1) : d1.after(d2);
            boolean swapTie = sortDescending ? d2.before(d1) : d1.before(d2);
            // swapNow equals swapTie only when neither day is after the other, that is the same
            // day; any other pair returns -1 or 1.
            if (swapNow != swapTie) return swapNow ? -1 : 1;
        }
        return 0;
    }

    /**
     * Dismiss listener of the first-run loading dialog; the refresh card it reveals runs the same
     * load as the dialog's yes button.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        // Offer the refresh card only when the dialog was closed by the user
        if (!dialogDismissed) {
            refreshCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread after validateAndMerge's 400 ms delay. AsyncTask.execute calls
     * onPreExecute synchronously, so the processing dialog is already showing when the save dialog
     * is dismissed below.
     */
    private void startMerge(String userPassword, String[] files) {
        // The output name is the fileName field, which validateAndMerge has already trimmed.
        // userPassword only takes effect when encryptOutput is true.
        new PdfMergeTask(fileName, outputDirectory.getAbsolutePath(), encryptOutput, ownerPassword, userPassword).execute(files);
        fileNameInput.setFocusableInTouchMode(true);
        fileNameInput.setFocusable(true);
        fileNameInput.requestFocus();
        if (saveDialog != null) {
            if (saveDialog.isShowing()) {
                saveDialog.dismiss();
            }
        }
    }

    /**
     * Merges the given paths into fileName + ".pdf" inside outputDirPath on a background thread,
     * every page in argument order, then on the main thread hands the file to MediaStoreHelper and
     * reports the outcome. merged becomes true only after every page was copied and the document
     * closed, which is how onPostExecute tells success from failure.
     */
    public class PdfMergeTask extends AsyncTask<String, Void, Void> {
        private final String ownerPassword, userPassword;
        private final boolean encrypt;
        private File outputFile;
        private boolean merged;
        /**
         * These shadow the activity fields of the same names; onPostExecute reaches the activity's
         * copy through MergedPDFListActivity.this.fileName.
         */
        private String fileName, outputDirPath;

        public PdfMergeTask(String fileName, String outputDirPath, boolean encrypt, String ownerPassword, String userPassword) {
            this.fileName = fileName;
            this.outputDirPath = outputDirPath;
            this.encrypt = encrypt;
            this.ownerPassword = ownerPassword;
            this.userPassword = userPassword;
        }

        @Override
        protected Void doInBackground(String... paths) {
            try {
                Document document = new Document();
                File outputDir = new File(outputDirPath);
                // mkdir creates only the last level; if the parent is missing the FileOutputStream
                // below throws and merged stays false.
                if (!outputDir.exists()) {
                    outputDir.mkdir();
                }
                String outputFileName = fileName + ".pdf";
                outputFile = new File(outputDir, outputFileName);
                // This tests the activity's outputDirectory field, which bindSaveButton has set,
                // so the MediaScanner is created before the output file has been written.
                if (outputDirectory != null) {
                    new MediaScanner(getApplicationContext(), outputFile.getAbsolutePath());
                }
                // PdfCopy streams pages to the file as they are added; document.close() finishes
                // the PDF and closes the stream.
                PdfCopy copy = new PdfCopy(document, new FileOutputStream(outputFile));
                if (encrypt) {
                    // iText requires encryption to be set on the writer before document.open().
                    // Moving this call below the open would break encryption. The user password
                    // here is the value handed over by startMerge.
                    copy.setEncryption(ownerPassword.getBytes(), userPassword.getBytes(), PdfWriter.ALLOW_COPY | PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
                }
                document.open();
                // iText numbers pages from 1, hence the loop bounds. Any path that cannot be read
                // throws and ends the whole merge, leaving merged false and a partial file at
                // outputFile.
                for (String file : paths) {
                    PdfReader reader = new PdfReader(file);
                    int pages = reader.getNumberOfPages();
                    for (int i = 1; i <= pages; i++) {
                        copy.addPage(copy.getImportedPage(reader, i));
                    }
                }
                document.close();
                merged = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // A failed merge is neither published nor reported as a success.
                if (!merged) {
                    if (processingDialog != null && processingDialog.isShowing()) processingDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both fields are turned from folders into paths of the merged file, named from
                // the activity's trimmed fileName, before being passed to saveToMediaStore.
                appDirectory = new File(appDirectory, MergedPDFListActivity.this.fileName + ".pdf");
                if (!VersionUtils.isAndroidROrLater()) {
                    if (!exportDirectory.exists()) {
                        exportDirectory.mkdirs();
                    }
                }
                // On Android R and later, exportDirectory is the relative "Documents/PDF All" path
                // and not a location on disk. Only below R is the directory created with mkdirs
                // above.
                exportDirectory = new File(exportDirectory, MergedPDFListActivity.this.fileName + ".pdf");
                // saveToMediaStore receives the written file and the export path; the uri it
                // returns is what the success dialog's open button views.
                pdfUri = MediaStoreHelper.saveToMediaStore(getApplicationContext(), appDirectory, exportDirectory);
                if (pdfUri != null) {
                    PdfMedia pdfMedia = new PdfMedia();
                    pdfMedia.setUri(pdfUri.toString());
                    pdfMedia.setName(MergedPDFListActivity.this.fileName + ".pdf");
                }
                // showSuccessDialog dismisses the processing dialog, so both outcomes close it.
                showSuccessDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the calling thread inside execute, before doInBackground starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (processingDialog != null && !processingDialog.isShowing()) {
                    processingDialog.show();
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the ticked paths into an array now and binds them, with the user password, to the
     * save button; ticks changed later only count after merge is pressed again.
     */
    void bindSaveButton() {
        try {
            String[] files = selectedFiles.toArray(new String[0]);
            // The "master_password" preference, or "/PDF All" when it is unset, is the user
            // password of the merged file, handed on through startMerge.
            String userPassword = prefs.getString("master_password", "/PDF All");
            // Every merge is written to the app storage folder first; onPostExecute then passes
            // that file to saveToMediaStore.
            outputDirectory = appDirectory;
            saveButton.setOnClickListener(view -> validateAndMerge(userPassword, files, view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims the name, rejects it when it matches a scanned file name or is blank, and otherwise
     * starts the merge 400 ms later. Example: typing " Report " gives "Report"; if a scanned file
     * is named "Report.pdf" a toast shows and nothing starts. The comparison is case-sensitive, so
     * a file named "report.pdf" does not block "Report".
     */
    private void validateAndMerge(String userPassword, String[] files, View view) {
        try {
            if (fileName != null) {
                fileName = fileName.trim();
                String fileWithExt = fileName + ".pdf";
                for (int i = 0; i < existingNames.size(); i++) {
                    // The loop stops at the first equal name, so nameTaken ends true only when a
                    // match was found.
                    if (fileWithExt.equals(existingNames.get(i))) {
                        nameTaken = true;
                        Toast.makeText(MergedPDFListActivity.this, "enter file name already exists", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    nameTaken = false;
                }
            } else {
                nameTaken = true;
                Toast.makeText(MergedPDFListActivity.this, "Please enter file name", Toast.LENGTH_SHORT).show();
            }
            // A name of only spaces trims to empty and is rejected here even when no existing name
            // matched.
            if (fileName.trim().length() == 0) {
                nameTaken = true;
                Toast.makeText(getApplicationContext(), getString(R.string.snackbar_name_not_blank), Toast.LENGTH_SHORT).show();
            } else if (!nameTaken) {
                // new Handler() binds to the looper of this thread, the main one since the click
                // arrives there, so startMerge runs on the main thread.
                new Handler().postDelayed(() -> startMerge(userPassword, files), 400);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the processing dialog, shows the result dialog and resets the selection. Any
     * dismissal of the result dialog, its cancel button, back or an outside touch, goes through
     * onSuccessDismissed, which returns to MainPageActivity and finishes this activity.
     */
    public void showSuccessDialog() {
        try {
            if (processingDialog != null && processingDialog.isShowing()) {
                processingDialog.dismiss();
            }
            Dialog dialog = new Dialog(MergedPDFListActivity.this, R.style.Theme_MaterialComponents_DayNight_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(inflater);
            View dialogView = inflater.inflate(R.layout.success_dialog_info, null);
            dialog.setContentView(dialogView);
            dialog.setCancelable(true);
            // The window attributes are copied, set to full width, wrap-content height and centre,
            // and applied back.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            FrameLayout openButton = dialogView.findViewById(R.id.bt_open);
            FrameLayout cancelButton = dialogView.findViewById(R.id.no_text);
            AppCompatImageView imageView = dialogView.findViewById(R.id.back_button);
            TextView title = dialogView.findViewById(R.id.title);
            imageView.setImageResource(R.drawable.ic_pdf_merge1);
            title.setText(R.string.pdf_file_successfully_merged);
            dialog.show();
            // Setting the dismiss listener after show() still catches every dismissal, since one
            // can only happen later.
            dialog.setOnDismissListener(this::onSuccessDismissed);
            openButton.setOnClickListener(this::onOpenMergedClicked);
            cancelButton.setOnClickListener(view -> dismissDialog(dialog, view));
            // Clearing selectedFiles and attaching a fresh adapter over pdfPaths removes every
            // tick from the main list; encryptOutput is reset so the next merge starts
            // unencrypted.
            selectedFiles.clear();
            pdfAdapter.notifyDataSetChanged();
            pdfAdapter = new PdfAdapter(MergedPDFListActivity.this, pdfPaths);
            mergedFilesList.setAdapter(pdfAdapter);
            encryptOutput = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The search bar's back arrow goes through the same logic as the system back button.
     */
    private void onSearchBackClicked(View view) {
        try {
            this.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing fires the search watcher with an empty query, which restores the list and hides
     * this button.
     */
    private void clearSearch(View view) {
        try {
            searchEditText.getText().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the name field focusable in touch mode and focuses it; its focus listener then opens
     * the keyboard.
     */
    private void focusFileName(View view) {
        try {
            fileNameInput.setFocusable(true);
            fileNameInput.setFocusableInTouchMode(true);
            fileNameInput.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The keyboard opens when the name field gains focus and is hidden through the field's window
     * token when it loses it.
     */
    private void onFileNameFocusChanged(View view, boolean hasFocus) {
        try {
            if (hasFocus) {
                fileNameInput.requestFocus();
                fileNameInput.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refocusFileName(View view) {
        try {
            fileNameInput.setFocusableInTouchMode(true);
            fileNameInput.setFocusable(true);
            fileNameInput.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the save dialog; the typed name stays in fileName for the next attempt.
     */
    private void dismissSaveDialog(View view) {
        try {
            if (saveDialog != null) {
                if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar back button goes through the same logic as the system back button.
     */
    private void onBackButtonClicked(View view) {
        try {
            this.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inside a folder the button returns to the folder list without rescanning; anywhere else it
     * rebuilds the folder adapter and shows the folder list.
     */
    private void onFolderButtonClicked(View view) {
        try {
            if (folderFilesList.getVisibility() == View.VISIBLE) {
                foldersList.setVisibility(View.VISIBLE);
                folderFilesList.setVisibility(View.GONE);
            } else {
                showFolders();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the folder adapter on an io thread and shows the folder list on the main thread in
     * onComplete. The mapped empty string only carries the work and onNext ignores it; an error
     * would go to the empty onError, and onComplete would then not run.
     */
    private void showFolders() {
        try {
            disposables.add(emptyObservable()
                    .map(s -> buildFolderAdapter())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<String>() {
                        @Override
                        public void onNext(String value) {

                        }

                        @Override
                        protected void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            try {
                                foldersList.setVisibility(View.VISIBLE);
                                mergedFilesList.setVisibility(View.GONE);
                                // Entering the folder list resets the date toggle, so the next
                                // date tap there sorts newest day first.
                                dateSortOrderCounter = 1;
                                // With no folders the list is shown without an adapter, so it
                                // stays blank.
                                if (folderPaths.size() > 0) {
                                    LinearLayoutManager layoutManager = new SafeLinearLayoutManager(MergedPDFListActivity.this, RecyclerView.VERTICAL, false);
                                    foldersList.setLayoutManager(layoutManager);
                                    if (foldersListState != null) {
                                        layoutManager.onRestoreInstanceState(foldersListState);
                                    }
                                    foldersList.setAdapter(folderAdapter);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the io thread and only wraps folderPaths, which the adapter keeps by reference, so
     * sorts of that list show after notifyDataSetChanged.
     */
    private String buildFolderAdapter() {
        try {
            folderAdapter = new FolderAdapter(MergedPDFListActivity.this, folderPaths);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Rescans the chosen folder on an io thread, then swaps the folder list for its files. From
     * here on pdfAdapter wraps folderFiles, which is why the folder-file sorts and
     * showSuccessDialog work through it.
     */
    private void showFolderFiles() {
        try {
            disposables.add(emptyObservable()
                    .map(s -> buildFolderFilesAdapter())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<String>() {
                        @Override
                        public void onNext(String value) {

                        }

                        @Override
                        protected void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            try {
                                mergedFilesList.setVisibility(View.GONE);
                                foldersList.setVisibility(View.GONE);
                                if (searchRecycler.getVisibility() == View.VISIBLE) {
                                    searchRecycler.setVisibility(View.INVISIBLE);
                                }
                                searchActive = false;
                                folderFilesList.setVisibility(View.VISIBLE);
                                inFolderFiles = true;
                                // A folder with PDFs gets the adapter and closes an open search
                                // bar; an empty folder leaves a blank list and the search bar as
                                // it was.
                                if (folderFiles.size() > 0) {
                                    LinearLayoutManager layoutManager = new SafeLinearLayoutManager(MergedPDFListActivity.this, RecyclerView.VERTICAL, false);
                                    folderFilesList.setLayoutManager(layoutManager);
                                    if (folderFilesListState != null) {
                                        layoutManager.onRestoreInstanceState(folderFilesListState);
                                    }
                                    folderFilesList.setAdapter(pdfAdapter);
                                    folderFilesList.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(MergedPDFListActivity.this,
                                            R.anim.learn_layout_animation_fall_down));
                                    inFolders = false;
                                    if (searchLayout.getVisibility() == View.VISIBLE) {
                                        searchLayout.setVisibility(View.GONE);
                                        titleLayout.setVisibility(View.VISIBLE);
                                        searchEditText.getText().clear();
                                        searchActive = false;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same keyboard handling as the name field, for the search box.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        try {
            if (hasFocus) {
                searchEditText.requestFocus();
                searchEditText.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records which list the search will filter, then opens the search bar; the watcher filters
     * that list and onBackPressed returns to it. While a folder's files are showing none of the
     * tests matches, so the flags keep the values showFolderFiles left.
     */
    private void onSearchButtonClicked(View view) {
        try {
            if (foldersList.getVisibility() == View.VISIBLE) {
                inFolders = true;
                inFiles = false;
                inFolderFiles = false;
            } else {
                if (foldersList.getVisibility() == View.VISIBLE) {
                    inFolders = false;
                    inFolderFiles = true;
                    inFiles = false;
                } else {
                    if (mergedFilesList.getVisibility() == View.VISIBLE) {
                        inFiles = true;
                        inFolders = false;
                        inFolderFiles = false;
                    }
                }
            }
            searchLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            searchEditText.setFocusable(true);
            searchEditText.requestFocus();
            searchEditText.setCursorVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The refresh card appears only after the user closed the first-run dialog; tapping it runs
     * the same load as the dialog's yes button.
     */
    private void onRefreshClicked(View view) {
        try {
            loadPdfFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A merge needs at least two ticked files; with fewer only a toast shows. Otherwise the save
     * dialog opens and bindSaveButton binds the current ticks to its save button.
     */
    private void onMergeClicked(View view) {
        try {
            if (selectedFiles.size() >= 2) {
                fileNameInput.setFocusableInTouchMode(true);
                fileNameInput.setFocusable(true);
                fileNameInput.requestFocus();
                if (saveDialog != null) {
                    if (!saveDialog.isShowing()) {
                        saveDialog.show();
                    }
                }
                bindSaveButton();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.pdf_add), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the name order of whichever list is visible, tested as folders, folder files, all
     * files. One counter serves all three lists, so a tap in one list changes what the next tap in
     * another does. Example: right after a scan the counter is 2, so the first tap sorts with
     * FileNameComparator and reverses the result and sets 1; the second tap gives the plain
     * comparator order.
     */
    private void onSortByNameClicked(View view) {
        try {
            if (foldersList.getVisibility() == View.VISIBLE) {
                try {
                    if (nameSortOrder == 1) {
                        sortByName(folderPaths);
                        nameSortOrder = 2;
                    } else {
                        if (nameSortOrder == 2) {
                            sortByName(folderPaths);
                            Collections.reverse(folderPaths);
                            nameSortOrder = 1;
                        }
                    }
                    folderAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (folderFilesList.getVisibility() == View.VISIBLE) {
                    try {
                        if (nameSortOrder == 1) {
                            sortByName(folderFiles);
                            nameSortOrder = 2;
                        } else {
                            if (nameSortOrder == 2) {
                                sortByName(folderFiles);
                                Collections.reverse(folderFiles);
                                nameSortOrder = 1;
                            }
                        }
                        // Folder files are shown through pdfAdapter, which showFolderFiles pointed
                        // at folderFiles.
                        pdfAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    if (mergedFilesList.getVisibility() == View.VISIBLE) {
                        try {
                            if (nameSortOrder == 1) {
                                sortByName(pdfPaths);
                                nameSortOrder = 2;
                            } else {
                                if (nameSortOrder == 2) {
                                    sortByName(pdfPaths);
                                    Collections.reverse(pdfPaths);
                                    nameSortOrder = 1;
                                }
                            }
                            mergedFilesList.getAdapter().notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same toggling as the name sort, driven by dateSortOrderCounter and sortDescending, with the
     * order each value gives worked out in compareByDate. The last branch has no visibility test,
     * so pdfPaths is sorted whenever neither folder list is visible.
     */
    private void onSortByDateClicked(View view) {
        try {
            if (foldersList.getVisibility() == View.VISIBLE) {
                try {
                    if (dateSortOrderCounter == 1) {
                        sortDescending = false;
                        sortByDate(folderPaths);
                        dateSortOrderCounter = 2;
                    } else {
                        if (dateSortOrderCounter == 2) {
                            sortDescending = true;
                            sortByDate(folderPaths);
                            dateSortOrderCounter = 1;
                        }
                    }
                    folderAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (folderFilesList.getVisibility() == View.VISIBLE) {
                    try {
                        if (dateSortOrderCounter == 1) {
                            sortDescending = false;
                            sortByDate(folderFiles);
                            dateSortOrderCounter = 2;
                        } else {
                            if (dateSortOrderCounter == 2) {
                                sortDescending = true;
                                sortByDate(folderFiles);
                                dateSortOrderCounter = 1;
                            }
                        }
                        pdfAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (dateSortOrderCounter == 1) {
                            sortDescending = false;
                            sortByDate(pdfPaths);
                            dateSortOrderCounter = 2;
                        } else {
                            if (dateSortOrderCounter == 2) {
                                sortDescending = true;
                                sortByDate(pdfPaths);
                                dateSortOrderCounter = 1;
                            }
                        }
                        mergedFilesList.getAdapter().notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First-run prompt: yes starts loadPdfFiles, while cancel, back or an outside touch only
     * dismiss it, after which onDialogDismissed shows the refresh card. It is not shown once the
     * activity is finishing.
     */
    @SuppressLint("RestrictedApi")
    private void showLoadingDialog() {
        try {
            loadingDialog = new Dialog(MergedPDFListActivity.this, R.style.Theme_MaterialComponents_DayNight_Dialog);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(inflater);
            View dialogView = inflater.inflate(R.layout.show_loading_dialog_info, null);
            loadingDialog.setContentView(dialogView);
            loadingDialog.setCancelable(true);
            Objects.requireNonNull(loadingDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            FrameLayout btYes = dialogView.findViewById(R.id.yes);
            FrameLayout btCancel = dialogView.findViewById(R.id.cancel);
            loadingDialog.setOnDismissListener(this::onDialogDismissed);
            btYes.setOnClickListener(this::onRetryClicked);
            btCancel.setOnClickListener(this::dismissLoading);
            if (!isFinishing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MainPageActivity to the front and removes the
     * activities above it; finish() closes this screen as well.
     */
    private void onSuccessDismissed(DialogInterface dialog) {
        try {
            Intent intent = new Intent(getApplicationContext(), MainPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel button of the first-run dialog; the dismissal is left unmarked, so the refresh card
     * appears.
     */
    private void dismissLoading(View view) {
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes button of the first-run dialog; loadPdfFiles closes the dialog in its onStart and marks
     * that dismissal as its own.
     */
    private void onRetryClicked(View view) {
        try {
            loadPdfFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog shown when a ticked file is encrypted; both of its buttons just dismiss it.
     */
    private void createErrorDialog() {
        try {
            errorDialog = new Dialog(MergedPDFListActivity.this, R.style.Theme_MaterialComponents_DayNight_Dialog);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(inflater);
            View dialogView = inflater.inflate(R.layout.error_dialog_info, null);
            errorDialog.setContentView(dialogView);
            errorDialog.setCancelable(true);
            Objects.requireNonNull(errorDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            FrameLayout btnOk = dialogView.findViewById(R.id.bt_ok);
            FrameLayout btnNo = dialogView.findViewById(R.id.no_text);
            errorDialog.setOnDismissListener(this::onErrorDismissed);
            btnOk.setOnClickListener(this::onErrorOkClicked);
            btnNo.setOnClickListener(this::onErrorNoClicked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    private void onErrorDismissed(DialogInterface dialog) {
        try {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views pdfUri, the uri saveToMediaStore returned, in an external app with read permission
     * granted for it.
     */
    private void onOpenMergedClicked(View view) {
        try {
            Intent opener = new Intent(Intent.ACTION_VIEW);
            opener.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            opener.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            opener.setDataAndType(pdfUri, "application/pdf");
            startActivity(opener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the dialog as a parameter so the lambda in showSuccessDialog can close its local
     * dialog; the view parameter matches the click listener shape.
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

    /**
     * First-run scan: fills the lists on an io thread without touching views, then sets
     * filesLoaded on the main thread. If yes or the refresh card was pressed before the scan
     * ended, buildPdfAdapter left pendingLoad set, and the load runs again here.
     */
    private void initPdfFiles() {
        try {
            disposables.add(
                    emptyObservable()
                            .map(s -> scanPdfFilesAsync())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<String>() {
                                @Override
                                public void onNext(String value) {
                                }

                                @Override
                                protected void onStart() {
                                    super.onStart();
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                    try {
                                        filesLoaded = true;
                                        if (pendingLoad) {
                                            loadPdfFiles();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single empty string that only starts a chain: each caller maps it to the real work, runs
     * that on an io thread and finishes on the main thread.
     */
    private static Observable<String> emptyObservable() {
        return Observable.just("");
    }

    /**
     * Map step of showAllPdfs on an io thread: the view change goes through runOnUiThread, the
     * scan stays on this thread.
     */
    private String hideAndScan(String s) {
        try {
            runOnUiThread(this::hideNoFilesText);
            scanPdfFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sorts in place, so the adapter holding this list shows the new order after
     * notifyDataSetChanged. Each comparison reads two modification times and formats and parses
     * both, so n files cost on the order of n log n file system reads.
     */
    private void sortByDate(ArrayList<String> fileItems) {
        try {
            Collections.sort(fileItems, (f1, f2) -> compareByDate(f1, f2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts in place with the order FileNameComparator defines; errors are printed and leave the
     * list as the sort left it.
     */
    private void sortByName(ArrayList<String> items) {
        try {
            Collections.sort(items, new FileNameComparator());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scan and display in one chain, used on launches after the first. onStart runs at
     * subscription on the calling thread, before the scan; onComplete on the main thread attaches
     * a new adapter over pdfPaths.
     */
    private void showAllPdfs() {
        try {
            disposables.add(emptyObservable()
                    .map(this::hideAndScan)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<String>() {
                        @Override
                        public void onNext(String value) {

                        }

                        @Override
                        protected void onStart() {
                            try {
                                // The loading dialog exists only on first run; marking this
                                // dismissal keeps onDialogDismissed from showing the refresh card.
                                if (loadingDialog != null) {
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                        dialogDismissed = true;
                                    }
                                }
                                if (refreshCard.getVisibility() == View.VISIBLE) {
                                    refreshCard.setVisibility(View.GONE);
                                }
                                if (progressBar.getVisibility() == View.GONE) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            super.onStart();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            try {
                                mergedFilesList.setVisibility(View.VISIBLE);
                                searchLayout.setVisibility(View.GONE);
                                refreshCard.setVisibility(View.GONE);
                                pdfAdapter = new PdfAdapter(MergedPDFListActivity.this, pdfPaths);
                                // With no PDFs the adapter is made but not attached, the sort,
                                // folder and search buttons keep their layout visibility, and the
                                // no-files text shows.
                                if (pdfPaths.size() > 0) {
                                    // LinearLayoutManager keeps a restored state as pending and
                                    // applies it at the next layout, so restoring before setting
                                    // the adapter still scrolls the new list.
                                    if (mainListState != null) {
                                        mainLayoutManager.onRestoreInstanceState(mainListState);
                                    }
                                    nameSortButton.setVisibility(View.VISIBLE);
                                    dateSortButton.setVisibility(View.VISIBLE);
                                    folderButton.setVisibility(View.VISIBLE);
                                    searchButton.setVisibility(View.VISIBLE);
                                    mergedFilesList.setAdapter(pdfAdapter);
                                } else {
                                    if (noFilesText.getVisibility() == View.GONE) {
                                        noFilesText.setVisibility(View.VISIBLE);
                                    }
                                }
                                // The merge button appears one second later through the main
                                // looper, whether or not any PDF was found.
                                new Handler().postDelayed(this::showMergeButton, 1000);
                                if (progressBar.getVisibility() == View.VISIBLE) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        private void showMergeButton() {
                            mergeButton.setVisibility(View.VISIBLE);
                        }
                    }));
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Map step of initPdfFiles; unlike hideAndScan it leaves every view alone.
     */
    private String scanPdfFilesAsync() {
        try {
            scanPdfFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Forces the soft keyboard open and marks the search as active, which the next back press
     * tests first.
     */
    private void showKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                searchActive = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Above API 22 the file is shared through the FileProvider whose authority is
     * R.string.provider, as a content uri with read permission granted; older versions get a plain
     * file uri. With no app able to view PDFs a toast says so.
     */
    private void openPdf(File file) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                Uri pdfUri = FileProvider.getUriForFile(Objects.requireNonNull(getApplicationContext()), getString(R.string.provider), file);
                Intent opener = new Intent(Intent.ACTION_VIEW);
                opener.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                opener.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                opener.setDataAndType(pdfUri, "application/pdf");
                startActivity(opener);
            } else {
                Uri pdfUri = Uri.fromFile(file);
                Intent opener = new Intent(Intent.ACTION_VIEW);
                opener.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                opener.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                opener.setDataAndType(pdfUri, "application/pdf");
                startActivity(opener);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.no_apps_found), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the "dd MMM yyyy" strings from formatModifiedDate back into a Date at local midnight,
     * so only the day remains; format and parse both use the default locale, so month names match.
     * null or an unparsable string gives null, which compareByDate treats as equal to anything.
     */
    private Date parseDate(String dateStr) {
        if (dateStr == null) return null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            try {
                return sdf.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Also used as row text. File.lastModified returns 0 for a missing path, so such a file shows
     * as the epoch day.
     */
    private String formatModifiedDate(String path) {
        String formatted = null;
        try {
            File file = new File(path);
            long lastModified = file.lastModified();
            Date date = new Date(lastModified);
            formatted = new SimpleDateFormat("dd MMM yyyy").format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * Strips the folders and every ".pdf" from the last segment: "/docs/Report.pdf" gives "Report"
     * and "/docs/a.pdf.pdf" gives "a". The match is case-sensitive, a string without any slash
     * comes back unchanged with its extension, and null gives null.
     */
    private String fileNameWithoutExtension(String filename) {
        if (filename != null) {
            try {
                if (filename.lastIndexOf("/") != -1) {
                    filename = filename.substring(filename.lastIndexOf("/") + 1);
                    filename = filename.replace(".pdf", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return filename;
    }

    /**
     * Megabytes with two decimals from length / (1024 * 1024): 1,572,864 bytes give "1.50 MB", and
     * a missing file has length 0 and gives "0.00 MB". The decimal separator follows the default
     * locale.
     */
    @SuppressLint("DefaultLocale")
    public static String formatFileSize(File file) {
        double sizeMB = (double) file.length() / (1024 * 1024);
        return String.format("%.2f MB", sizeMB);
    }

    /**
     * Queries the external MediaStore files table for rows whose MIME type is the one MimeTypeMap
     * gives for "pdf", newest added first, and appends to pdfPaths, existingNames and folderPaths.
     * Runs on an io thread and touches only lists; the final name sort replaces the DATE_ADDED
     * order, and both counters are reset to match that state.
     */
    private void scanPdfFiles() {
        try {
            String[] projection = new String[]{
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.DATE_ADDED,
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns._ID
            };
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
            String[] selectionArgs = new String[]{mime};
            Uri uri;
            if (VersionUtils.isAndroidROrLater()) {
                uri = MediaStore.Files.getContentUri("external");
            } else {
                uri = MediaStore.Files.getContentUri("external");
            }
            Cursor c = getContentResolver().query(uri, projection, "mime_type = ?", selectionArgs, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            // Rows are read by position; a null DISPLAY_NAME or cursor throws into the catch
            // below, keeping whatever was added so far.
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                int fileCol = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (c.getString(c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)).endsWith(".pdf")) {
                    pdfPaths.add(c.getString(fileCol));
                    // The display names feed the duplicate check in validateAndMerge.
                    existingNames.add(c.getString(c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
                }
                // The parent folder is recorded for every returned row, including rows whose name
                // does not end in ".pdf"; contains keeps each folder once.
                File file = new File(c.getString(fileCol));
                if (!folderPaths.contains(Objects.requireNonNull(file.getAbsoluteFile().getParent()))) {
                    folderPaths.add(file.getAbsoluteFile().getParent());
                }
            }
            c.close();
            sortByName(pdfPaths);
            sortByName(folderPaths);
            nameSortOrder = 2;
            dateSortOrderCounter = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Map step of showFolderFiles on an io thread: rescans selectedFolder and points pdfAdapter at
     * folderFiles; the date toggle goes back to 1, so the next date tap in the folder sorts newest
     * day first.
     */
    private String buildFolderFilesAdapter() {
        try {
            scanFolder(new File(selectedFolder));
            dateSortOrderCounter = 1;
            pdfAdapter = new PdfAdapter(MergedPDFListActivity.this, folderFiles);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Lists only the folder's own entries, not subfolders, keeping names ending in ".pdf"
     * case-sensitively. The newest-first lastModified sort is replaced by the final name sort, and
     * nameSortOrder is set to 2 to match. A missing folder is created first; a null listing leaves
     * folderFiles empty.
     */
    private void scanFolder(File folder) {
        try {
            if (!folder.exists()) {
                folder.mkdirs();
            }
            if (folderFiles.size() > 0) {
                folderFiles.clear();
            }
            File[] pdfFiles = folder.listFiles();
            if (pdfFiles != null) {
                Arrays.sort(pdfFiles, (file1, file2) -> Long.compare(file2.lastModified(), file1.lastModified()));
                if (pdfFiles.length > 0) {
                    for (File file : pdfFiles) {
                        if (file.getName().endsWith(".pdf")) {
                            folderFiles.add(file.getAbsolutePath());
                        }
                    }
                }
            }
            sortByName(folderFiles);
            nameSortOrder = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the already scanned list without scanning again. If the scan has not finished, the io
     * step only sets pendingLoad and onComplete changes nothing, so the progress bar from onStart
     * stays up until initPdfFiles calls this again with filesLoaded true. onStart, as in
     * showAllPdfs, first closes the loading dialog and hides the refresh card.
     */
    private void loadPdfFiles() {
        try {
            disposables.add(emptyObservable()
                    .map(s -> buildPdfAdapterStep())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<String>() {
                        @Override
                        public void onNext(String value) {

                        }

                        @Override
                        protected void onStart() {
                            try {
                                if (loadingDialog != null) {
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                        dialogDismissed = true;
                                    }
                                }
                                if (refreshCard.getVisibility() == View.VISIBLE) {
                                    refreshCard.setVisibility(View.GONE);
                                }
                                if (progressBar.getVisibility() == View.GONE) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            super.onStart();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            try {
                                if (filesLoaded) {
                                    mergedFilesList.setVisibility(View.VISIBLE);
                                    searchLayout.setVisibility(View.GONE);
                                    refreshCard.setVisibility(View.GONE);
                                    if (pdfPaths.size() > 0) {
                                        nameSortButton.setVisibility(View.VISIBLE);
                                        dateSortButton.setVisibility(View.VISIBLE);
                                        folderButton.setVisibility(View.VISIBLE);
                                        searchButton.setVisibility(View.VISIBLE);
                                        if (mainListState != null) {
                                            mainLayoutManager.onRestoreInstanceState(mainListState);
                                        }
                                        mergedFilesList.setAdapter(pdfAdapter);
                                    } else {
                                        if (noFilesText.getVisibility() == View.VISIBLE) {
                                            noFilesText.setVisibility(View.GONE);
                                        }
                                    }
                                    // The merge button appears one second later through the main
                                    // looper, as in showAllPdfs.
                                    new Handler().postDelayed(this::showMergeButton, 1000);
                                    if (progressBar.getVisibility() == View.VISIBLE) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        private void showMergeButton() {
                            mergeButton.setVisibility(View.VISIBLE);
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Map step of loadPdfFiles, delegating to buildPdfAdapter.
     */
    private String buildPdfAdapterStep() {
        return buildPdfAdapter();
    }

    /**
     * Reads filesLoaded on the io thread: once the scan is done it builds the main adapter over
     * pdfPaths and clears pendingLoad, so the scan's onComplete does not load a second time.
     */
    private String buildPdfAdapter() {
        try {
            if (filesLoaded) {
                pdfAdapter = new PdfAdapter(MergedPDFListActivity.this, pdfPaths);
                pendingLoad = false;
            } else {
                // The initial scan is still running; load again once it completes
                pendingLoad = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Disposing stops any scan or adapter chain still running before its onComplete reaches the
     * views; the banner is removed from its container and destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // disposables is set to null after dispose(), so a repeated call skips this step.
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
     * Saves the scroll state of each list that has a layout manager under the four keys onCreate
     * reads back; the fields are updated too, so a list rebuilt later in this same instance
     * restores that position.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            if (mergedFilesList.getLayoutManager() != null) {
                mainListState = mergedFilesList.getLayoutManager().onSaveInstanceState();
                savedInstanceState.putParcelable("rPosition", mainListState);
            }
            if (foldersList.getLayoutManager() != null) {
                foldersListState = foldersList.getLayoutManager().onSaveInstanceState();
                savedInstanceState.putParcelable("folder_Position", foldersListState);
            }
            if (searchRecycler.getLayoutManager() != null) {
                searchListState = searchRecycler.getLayoutManager().onSaveInstanceState();
                savedInstanceState.putParcelable("search_Position", searchListState);
            }
            if (folderFilesList.getLayoutManager() != null) {
                folderFilesListState = folderFilesList.getLayoutManager().onSaveInstanceState();
                savedInstanceState.putParcelable("folder_files_Position", folderFilesListState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows of folder paths, used over folderPaths in the folder list and over searchResults while
     * searching folders. It keeps the caller's list by reference, so in-place sorts show after
     * notifyDataSetChanged; a tap stores the folder in selectedFolder and opens its files.
     */
    private class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
        private ArrayList<String> folders;
        private Context context;

        private FolderAdapter(Context context, ArrayList<String> folders) {
            try {
                this.context = context;
                this.folders = folders;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            return folders.size();
        }

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            try {
                view = LayoutInflater.from(context).inflate(R.layout.folders_item_view, parent, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new FolderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FolderViewHolder holder, int position) {
            try {
                // getName already drops the parent folders, so lastIndexOf("/") is -1 and the
                // substring keeps the whole name; the date shown is the folder's own modification
                // day.
                String folderName = new File(folders.get(position)).getName().substring(new File(folders.get(position)).getName().lastIndexOf("/") + 1);
                holder.titleView.setText(folderName);
                holder.dateView.setText(formatModifiedDate(folders.get(position)));
                // The listener keeps the position from bind time; a sort followed by
                // notifyDataSetChanged rebinds every row, so the captured positions follow the new
                // order.
                holder.rootLayout.setOnClickListener((view) ->
                        onFolderClicked(position, view));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onFolderClicked(int position, View view) {
            try {
                selectedFolder = folders.get(position);
                showFolderFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class FolderViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private TextView dateView;
            private LinearLayout rootLayout;

            private FolderViewHolder(View view) {
                super(view);
                try {
                    titleView = view.findViewById(R.id.folder_title);
                    dateView = view.findViewById(R.id.folder_date);
                    rootLayout = view.findViewById(R.id.root_layout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rows of PDF paths with a tick box, used over pdfPaths in the main list and over folderFiles
     * inside a folder; like FolderAdapter it keeps the caller's list by reference.
     */
    private class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.PdfViewHolder> {
        private ArrayList<String> pdfItems;
        private Context context;

        private PdfAdapter(Context context, ArrayList<String> pdfItems) {
            try {
                this.context = context;
                this.pdfItems = pdfItems;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return pdfItems.size();
        }

        @Override
        public PdfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            try {
                view = LayoutInflater.from(context).inflate(R.layout.pdf_item_view1, parent, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new PdfViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PdfViewHolder holder, int position) {
            try {
                // The shown name is everything after the last slash, extension included.
                String fileName = pdfItems.get(position).substring(pdfItems.get(position).lastIndexOf("/") + 1);
                holder.nameView.setText(fileName);
                // The view named sizeView receives the date and the one named dateView receives
                // the size; the layout decides where each appears.
                holder.sizeView.setText(formatModifiedDate(pdfItems.get(position)));
                holder.dateView.setText(formatFileSize(new File(pdfItems.get(position))));
                // Ticks are taken from selectedFiles, which every list ticks into.
                holder.checkBox.setChecked(selectedFiles.contains(pdfItems.get(position)));
                holder.checkBox.setOnClickListener((view) ->
                        onCheckChanged(position, holder, view));
                holder.rootLayout.setOnClickListener(view -> onOpenClicked(position, view));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs after the tick box has already toggled itself, so isChecked is the new state. An
         * encrypted file is never kept: its tick is undone, its path leaves selectedFiles and the
         * error dialog shows.
         */
        private void onCheckChanged(int position, PdfViewHolder holder, View view) {
            try {
                String pathPDF = pdfItems.get(position);
                if (pdfOperations.isEncrypted(pathPDF)) {
                    // The (Integer) cast selects remove(Object), removing the value position
                    // rather than the element at that index.
                    checkedPositions.remove((Integer) position);
                    String path = pdfItems.get(position);
                    selectedFiles.remove(path);
                    holder.checkBox.setChecked(false);
                    if (errorDialog != null) {
                        if (!errorDialog.isShowing()) {
                            errorDialog.show();
                        }
                    }
                } else {
                    if (holder.checkBox.isChecked()) {
                        checkedPositions.add(position);
                        String path = pdfItems.get(position);
                        // A path is added once, however many lists tick it. selectedFiles is
                        // re-sorted right after, so the merge order is by path and not by the
                        // order of the clicks.
                        if (!selectedFiles.contains(path)) selectedFiles.add(path);
                        Collections.sort(selectedFiles);
                        // Rebinding the row rereads its tick from selectedFiles and attaches a
                        // fresh listener.
                        notifyItemChanged(position);
                    } else {
                        checkedPositions.remove((Integer) position);
                        String path = pdfItems.get(position);
                        selectedFiles.remove(path);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A tap on the row outside the tick box opens the file in a viewer instead of ticking it.
         */
        private void onOpenClicked(int position, View view) {
            try {
                String selectedFilePath = pdfItems.get(position);
                File pdfFile = new File(selectedFilePath);
                openPdf(pdfFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class PdfViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView sizeView;
            private TextView dateView;
            private LinearLayout rootLayout;
            private AppCompatCheckBox checkBox;

            private PdfViewHolder(View view) {
                super(view);
                try {
                    nameView = view.findViewById(R.id.pdf_file_name);
                    sizeView = view.findViewById(R.id.pdf_file_size);
                    dateView = view.findViewById(R.id.pdf_file_date);
                    rootLayout = view.findViewById(R.id.root_layout);
                    checkBox = view.findViewById(R.id.checkbox);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same row layout and tick handling as PdfAdapter, over searchResults; used for file searches,
     * while folder searches use FolderAdapter.
     */
    private class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {
        private ArrayList<String> results;
        private Context context;

        private SearchAdapter(Context context, ArrayList<String> results) {
            try {
                this.context = context;
                this.results = results;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            try {
                view = LayoutInflater.from(context).inflate(R.layout.pdf_item_view1, parent, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new SearchViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SearchViewHolder holder, int position) {
            try {
                String fileName = results.get(position).substring(results.get(position).lastIndexOf("/") + 1);
                holder.nameView.setText(fileName);
                holder.sizeView.setText(formatModifiedDate(results.get(position)));
                holder.dateView.setText(formatFileSize(new File(results.get(position))));
                // The tick comes from the shared selectedFiles, so a file ticked in the full list
                // shows ticked among the results.
                holder.checkBox.setChecked(selectedFiles.contains(results.get(position)));
                holder.checkBox.setOnClickListener((view) ->
                        onSearchCheckChanged(position, holder, view));
                holder.rootLayout.setOnClickListener(view -> onSearchOpenClicked(position, view));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * This works like onCheckChanged.
         */
        private void onSearchCheckChanged(int position, SearchViewHolder holder, View view) {
            try {
                String pathPdf = results.get(position);
                if (pdfOperations.isEncrypted(pathPdf)) {
                    checkedPositions.remove((Integer) position);
                    String path = results.get(position);
                    selectedFiles.remove(path);
                    holder.checkBox.setChecked(false);
                    if (errorDialog != null) {
                        if (!errorDialog.isShowing()) {
                            errorDialog.show();
                        }
                    }
                } else {
                    if (holder.checkBox.isChecked()) {
                        checkedPositions.add(position);
                        String path = results.get(position);
                        if (!selectedFiles.contains(path)) selectedFiles.add(path);
                        Collections.sort(selectedFiles);
                        notifyItemChanged(position);
                    } else {
                        checkedPositions.remove((Integer) position);
                        String path = results.get(position);
                        selectedFiles.remove(path);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A tap on a result row outside the tick box opens that file, as in PdfAdapter.
         */
        private void onSearchOpenClicked(int position, View view) {
            try {
                String selectedFilePath = results.get(position);
                File pdfFile = new File(selectedFilePath);
                openPdf(pdfFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class SearchViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView sizeView;
            private TextView dateView;
            private LinearLayout rootLayout;
            private AppCompatCheckBox checkBox;

            private SearchViewHolder(View view) {
                super(view);
                try {
                    nameView = view.findViewById(R.id.pdf_file_name);
                    sizeView = view.findViewById(R.id.pdf_file_size);
                    dateView = view.findViewById(R.id.pdf_file_date);
                    rootLayout = view.findViewById(R.id.root_layout);
                    checkBox = view.findViewById(R.id.checkbox);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Layout manager that ignores exceptions thrown while laying out children
    private class SafeLinearLayoutManager extends LinearLayoutManager {
        SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        /**
         * An exception from a layout pass, such as the IndexOutOfBoundsException RecyclerView
         * raises when a list changed size without a matching notify, is printed and that pass ends
         * early.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
