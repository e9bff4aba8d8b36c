/*
 * Shows every page of a PDF as a grid of thumbnails, lets the user pick pages, then passes the
 * file path and the chosen page indices to a conversion screen. onCreate checks the file with
 * iText's PdfReader, finds the views and starts a background task that renders each page to a
 * bitmap with PdfRenderer; when that task ends, the adapter is attached and any restored selection
 * is reapplied. Selection lives in three shared lists: pageBitmaps (one bitmap per page),
 * checkedStates (a checkbox flag per grid position) and selectedPages (zero-based page indices).
 * Item taps, the check-all box, the clear button and the back key keep these lists in step. A
 * banner ad fills a bottom container only when ads are enabled and a network is available.
 */
package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.itextpdf.text.pdf.PdfReader;
import com.ralrodor.pdf.converter.PdfAllMakerApplication;
import com.ralrodor.pdf.converter.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import network.NetworkUtils;
import com.bumptech.glide.request.RequestOptions;

public class PdfToImagesActivity extends AppCompatActivity {

    /**
     * Rendered pages in page order, so index i holds page i. renderPages fills it on the
     * background thread, and the adapter reads it for both the item count and the thumbnails.
     */
    private final ArrayList<Bitmap> pageBitmaps = new ArrayList<>();
    private ImageButton backButton, closeButton;
    private RecyclerView recyclerView;
    private PageAdapter adapter;
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * hasSelection decides whether the back key clears the selection or leaves the screen.
     * allChecked mirrors the check-all box. savedState marks that state was saved or restored,
     * which changes how the next check-all tick treats selectedPages.
     */
    private boolean hasSelection, allChecked, savedState;
    /**
     * Zero-based page indices in the order the user picked them. It is replaced by the restored
     * list in onCreate and handed to the next screen by onDoneClick.
     */
    private ArrayList<Integer> selectedPages = new ArrayList<>();
    /**
     * One flag per grid position, appended by the PageAdapter constructor. Each cell's checkbox is
     * bound from it.
     */
    private final ArrayList<Boolean> checkedStates = new ArrayList<>();
    private GridLayoutManager layoutManager;
    /**
     * Grid scroll state from a saved bundle. It is handed to the layout manager after loading, so
     * the grid reopens where it was.
     */
    private Parcelable recyclerState;
    private ProgressBar progressBar;
    private TextView titleCount;
    private MaterialCheckBox checkAllBox;
    private FloatingActionButton doneButton;
    /**
     * Shown when setup in onCreate throws. Any dismissal runs onErrorDialogDismissed, which
     * finishes the activity.
     */
    private Dialog errorDialog;
    private String filePath;
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_pages_recycler_view_layout);

        try {
            selectedPages.clear();

            // The path comes from the launching intent under "file_path". A restored bundle
            // replaces it further down.
            filePath = getIntent().getStringExtra("file_path");
            backButton = findViewById(R.id.back_button);
            doneButton = findViewById(R.id.done_selected_images);
            checkAllBox = findViewById(R.id.check_all_pages);
            progressBar = findViewById(R.id.progress_bar);
            recyclerView = findViewById(R.id.selected_images_recyclerView);
            titleCount = findViewById(R.id.title_Count_images);
            closeButton = findViewById(R.id.close_button);

            titleCount.setText("Select Images");

            // The dialog has to exist before the PdfReader check, so the catch block below has
            // something to show.
            setupErrorDialog();

            // An unreadable PDF throws here and leads to the error dialog
            new PdfReader(filePath).getNumberOfPages();

            // Thumbnails are laid out in two columns.
            layoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(layoutManager);
            // On recreation, the saved path, selected indices, saved flag and scroll state are
            // reloaded before the load task starts, so onPostExecute can reapply them.
            if (savedInstanceState != null) {
                filePath = savedInstanceState.getString("PdfFilePath");
                selectedPages = savedInstanceState.getIntegerArrayList("pageNumberList");
                savedState = savedInstanceState.getBoolean("isSavedState");
                titleCount.setText(R.string.images_to_pdf);
                recyclerState = savedInstanceState.getParcelable("rPosition");
            }
            // Rendering runs off the main thread, and its result is applied to the views in
            // onPostExecute.
            new PageLoadTask().execute();
            backButton.setOnClickListener(this::onBackClick);
            closeButton.setOnClickListener(this::onClearClick);
            checkAllBox.setOnCheckedChangeListener(this::onCheckAllChanged);
            doneButton.setOnClickListener(this::onDoneClick);

            adContainer = findViewById(R.id.ad_view_container);

            // The container is hidden when the app's ads manager has ads turned off, or when no
            // network is available.
            if (!PdfAllMakerApplication.getInstance().getAdsManager().isAdsEnabled()) {
                adContainer.setVisibility(View.GONE);
            } else if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // Posting delays ad setup until the container has been laid out.
                adContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        // The container takes the banner's pixel height before the ad loads. When
                        // the ads manager has no banner size, the container is hidden instead.
                        if (PdfAllMakerApplication.getInstance().getAdsManager().getBannerAdSize() != null) {
                            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) adContainer.getLayoutParams();
                            params.height = PdfAllMakerApplication.getInstance().getAdsManager().getBannerAdSize().getHeightInPixels(getApplicationContext());
                            adContainer.setLayoutParams(params);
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
                                    // The ad can finish loading after the activity has started to
                                    // close, so the view is attached only while the activity is
                                    // still alive.
                                    if (!isFinishing() && !isChangingConfigurations() && !isDestroyed()) {
                                        // Any earlier ad view is removed before this one is added
                                        // hidden and then slid in from the bottom.
                                        PdfToImagesActivity.this.adContainer.removeAllViews();
                                        adView.setVisibility(View.GONE);
                                        adContainer.addView(adView);
                                        Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_bottom_in);
                                        anim.setStartOffset(0);
                                        adView.startAnimation(anim);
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
        } catch (Exception e) {
            e.printStackTrace();
            if (errorDialog != null) {
                if (!errorDialog.isShowing()) {
                    errorDialog.show();
                }
            }
        }
    }


    /**
     * Loads the pages in three steps: onPreExecute shows the spinner, doInBackground renders the
     * bitmaps and builds the adapter, and onPostExecute attaches the grid and restores the
     * selection.
     */
    @SuppressLint("StaticFieldLeak")
    private class PageLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // renderPages fills pageBitmaps. The adapter is built only when at least one page
                // rendered, so its constructor sizes checkedStates to the real page count. With no
                // pages, the adapter stays null and is never used.
                renderPages(new File(filePath));
                if (pageBitmaps != null && pageBitmaps.size() != 0) {
                    adapter = new PageAdapter(getApplicationContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Void v) {
            try {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                // When no page could be rendered, only a toast is shown and the grid stays empty.
                if (pageBitmaps.size() != 0) {
                    // The saved scroll state goes to the layout manager first, so the layout that
                    // follows setAdapter scrolls to it.
                    if (recyclerState != null) {
                        layoutManager.onRestoreInstanceState(recyclerState);
                    }
                    recyclerView.setAdapter(adapter);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.scheduleLayoutAnimation();
                    checkAllBox.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.VISIBLE);
                    // A restored selection re-ticks each saved index in checkedStates and switches
                    // the toolbar to clear mode. For example, 3 saved indices out of 5 pages give
                    // "3 pages selected" with the check-all box left unticked.
                    if (selectedPages != null && selectedPages.size() > 0) {
                        backButton.setVisibility(View.GONE);
                        closeButton.setVisibility(View.VISIBLE);
                        titleCount.setText(selectedPages.size() + " pages selected");
                        for (int i = 0; i < selectedPages.size(); i++) {
                            adapter.checkPage(selectedPages.get(i));
                        }
                        // setChecked fires onCheckAllChanged when every page was restored as
                        // selected; it keeps selectedPages, which already lists each page.
                        checkAllBox.setChecked(selectedPages.size() == pageBitmaps.size());
                    } else {
                        titleCount.setText(R.string.images_to_pdf);
                        backButton.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(PdfToImagesActivity.this, " Unable to show pages of Pdf file ", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Binds one cell per rendered page. A cell's position equals its page index, and checkedStates
     * is indexed by that same position.
     */
    private class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> {
        private Context context;

        /**
         * Appends one false flag per rendered page to checkedStates, so the flag list and
         * pageBitmaps line up by index.
         */
        private PageAdapter(Context context) {
            try {
                this.context = context;
                for (int i = 0; i < pageBitmaps.size(); i++) {
                    checkedStates.add(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Item ids are the positions themselves.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each position is its own view type, so RecyclerView reuses a recycled cell only at the
         * same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(PageViewHolder holder, @SuppressLint("RecyclerView") int position) {
            try {
                // Glide draws the thumbnail from the in-memory bitmap, center-cropped to 300x300
                // without disk caching.
                Glide.with(context).asBitmap().load(pageBitmaps.get(position)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().override(300, 300)).into(holder.photoView);
                // The checkbox follows checkedStates, which is why every flag change is followed
                // by notifyItemChanged to redraw the cell.
                holder.selectionBox.setChecked(checkedStates.get(holder.getAdapterPosition()));
                holder.pageNumberView.setVisibility(View.VISIBLE);
                // Page labels are one-based: position 0 shows "Page 1".
                holder.pageNumberView.setText("Page " + (position + 1));
                // Tap and long press both toggle the page. The listeners are set again on every
                // bind, so they always capture the current holder.
                holder.itemView.setOnClickListener(view -> onItemClick(holder, view));
                holder.itemView.setOnLongClickListener(view -> onItemLongClick(holder, view));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The cell layout is inflated without a parent.
            View view = getLayoutInflater().inflate(R.layout.item_pages, null);
            return new PageViewHolder(view);
        }


        /**
         * Sets the flag for this position and rebinds the cell. An index outside checkedStates
         * throws, and the exception is logged.
         */
        public void checkPage(int position) {
            try {
                checkedStates.set(position, true);
                notifyItemChanged(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Clears the flag for this position and rebinds the cell, the reverse of checkPage.
         */
        public void uncheckPage(int position) {
            try {
                checkedStates.set(position, false);
                notifyItemChanged(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return pageBitmaps.size();
        }

        /**
         * Holds the thumbnail, checkbox and page label of a single cell.
         */
        private class PageViewHolder extends RecyclerView.ViewHolder {

            private final ImageView photoView;
            private final MaterialCheckBox selectionBox;
            private final TextView pageNumberView;

            private PageViewHolder(View itemView) {
                super(itemView);
                photoView = itemView.findViewById(R.id.iv_photo);
                selectionBox = itemView.findViewById(R.id.selection_image_view);
                pageNumberView = itemView.findViewById(R.id.page_number_tv);
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        /**
         * Toggles one page. Every page has its own Bitmap object, so indexOf on the bitmap at this
         * position gives back the position itself. Removal passes Integer.valueOf so the list
         * drops that value rather than an element at that index. For example, [4, 1] minus page 1
         * becomes [4].
         */
        private void onItemClick(PageViewHolder holder, View view) {
            try {
                if (selectedPages.contains(pageBitmaps.indexOf(pageBitmaps.get(holder.getAdapterPosition())))) {
                    int index = pageBitmaps.indexOf(pageBitmaps.get(holder.getAdapterPosition()));
                    selectedPages.remove(Integer.valueOf(index));
                    uncheckPage(holder.getAdapterPosition());
                    // Unticking the check-all box fires onCheckAllChanged with false. The list is
                    // already one entry short of the page count by then, so that handler leaves it
                    // alone.
                    if (checkAllBox.isChecked()) {
                        checkAllBox.setChecked(false);
                    }
                    // When the last page is deselected, the toolbar goes back to its idle state
                    // with the back button and the default title.
                    if (selectedPages.size() == 0) {
                        checkedStates.set(holder.getAdapterPosition(), false);
                        if (checkAllBox.isChecked()) checkAllBox.setChecked(false);
                        closeButton.setVisibility(View.GONE);
                        backButton.setVisibility(View.VISIBLE);
                        titleCount.setText(R.string.images_to_pdf);
                    }
                } else {
                    // The first pick sets hasSelection, so the back key now clears the selection
                    // instead of leaving the screen.
                    if (selectedPages.size() == 0) {
                        hasSelection = true;
                    }
                    selectedPages.add(pageBitmaps.indexOf(pageBitmaps.get(holder.getAdapterPosition())));
                    checkPage(holder.getAdapterPosition());
                    closeButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                    // Picking the last unpicked page ticks the check-all box, which fires
                    // onCheckAllChanged. Unless savedState is set, that handler rebuilds
                    // selectedPages in page order, so picks 2, 0, 1 of a 3-page file become [0, 1,
                    // 2].
                    if (selectedPages.size() == pageBitmaps.size()) {
                        checkAllBox.setChecked(true);
                        closeButton.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.GONE);
                    }
                }
                titleCount.setText(selectedPages.size() + " pages selected");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Works like onItemClick, but also sets the checkbox directly and resets hasSelection when
         * the selection becomes empty. Returning true consumes the long press, so no click follows
         * it.
         */
        private boolean onItemLongClick(PageViewHolder holder, View view) {
            try {
                if (selectedPages.contains(pageBitmaps.indexOf(pageBitmaps.get(holder.getAdapterPosition())))) {
                    int index = pageBitmaps.indexOf(pageBitmaps.get(holder.getAdapterPosition()));
                    selectedPages.remove(Integer.valueOf(index));
                    holder.selectionBox.setChecked(false);
                    uncheckPage(holder.getAdapterPosition());
                    if (checkAllBox.isChecked()) {
                        checkAllBox.setChecked(false);
                    }
                    titleCount.setText(selectedPages.size() + " pages selected");
                    if (selectedPages.size() == 0) {
                        hasSelection = false;
                        checkedStates.set(holder.getAdapterPosition(), false);
                        if (checkAllBox.isChecked()) checkAllBox.setChecked(false);
                        closeButton.setVisibility(View.GONE);
                        backButton.setVisibility(View.VISIBLE);
                        titleCount.setText(R.string.images_to_pdf);
                    }
                } else {
                    if (selectedPages.size() == 0) {
                        hasSelection = true;
                    }
                    selectedPages.add(pageBitmaps.indexOf(pageBitmaps.get(holder.getAdapterPosition())));
                    holder.selectionBox.setChecked(true);
                    checkPage(holder.getAdapterPosition());
                    closeButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                    titleCount.setText(selectedPages.size() + " pages selected");
                    if (selectedPages.size() == pageBitmaps.size()) {
                        checkAllBox.setChecked(true);
                        closeButton.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

    }

    /**
     * Opens the file read-only and renders each page into a bitmap half the page's size in points.
     * For example, a 612x792 page gives a 306x396 ARGB_4444 bitmap. The descriptor and renderer
     * are both closed by try-with-resources.
     */
    private void renderPages(File inputFile) {
        try (ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(inputFile, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer pdfRenderer = new PdfRenderer(parcelFileDescriptor)) {
            int pageCount = pdfRenderer.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                PdfRenderer.Page page = pdfRenderer.openPage(i);
                Bitmap bitmap;
                // Fall back to smaller or cheaper bitmaps when memory runs out
                try {
                    bitmap = Bitmap.createBitmap(page.getWidth() / 2, page.getHeight() / 2, Bitmap.Config.ARGB_4444);
                } catch (OutOfMemoryError outOfMemoryError){
                    outOfMemoryError.printStackTrace();
                    try {
                        // Second attempt: a quarter of the size, so the 612x792 page becomes
                        // 153x198.
                        bitmap = Bitmap.createBitmap(page.getWidth() / 4, page.getHeight() / 4, Bitmap.Config.ARGB_4444);
                    } catch (OutOfMemoryError outOfMemoryError1){
                        outOfMemoryError1.printStackTrace();
                        try {
                            // Third attempt: the same quarter size, but in RGB_565, which has no
                            // alpha.
                            bitmap = Bitmap.createBitmap(page.getWidth() / 4, page.getHeight() / 4, Bitmap.Config.RGB_565);
                        } catch (OutOfMemoryError outOfMemoryError2){
                            outOfMemoryError2.printStackTrace();
                            // If every attempt runs out of memory, the page is closed and
                            // rendering stops. The pages added so far stay in pageBitmaps.
                            page.close();
                            return;
                        }
                    }
                }
                // Each page is closed right after rendering, because PdfRenderer allows only one
                // open page at a time and the next openPage needs the current one closed.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                pageBitmaps.add(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onBackClick(View view) {
        try {
            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears every ticked flag and rebinds those cells, unticks the check-all box if it was
     * ticked, and then empties selectedPages.
     */
    private void onClearClick(View view) {
        try {
            titleCount.setText(getString(R.string.pdf_to_image));
            closeButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    checkedStates.set(i, false);
                    adapter.notifyItemChanged(i);
                }
            }
            // Unticking fires onCheckAllChanged. With a full list, that handler clears it as well.
            // Clearing selectedPages afterwards covers a partial selection.
            if (allChecked) {
                checkAllBox.setChecked(false);
            }
            selectedPages.clear();
            hasSelection = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs for both user taps on the box and calls to setChecked from the other handlers, so every
     * caller goes through the same rules.
     */
    @SuppressLint("SetTextI18n")
    private void onCheckAllChanged(CompoundButton button, boolean isChecked) {
        try {
            // allChecked records the box state, so the clear button and the back key know whether
            // they must untick it.
            allChecked = button.isChecked();
            if (button.isChecked()) {
                // After a state save or restore, the first tick keeps the existing list and resets
                // the flag; otherwise the list is rebuilt from scratch. Either way each page is
                // listed once.
                if (!savedState) {
                    selectedPages.clear();
                } else {
                    savedState = false;
                }
                // Only missing indices are added. For example, a kept list [2, 0] in a 4-page file
                // becomes [2, 0, 1, 3].
                for (int i = 0; i < pageBitmaps.size(); i++) {
                    if (!selectedPages.contains(i)) selectedPages.add(i);
                }
                closeButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                titleCount.setText(selectedPages.size() + " pages selected");
                // Only the cells whose flag actually changes are set and rebound.
                for (int i = 0; i < checkedStates.size(); i++) {
                    if (!checkedStates.get(i)) {
                        checkedStates.set(i, true);
                        adapter.notifyItemChanged(i);
                    }
                }
                hasSelection = true;
            } else {
                // An untick clears the selection only while every page is still selected, which
                // means the user unticked the box. An untick caused by deselecting one page finds
                // the list one short and changes nothing.
                if (selectedPages.size() == pageBitmaps.size()) {
                    selectedPages.clear();
                    titleCount.setText(getString(R.string.pdf_to_image));
                    closeButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    for (int i = 0; i < checkedStates.size(); i++) {
                        if (checkedStates.get(i)) {
                            checkedStates.set(i, false);
                            adapter.notifyItemChanged(i);
                        }
                    }
                    hasSelection = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the path and the selected zero-based indices, in pick order, to
     * ConvertPdfFilesToImagesActivity. With nothing selected, only a toast is shown.
     */
    private void onDoneClick(View view) {
        try {
            if (selectedPages.size() > 0) {
                startActivity(new Intent(this, ConvertPdfFilesToImagesActivity.class).putExtra("file_path", filePath).putIntegerArrayListExtra("pageNumberList", selectedPages));
            } else {
                Toast.makeText(this, "Please, select at least one page", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The dialog is cancelable, so a back press or an outside tap also ends up here and closes the
     * screen.
     */
    private void onErrorDialogDismissed(DialogInterface dialogInterface) {
        try {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog and finishes the activity.
     */
    private void onErrorDialogOk(View view) {
        try {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calling dismiss here also fires the dismiss listener, so this path finishes the activity
     * too.
     */
    private void onErrorDialogCancel(View view) {
        try {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dialog without a title and with a transparent window, so the inflated layout
     * supplies the whole look. requireNonNull turns a missing inflater or window into an
     * exception, which is caught below.
     */
    private void setupErrorDialog() {
        try {
            this.errorDialog = new Dialog(this, R.style.Theme_MaterialComponents_DayNight_Dialog);
            this.errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(inflater);
            View view = inflater.inflate(R.layout.error_dialog_info, null);
            this.errorDialog.setContentView(view);
            this.errorDialog.setCancelable(true);
            Window errorDialogWindow = this.errorDialog.getWindow();
            Objects.requireNonNull(errorDialogWindow);
            errorDialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            FrameLayout errorDialogOk = view.findViewById(R.id.bt_ok);
            FrameLayout errorDialogCancel = view.findViewById(R.id.no_text);
            this.errorDialog.setOnDismissListener(this::onErrorDialogDismissed);
            errorDialogOk.setOnClickListener(this::onErrorDialogOk);
            errorDialogCancel.setOnClickListener(this::onErrorDialogCancel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * While pages are selected, back clears them the same way the clear button does and stays on
     * the screen. Otherwise the default behavior closes the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            if (hasSelection) {
                try {
                    for (int i = 0; i < checkedStates.size(); i++) {
                        if (checkedStates.get(i)) {
                            checkedStates.set(i, false);
                            adapter.notifyItemChanged(i);
                        }
                    }
                    selectedPages.clear();
                    hasSelection = false;
                    // Unticking fires onCheckAllChanged. The list is already empty by then, so
                    // that handler changes nothing more.
                    if (allChecked) {
                        checkAllBox.setChecked(false);
                    }
                    closeButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    titleCount.setText(getString(R.string.pdf_to_image));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Removes the banner from its container and destroys the ad view, so no ad outlives the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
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
     * Stores the path, the selected indices, the saved flag and the grid's scroll state under the
     * same keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            // The flag is also set on the running instance, so the next check-all tick keeps the
            // current list and adds only the pages missing from it.
            savedState = true;
            savedInstanceState.putString("PdfFilePath", filePath);
            savedInstanceState.putIntegerArrayList("pageNumberList", selectedPages);
            savedInstanceState.putBoolean("isSavedState", savedState);
            if (recyclerView.getLayoutManager() != null) {
                savedInstanceState.putParcelable("rPosition", recyclerView.getLayoutManager().onSaveInstanceState());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
