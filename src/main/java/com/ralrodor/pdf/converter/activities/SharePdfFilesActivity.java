/*
 * Shows a looping pager of PdfMedia items passed in the launching intent, and lets the user share
 * the current item, go home, or delete it, returning the removed paths to the caller. Each button
 * click posts, 100 ms later, a helper that sets pendingAction to a code (1 to 4 for one app, 6 for
 * a chooser, 7 for home, 8 for delete) and calls performPendingAction, which switches on it. The
 * code treats pager items as one ahead of list indexes, so every action maps currentItem - 1,
 * clamped to 0, into mediaList. Deletion goes through MediaStoreHelper: a returned IntentSender
 * asks the user for consent under request 101, and a null one lets removeMediaAt drop the item at
 * once and record its path in deletedPaths. Once the list empties, or back is pressed after a
 * removal, finishWithDeletedResult returns those paths as "deleted_list". A native ad comes either
 * from a cached holder or from a fresh load through AdAttachTask, and is placed into
 * popupAdPlaceholder.
 */
package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrodor.pdf.converter.LoopingViewPager;
import com.ralrodor.pdf.converter.PageIndicatorView;
import com.ralrodor.pdf.converter.PdfAllMakerApplication;
import com.ralrodor.pdf.converter.PdfMedia;
import com.ralrodor.pdf.converter.R;

import app.ads.NativeAdHolder;
import app.creations.ExpandImageDialog;

import java.util.ArrayList;
import java.util.Objects;

import pdf.util.AsyncRunner;
import pdf.util.MediaStoreHelper;
import util.PdfUtils;
import pdf.util.PreviewPagerAdapter;

import network.NetworkUtils;

public class SharePdfFilesActivity extends AppCompatActivity implements PreviewPagerAdapter.PreviewHost {

    /**
     * List index of the item to open, from the "position" extra; the pager is set to startPosition
     * + 1 and the indicator to startPosition.
     */
    private int startPosition;
    private LoopingViewPager viewPager;
    private PageIndicatorView indicator;
    
    
    /**
     * Items shown in the pager, replaced in onCreate by the "list" extra; removeMediaAt shrinks it
     * and hands it back to the adapter with setItems.
     */
    private ArrayList<PdfMedia> mediaList = new ArrayList<>();

    private PreviewPagerAdapter adapter;
    /**
     * Action code read by performPendingAction; each helper sets it just before the call, so it
     * only has meaning during that call.
     */
    private int pendingAction;

    /**
     * Paths of removed items in removal order, returned to the caller as "deleted_list" when the
     * activity finishes with a result.
     */
    private final ArrayList<String > deletedPaths = new ArrayList<>();

    /**
     * Any exception from getPackageInfo, such as the one for an unknown package name, counts as
     * not installed.
     */
    private boolean isAppInstalled(String packageName){
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            installed=true;
        }catch (Exception e){
            installed=false;
        }
        return installed;
    }

    private FrameLayout expandLayout;

    /**
     * Back-stack name given to the preview transaction; stays null until showPreviewFragment runs.
     */
    private String fragmentTag;

    /**
     * Container that receives the inflated ad layout; package-private, like the ad fields below,
     * so AdAttachTask can set and use them.
     */
    FrameLayout popupAdPlaceholder;

    View adLayoutView;

    /**
     * Ad delivered by a fresh load through AdAttachTask; showAdInto uses it only when cachedAd is
     * null, and onDestroy destroys it.
     */
    NativeAd pendingAd;

    /**
     * Ad taken from the application's NativeAdHolder; it takes priority in showAdInto and is only
     * released, not destroyed, in onDestroy.
     */
    private NativeAd cachedAd;

    /**
     * View inside adLayoutView that populateNativeAdView fills; it must be found before showAdInto
     * runs.
     */
    NativeAdView adView;

    /**
     * Non-null while an AdAttachTask is outstanding; attachNativeAd starts a task only when it is
     * null.
     */
    AsyncRunner.AsyncCallback<Boolean> adLoadTask;

    /**
     * Callback for loadNativeAd. An ad that arrives after the activity began finishing, being
     * destroyed or recreating is destroyed at once instead of shown; while a task is outstanding,
     * a later ad is ignored here.
     */
    private void attachNativeAd(NativeAd ad){
        try {
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                ad.destroy();
                return;
            }
            if (adLoadTask == null) {
                adLoadTask = new AdAttachTask(this, ad);
                AsyncRunner.execute(adLoadTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the intent, picks how to show the ad, wires the buttons and then builds the pager in
     * the background.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.share_pdf_files_layout);
        try {
            expandLayout = findViewById(R.id.expand_layout);
            ConstraintLayout adsLayout = findViewById(R.id.ads_layout);
            viewPager = findViewById(R.id.viewpager);
            indicator = findViewById(R.id.indicator);

            // If the intent has no extras, getExtras() is null and the outer catch swallows the
            // exception, so no click listeners or adapter are set up.
            boolean fromCreations = getIntent().getExtras().getBoolean("fromCreations", false);

            startPosition = getIntent().getExtras().getInt("position");

            // getParcelableArrayListExtra returns null when the extra is absent; the activity then
            // closes without doing anything else.
            mediaList = getIntent().getParcelableArrayListExtra("list");

            if (mediaList == null) {
                finish();
                return;
            }

            popupAdPlaceholder = findViewById(R.id.popup_ad_place_holder);

            // Three cases: a cached ad is shown at once, a connected device loads one and gets it
            // back in attachNativeAd, and an offline device hides the ad area. Failures are caught
            // here so the buttons below are still wired.
            try {
                NativeAdHolder holder = PdfAllMakerApplication.getInstance().getAdsManager().getNativeAdHolder();
                if (holder != null) {
                    cachedAd = holder.getNativeAd();
                }
                if (cachedAd != null) {
                    if (adsLayout.getVisibility() == View.GONE) {
                        adsLayout.setVisibility(View.VISIBLE);
                    }
                    // adLayoutView and adView are set before showAdInto because it reads adView.
                    adLayoutView = getLayoutInflater().inflate(R.layout.ad_unified, null);
                    adView = adLayoutView.findViewById(R.id.ad);
                    showAdInto(adLayoutView, popupAdPlaceholder);
                } else if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    PdfAllMakerApplication.getInstance().getAdsManager()
                            .loadNativeAd(getString(R.string.native_ad_unit), this::attachNativeAd);
                } else {
                    adsLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ImageButton fb = findViewById(R.id.facebook);
            ImageButton whatsApp = findViewById(R.id.whatsapp);
            ImageButton instagram = findViewById(R.id.instagram);
            ImageButton twitter = findViewById(R.id.twitter);
            ImageButton more = findViewById(R.id.more);

            ConstraintLayout deleteLayout = findViewById(R.id.delete_layout);
            ConstraintLayout homeLayout = findViewById(R.id.home_layout);
            // Delete is offered only when the launcher passed fromCreations as true; the default
            // is false.
            if (fromCreations) {
                deleteLayout.setVisibility(View.VISIBLE);
            } else {
                deleteLayout.setVisibility(View.GONE);
            }
            // Each handler posts its real work 100 ms later on the main thread instead of running
            // it inside the click.
            fb.setOnClickListener(this::onFacebookClick);
            whatsApp.setOnClickListener(this::onWhatsAppClick);
            twitter.setOnClickListener(this::onTwitterClick);
            instagram.setOnClickListener(this::onInstagramClick);
            more.setOnClickListener(this::onMoreClick);
            homeLayout.setOnClickListener(this::onHomeClick);
            deleteLayout.setOnClickListener(this::onDeleteClick);
            expandLayout.setOnClickListener(this::onExpandClick);

            // Pager setup happens in AdapterLoadTask, so until it finishes the pager has no
            // adapter.
            new AdapterLoadTask().execute();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the full-size preview of the current item after a 100 ms delay.
     */
    private void onExpandClick(View v){
        new Handler().postDelayed(this::showPreviewFragment, 100);
    }

    /**
     * Fills adView from cachedAd if present, else from pendingAd, then makes adLayout the only
     * child of the placeholder; removeAllViews keeps a second call from stacking layouts. The
     * adLayout argument must be the layout that contains adView.
     */
    final void showAdInto(View adLayout, FrameLayout placeholder) {
        try {
            if (cachedAd != null) {
                PdfAllMakerApplication.getInstance().getAdsManager().populateNativeAdView(cachedAd, adView, false);
            } else {
                PdfAllMakerApplication.getInstance().getAdsManager().populateNativeAdView(pendingAd, adView, false);
            }
            placeholder.removeAllViews();
            placeholder.addView(adLayout);
            placeholder.invalidate();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * super runs first; pendingAd is destroyed and cleared, while cachedAd is only released.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            if (pendingAd != null) {
                pendingAd.destroy();
                pendingAd = null;
            }
            if (cachedAd != null) {
                cachedAd = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Code 6 opens a share chooser for the current item.
     */
    private void shareMore(){
        try {
            pendingAction = 6;
            performPendingAction();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onMoreClick(View v){
        new Handler().postDelayed(this::shareMore, 100);
    }

    /**
     * Code 7 returns to MainPageActivity.
     */
    private void navigateHome(){
        try {
            pendingAction = 7;
            performPendingAction();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onHomeClick(View v){
        new Handler().postDelayed(this::navigateHome, 100);
    }

    /**
     * Code 8 shows the delete confirmation.
     */
    private void requestDeleteDialog(){
        try {
            pendingAction = 8;
            performPendingAction();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onDeleteClick(View v){
        new Handler().postDelayed(this::requestDeleteDialog, 100);
    }


    /**
     * Adds an ExpandImageDialog over android.R.id.content for the current item, with a back-stack
     * entry named fragmentTag so back can close it. The image path comes from PdfUtils.getPath on
     * the item's URI string.
     */
    private void showPreviewFragment(){
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Instantiate a new fragment.
            ExpandImageDialog fragment = new ExpandImageDialog();
            fragmentTag = ExpandImageDialog.class.getName();
            // Pager items are one ahead of list indexes: item 3 is index 2, and item 0 would give
            // -1, which is clamped to 0.
            int pos = viewPager.getCurrentItem() - 1;
            if (pos < 0) {
                pos = 0;
            }
            fragment.setImagePath(PdfUtils.getPath(this, Uri.parse(mediaList.get(pos).getPath())));
            // Add the fragment to the activity, pushing this transaction
            // on to the back stack.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(android.R.id.content, fragment).addToBackStack(fragmentTag).commit();
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * With a preview on the back stack, popBackStack is asked to pop to fragmentTag and
     * super.onBackPressed still runs. With no preview but at least one removal, the result is sent
     * through scheduleFinish and super is skipped, since its finish would return no result.
     * Otherwise the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack(fragmentTag, 0);
            } else if (deletedPaths.size() > 0) {
                    scheduleFinish();
                    return;
            }
            super.onBackPressed();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 with RESULT_OK is the delete consent from onDeleteConfirmed. The request is
        // repeated for the item shown, and only a null result removes it.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            try {
                int pos = viewPager.getCurrentItem() - 1;
                if (pos < 0) {
                    pos = 0;
                }
                // currentItem is read again here, so the item on screen when consent returns is
                // the one checked and removed.
                if (MediaStoreHelper.deleteMediaRequestLegacy(getApplicationContext(), mediaList.get(pos)) == null) {
                    removeMediaAt(pos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * deletedPaths goes in through the Serializable overload of putExtra, since ArrayList is not
     * Parcelable.
     */
    private void finishWithDeletedResult(){
        try {
            Intent intent = new Intent();
            intent.putExtra("deleted_list", deletedPaths);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * The list index is taken before the dialog closes. A non-null IntentSender means the system
     * must ask the user, so consent is requested under code 101 and completed in onActivityResult;
     * null means the item can be removed now.
     */
    private void onDeleteConfirmed(Dialog dialog, View v){
        try {
            int pos = viewPager.getCurrentItem() - 1;
            if (pos < 0){
                pos = 0;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                IntentSender pendingIntent = MediaStoreHelper.deleteMediaRequestLegacy(
                        getApplicationContext(), mediaList.get(pos));
                if (pendingIntent != null) {
                    startIntentSenderForResult(pendingIntent, 101, null, 0,
                            0, 0, null);
                } else {
                    try {
                        removeMediaAt(pos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cancel handler; the view argument only matches the click-listener shape.
     */
    private static void dismissDialog(Dialog dialog, View v){
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records the path, removes the item, refreshes the adapter and the indicator count, and
     * schedules finishing with the result when the list becomes empty. An out-of-range index
     * throws at get and is caught, so nothing changes.
     */
    private void removeMediaAt(int index){
        try {
            PdfMedia m = mediaList.get(index);
            deletedPaths.add(m.getPath());
            mediaList.remove(index);
            boolean changePos = false;
            // Deleting the last item wraps to the start. With 3 items, removing index 2 leaves
            // size 2, so pager item 1 (index 0) is shown. Otherwise the same index now shows the
            // following item.
            if (index >= mediaList.size()) {
                index = 0;
                changePos = true;
            }
            adapter.setItems(mediaList);
            if (changePos) {
                viewPager.setCurrentItem(index + 1);
            }
            // The count is re-read from the pager after the adapter update, so it matches the
            // smaller list.
            indicator.setCount(viewPager.getIndicatorCount());
            if (mediaList.size() == 0) {
                scheduleFinish();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finishing is posted 100 ms later on the main looper; both removeMediaAt and onBackPressed
     * can schedule it.
     */
    private void scheduleFinish(){
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::finishWithDeletedResult, 100);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a titleless, cancelable dialog with a transparent window background so only the
     * inflated layout shows. Yes goes to onDeleteConfirmed, which also dismisses the dialog;
     * cancel only dismisses it.
     */
    @SuppressLint("SetTextI18n")
    private void showDeleteDialog(){
        try {
            final Dialog d = new Dialog(this);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View layout = Objects.requireNonNull(inflater).inflate(R.layout.multiple_delete_dialog, null);
            d.setContentView(layout);
            d.setCancelable(true);
            Objects.requireNonNull(d.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.getWindow().setGravity(Gravity.CENTER);

            CardView yes = layout.findViewById(R.id.yes);
            TextView message = layout.findViewById(R.id.confirmation_text);
            CardView cancel = layout.findViewById(R.id.cancel);
            message.setText("Do you want to delete selected image..");
            yes.setOnClickListener(v -> onDeleteConfirmed(d, v));
            cancel.setOnClickListener(v -> dismissDialog(d, v));
            d.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    private void performPendingAction(){
        int pos;
        Intent share;
        switch (pendingAction){
            case 1:
                try {
                    boolean installed = isAppInstalled("com.facebook.katana");
                    if (installed) {
                        try {
                            pos = viewPager.getCurrentItem() - 1;
                            if (pos < 0){
                                pos = 0;
                            }
                            // The Facebook share goes through a chooser even though the package is
                            // fixed.
                            share = new Intent(android.content.Intent.ACTION_SEND);
                            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(mediaList.get(pos).getPath()));
                            share.setType("image/*");
                            share.setPackage("com.facebook.katana");
                            startActivity(Intent.createChooser(share, "Share Image"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 2:
                boolean whatsAppInstalled = isAppInstalled("com.whatsapp");
                if (whatsAppInstalled) {
                    try {
                        pos = viewPager.getCurrentItem() - 1;
                        if (pos < 0){
                            pos = 0;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.setPackage("com.whatsapp");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mediaList.get(pos).getPath()));
                        // The read grant lets the receiving app open a content URI passed as the
                        // stream.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                }
                break;

            case 3:
                boolean twitter = isAppInstalled("com.twitter.android");
                if (twitter) {
                    try {
                        pos = viewPager.getCurrentItem() - 1;
                        if (pos < 0){
                            pos = 0;
                        }
                        share = new Intent(android.content.Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(mediaList.get(pos).getPath()));
                        share.setType("image/*");
                        share.setPackage("com.twitter.android");
                        startActivity(share);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone", Toast.LENGTH_LONG).show();
                }
                break;

            case 4:
                boolean instagram = isAppInstalled("com.instagram.android");
                if (instagram) {
                    try {
                        pos = viewPager.getCurrentItem() - 1;
                        if (pos < 0){
                            pos = 0;
                        }
                        Intent instaIntent = new Intent();
                        instaIntent.setAction(Intent.ACTION_SEND);
                        instaIntent.setPackage("com.instagram.android");
                        instaIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mediaList.get(pos).getPath()));
                        instaIntent.setType("image/*");
                        instaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(instaIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
                }
                break;

            case 6:
                try {
                    pos = viewPager.getCurrentItem() - 1;
                    if (pos < 0){
                        pos = 0;
                    }
                    Intent genericShareIntent = new Intent();
                    genericShareIntent.setAction(Intent.ACTION_SEND);
                    genericShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mediaList.get(pos).getPath()));
                    genericShareIntent.setType("image/*");
                    genericShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // No package is set, so the chooser lists the apps that accept an image share.
                    startActivity(Intent.createChooser(genericShareIntent, "Share using..."));
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case 7:
                try {
                    Intent intent = new Intent(getApplicationContext(),
                            MainPageActivity.class);

                    // CLEAR_TOP with SINGLE_TOP reuses a running MainPageActivity in this task and
                    // clears activities above it; this activity then finishes as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    startActivity(intent);
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case 8:
                // Deletion itself happens only after the user confirms in the dialog.
                showDeleteDialog();
                break;

            default:
                break;
        }
    }



    /**
     * Code 1 shares to Facebook; the helpers below differ only in their code, 2 for WhatsApp, 3
     * for Twitter and 4 for Instagram.
     */
    private void shareToFacebook(){
        try {
            pendingAction = 1;
            performPendingAction();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onFacebookClick(View v){
        new Handler().postDelayed(this::shareToFacebook, 100);
    }

    private void shareToWhatsApp(){
        try {
            pendingAction = 2;
            performPendingAction();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onWhatsAppClick(View v){
        new Handler().postDelayed(this::shareToWhatsApp, 100);
    }

    private void shareToTwitter(){
        try {
            pendingAction = 3;
            performPendingAction();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onTwitterClick(View v){
        new Handler().postDelayed(this::shareToTwitter, 100);
    }

    private void shareToInstagram(){
        try {
            pendingAction = 4;
            performPendingAction();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onInstagramClick(View v){
        new Handler().postDelayed(this::shareToInstagram, 100);
    }

    /**
     * Builds the adapter in doInBackground and attaches it in onPostExecute on the main thread.
     * For example, position 2 puts the pager on item 3 and selects indicator dot 2. If
     * construction throws, adapter stays null and setAdapter receives null.
     */
    @SuppressLint("StaticFieldLeak")
    private class AdapterLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                adapter = new PreviewPagerAdapter(SharePdfFilesActivity.this, mediaList, true);
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(startPosition + 1);
                indicator.setCount(viewPager.getIndicatorCount());
                indicator.setSelection(startPosition);
                // The pager reports its page and scroll progress, and this listener mirrors them
                // on the indicator.
                viewPager.setIndicatorPageChangeListener(new LoopingViewPager.IndicatorPageChangeListener() {
                    @Override
                    public void onIndicatorPageChange(int pos) {
                        indicator.setSelection(pos);
                    }

                    @Override
                    public void onIndicatorPageScroll(int pos, float positionOffset) {
                        indicator.setProgress(pos, positionOffset);
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
