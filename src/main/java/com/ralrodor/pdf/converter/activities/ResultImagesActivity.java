/*
 * Shows the images a conversion produced: a folder label, a grid preview of at most the first
 * three image paths, and a native ad. The path list comes from saved state or the launching
 * intent. The adapter is built through a one-item Rx stream on an io thread and attached when the
 * stream completes. Tapping a preview opens PdfFinalResultImagesActivity for result 101, and
 * onActivityResult refreshes the list and the preview when the returned count differs. Going back
 * stores the paths in the default SharedPreferences and returns to MainPageActivity.
 */
package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrodor.pdf.converter.PdfAllMakerApplication;
import com.ralrodor.pdf.converter.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

import app.ads.NativeAdHolder;
import io.reactivex.disposables.CompositeDisposable;
import com.bumptech.glide.Glide;
import io.reactivex.android.schedulers.AndroidSchedulers;
import network.NetworkUtils;
import io.reactivex.observers.DisposableObserver;
import android.preference.PreferenceManager;
import io.reactivex.Observable;
import pdf.util.AsyncRunner;
import pdf.util.FileUtils;
import io.reactivex.schedulers.Schedulers;

public class ResultImagesActivity extends AppCompatActivity {

    /**
     * Holds up to the first three entries of resultImages and is the adapter's data, so it must be
     * refilled whenever resultImages changes, as onActivityResult does.
     */
    private final ArrayList<String> previewPaths = new ArrayList<>();
    /**
     * Holds the adapter-building subscription so onDestroy can cancel it if the screen closes
     * first.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private RecyclerView resultRecyclerView;
    private TextView resultTextView;
    /**
     * Full list of image paths, read in onCreate and saved in onSaveInstanceState under
     * "ResultArrayList". It is null if neither source has it, and code that uses it then throws
     * into its catch block.
     */
    private ArrayList<String> resultImages;
    private ResultAdapter adapter;


    /**
     * Emits a single empty string and completes; the value only drives one map step in
     * loadPreviewImages.
     */
    private static Observable<String> emptyStringObservable() {
        return Observable.just("");
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Opens the full list with startActivity, so unlike a tapped preview it sends no result back
     * here.
     */
    private void onResultClick(View view) {
        try {
            if (resultImages.size() != 0) {
                Intent intent = new Intent(getApplicationContext(), PdfFinalResultImagesActivity.class);
                intent.putStringArrayListExtra("result_images_list", resultImages);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /*Ad Code*/
    private NativeAd nativeAd;
    /**
     * Set by ResultAdLoadTask for an ad loaded for this screen; showAd uses it only when nativeAd
     * is null.
     */
    NativeAd pendingAd;
    /*NativeAdView is important, because this view class contains the details of all the ad views*/
    NativeAdView nativeAdView;
    View adLayoutView;

    /**
     * Non-null while a ResultAdLoadTask is running; the task resets it after showing the ad.
     */
    AsyncRunner.AsyncCallback<Boolean> adLoadCallback;

    private void onNativeAdLoaded(final NativeAd nativeAd) {
        try {
            // An ad that arrives while the screen is closing or being recreated is destroyed
            // instead of shown.
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                nativeAd.destroy();
                return;
            }
            // Only one task is started at a time; an ad delivered while one is pending is ignored.
            if (adLoadCallback == null) {
                adLoadCallback = new ResultAdLoadTask(this, nativeAd);
                AsyncRunner.execute(adLoadCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    FrameLayout adPlaceholder;

    private void loadNativeAd() {
        try {
            // A preloaded ad from the application's holder is used first, so no request is made
            // when one exists.
            NativeAdHolder nativeAdHolder = PdfAllMakerApplication.getInstance().getAdsManager().getNativeAdHolder();
            if (nativeAdHolder != null)
                nativeAd = nativeAdHolder.getNativeAd();
            if (nativeAd != null) {
                if (adPlaceholder.getVisibility() == View.GONE)
                    adPlaceholder.setVisibility(View.VISIBLE);
                adLayoutView = getLayoutInflater().inflate(R.layout.ad_unified, null);
                nativeAdView = adLayoutView.findViewById(R.id.ad);
                showAd(adLayoutView, adPlaceholder);
            } else if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // The loaded ad arrives later in onNativeAdLoaded.
                PdfAllMakerApplication.getInstance().getAdsManager().loadNativeAd(this.getString(R.string.native_ad_unit), this::onNativeAdLoaded);
            } else {
                // With no preloaded ad and no network, the placeholder is hidden so it takes no
                // space.
                adPlaceholder.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void adjustAdHeight() {
        try {
            // Caps the placeholder at 297dp once its measured height reaches that size. The cast
            // requires a ConstraintLayout parent; any other parent throws into the catch.
            if (adPlaceholder.getMeasuredHeight() >= FileUtils.dpToPx(297.0F, this)) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) adPlaceholder.getLayoutParams();
                layoutParams.height = FileUtils.dpToPx(297.0F, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds whichever ad is available to nativeAdView, then swaps the inflated layout into the
     * placeholder. Callers must first set nativeAdView from that same layout, as loadNativeAd and
     * ResultAdLoadTask do.
     */
    final void showAd(final View adLayoutView, FrameLayout adPlaceholder) {
        try {
            if (nativeAd != null)
                PdfAllMakerApplication.getInstance().getAdsManager().populateNativeAdView(nativeAd, nativeAdView, false);
            else
                PdfAllMakerApplication.getInstance().getAdsManager().populateNativeAdView(pendingAd, nativeAdView, false);
            // Clearing first keeps a single ad view when showAd runs more than once.
            adPlaceholder.removeAllViews();
            // Runs before the new layout is added, so the measured height it checks comes from the
            // previous layout pass.
            adjustAdHeight();
            adPlaceholder.addView(adLayoutView);
            adPlaceholder.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*Ad Code*/


    private class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.PhotoViewHolder> {

        private Context context;
        private RelativeLayout.LayoutParams itemLayoutParams;

        /**
         * Runs inside createAdapter on an Rx io thread and fills previewPaths there. For example,
         * seven paths give previews 0, 1 and 2, and two paths give both.
         */
        private ResultAdapter(Context context) {
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                if (resultImages.size() > 3) {
                    for (int i = 0; i < 3; i++) {
                        previewPaths.add(resultImages.get(i));
                    }
                } else {
                    previewPaths.addAll(resultImages);
                }

                int screenWidth = displayMetrics.widthPixels;
                // Each cell is a square of screen width / 3.65. For example, 1080 px gives (int)
                // 295.89 = 295 px, so three cells plus their 20 px right margins fit in one row.
                itemLayoutParams = new RelativeLayout.LayoutParams((int) (screenWidth / 3.65f), (int) (screenWidth / 3.65f));
                itemLayoutParams.setMargins(0, 0, 20, 0);
                this.context = context;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onItemClick(View view) {
            try {
                // Uses startActivityForResult with request code 101, which onActivityResult
                // matches to read back the changed list.
                if (resultImages.size() != 0) {
                    Intent intent = new Intent(ResultImagesActivity.this, PdfFinalResultImagesActivity.class);
                    intent.putStringArrayListExtra("result_images_list", resultImages);
                    startActivityForResult(intent, 101);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(PhotoViewHolder holder, @SuppressLint("RecyclerView") int position) {
            try {
                holder.imageLayout.setFocusable(false);
                // setOnClickListener below makes the view clickable again, so taps still reach
                // onItemClick.
                holder.imageLayout.setClickable(false);
                holder.imageLayout.setLayoutParams(itemLayoutParams);


                holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The item layout's size overlay is not used for previews.
                holder.dimensionLayout.setVisibility(View.GONE);

                Glide.with(context)
                        .load(previewPaths.get(position))
                        .into(holder.photoView);

                // Every cell opens the same full list; the position is not passed on.
                holder.imageLayout.setOnClickListener(this::onItemClick);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null root, so layout_ attributes on the item's root view are not
            // applied.
            View view = getLayoutInflater().inflate(R.layout.item_result_photo, null);
            return new PhotoViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // At most three, matching the three-column grid.
            return previewPaths.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private class PhotoViewHolder extends RecyclerView.ViewHolder {

            private final ImageView photoView;
            private final RelativeLayout imageLayout;
            private final RelativeLayout dimensionLayout;

            private PhotoViewHolder(View view) {
                super(view);
                photoView = view.findViewById(R.id.iv_photo);
                imageLayout = view.findViewById(R.id.image_layout);
                dimensionLayout = view.findViewById(R.id.image_dimension_size_layout);
            }
        }
    }

    /**
     * createAdapter runs on Schedulers.io(). onComplete then runs on the main thread and attaches
     * a three-column GridLayoutManager and the built adapter. onNext is empty because the emitted
     * string carries nothing.
     */
    private void loadPreviewImages() {
        try {
            disposables.add(
                    emptyStringObservable()
                            .map(this::createAdapter)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(
                                    new DisposableObserver<String>() {

                                        @Override
                                        public void onComplete() {
                                            try {
                                                GridLayoutManager layoutManager = new GridLayoutManager(ResultImagesActivity.this, 3);
                                                resultRecyclerView.setLayoutManager(layoutManager);
                                                resultRecyclerView.setAdapter(adapter);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        protected void onStart() {
                                            super.onStart();
                                        }

                                        @Override
                                        public void onNext(String value) {
                                        }

                                        @Override
                                        public void onError(Throwable ex) {
                                        }
                                    }
                            )
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter as a side effect; the returned empty string only satisfies map.
     */
    private String createAdapter(String preview) {
        try {
            adapter = new ResultAdapter(ResultImagesActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 101 is the one onItemClick uses; other requests and cancelled results leave the
        // lists untouched.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Objects.requireNonNull(data);
                    ArrayList<String> result = data.getStringArrayListExtra("result_list");
                    // update the image list, if deleting images from the list will work...
                    Objects.requireNonNull(result);
                    // The lists are rebuilt only when the count changed, so a returned list of the
                    // same size keeps the old previews. For example, five paths returned as three
                    // clears both lists, refills resultImages with the three and puts all three
                    // into previewPaths.
                    if (resultImages.size() != result.size()) {
                        // update size:-
                        resultImages.clear();
                        resultImages.addAll(result);

                        previewPaths.clear();
                        if (resultImages.size() > 3) {
                            for (int i = 0; i < 3; i++) {
                                previewPaths.add(resultImages.get(i));
                            }
                        } else {
                            previewPaths.addAll(resultImages);
                        }

                        adapter.notifyDataSetChanged();
                    }
                    // An empty result shows the text message in place of the grid.
                    if (result.size() == 0) {
                        resultTextView.setVisibility(View.VISIBLE);
                        resultRecyclerView.setVisibility(View.GONE);
                        resultTextView.setText("There is no images to show..");
                    } else {
                        resultTextView.setVisibility(View.GONE);
                        resultRecyclerView.setVisibility(View.VISIBLE);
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
    }

    @Override
    public void onBackPressed() {
        try {
            // Paths are stored only when there are some, so an empty list leaves earlier
            // preferences in place; the HashSet drops duplicates and order.
            if (resultImages.size() > 0) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putBoolean("isToUpdateImages", true);
                editor.putStringSet("image_paths", new HashSet<>(resultImages));
                editor.apply();
            }
            Intent intent = new Intent(getApplicationContext(), MainPageActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainPageActivity forward and finishes
            // the activities above it instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_images);

        try {
            ImageButton backButton = findViewById(R.id.back_button);
            resultTextView = findViewById(R.id.result_textView);
            CardView cardView = findViewById(R.id.card_view);
            // Saved state takes priority over the intent, so a recreated screen keeps the list as
            // last saved, including changes from onActivityResult.
            resultImages = (savedInstanceState != null) ? savedInstanceState.getStringArrayList("ResultArrayList") : getIntent().getStringArrayListExtra("result_array_list");


            backButton.setOnClickListener(this::onBackClick);
            TextView folderPathText = findViewById(R.id.pdf_file_path);
            resultRecyclerView = findViewById(R.id.result_recyclerView);
            // Used only as a label: the public Pictures directory plus a fixed subfolder. Nothing
            // is read from it here.
            String parentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            folderPathText.setText(parentPath + "/PDF All/Image Converter");

            loadPreviewImages();

            cardView.setOnClickListener(this::onResultClick);

            adPlaceholder = findViewById(R.id.popup_ad_place_holder);
            // Posting runs the ad lookup on the UI thread after onCreate returns, once the
            // placeholder is attached.
            adPlaceholder.post(this::loadNativeAd);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter build is disposed. pendingAd is destroyed, while the preloaded nativeAd is only
     * dereferenced.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cancels the adapter build if it has not finished, so onComplete does not touch a
            // destroyed screen.
            disposables.dispose();
            if (pendingAd != null) {
                pendingAd.destroy();
                pendingAd = null;
            }
            if (nativeAd != null)
                nativeAd = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Paired with the read in onCreate under the same key.
            outState.putStringArrayList("ResultArrayList", resultImages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
