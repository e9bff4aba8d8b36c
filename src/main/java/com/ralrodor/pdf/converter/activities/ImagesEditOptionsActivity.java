/*
 * Runs an image editing screen over a list of file paths taken from the starting intent. Each path
 * gets a preview page in a ViewPager, and the crop, rotate and filter panels act on the page at
 * currentPosition. Opening a panel hides the pager and the other panels, then puts a newly created
 * fragment for the current path into that panel's container. As a result at most one container is
 * visible at a time, and ApplyEditsTask reads that visibility to pick which fragment saves. The
 * fragments report saved files through listener callbacks that overwrite the path at
 * currentPosition, and ApplyEditsTask then reloads that preview. Done returns the updated list as
 * the activity result, while back finishes without one.
 */
package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralrodor.pdf.converter.R;

import java.util.ArrayList;

import app.adapter.FilterAdapter;
import filter.FilterTools.FilterType;
import app.creations.CropImageFragment;
import app.creations.FilterFragment;
import app.creations.ImagePreviewFragment;
import app.creations.RotateFragment;

import pdf.util.FragmentTabAdapter;
import androidx.recyclerview.widget.LinearSnapHelper;

import filters.FilterItem;

/**
 * Implements the three edit fragments' listener interfaces and the filter list's click listener,
 * so each of them calls back into this activity.
 */
public class ImagesEditOptionsActivity extends AppCompatActivity implements
        CropImageFragment.CropListener, RotateFragment.RotateListener,
        FilterFragment.FilterListener, FilterAdapter.OnFilterClickListener {
    /**
     * One path per pager page, in page order. Edit callbacks replace the entry at currentPosition
     * in place. This same list is what finishWithResult returns and onSaveInstanceState stores.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Overlay shown while pages load and while an edit is being saved. The tasks' onPostExecute
     * methods hide it again.
     */
    private ConstraintLayout loadingView;
    /**
     * optionsLayout is the main bar and is hidden whenever a panel is open. The other three are
     * per-panel bars, and editOptionsLayout is the one bound to crop_options_layout, shown with
     * the crop panel.
     */
    private LinearLayout optionsLayout, editOptionsLayout, rotateOptionsLayout, filterOptionsLayout;
    private ViewPager viewPager;
    /**
     * Fragment containers for the three panels. Their visibility is the screen's state: each show
     * method makes its own container VISIBLE and hides the other two. The apply guards and
     * ApplyEditsTask test that visibility to know which panel is open.
     */
    private FrameLayout rotateContainer, cropContainer, filterContainer;
    private RotateFragment rotateFragment;
    private CropImageFragment cropFragment;
    /**
     * Index into selectedPaths of the page being edited. It comes from the intent's "position"
     * extra (0 when absent), from saved state, or from the pager's scroll callback.
     */
    private int currentPosition;
    private RecyclerView filtersRecycler;
    /**
     * Replaced by every LoadFiltersTask run, so it refers to the adapter built most recently.
     */
    private FilterAdapter filterAdapter;
    /**
     * Built in LoadPages. ApplyEditsTask reads the page at the pager's current item from it to
     * refresh the preview after a save.
     */
    private FragmentTabAdapter pagerAdapter;
    private FilterFragment filterFragment;

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED and none of the
     * edited paths.
     */
    private void onBackClick(View view) {
        finish();
    }

    private void onCropEffectClick(View view) {
        try {
            // The Handler is created on the main thread, where click handlers run, so
            // showCropFragment also runs there, about 200 ms after the tap.
            new Handler().postDelayed(this::showCropFragment, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the crop container is GONE, so another tap while the panel is open does
     * nothing. It closes the rotate and filter containers, swaps the main bar for the crop bar and
     * hides the pager. It then replaces whatever was in the crop container with a new
     * CropImageFragment, passing the current page's path under "selected_path".
     */
    private void showCropFragment() {
        if (cropContainer.getVisibility() == View.GONE) {
            if (rotateContainer.getVisibility() == View.VISIBLE) {
                rotateContainer.setVisibility(View.GONE);
            }
            if (filterContainer.getVisibility() == View.VISIBLE) {
                filterContainer.setVisibility(View.GONE);
            }
            optionsLayout.setVisibility(View.GONE);
            editOptionsLayout.setVisibility(View.VISIBLE);
            cropContainer.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            FragmentManager fragmentManager = getSupportFragmentManager();
            cropFragment = new CropImageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("selected_path", selectedPaths.get(currentPosition));
            cropFragment.setArguments(bundle);
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.crop_fragment_layout, cropFragment)
                    .commit();
        }
    }

    /**
     * Defers applyCrop by 200 ms, the same way the other panel actions are deferred.
     */
    private void onDoneCropClick(View view) {
        try {
            new Handler().postDelayed(this::applyCrop, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cropImage runs on the UI thread before the background save starts. The visibility
     * check makes a late delayed call do nothing once the crop panel has been closed.
     */
    private void applyCrop() {
        if (cropContainer.getVisibility() == View.VISIBLE) {
            cropFragment.cropImage();
            new ApplyEditsTask().execute();
        }
    }

    /**
     * Unlike the rotate and filter cancel buttons, this resets the view at once rather than after
     * a 200 ms delay. Nothing is saved.
     */
    private void onCancelCropClick(View view) {
        try {
            resetToMainView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDoneRotateClick(View view) {
        try {
            new Handler().postDelayed(this::applyRotation, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As with applyCrop, the guard makes a late delayed call do nothing once the rotate panel has
     * closed. restoreLayout runs on the UI thread before the background save starts.
     */
    private void applyRotation() {
        if (rotateContainer.getVisibility() == View.VISIBLE) {
            rotateFragment.restoreLayout();
            new ApplyEditsTask().execute();
        }
    }

    private void onCancelRotateClick(View view) {
        try {
            new Handler().postDelayed(this::resetToMainView, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guard and hiding as the crop panel. It also passes the height computed in onCreate
     * under "required_height".
     */
    private void showRotateFragment(int requiredHeight) {
        if (rotateContainer.getVisibility() == View.GONE) {
            if (cropContainer.getVisibility() == View.VISIBLE) {
                cropContainer.setVisibility(View.GONE);
            }
            optionsLayout.setVisibility(View.GONE);
            editOptionsLayout.setVisibility(View.GONE);
            rotateOptionsLayout.setVisibility(View.VISIBLE);
            if (filterContainer.getVisibility() == View.VISIBLE) {
                filterContainer.setVisibility(View.GONE);
            }
            rotateContainer.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            FragmentManager fragmentManager = getSupportFragmentManager();
            rotateFragment = new RotateFragment();
            Bundle bundle = new Bundle();
            bundle.putString("selected_path", selectedPaths.get(currentPosition));
            bundle.putInt("required_height", requiredHeight);
            rotateFragment.setArguments(bundle);
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.rotate_fragment_layout, rotateFragment)
                    .commit();
        }
    }

    /**
     * requiredHeight is captured once by the lambda built in onCreate, so every opening of the
     * rotate panel passes the same value.
     */
    private void onRotateEffectClick(int requiredHeight, View view) {
        try {
            new Handler().postDelayed(() -> showRotateFragment(requiredHeight), 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRotateLeftClick(View view) {
        try {
            rotateFragment.rotateLeft();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRotateRightClick(View view) {
        try {
            rotateFragment.rotateRight();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onFilterEffectClick(View view) {
        try {
            new Handler().postDelayed(this::showFilterFragment, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDoneFilterClick(View view) {
        try {
            new Handler().postDelayed(this::applyChanges, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCancelFilterClick(View view) {
        try {
            new Handler().postDelayed(this::resetToMainView, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not save a panel that is still open. Only paths already written back through the
     * fragment callbacks are returned.
     */
    private void onDoneEditClick(View v) {
        new Handler().postDelayed(this::finishWithResult, 200);
    }

    /**
     * Returns the live list under "result_path_list" with RESULT_OK. In that list, each edited
     * page's path has been replaced by the file its fragment reported.
     */
    private void finishWithResult() {
        try {
            Intent returnIntent = new Intent();
            returnIntent.putStringArrayListExtra("result_path_list", selectedPaths);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes whichever panel is open together with its own options bar, then shows the pager and
     * main bar again and rebuilds the filter list. Nothing is saved, and selectedPaths stays as
     * the callbacks last set it.
     */
    private void resetToMainView() {
        try {
            if (cropContainer.getVisibility() == View.VISIBLE) {
                cropContainer.setVisibility(View.GONE);
                editOptionsLayout.setVisibility(View.GONE);
            }

            if (rotateContainer.getVisibility() == View.VISIBLE) {
                rotateContainer.setVisibility(View.GONE);
                rotateOptionsLayout.setVisibility(View.GONE);
            }
            if (filterContainer.getVisibility() == View.VISIBLE) {
                filterContainer.setVisibility(View.GONE);
                filterOptionsLayout.setVisibility(View.GONE);
            }

            viewPager.setVisibility(View.VISIBLE);
            optionsLayout.setVisibility(View.VISIBLE);
            new LoadFiltersTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the file a fragment saved as the new path of the page being edited, so later edits
     * and the returned result use it.
     */
    @Override
    public void onFileSaved(String path) {
        try {
            selectedPaths.set(currentPosition, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same GONE guard and hiding as the other panels. It also starts a LoadFiltersTask,
     * so the thumbnail list is rebuilt each time the panel opens, and then commits a new
     * FilterFragment for the current path.
     */
    private void showFilterFragment() {
        if (filterContainer.getVisibility() == View.GONE) {
            if (cropContainer.getVisibility() == View.VISIBLE) {
                cropContainer.setVisibility(View.GONE);
            }
            optionsLayout.setVisibility(View.GONE);

            editOptionsLayout.setVisibility(View.GONE);
            rotateOptionsLayout.setVisibility(View.GONE);
            filterOptionsLayout.setVisibility(View.VISIBLE);
            if (rotateContainer.getVisibility() == View.VISIBLE) {
                rotateContainer.setVisibility(View.GONE);
            }
            filterContainer.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            FragmentManager fragmentManager = getSupportFragmentManager();
            filterFragment = new FilterFragment();
            new LoadFiltersTask().execute();
            Bundle bundle = new Bundle();
            bundle.putString("selected_path", selectedPaths.get(currentPosition));
            filterFragment.setArguments(bundle);
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.filter_fragment_layout, filterFragment)
                    .commit();
        }
    }


    /**
     * Has no visibility guard of its own. If no panel is visible, ApplyEditsTask saves nothing,
     * and its onPostExecute only shows the pager and main bar again.
     */
    private void applyChanges() {
        new ApplyEditsTask().execute();
    }

    /**
     * Finishes directly without a result, like the toolbar back button, so files already saved by
     * edits are not reported to the caller.
     */
    @Override
    public void onBackPressed() {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the path list and start position from the intent and hides all three panel containers.
     * It shows the loading overlay while LoadPages builds the pager, starts building the filter
     * list, and wires every button to its handler.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_options_pdf_layout);

        try {
            ImageButton backButton = findViewById(R.id.back_button);
            viewPager = findViewById(R.id.view_pager);
            loadingView = findViewById(R.id.loadingDialog);
            optionsLayout = findViewById(R.id.options_layout);
            ConstraintLayout toolbarLayout = findViewById(R.id.toolbar_layout);
            editOptionsLayout = findViewById(R.id.crop_options_layout);
            rotateOptionsLayout = findViewById(R.id.rotate_options_layout);
            filterOptionsLayout = findViewById(R.id.filter_fragment_options);
            // Both keys are shared with the launching screen. The position defaults to 0 when the
            // extra is missing.
            selectedPaths = getIntent().getStringArrayListExtra("user_selected_path_list");
            currentPosition = getIntent().getIntExtra("position", 0);
            TextView cropEffectButton = findViewById(R.id.crop_effect);
            TextView filterEffectButton = findViewById(R.id.filter_effect);
            TextView doneEditButton = findViewById(R.id.done_rotate_crop_filter_effect);
            TextView rotateEffectButton = findViewById(R.id.rotate_effect);
            TextView doneCropButton = findViewById(R.id.done_crop);
            TextView cancelCropButton = findViewById(R.id.cancel_crop);
            TextView cancelRotateButton = findViewById(R.id.cancel_rotate);
            TextView rotateLeftButton = findViewById(R.id.rotate_image_left);
            TextView rotateRightButton = findViewById(R.id.rotate_image_right);
            TextView doneRotationButton = findViewById(R.id.done_rotate);

            cropContainer = findViewById(R.id.crop_fragment_layout);
            cropContainer.setVisibility(View.GONE);

            rotateContainer = findViewById(R.id.rotate_fragment_layout);
            rotateContainer.setVisibility(View.GONE);

            filterContainer = findViewById(R.id.filter_fragment_layout);
            filterContainer.setVisibility(View.GONE);

            backButton.setOnClickListener(this::onBackClick);

            cropContainer.setVisibility(View.GONE);

            loadingView.setVisibility(View.VISIBLE);

            // The Main View Pager Which will inflate all the images that should be edited
            LoadPages loadPages = new LoadPages();
            // Runs on the thread pool executor, so it does not wait in the serial queue used by
            // tasks started with execute(), such as LoadFiltersTask.
            loadPages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            //Filters Preview
            filtersRecycler = findViewById(R.id.filters_recycle);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            filtersRecycler.setLayoutManager(linearLayoutManager);
            new LoadFiltersTask().execute();
            ImageView cancelFilterButton = findViewById(R.id.cancel_filter);
            ImageView doneFilterButton = findViewById(R.id.done_filter);
            // Sums the heights declared in the two layouts' params, for example 150 px plus 56 px
            // gives 206 px. This is a pixel size only when both heights are fixed, because
            // match_parent and wrap_content are stored as -1 and -2 and would enter the sum as
            // they are.
            int requiredHeight = rotateOptionsLayout.getLayoutParams().height + toolbarLayout.getLayoutParams().height;

            cropEffectButton.setOnClickListener(this::onCropEffectClick);
            doneCropButton.setOnClickListener(this::onDoneCropClick);
            cancelCropButton.setOnClickListener(this::onCancelCropClick);
            rotateEffectButton.setOnClickListener(v -> onRotateEffectClick(requiredHeight, v));
            rotateLeftButton.setOnClickListener(this::onRotateLeftClick);
            rotateRightButton.setOnClickListener(this::onRotateRightClick);
            cancelRotateButton.setOnClickListener(this::onCancelRotateClick);
            doneRotationButton.setOnClickListener(this::onDoneRotateClick);
            filterEffectButton.setOnClickListener(this::onFilterEffectClick);
            doneFilterButton.setOnClickListener(this::onDoneFilterClick);
            cancelFilterButton.setOnClickListener(this::onCancelFilterClick);
            doneEditButton.setOnClickListener(this::onDoneEditClick);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs after onCreate when the activity is recreated, so onCreate has already started a
     * LoadPages with the intent's paths. This method swaps in the saved list and position, then
     * runs LoadPages again on the serial executor to rebuild the pager from them.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            if (selectedPaths.size() > 0) selectedPaths.clear();
            selectedPaths = savedInstanceState.getStringArrayList("GallerySelectedPaths");
            currentPosition = savedInstanceState.getInt("AdapterPosition");
            LoadPages loadPages = new LoadPages();
            loadPages.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the keys that onRestoreInstanceState reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putStringArrayList("GallerySelectedPaths", selectedPaths);
            outState.putInt("AdapterPosition", currentPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Filter panel callback: the filtered file becomes the path of the page being edited.
     */
    @Override
    public void onFiltered(String path) {
        try {
            selectedPaths.set(currentPosition, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when an item in the filter list is tapped. The visibility check ignores taps while
     * the filter panel is closed, when filterFragment is either null (never opened) or belongs to
     * a closed panel.
     */
    @Override
    public void onFilterSelected(FilterItem filterItem) {
        try {
            if (filterContainer.getVisibility() == View.VISIBLE) {
                filterFragment.applySelectedFilter(filterItem.getFilterType());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Crop panel callback: the cropped file becomes the path of the page being edited.
     */
    @Override
    public void onCropped(String path) {
        try {
            selectedPaths.set(currentPosition, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one ImagePreviewFragment per path and then attaches the adapter to the pager. All
     * fragment and view work happens on the main thread, because doInBackground only posts
     * populatePages there.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadPages extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Posting from the worker thread queues populatePages on the main looper before
                // AsyncTask queues onPostExecute there. The pages therefore exist before the
                // adapter is set.
                runOnUiThread(this::populatePages);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Creates a new adapter on every run, so a second run replaces the pages rather than
         * appending to them. Page i is tagged "page" + i and given selectedPaths[i]; three paths
         * give page0, page1 and page2. An empty list leaves an adapter with no pages.
         */
        private void populatePages() {
            try {
                pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
                if (selectedPaths.size() > 0) {
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        ImagePreviewFragment fragment = new ImagePreviewFragment();
                        pagerAdapter.addFragment(fragment, "page" + i);
                        String path = selectedPaths.get(i);
                        ImagePreviewFragment tabFragment = (ImagePreviewFragment) pagerAdapter.getItem(i);
                        tabFragment.setImageSource(getApplicationContext(), path, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sets the adapter, jumps to the starting page and begins tracking the page through scroll
         * callbacks, then hides the overlay. Each run adds another page change listener to the
         * same pager.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(currentPosition);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // During a swipe, ViewPager reports the leftmost visible page. Dragging
                        // from page 1 toward page 2 keeps currentPosition at 1 until page 2
                        // settles with offset 0.
                        currentPosition = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                    }
                });
                if (loadingView.getVisibility() == View.VISIBLE) loadingView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows the overlay when this run did not start from onCreate, for example after
         * onRestoreInstanceState.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (loadingView.getVisibility() == View.GONE) loadingView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the filter thumbnail list with 31 entries: Normal followed by Filter1 to Filter30.
     * From Filter21 on, the drawable numbers run six ahead of the type numbers, so Filter21 uses
     * filter27 and Filter30 uses filter36. The adapter is filled off the main thread and attached
     * to the RecyclerView only in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadFiltersTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // A tap on any item reaches onFilterSelected on this activity.
                filterAdapter = new FilterAdapter(ImagesEditOptionsActivity.this);
                filterAdapter.setOnFilterClickListener(ImagesEditOptionsActivity.this);
                filterAdapter.addItem(new FilterItem(FilterType.Normal, R.drawable.normal_filter));
                filterAdapter.addItem(new FilterItem(FilterType.Filter1, R.drawable.filter1));
                filterAdapter.addItem(new FilterItem(FilterType.Filter2, R.drawable.filter2));
                filterAdapter.addItem(new FilterItem(FilterType.Filter3, R.drawable.filter3));
                filterAdapter.addItem(new FilterItem(FilterType.Filter4, R.drawable.filter4));
                filterAdapter.addItem(new FilterItem(FilterType.Filter5, R.drawable.filter5));
                filterAdapter.addItem(new FilterItem(FilterType.Filter6, R.drawable.filter6));
                filterAdapter.addItem(new FilterItem(FilterType.Filter7, R.drawable.filter7));
                filterAdapter.addItem(new FilterItem(FilterType.Filter8, R.drawable.filter8));
                filterAdapter.addItem(new FilterItem(FilterType.Filter9, R.drawable.filter9));
                filterAdapter.addItem(new FilterItem(FilterType.Filter10, R.drawable.filter10));
                filterAdapter.addItem(new FilterItem(FilterType.Filter11, R.drawable.filter11));
                filterAdapter.addItem(new FilterItem(FilterType.Filter12, R.drawable.filter12));
                filterAdapter.addItem(new FilterItem(FilterType.Filter13, R.drawable.filter13));
                filterAdapter.addItem(new FilterItem(FilterType.Filter14, R.drawable.filter14));
                filterAdapter.addItem(new FilterItem(FilterType.Filter15, R.drawable.filter15));
                filterAdapter.addItem(new FilterItem(FilterType.Filter16, R.drawable.filter16));
                filterAdapter.addItem(new FilterItem(FilterType.Filter17, R.drawable.filter17));
                filterAdapter.addItem(new FilterItem(FilterType.Filter18, R.drawable.filter18));
                filterAdapter.addItem(new FilterItem(FilterType.Filter19, R.drawable.filter19));
                filterAdapter.addItem(new FilterItem(FilterType.Filter20, R.drawable.filter20));
                filterAdapter.addItem(new FilterItem(FilterType.Filter21, R.drawable.filter27));
                filterAdapter.addItem(new FilterItem(FilterType.Filter22, R.drawable.filter28));
                filterAdapter.addItem(new FilterItem(FilterType.Filter23, R.drawable.filter29));
                filterAdapter.addItem(new FilterItem(FilterType.Filter24, R.drawable.filter30));
                filterAdapter.addItem(new FilterItem(FilterType.Filter25, R.drawable.filter31));
                filterAdapter.addItem(new FilterItem(FilterType.Filter26, R.drawable.filter32));
                filterAdapter.addItem(new FilterItem(FilterType.Filter27, R.drawable.filter33));
                filterAdapter.addItem(new FilterItem(FilterType.Filter28, R.drawable.filter34));
                filterAdapter.addItem(new FilterItem(FilterType.Filter29, R.drawable.filter35));
                filterAdapter.addItem(new FilterItem(FilterType.Filter30, R.drawable.filter36));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                // setAdapter happens first, so the new list appears even when the attach below
                // fails.
                filtersRecycler.setAdapter(filterAdapter);
                // A second attach to the same RecyclerView throws IllegalStateException, because a
                // fling listener is already set. That happens on every run after the first, and
                // the catch absorbs it.
                new LinearSnapHelper().attachToRecyclerView(filtersRecycler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Saves the open panel's edit in the background, then closes that panel and refreshes the
     * current preview from selectedPaths. It relies on at most one container being visible, which
     * the show methods keep true.
     */
    @SuppressLint("StaticFieldLeak")
    private class ApplyEditsTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Tests crop, then rotate, then filter. With no container visible, nothing is
                // saved.
                if (cropContainer.getVisibility() == View.VISIBLE) {
                    cropFragment.saveCroppedImage();
                } else if (rotateContainer.getVisibility() == View.VISIBLE) {
                    rotateFragment.saveRotatedImage();
                } else if (filterContainer.getVisibility() == View.VISIBLE) {
                    filterFragment.saveFilteredImage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (loadingView.getVisibility() == View.GONE)
                    loadingView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (loadingView.getVisibility() == View.VISIBLE)
                    loadingView.setVisibility(View.GONE);
                // Restores the pager at currentPosition before the branches below read
                // getCurrentItem(), so the refreshed page and the selectedPaths entry index the
                // same page.
                viewPager.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(currentPosition);
                optionsLayout.setVisibility(View.VISIBLE);
                // The branch test runs before any container is hidden here, so it normally closes
                // the same panel that doInBackground saved.
                if (cropContainer.getVisibility() == View.VISIBLE) {
                    try {
                        cropContainer.setVisibility(View.GONE);
                        editOptionsLayout.setVisibility(View.GONE);
                        // Points the current page's preview at the path now stored for it, which a
                        // save callback may have replaced.
                        ImagePreviewFragment selectedImageFragment = (ImagePreviewFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                        String editedImagePath = selectedPaths.get(currentPosition);
                        selectedImageFragment.setImagePath(editedImagePath);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (rotateContainer.getVisibility() == View.VISIBLE) {
                    try {
                        rotateContainer.setVisibility(View.GONE);
                        ImagePreviewFragment selectedImageFragment = (ImagePreviewFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                        String editedImagePath = selectedPaths.get(currentPosition);
                        selectedImageFragment.setImagePath(editedImagePath);
                        rotateOptionsLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (filterContainer.getVisibility() == View.VISIBLE) {
                    try {
                        filterContainer.setVisibility(View.GONE);
                        filterOptionsLayout.setVisibility(View.GONE);
                        ImagePreviewFragment selectedImageFragment = (ImagePreviewFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                        String editedImagePath = selectedPaths.get(currentPosition);
                        selectedImageFragment.setImagePath(editedImagePath);
                        // 60dp converted to pixels
                        int optionsHeight = (int) (60f * getResources().getDisplayMetrics().density + 0.5f);
                        LinearLayout.LayoutParams optionsLayoutParams = (LinearLayout.LayoutParams) optionsLayout.getLayoutParams();
                        optionsLayoutParams.height = optionsHeight;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
