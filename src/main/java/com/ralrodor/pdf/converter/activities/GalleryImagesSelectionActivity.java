/*
 * Displays a list of image paths, taken from the launching intent or from saved state, as a
 * two-column grid. Tapping an image opens ImagesEditOptionsActivity, and done forwards the list to
 * ConvertPDFFileActivity. loadImages builds the adapter off the main thread with a one-item RxJava
 * chain: the observer's onStart prepares the grid and spinner, and onComplete attaches the adapter
 * and hides the spinner. Edited paths are merged back into the shared list index by index, and the
 * list, the last tapped position and the grid's scroll state survive recreation.
 */
package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.pdf.converter.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Objects;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class GalleryImagesSelectionActivity extends AppCompatActivity {
    /**
     * onCreate replaces this list with the intent's list, or with the saved one when the
     * activity is recreated. The adapter, the edit intent and onActivityResult all read and
     * change that same instance, so edits written here show up in the grid and in the list sent
     * on done.
     */
    private ArrayList<String> selectedImagePaths = new ArrayList<>();
    /**
     * Created by createAdapter on an io thread and attached to recyclerView only in onComplete;
     * until then it is null, and onActivityResult uses it to refresh changed cells.
     */
    private ImageAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Read from the bundle in onCreate, applied to the new layout manager in the observer's
     * onStart, and refreshed from the live manager in onSaveInstanceState.
     */
    private Parcelable layoutState;
    private int adapterPosition;


    private void loadImages() {
        try {
            // emptyStringSource emits one value and completes, so map calls createAdapter once;
            // subscribeOn runs that call on Schedulers.io(), and observeOn delivers onNext and
            // onComplete on the main thread, where views may be changed.
            disposables.add(
                    emptyStringSource()
                            .map(this::createAdapter)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<String>() {
                                @Override
                                public void onNext(String s) {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                // Runs on the main thread after createAdapter has returned, so the
                                // adapter field is set when it is handed to the grid; the spinner
                                // shown in onStart is hidden first.
                                @Override
                                public void onComplete() {
                                    try {
                                        if (progressBar.getVisibility() == View.VISIBLE) {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                        recyclerView.setAdapter(adapter);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Called synchronously when subscribeWith subscribes, on the
                                // calling thread and before the io work starts, so the grid and
                                // spinner are ready before any adapter exists.
                                @Override
                                protected void onStart() {
                                    try {
                                        // Two columns to match the half-screen-wide cards sized in
                                        // ImageViewHolder; GridLayoutManager extends
                                        // LinearLayoutManager, hence the declared type.
                                        LinearLayoutManager layoutManager = new GridLayoutManager(GalleryImagesSelectionActivity.this, 2);
                                        recyclerView.setLayoutManager(layoutManager);
                                        // The manager holds the restored state and applies it at
                                        // its next layout, which happens once onComplete attaches
                                        // the adapter, so the grid reopens at its saved scroll
                                        // position.
                                        if (layoutState != null) {
                                            layoutManager.onRestoreInstanceState(layoutState);
                                        }

                                        if (progressBar.getVisibility() == View.GONE) {
                                            progressBar.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    super.onStart();
                                }
                            })
            );
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The incoming value is ignored and the adapter goes into the field. The returned string only
     * keeps the chain typed as String, and the subscriber's onNext(String) does nothing with it.
     */
    private String createAdapter(String s) {
        try {
            adapter = new ImageAdapter(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private static Observable<String> emptyStringSource() {
        return Observable.just("");
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_pdf_files_layout);
        try {
            ImageButton backButton = findViewById(R.id.back_button);
            ImageButton doneButton = findViewById(R.id.done_selected_images);
            progressBar = findViewById(R.id.progress_bar);
            recyclerView = findViewById(R.id.selected_images_recyclerView);
            recyclerView.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);

            // A restored screen takes the list saved in onSaveInstanceState, edits included,
            // with the tapped position and the grid scroll state; a new one reads the intent.
            if (savedInstanceState != null) {
                this.selectedImagePaths = savedInstanceState.getStringArrayList("user_selected_images_list");
                adapterPosition = savedInstanceState.getInt("AdapterPosition");
                layoutState = savedInstanceState.getParcelable("rPosition");
            } else {
                this.selectedImagePaths = getIntent().getStringArrayListExtra("user_selected_images_list");
            }
            // Must follow the list assignment and view lookups: the observer's onStart uses
            // recyclerView and progressBar at once, and the adapter reads selectedImagePaths for
            // its item count.
            loadImages();


            backButton.setOnClickListener(this::onBackClicked);

            doneButton.setOnClickListener(this::onDoneClicked);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClicked(View v) {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current list, including any edits merged by onActivityResult, with isCameraList
     * set to false; this activity is not finished here, so going back from the converter returns
     * to the grid.
     */
    private void onDoneClicked(View v) {
        try {
            Intent intent = new Intent(GalleryImagesSelectionActivity.this, ConvertPDFFileActivity.class);
            intent.putExtra("user_selected_images_list", selectedImagePaths);
            intent.putExtra("isCameraList", false);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each position of selectedImagePaths to a card, reading the outer list directly, so
     * replacements made by onActivityResult appear after notifyItemChanged.
     */
    @SuppressLint("InflateParams")
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        private Context context;

        private ImageAdapter(Context context) {
            try {
                this.context = context;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.item_selected_image, null);
            return new ImageViewHolder(view);
        }

        /**
         * Records the tapped index and sends the whole list with that index; request code 101 is
         * what onActivityResult checks before reading the returned list.
         */
        private void openEditOptions(int position, View v) {
            try {
                adapterPosition = position;
                Intent intent = new Intent(GalleryImagesSelectionActivity.this, ImagesEditOptionsActivity.class);
                intent.putStringArrayListExtra("user_selected_path_list", selectedImagePaths);
                intent.putExtra("position", adapterPosition);
                startActivityForResult(intent, 101);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Loads the file at the path as a center-cropped bitmap. Disk caching is off, so Glide
         * decodes the file again unless its memory cache still holds the result.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(ImageViewHolder holder, @SuppressLint("RecyclerView") int position) {
            try {
                Objects.requireNonNull(context);
                Glide.with(context)
                        .asBitmap()
                        .load(selectedImagePaths.get(position))
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop())
                        .into(holder.imageView);

                // The listener captures the bind-time position; this class only replaces items in
                // place, so the index still names the same image when tapped.
                holder.cardLayout.setOnClickListener(v -> openEditOptions(position, v));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return selectedImagePaths.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each position is its own view type, so a recycled holder is only rebound to the index it
         * was created for; for example, the holder of position 3 is never reused for position 5.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }


        /**
         * Sizes each card from the screen width: on a 1080-pixel-wide display a card is 540 by 450
         * pixels (1080 / 2 and 1080 / 2.4), so two fit per row.
         */
        private class ImageViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private CardView cardLayout;


            private ImageViewHolder(View itemView) {
                super(itemView);
                try {
                    imageView = itemView.findViewById(R.id.iv_photo);
                    cardLayout = itemView.findViewById(R.id.image_card_layout);
                    int width = context.getResources().getDisplayMetrics().widthPixels;
                    int cardWidth = (int) (width / 2.0f);
                    int cardHeight = (int) (width / 2.4f);
                    cardLayout.setLayoutParams(new ConstraintLayout.LayoutParams(cardWidth, cardHeight));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on request 101 with RESULT_OK. The returned "result_path_list" is compared with
     * the current list position by position and must have at least as many entries. For example,
     * with [a, b, c] and a result of [a, b2, c], only index 1 is replaced and refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                try {
                    ArrayList<String> editedPaths = data.getStringArrayListExtra("result_path_list");
                    for (int i = 0; i < selectedImagePaths.size(); i++) {
                        if (!selectedImagePaths.get(i).equals(Objects.requireNonNull(editedPaths).get(i))) {
                            // Only entries that differ are replaced, and adapter.notifyItemChanged is called with
                            // each such index.
                            selectedImagePaths.set(i, editedPaths.get(i));
                            adapter.notifyItemChanged(i);
                        }
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Stores the list, the last tapped index and the grid's scroll state under the keys that
     * onCreate reads back; the scroll state is also kept in layoutState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putInt("AdapterPosition", adapterPosition);
            outState.putStringArrayList("user_selected_images_list", selectedImagePaths);
            if (recyclerView.getLayoutManager() != null) {
                layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
                outState.putParcelable("rPosition", layoutState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
