/*
 * Hosts the image picker screen: a grid of photos from PhotoPickerFragment, a pull-down list of
 * folders, and a horizontal strip of chosen photos with a count, a clear button and a Next button.
 * onCreate reads the GIF option and posts a short delayed start. ActivityInitTask then looks up
 * the fragment and its adapters, and its onPostExecute wires every listener. The grid adapter's
 * selected-items list is shared state: selecting appends to it, the strip removes from it,
 * clearing empties it, and Next sends its paths to GalleryImagesSelectionActivity.
 */
package com.ralrodor.pdf.converter.customGallery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.pdf.converter.R;
import com.ralrodor.pdf.converter.activities.GalleryImagesSelectionActivity;

import java.util.ArrayList;
import java.util.Objects;

import gallery.ActivityCallback;

public class PhotoPickerActivity extends AppCompatActivity implements ActivityCallback {
    private PhotoPickerFragment photoPickerFragment;
    private PhotoGridAdapter photoGridAdapter;
    private SelectedPhotosAdapter selectedPhotosAdapter;
    private ImageButton directoryButton;
    /**
     * Paths gathered on the last Next tap, in selection order.
     */
    private ArrayList<String> selectedPaths;
    private TextView selectedCountText;
    private RelativeLayout selectedPhotosLayout;
    private RelativeLayout foldersListViewLayout;
    private Animation slideUpAnimation;
    /**
     * Read by the fragment through getShowGif when it builds its load options.
     */
    private boolean showGif = false;

    private void startInit() {
        new ActivityInitTask().execute();
    }

    public boolean getShowGif() {
        return showGif;
    }

    public void setSelectionListener(ActivityCallback callback) {
    }

    public void setShowGif(boolean show) {
        showGif = show;
    }

    @Override
    public void onBackPressed() {
        try {
            // When the folder list is showing, back only closes it, using the slide-up animation
            // and a down arrow, and the screen stays open.
            if (foldersListViewLayout != null && foldersListViewLayout.getVisibility() == View.VISIBLE) {
                directoryButton.setBackgroundResource(R.drawable.ic_arrow_drop_down_black_24dp);
                foldersListViewLayout.startAnimation(slideUpAnimation);
                foldersListViewLayout.setVisibility(View.INVISIBLE);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StringFormatMatches")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getBooleanExtra("SHOW_CAMERA", true); // Unused
        // Set early in onCreate so the value is in place when the picker fragment's onCreate reads
        // it through getShowGif.
        setShowGif(getIntent().getBooleanExtra("SHOW_GIF", false));
        // FLAG_FULLSCREEN hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photo_selection_layout);
        setSelectionListener(this);

        try {
            directoryButton = findViewById(R.id.imageButt);
            foldersListViewLayout = findViewById(R.id.folders_list_view_layout);
            selectedPhotosLayout = findViewById(R.id.selected_photos_layout);
            // Wiring is posted 100 ms later so it runs after onCreate returns. ActivityInitTask
            // needs the fragment's adapters, which the fragment creates in onCreateView.
            new Handler().postDelayed(this::startInit, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PhotoPickerActivity getActivity() {
        return this;
    }

    @SuppressLint("StaticFieldLeak")
    private class ActivityInitTask extends AsyncTask<String, Void, String> {
        /**
         * Taken from the fragment in doInBackground and attached to the folder ListView in
         * onPostExecute.
         */
        private DirectoryAdapter folderAdapter;

        @Override
        protected String doInBackground(String... params) {
            try {
                // A missing fragment makes requireNonNull throw. The catch then leaves the adapter
                // fields null, and onPostExecute's wiring stops at its first use of them, inside
                // its own catch.
                photoPickerFragment = (PhotoPickerFragment) getSupportFragmentManager().findFragmentById(R.id.photoPickerFragment);
                Objects.requireNonNull(photoPickerFragment);
                photoGridAdapter = photoPickerFragment.getPhotoGridAdapter();
                // The strip adapter is given the grid adapter's own selected list
                // (getSelectedItems returns the field itself), so both work on one list.
                selectedPhotosAdapter = new SelectedPhotosAdapter(getActivity(), photoGridAdapter.getSelectedItems());
                folderAdapter = photoPickerFragment.getFolderAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        @SuppressLint("SetTextI18n")
        protected void onPostExecute(String result) {
            // Runs on the main thread, where views may be touched. A failure at any step stops the
            // wiring there and leaves the later listeners unset.
            try {
                ImageView closeButton = findViewById(R.id.close);
                RecyclerView selectedPhotosRecycler = findViewById(R.id.selected_photos);
                selectedCountText = findViewById(R.id.number);
                Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                TextView titleText = findViewById(R.id.textView);
                ListView foldersListView = findViewById(R.id.folders_list_view);
                AppCompatButton nextButton = findViewById(R.id.next);

                // Back button listener
                findViewById(R.id.back_button).setOnClickListener(view -> onBackClick(view));

                titleText.setText(getString(R.string.all_images));
                directoryButton.setBackgroundResource(R.drawable.ic_arrow_drop_down_black_24dp);

                // Photo grid click listener
                photoGridAdapter.setListener((position, photo, photoCount) -> onPhotoSelected(nextButton, closeButton, selectedPhotosRecycler, position, photo, photoCount));

                // Selected photos remove listener
                selectedPhotosAdapter.setOnItemClickListener((position, item) -> onPhotoRemoved(nextButton, closeButton, position, item));

                // Clear-all listener
                closeButton.setOnClickListener(view -> delayedClearAll(nextButton, closeButton, view));

                // Folder list setup
                foldersListView.setAdapter(folderAdapter);
                // Index 0 is the all-images folder, which LoadImagesTask puts first; it matches
                // the title set above.
                foldersListView.setItemChecked(0, true);
                foldersListView.setOnItemClickListener((adapterView, view, position, id) -> onFolderSelected(titleText, adapterView, view, position, id));

                // Setup selected photos recycler
                selectedPhotosRecycler.setLayoutManager(new LinearLayoutManager(PhotoPickerActivity.this, RecyclerView.HORIZONTAL, false));
                selectedPhotosRecycler.setAdapter(selectedPhotosAdapter);

                // Next button listener
                nextButton.setOnClickListener(this::onNextClick);

                // Directory selection listener
                findViewById(R.id.directory_cardView).setOnClickListener(view -> toggleFolderList(slideDown, view));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Back button handling
        private void onBackClick(View view) {
            try {
                PhotoPickerActivity.this.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Photo selection handling
        private void onPhotoSelected(AppCompatButton nextButton, ImageView closeButton, RecyclerView recycler, int position, Photo photo, int selectedCount) {
            try {
                if (SelectedPhotosAdapter.selectedPhotos.size() >= 0) {
                    selectedPhotosLayout.setVisibility(View.VISIBLE);
                }
                // addSelectedPhoto raises the photo's selection count and appends an entry, so
                // tapping the same photo twice gives two entries and a count of 2.
                photoGridAdapter.addSelectedPhoto(photo);
                nextButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                selectedCountText.setVisibility(View.VISIBLE);
                // The label shows the list size in brackets, for example (3) after three taps.
                selectedCountText.setText("(" + photoGridAdapter.getSelectedItems().size() + ")");
                // selectedCount was read before the add, so it is the index of the new entry: with
                // two already chosen, the strip scrolls to index 2.
                recycler.scrollToPosition(selectedCount);
                photoGridAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        }

        // Photo removal from selected list
        private void onPhotoRemoved(AppCompatButton nextButton, ImageView closeButton, int position, SelectedItem item) {
            try {
                // position comes from the strip, whose entries are the shared selected list, so it
                // indexes that list directly.
                Photo photo = photoGridAdapter.getSelectedItems().get(position).getPhoto();
                // The photo's count is lowered by one, floored at zero, before its entry leaves
                // the list.
                photo.setSelectionCount(photo.getSelectionCount() > 0 ? photo.getSelectionCount() - 1 : 0);
                photoGridAdapter.getSelectedItems().remove(position);
                photoGridAdapter.notifyDataSetChanged();
                selectedPhotosAdapter.notifyItemRemoved(position);
                // The range makes the strip rebind every entry after the removed one so their
                // positions match: removing index 1 of three notifies a change of 2 items starting
                // at 1.
                selectedPhotosAdapter.notifyItemRangeChanged(position, photoGridAdapter.getSelectedItems().size());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when the removal above failed, so the label tracks the list size. An empty
            // list hides Next, the clear button, the label and the strip.
            try {
                selectedCountText.setText("(" + photoGridAdapter.getSelectedItems().size() + ")");
                if (photoGridAdapter.getSelectedItems().size() == 0) {
                    nextButton.setVisibility(View.INVISIBLE);
                    closeButton.setVisibility(View.INVISIBLE);
                    selectedCountText.setVisibility(View.INVISIBLE);
                    selectedPhotosLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Clear all selected items
        private void clearAllSelected(AppCompatButton nextButton, ImageView closeButton) {
            try {
                selectedCountText.setText("(0)");
                // Each entry lowers its photo's count once, so a photo chosen twice goes from 2 to
                // 0.
                for (int i = 0; i < photoGridAdapter.getSelectedItems().size(); i++) {
                    Photo photo = photoGridAdapter.getSelectedItems().get(i).getPhoto();
                    photo.setSelectionCount(photo.getSelectionCount() > 0 ? photo.getSelectionCount() - 1 : 0);
                }
                // The clear comes after the loop, because the loop reads the entries.
                photoGridAdapter.getSelectedItems().clear();
                photoGridAdapter.notifyDataSetChanged();
                nextButton.setVisibility(View.INVISIBLE);
                closeButton.setVisibility(View.INVISIBLE);
                selectedCountText.setVisibility(View.INVISIBLE);
                selectedPhotosLayout.setVisibility(View.GONE);
                selectedPhotosAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Delayed clear all items
        private void delayedClearAll(AppCompatButton nextButton, ImageView closeButton, View view) {
            // Clearing is posted 150 ms after the tap on the current thread's Handler, which for a
            // click is the main thread.
            new Handler().postDelayed(() -> clearAllSelected(nextButton, closeButton), 150);
        }

        // Folder selection handling
        private void onFolderSelected(TextView titleText, AdapterView adapterView, View view, int position, long id) {
            try {
                // position indexes the fragment's folder list, which is the same list the folder
                // adapter shows, so row N selects folder N.
                photoPickerFragment.getPhotoGridAdapter().setCurrentFolder(position);
                titleText.setText("" + photoPickerFragment.getFolders().get(position).getName());
                photoPickerFragment.getPhotoGridAdapter().notifyDataSetChanged();
                // A newly chosen folder starts at the top of the grid.
                photoPickerFragment.scrollToTop();
                // The list closes with GONE and no animation, unlike the toggle. toggleFolderList
                // treats any state other than VISIBLE as closed.
                foldersListViewLayout.setVisibility(View.GONE);
                directoryButton.setBackgroundResource(R.drawable.ic_arrow_drop_down_black_24dp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Next button click handling
        private void onNextClick(View view) {
            try {
                // Paths come in selection order and include repeats when a photo was chosen more
                // than once.
                selectedPaths = photoPickerFragment.getPhotoGridAdapter().getSelectedPaths();
                if (selectedPaths.size() > 0) {
                    Intent intent = new Intent(PhotoPickerActivity.this, GalleryImagesSelectionActivity.class);
                    // Sent as a String ArrayList extra under user_selected_images_list.
                    intent.putExtra("user_selected_images_list", selectedPaths);
                    startActivity(intent);
                } else {
                    // With nothing selected, the screen stays open and a toast asks for images.
                    Toast.makeText(PhotoPickerActivity.this, "Please Select Images.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Toggle folder list visibility
        private void toggleFolderList(Animation slideDown, View view) {
            try {
                // An open list slides up, hides and shows a down arrow; a closed list slides down,
                // shows and shows an up arrow.
                if (foldersListViewLayout.getVisibility() == View.VISIBLE) {
                    directoryButton.setBackgroundResource(R.drawable.ic_arrow_drop_down_black_24dp);
                    foldersListViewLayout.startAnimation(slideUpAnimation);
                    foldersListViewLayout.setVisibility(View.INVISIBLE);
                } else {
                    directoryButton.setBackgroundResource(R.drawable.ic_arrow_drop_up_black_24dp);
                    foldersListViewLayout.startAnimation(slideDown);
                    foldersListViewLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
