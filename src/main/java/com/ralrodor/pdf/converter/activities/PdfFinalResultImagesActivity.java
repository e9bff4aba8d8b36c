/*
 * Shows a grid of result images from a list of paths, lets the user open any of them in a
 * full-screen pager, and share or delete the image on screen. onCreate takes the path list from
 * saved state or from the launching intent. It then starts two background Rx chains, one that
 * builds the thumbnail adapter and one that builds the pager fragments, and each chain finishes on
 * the main thread. imagePaths, currentPosition, dirty and pagerReady are shared by the grid, the
 * pager listener and the delete path. Back first hides the pager, and only a second back finishes
 * with the current list returned under "result_list".
 */
package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralrodor.pdf.converter.PdfMedia;
import com.ralrodor.pdf.converter.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import app.creations.ImagePreviewFragment;

import pdf.util.FragmentTabAdapter;
import pdf.util.MediaScanner;
import pdf.util.MediaStoreHelper;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import com.bumptech.glide.Glide;
import androidx.exifinterface.media.ExifInterface;

public class PdfFinalResultImagesActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView countText;
    private RecyclerView recyclerView;
    private ImageButton shareButton;
    private ImageButton deleteButton;
    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    private ThumbnailAdapter thumbnailAdapter;
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Written by loadFileSize and read right afterwards in onBindViewHolder; if a load fails, it
     * keeps whatever the previous load stored.
     */
    private String fileSizeText;
    private String dateText;
    /**
     * Set after a deletion so that the next showPagerView refreshes the pager and the next page
     * scroll plays a slide animation; both of those clear it again.
     */
    private boolean dirty;
    /**
     * Becomes true once the pager adapter is attached; before that, a thumbnail tap shows the
     * progress bar instead of opening the pager.
     */
    private boolean pagerReady;
    /**
     * Filled by loadImageSize and read straight away in onBindViewHolder, in the same way as
     * fileSizeText.
     */
    private int imageWidth;
    private int imageHeight;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Index into imagePaths of the image tapped or shown in the pager; it is saved across
     * recreation and sent to the share screen.
     */
    int currentPosition;
    /**
     * Package-visible so that SharePdfObserver can clear it when a share completes.
     */
    CompositeDisposable shareDisposables = new CompositeDisposable();

    private void loadFileSize(String uriString) {
        try {
            ParcelFileDescriptor descriptor = this.getContentResolver().openFileDescriptor(Uri.parse(uriString), "r");
            // getStatSize is in bytes and the division is integer division, so 1,500 bytes gives 1
            // KB.
            long kilobytes = descriptor.getStatSize() / 1024L;
            descriptor.close();
            // At 1024 KB or more the size is shown in megabytes with two decimals, for example
            // 1536 KB gives "1.50MB"; below that it is shown in whole kilobytes, for example 512
            // gives "512KB".
            this.fileSizeText = kilobytes >= 1024.0F ? new DecimalFormat("0.00").format(kilobytes / 1024.0F) + "MB" : new DecimalFormat("0").format(kilobytes) + "KB";
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Returns true only when the media store helper reports no error for this entry.
    private boolean deleteImageFile(String path) {
        try {
            PdfMedia media = new PdfMedia();
            media.setUri(path);
            media.setName("A");
            // ContentUris.parseId reads the trailing numeric segment of the URI; a path without
            // one throws, and the catch below turns that into false.
            long fileID = ContentUris.parseId(Uri.parse(path));
            media.setId(fileID);
            media.setType(String.valueOf(6));
            media.setDate("AAAA");
            if(MediaStoreHelper.deleteMedia(this.getApplicationContext(), media) == null) {
                new MediaScanner(this.getApplicationContext(), path);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private int getMarginPx() {
        float density = this.getResources().getDisplayMetrics().density;
        // Converts 1.5 dp to pixels, truncated: density 2.0 gives 3 px and density 1.5 gives 2 px.
        return (int)(1.5F * density);
    }

    private void loadDate(String uriString) {
        try {
            File file = new File(uriString);
            if (file.exists()) {
                try {
                    ExifInterface exifInterface = new ExifInterface(uriString);
                    this.dateText = exifInterface.getAttribute("DateTime");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Falls back to the file's last-modified time when EXIF has no DateTime or could
                // not be read.
                if (this.dateText == null) {
                    try {
                        this.dateText = (new Date(file.lastModified())).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadImageSize(String uriString) {
        try {
            ParcelFileDescriptor descriptor = this.getContentResolver().openFileDescriptor(Uri.parse(uriString), "r");
            FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image header is parsed and no pixel buffer is allocated; options.outWidth
            // and options.outHeight receive the dimensions.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, new Rect(), options);
            descriptor.close();
            this.imageWidth = options.outWidth;
            this.imageHeight = options.outHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Seeds each Rx chain with one empty string; the mapped functions do their work as side
     * effects and their return value is not used.
     */
    private static Observable<String> emptyPath() {
        return Observable.just("");
    }

    /**
     * Uses the same two-step back as onBackPressed: a visible pager is hidden together with its
     * share, delete and count controls, which reveals the grid again. Otherwise the activity
     * finishes and returns imagePaths, shortened by any deletions, as "result_list".
     */
    private void onBackClicked(View view) {
        try {
            if (this.viewPager.getVisibility() == View.VISIBLE) {
                this.viewPager.setVisibility(View.GONE);
                if (this.shareButton.getVisibility() == View.VISIBLE) {
                    this.shareButton.setVisibility(View.GONE);
                }

                this.deleteButton.setVisibility(View.GONE);
                this.countText.setVisibility(View.GONE);
            } else {
                Intent intent = new Intent();
                intent.putExtra("result_list", this.imagePaths);
                this.setResult(RESULT_OK, intent);
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onShareClicked(View view) {
        try {
            // The share list is built on the io scheduler and delivered to SharePdfObserver on the
            // main thread; the subscription is kept in shareDisposables so onDestroy can dispose
            // it.
            shareDisposables.add(emptyPath().map(this::buildMediaList).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new SharePdfObserver(this)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDeleteClicked(View view) {
        try {
            showDeleteDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates one ImagePreviewFragment per path, in list order, titled "page0", "page1" and so on.
     * deleteImageAt later finds these titles through getPageTitle to remove a page.
     */
    private void setupPagerPages() {
        try {
            this.pagerAdapter = new FragmentTabAdapter(this.getSupportFragmentManager());

            for(int i = 0; i < this.imagePaths.size(); ++i) {
                ImagePreviewFragment fragment = new ImagePreviewFragment();
                this.pagerAdapter.addFragment(fragment, "page" + i);
                ((ImagePreviewFragment)this.pagerAdapter.getItem(i)).setImageSource(this.getApplicationContext(), this.imagePaths.get(i), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the image the pager is showing, at index currentPosition, and then closes the
     * dialog.
     */
    private void onDeleteConfirmed(Dialog dialog, View view) {
        try {
            this.deleteImageAt(this.currentPosition);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void onDeleteCancelled(Dialog dialog, View view) {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each path, in imagePaths order, to a PdfMedia with a fixed id, name, date and type.
     * Keeping the order means currentPosition still points to the same image in the share screen.
     * Runs on the io thread.
     */
    private ArrayList<PdfMedia> buildMediaList(String resultValue) {
        ArrayList<PdfMedia> mediaList = new ArrayList<>();
        try {
            for (String path : this.imagePaths) {
                PdfMedia pdfMedia = new PdfMedia();
                pdfMedia.setPath(path);
                pdfMedia.setName("A");
                pdfMedia.setId(349L);
                pdfMedia.setDate("AAAA");
                pdfMedia.setType(String.valueOf(6));
                mediaList.add(pdfMedia);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaList;
    }

    /**
     * Deletes the media entry first; only on success does it remove the path from imagePaths, the
     * grid and the pager, in that order, and set dirty. A negative position is treated as 0.
     * Removing the last image finishes with an empty list, and a failed delete shows a toast and
     * changes nothing.
     */
    private void deleteImageAt(int position) {
        if (position < 0) {
            position = 0;
        }

        try {
            if (deleteImageFile(imagePaths.get(position))) {
                this.imagePaths.remove(position);
                this.thumbnailAdapter.notifyItemRemoved(position);
                this.dirty = true;
                // The fragment is looked up after the path is removed but before the pager page is
                // removed, so the index still matches the pager's pages.
                ImagePreviewFragment fragment = (ImagePreviewFragment) pagerAdapter.getItem(position);
                pagerAdapter.removeFragment(fragment, String.valueOf(pagerAdapter.getPageTitle(position)));
                if (this.imagePaths.size() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("result_list", this.imagePaths);
                    this.setResult(RESULT_OK, intent);
                    this.finish();
                }
            } else {
                Toast.makeText(this.getApplicationContext(), this.getString(R.string.error_file), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds ThumbnailAdapter on the io thread, then on the main thread attaches it to the
     * RecyclerView with a three-column grid.
     */
    private void setupThumbnails() {
        try {
            this.disposables.add(emptyPath().map(this::initThumbnailAdapter).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
                @Override
                public void onComplete() {
                    try {
                        GridLayoutManager lm = new GridLayoutManager(PdfFinalResultImagesActivity.this, 3);
                        recyclerView.setLayoutManager(lm);
                        recyclerView.setAdapter(thumbnailAdapter);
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
                public void onError(Throwable e) {
                }

            }));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String initThumbnailAdapter(String initVal) {
        try {
            this.thumbnailAdapter = new ThumbnailAdapter(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private void setupViewPager() {
        try {
            this.disposables.add(emptyPath().map(this::populatePager).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
                @Override
                public void onComplete() {
                    try {
                        // Set first, so that from here on thumbnail taps open the pager directly.
                        pagerReady = true;
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setOffscreenPageLimit(1);
                        // Shows the 1-based position over the page count, for example
                        // currentPosition 2 with five pages gives "(3/5)". This reads
                        // pagerAdapter, so it relies on setupPagerPages, which populatePager
                        // posted to the main thread, having run already.
                        countText.setText("(" + (currentPosition + 1) + "/" + Objects.requireNonNull(viewPager.getAdapter()).getCount() + ")");
                        dirty = false;
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                try {
                                    // Fires repeatedly while the user drags; currentPosition
                                    // follows the page being scrolled, and that page's fragment is
                                    // given its path again.
                                    currentPosition = position;
                                    ((ImagePreviewFragment)pagerAdapter.getItem(currentPosition)).setImagePath(imagePaths.get(currentPosition));
                                    countText.setText("(" + (position + 1) + "/" + Objects.requireNonNull(viewPager.getAdapter()).getCount() + ")");
                                    // After a delete, the next scroll plays a slide, to the right
                                    // when on the last page and to the left otherwise; without a
                                    // delete the transformer only clears animations. Clearing
                                    // dirty afterwards makes the slide play once.
                                    if (dirty) {
                                        if (position == viewPager.getAdapter().getCount() - 1) {
                                            viewPager.setPageTransformer(true, (view, offset) -> {
                                                view.clearAnimation();
                                                view.startAnimation(AnimationUtils.loadAnimation(PdfFinalResultImagesActivity.this, R.anim.slide_right));
                                            });
                                        } else if (position < viewPager.getAdapter().getCount() - 1) {
                                            viewPager.setPageTransformer(false, (view, offset) -> {
                                                view.clearAnimation();
                                                view.startAnimation(AnimationUtils.loadAnimation(PdfFinalResultImagesActivity.this, R.anim.slide_left_anim));
                                            });
                                        }
                                    } else {
                                        viewPager.clearAnimation();
                                        viewPager.setPageTransformer(false, (view, offset) -> {
                                            view.clearAnimation();
                                        });
                                    }

                                    dirty = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }

                            @Override
                            public void onPageSelected(int position) {

                            }
                        });
                        // A visible progress bar means a thumbnail was tapped before the pager was
                        // ready, so the pager now opens at that tapped position.
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                            showPagerView();
                        }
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
                public void onError(Throwable e) {
                }

            }));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String populatePager(String initValue) {
        // Fragments must be added to the pager adapter on the main thread.
        this.runOnUiThread(this::setupPagerPages);
        return "";
    }

    /**
     * Shows a cancelable confirmation dialog without a title, inflated from
     * multiple_delete_dialog; "yes" deletes the current image and "no" only dismisses the dialog.
     */
    @SuppressLint("SetTextI18n")
    private void showDeleteDialog() {
        try {
            Dialog deleteDialog = new Dialog(this);
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View dialogView = this.getLayoutInflater().inflate(R.layout.multiple_delete_dialog, null);
            deleteDialog.setContentView(dialogView);
            deleteDialog.setCancelable(true);
            // A transparent window background leaves only the inflated card visible.
            Objects.requireNonNull(deleteDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Objects.requireNonNull(deleteDialog.getWindow()).setGravity(Gravity.CENTER);
            FrameLayout yesButton = dialogView.findViewById(R.id.yes);
            TextView msgText = dialogView.findViewById(R.id.confirmation_text);
            FrameLayout noButton = dialogView.findViewById(R.id.cancel);
            msgText.setText("You want to delete selected image..");
            yesButton.setOnClickListener(view -> onDeleteConfirmed(deleteDialog, view));
            noButton.setOnClickListener(view -> onDeleteCancelled(deleteDialog, view));
            deleteDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the pager at currentPosition without a scroll animation and shows its controls. After
     * a delete, notifyDataSetChanged refreshes the pager so it reflects the pages removed since it
     * was last shown.
     */
    @SuppressLint("SetTextI18n")
    private void showPagerView() {
        try {
            this.viewPager.setCurrentItem(this.currentPosition, false);
            this.shareButton.setVisibility(View.VISIBLE);
            this.countText.setVisibility(View.VISIBLE);
            this.deleteButton.setVisibility(View.VISIBLE);
            if (this.dirty) {
                this.pagerAdapter.notifyDataSetChanged();
            }

            this.dirty = false;
            if (this.viewPager.getVisibility() == View.GONE) {
                this.viewPager.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirrors onBackClicked: the first press hides the pager and its controls, and a later press
     * returns imagePaths as "result_list" and finishes.
     */
    @Override
    public void onBackPressed() {
        try {
            if (this.viewPager.getVisibility() == View.VISIBLE) {
                this.viewPager.setVisibility(View.GONE);
                if (this.shareButton.getVisibility() == View.VISIBLE) {
                    this.shareButton.setVisibility(View.GONE);
                }

                this.countText.setVisibility(View.GONE);
                this.deleteButton.setVisibility(View.GONE);
            } else {
                Intent intent = new Intent();
                intent.putExtra("result_list", this.imagePaths);
                this.setResult(RESULT_OK, intent);
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.final_pdf_to_images_layout);

        try {
            ImageButton backBtn = findViewById(R.id.back_button);
            this.shareButton = findViewById(R.id.share_btn);
            this.deleteButton = findViewById(R.id.delete_btn);
            this.countText = this.findViewById(R.id.count_of_images);
            this.viewPager = this.findViewById(R.id.images_view_pager);
            this.progressBar = this.findViewById(R.id.progress_bar);
            // Saved state takes precedence over the intent, so a recreated activity keeps its
            // deletions and its position; a fresh start begins at position 0.
            if (savedInstanceState != null) {
                this.imagePaths = savedInstanceState.getStringArrayList("ResultArrayList");
                this.currentPosition = savedInstanceState.getInt("ViewPagerPosition");
            } else {
                this.imagePaths = this.getIntent().getStringArrayListExtra("result_images_list");
            }

            this.recyclerView = findViewById(R.id.selected_images_recyclerView);
            // Both chains start before the listeners are set, and the pager stays hidden until a
            // thumbnail is tapped.
            this.setupViewPager();
            this.setupThumbnails();
            backBtn.setOnClickListener(this::onBackClicked);
            this.viewPager.setVisibility(View.GONE);
            this.shareButton.setOnClickListener(this::onShareClicked);
            this.deleteButton.setOnClickListener(this::onDeleteClicked);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Clearing and disposing stops pending chains so their main-thread callbacks no longer
            // run; the fields are then nulled, and SharePdfObserver checks for that.
            if (this.disposables != null) {
                this.disposables.clear();
                this.disposables.dispose();
                this.disposables = null;
            }

            if (this.shareDisposables != null) {
                this.shareDisposables.clear();
                this.shareDisposables.dispose();
                this.shareDisposables = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            // These keys match the ones read back in onCreate.
            outState.putStringArrayList("ResultArrayList", this.imagePaths);
            outState.putInt("ViewPagerPosition", this.currentPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds each path in imagePaths to a square cell that shows the image, its pixel size and its
     * file size; a tap sets currentPosition and opens the pager. The adapter reads the activity's
     * list directly, so its item count follows deletions.
     */
    private class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {
        private Context context;
        private RelativeLayout.LayoutParams itemLayoutParams;

        private ThumbnailAdapter(Context context) {
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                PdfFinalResultImagesActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                // Each cell is a little under a third of the screen width so that three fit in a
                // row; for example, 1080 px gives 355 px squares.
                this.itemLayoutParams = new RelativeLayout.LayoutParams((int) (width / 3.04F), (int) (width / 3.04F));
                this.itemLayoutParams.setMargins(0, 0, 0, PdfFinalResultImagesActivity.this.getMarginPx());
                this.context = context;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Before the pager exists, a tap shows the progress bar and makes this cell unclickable;
         * the pager's onComplete then opens at the stored position.
         */
        private void onThumbnailClicked(ThumbnailViewHolder holder, View view) {
            try {
                PdfFinalResultImagesActivity.this.currentPosition = holder.getAdapterPosition();
                if (pagerReady) {
                    showPagerView();
                } else if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                    holder.thumbnail.setClickable(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(ThumbnailViewHolder holder, @SuppressLint("RecyclerView") int position) {
            try {
                holder.imageContainer.setLayoutParams(this.itemLayoutParams);
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.infoContainer.setVisibility(View.VISIBLE);
                Glide.with(this.context).load(imagePaths.get(position)).into(holder.thumbnail);
                // Both helpers write shared activity fields that are read straight after, so each
                // load must come before its label; they run synchronously on the main thread for
                // every bind.
                loadFileSize(imagePaths.get(position));
                loadImageSize(imagePaths.get(position));
                holder.dimensionLabel.setText(imageWidth + " x " + imageHeight);
                holder.sizeLabel.setText(fileSizeText);
                loadDate(imagePaths.get(position));
                holder.thumbnail.setOnClickListener(view -> onThumbnailClicked(holder, view));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_result_photo, null);
            return new ThumbnailViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        private class ThumbnailViewHolder extends RecyclerView.ViewHolder {
            private final RelativeLayout imageContainer;
            private final RelativeLayout infoContainer;
            private final TextView sizeLabel;
            private final TextView dimensionLabel;
            private final ImageView thumbnail;

            /**
             * Looks up and keeps the cell's views once, so that binding does not search for them
             * again.
             */
            private ThumbnailViewHolder(View itemView) {
                super(itemView);
                this.thumbnail = itemView.findViewById(R.id.iv_photo);
                this.sizeLabel = itemView.findViewById(R.id.image_size);
                this.dimensionLabel = itemView.findViewById(R.id.image_dimension);
                this.imageContainer = itemView.findViewById(R.id.image_layout);
                this.infoContainer = itemView.findViewById(R.id.image_dimension_size_layout);
            }
        }
    }
}
