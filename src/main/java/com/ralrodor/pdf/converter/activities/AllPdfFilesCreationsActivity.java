/*
 * Shows saved creations in a three-tab pager of PDF, image and text-file lists, and turns each
 * tab's multi-select into a delete bar in the header. Each fragment reports its selection count
 * through the SelectionListener callbacks. The activity stores one count per tab so that switching
 * tabs can rebuild the header, and it sends delete, cancel and back presses to the fragment at
 * currentTab. The pager is built by an AsyncTask: the adapter is created off the main thread, its
 * fragments are added on the main thread, and it is then bound to the pager and tab strip.
 * onCreate also reads the starting tab from the intent and, when ads are on and the network is up,
 * loads a banner into the ad container, which onDestroy tears down.
 */
package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.ralrodor.pdf.converter.PdfAllMakerApplication;
import com.ralrodor.pdf.converter.R;

import app.creations.CreationsFragment;
import app.creations.ImageCreationsFragment;
import app.creations.PdfCreationsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import listeners.SelectionListener;

import network.NetworkUtils;

/**
 * Tab indices 0–2 are tied to fragment classes in several places: setupTabs, the casts in the
 * delete, cancel and back handlers, and the header switch in onTabSelected. Reordering the tabs
 * means changing all of them together.
 */
public class AllPdfFilesCreationsActivity extends AppCompatActivity implements SelectionListener {
    private ConstraintLayout deleteLayout;
    private TextView selectionCountText;
    private ConstraintLayout titleLayout;
    private AdView adView;
    private FrameLayout adContainer;
    private CreationsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Index in the order set by setupTabs: 0 Pdf files, 1 Images, 2 Text files. Taken from the
     * pager once the first tab is shown, then set by the tab callback.
     */
    private int currentTab;
    /**
     * Starting tab from the "creation_fragment" extra. -1 means none was passed, and onCreate
     * turns it into 0 when the intent has extras.
     */
    private int initialTab = -1;

    /**
     * Last count each fragment reported, kept so that onTabSelected can show the right header for
     * a tab without asking its fragment. Only the matching selection callback changes each count.
     */
    private int imageSelectedCount;
    private int textSelectedCount;
    private int pdfSelectedCount;

    /**
     * Runs initPagerAdapter on a worker thread, then binds the filled adapter and wires the tab
     * callback on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadCreationsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Failures are printed and swallowed, so onPostExecute runs either way.
                initPagerAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Void result) {

            try {
                //set the viewPager adapter
                viewPager.setAdapter(pagerAdapter);
                // Creates one tab per adapter page, labelled by getPageTitle, so tab positions
                // equal pager positions and the switch below can use them as indices.
                tabLayout.setupWithViewPager(viewPager);
                // A limit of 4 exceeds the three pages, so every fragment stays attached while
                // swiping and keeps its selection.
                viewPager.setOffscreenPageLimit(4);
                // initialTab comes from the intent extra. For example, an extra of 1 opens the
                // pager on Images.
                viewPager.setCurrentItem(initialTab);
                // Read back from the pager rather than copied from initialTab, so currentTab holds
                // the position the pager actually shows.
                currentTab = viewPager.getCurrentItem();
                // onTabSelected rebuilds the header from the stored count of the tab it receives. Any index
                // other than 0–2 leaves the header as it is.
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        try {
                            // Kept current here so that delete, cancel and back act on the visible
                            // tab.
                            currentTab = tab.getPosition();
                            switch (currentTab) {
                                case 0:
                                    // Example: two PDFs were selected earlier and the user returns
                                    // to tab 0, so the delete bar shows "2 files selected". With a
                                    // count of 0, the plain title returns.
                                    if (pdfSelectedCount > 0) {
                                        deleteLayout.setVisibility(View.VISIBLE);
                                        titleLayout.setVisibility(View.GONE);
                                        selectionCountText.setText(pdfSelectedCount + " files selected");
                                    } else {
                                        deleteLayout.setVisibility(View.GONE);
                                        titleLayout.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 1:
                                    if (imageSelectedCount > 0) {
                                        deleteLayout.setVisibility(View.VISIBLE);
                                        titleLayout.setVisibility(View.GONE);
                                        selectionCountText.setText(imageSelectedCount + " images selected");
                                    } else {
                                        deleteLayout.setVisibility(View.GONE);
                                        titleLayout.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 2:
                                    if (textSelectedCount > 0) {
                                        deleteLayout.setVisibility(View.VISIBLE);
                                        titleLayout.setVisibility(View.GONE);
                                        selectionCountText.setText(textSelectedCount + " files selected");
                                    } else {
                                        deleteLayout.setVisibility(View.GONE);
                                        titleLayout.setVisibility(View.VISIBLE);
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }
                });

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Asks before deleting. The dialog's yes and cancel cards lead to onDeleteConfirmed and
     * dismissDialog.
     */
    private void showDeleteConfirmDialog() {
        try {
            Dialog dialog = new Dialog(this);
            // No title and a transparent window background, so only the inflated layout's own card
            // is visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null inflater here, or a null window below, throws into the catch, so no dialog
            // appears.
            Objects.requireNonNull(inflater);
            View view = inflater.inflate(R.layout.multiple_delete_dialog, null);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);
            CardView yes = view.findViewById(R.id.yes);
            TextView message = view.findViewById(R.id.confirmation_text);
            final CardView cancel = view.findViewById(R.id.cancel);
            // Of the three tabs, only tab 1 (Images) gets the image wording. For example,
            // currentTab 2 matches this test and uses delete_text, while currentTab 1 falls to the
            // else.
            if (currentTab == 0 || currentTab == 2 || currentTab == 3 || currentTab == 4 || currentTab == 5 || currentTab == 6) {
                message.setText(R.string.delete_text);
            } else {
                message.setText(R.string.delete_text_images);
            }

            yes.setOnClickListener((v) -> onDeleteConfirmed(dialog, v));
            cancel.setOnClickListener((v) -> dismissDialog(dialog, v));
            // Skipped while the activity is finishing, so no dialog window is attached to an
            // activity on its way out.
            if (!isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes through the fragment of the visible tab. Each cast matches the class setupTabs put
     * at that index, and getItem returns the instance that instantiateItem stored there.
     */
    private void onDeleteConfirmed(Dialog dialog, View view) {
        try {
            if (currentTab == 0) {
                ((CreationsFragment) pagerAdapter.getItem(0)).deleteSelected();
            }
            if (currentTab == 1) {
                ((ImageCreationsFragment) pagerAdapter.getItem(1)).deleteSelected();
            }
            if (currentTab == 2) {
                ((PdfCreationsFragment) pagerAdapter.getItem(2)).deleteSelected();
            }
            // Reached only after deleteSelected returns. If that call throws, the catch skips this
            // step and the dialog stays open.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static because it needs only the dialog. The view argument is there to fit the
     * click-listener signature.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDeleteButtonClicked(View v) {
        try {
            showDeleteConfirmDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the visible tab's selection. This method does not touch the header or the stored
     * counts itself.
     */
    private void onCancelSelectionClicked(View v) {
        try {
            if (currentTab == 0) {
                ((CreationsFragment) pagerAdapter.getItem(0)).clearSelection();
            }
            if (currentTab == 1) {
                ((ImageCreationsFragment) pagerAdapter.getItem(1)).clearSelection();
            }
            if (currentTab == 2) {
                ((PdfCreationsFragment) pagerAdapter.getItem(2)).clearSelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackButtonClicked(View v) {
        finish();
    }

    /**
     * Holds the tab fragments and their titles in two lists filled only by addFragment, so index i
     * in both lists is the same tab.
     */
    private class CreationsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        private CreationsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // titles always has the same length as fragments, because addFragment appends to both.
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the pager shows the restored fragment, not the one getItem holds;
            // it takes that tab's place so delete and cancel reach the fragment on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        void addFragment(Fragment fragment, String title) {
            try {
                // Calls notify before appending, on the pagerAdapter field. That field is this
                // same instance once initPagerAdapter has assigned it.
                pagerAdapter.notifyDataSetChanged();
                fragments.add(fragment);
                titles.add(title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The order of these calls fixes the indices used everywhere: 0 is CreationsFragment, 1 is
     * ImageCreationsFragment and 2 is PdfCreationsFragment.
     */
    private void setupTabs() {
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter.addFragment(new CreationsFragment(), "Pdf files");
        pagerAdapter.addFragment(new ImageCreationsFragment(), "Images");
        pagerAdapter.addFragment(new PdfCreationsFragment(), "Text files");
    }

    private void initPagerAdapter()
    {
        try {
            // Runs on the AsyncTask worker thread. Only the adapter object is made here, while the
            // fragments are added on the main thread.
            pagerAdapter = new CreationsPagerAdapter(getSupportFragmentManager());
            // Queued on the main thread before the task posts its result, so the three fragments
            // are in the adapter by the time onPostExecute binds it.
            runOnUiThread(this::setupTabs);
        }catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTextFilesSelectionChanged(int numberOfSelectedRecords) {
        try {
            // Stored even when this tab is not visible, and the header is updated at once
            // regardless of currentTab. Example: 3 selected gives a delete bar reading "3 files
            // selected", and 0 brings the title bar back.
            textSelectedCount = numberOfSelectedRecords;
            if (numberOfSelectedRecords == 0)
            {
                deleteLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
            }
            else {
                deleteLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
                selectionCountText.setText(numberOfSelectedRecords+" files selected");
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onImagesSelectionChanged(int numberOfSelectedRecords) {
        try {
            // Same flow as the text-file callback, but for tab 1's count. Example: 5 selected
            // gives "5 Images selected".
            imageSelectedCount = numberOfSelectedRecords;
            if (numberOfSelectedRecords == 0)
            {
                deleteLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
            }
            else {
                deleteLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
                selectionCountText.setText(numberOfSelectedRecords+" Images selected");
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onPdfFilesSelectionChanged(int numberOfSelectedRecords) {
        try {
            // Same flow for tab 0's count, which onTabSelected reads back when the user returns to
            // the Pdf files tab.
            pdfSelectedCount = numberOfSelectedRecords;
            if (numberOfSelectedRecords == 0)
            {
                deleteLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
            }
            else {
                deleteLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
                selectionCountText.setText(numberOfSelectedRecords+" files selected");
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Lets the visible fragment handle back first, and the activity closes only when
     * handleBackPress returns true. If currentTab is outside 0–2, or a cast or lookup throws, the
     * press does nothing.
     */
    @Override
    public void onBackPressed() {
        try {
            if (currentTab == 0) {
                if (((CreationsFragment) pagerAdapter.getItem(0)).handleBackPress()) {
                    super.onBackPressed();
                }
            }
            if (currentTab == 1) {
                if (((ImageCreationsFragment) pagerAdapter.getItem(1)).handleBackPress()) {
                    super.onBackPressed();
                }
            }
            if (currentTab == 2) {
                if (((PdfCreationsFragment) pagerAdapter.getItem(2)).handleBackPress()) {
                    super.onBackPressed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.saved_files_layout);

        try
        {

            tabLayout = findViewById(R.id.creation_tab_layout);
            ImageButton backButton = findViewById(R.id.back_button);
            deleteLayout = findViewById(R.id.delete_layout);
            titleLayout = findViewById(R.id.creations_title_layout);
            ImageView deleteButton = findViewById(R.id.delete_images);
            ImageView cancelButton = findViewById(R.id.cancel_image_view);
            selectionCountText = findViewById(R.id.delete_count);
            // The delete icon opens the confirm dialog, and the cancel icon clears the visible
            // tab's selection.
            deleteButton.setOnClickListener(this::onDeleteButtonClicked);
            cancelButton.setOnClickListener(this::onCancelSelectionClicked);
            viewPager = findViewById(R.id.creation_view_pager);

            adContainer = findViewById(R.id.ad_view_container);

            // Ads are considered only when the intent carries a tab number of 0 or more. Otherwise
            // the ad container is left as laid out.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
            {
                initialTab = bundle.getInt("creation_fragment",-1);
                if (initialTab > -1)
                {
                    if (PdfAllMakerApplication.getInstance().getAdsManager().isAdsEnabled()) {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        // Posted so that it runs once the container is attached and laid out, when
                        // its layout params can be changed.
                        adContainer.post(() -> {

                            if (PdfAllMakerApplication.getInstance().getAdsManager().getBannerAdSize() != null) {
                                ConstraintLayout.LayoutParams adContainerParams = (ConstraintLayout.LayoutParams) adContainer.getLayoutParams();
                                // The container is sized to the banner height in pixels before the
                                // ad loads, reserving the space.
                                adContainerParams.height = PdfAllMakerApplication.getInstance().getAdsManager().getBannerAdSize().getHeightInPixels(getApplicationContext());
                                adContainer.setLayoutParams(adContainerParams);
                                adContainer.setBackgroundColor(getResources().getColor(R.color.banner_ad_bg_2));
                                adView = new AdView(getApplicationContext());
                                adView.setAdUnitId(getString(R.string.banner_id));
                                AdRequest request = new AdRequest.Builder().build();
                                adView.setAdSize(PdfAllMakerApplication.getInstance().getAdsManager().getBannerAdSize());
                                adView.loadAd(request);
                                adView.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                        // The ad can finish loading after the activity starts
                                        // closing or recreating, so in that case no view is added.
                                        if (!isFinishing() && !isChangingConfigurations() && !isDestroyed()) {
                                            // Clearing first means a later onAdLoaded does not add
                                            // the same AdView again while it still has this
                                            // parent, which would throw.
                                            adContainer.removeAllViews();
                                            // Hidden, then animated in and shown, so the banner
                                            // slides in rather than appearing at once.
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
                                // No banner size from the ads manager means no ad, so the reserved
                                // slot is collapsed.
                                adContainer.setVisibility(View.GONE);
                            }
                        });

                    } else {
                        adContainer.setVisibility(View.GONE);
                    }
                } else {
                    adContainer.setVisibility(View.GONE);
                }
            }
            // Falls back to the first tab when the intent has extras but no tab number.
            if (initialTab == -1)
                initialTab = 0;

            }

            // Started after the views are found, because onPostExecute uses viewPager and
            // tabLayout.
            new LoadCreationsTask().execute();

            backButton.setOnClickListener(this::onBackButtonClicked);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        try {
            // adContainer is null only if onCreate failed before finding it, and adView is null
            // when no banner was created.
            if (adContainer != null) {
                adContainer.removeAllViews();
            }

            if (adView != null) {
                // Destroyed after being detached, and the field is cleared so that nothing later
                // reaches the dead view.
                adView.destroy();
                adView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
