/*
 * Runs a multi-page document capture screen: a camera preview with live filters and flash cycling,
 * a crop step for each shot, and a review pager. A tap on the preview area calls takePicture; the
 * activity registers itself as the preview's callback, and onCapture shows the returned bitmap in
 * the crop view. The scan button crops and saves the bitmap to a file on an io thread, appends the
 * path to capturedImagePaths, refreshes the thumbnail and count, and rebuilds the pager, whose
 * page i shows capturedImagePaths[i]. Which of the camera, crop, filter and pager layouts is
 * visible stands for the current screen, and both back handlers test them in the order pager,
 * filters, crop, camera. currentPosition follows the pager page and picks the page to delete, and
 * the forward arrow sends the whole path list to ConvertPDFFileActivity.
 */
package com.ralrodor.pdf.converter.crop_image;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.FilterAdapter;
import filter.FilterTools;
import app.creations.ImagePreviewFragment;
import helper.ScreenHelper;
import filters.FilterItem;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.ralrodor.pdf.converter.R;
import com.ralrodor.pdf.converter.activities.ConvertPDFFileActivity;
import com.ralrodor.pdf.converter.library.widget.CameraSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.pqpo.smartcropperlib.view.CropImageView;

import pdf.util.FragmentTabAdapter;
import pdf.util.MediaScanner;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;

/**
 * Receives filter picks from the filter strip through onFilterSelected and captured frames from
 * the preview through onCapture.
 */
public class CameraActivity extends AppCompatActivity implements FilterAdapter.OnFilterClickListener, CameraSurfaceView.CaptureCallback {
    /**
     * Collects each Rx subscription the activity starts: the filter list, the crop-and-save step,
     * pager setup and capture delivery.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Flash modes the camera reports, filled by updateFlashMode; onFlashClick checks it to choose
     * the next mode.
     */
    private final List<String> flashModes = new ArrayList<>();
    private FilterAdapter filterAdapter;
    private FrameLayout arrowForwardLayout;
    private TextView filtersButton;
    private TextView flashButton;
    private ConstraintLayout cameraLayout;
    private CameraSurfaceView cameraSurfaceView;
    private ImageView takePictureView;
    private FrameLayout sourceFrame;
    private CropImageView cropImageView;
    private MaterialCheckBox autoCropCheckBox;
    private TextView scanButton, retakeButton;
    /**
     * Corner points detected for the latest capture, kept so that re-checking auto-crop can
     * restore them after a full-image crop.
     */
    private Point[] cropPoints;
    private ConstraintLayout cropLayout;
    /**
     * Written by cropCurrentImage on an io thread and read by the completion block on the main
     * thread; null there means the crop or save failed.
     */
    private String currentCropPath;
    /**
     * Ordered paths of the saved pages, the single source for the thumbnail, the count, the pager
     * pages and the forward intent. onRestoreInstanceState replaces the whole list.
     */
    private ArrayList<String> capturedImagePaths = new ArrayList<>();
    private RecyclerView filtersRecyclerView;
    /**
     * Angle the last rotate animation ended at, used as the start of the next one so controls turn
     * from where they are drawn.
     */
    private int rotationAngle = 0;
    private ImageView latestImageView;
    /**
     * Holds at most the newest page path; it is cleared before each add.
     */
    private ArrayList<String> latestImagePaths = new ArrayList<>();
    private TextView countText, titleText;
    private OrientationEventListener orientationListener;
    private ConstraintLayout imageCardLayout;
    private ViewPager imagesViewPager;
    private FragmentTabAdapter pagerAdapter;
    /**
     * pagerReady turns true once an adapter is attached to the pager; imagesChanged is set by a
     * delete so onBackPressed reloads the thumbnail and count.
     */
    private boolean pagerReady, imagesChanged;
    /**
     * Pager page that a delete removes; set when the adapter is attached, on each onPageScrolled
     * and on restore.
     */
    private int currentPosition;
    private Animation bottomDownAnimation;
    private ProgressBar progressBar;
    private ImageButton deleteButton;
    /**
     * Last snapped device orientation in degrees, one of 0, 90, 180 or 270; being static, it is
     * shared by every instance of the activity.
     */
    public static int currentRotation;


    /**
     * Builds the filter adapter with 31 items, Normal followed by Filter1 to Filter30, each paired
     * with the drawable in the same call. It runs as the map step of loadFilterList, so it runs on
     * an io thread. The parameter is ignored and the empty return value only fits the map
     * signature. An exception stops the list at the item that failed, and the adapter keeps the
     * items added before it.
     */
    private String initFilters(String s) {
        try {
            filterAdapter = new FilterAdapter(this);
            filterAdapter.setOnFilterClickListener(this);
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Normal, R.drawable.normal_filter));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter1, R.drawable.filter1));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter2, R.drawable.filter2));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter3, R.drawable.filter3));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter4, R.drawable.filter4));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter5, R.drawable.filter5));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter6, R.drawable.filter6));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter7, R.drawable.filter7));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter8, R.drawable.filter8));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter9, R.drawable.filter9));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter10, R.drawable.filter10));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter11, R.drawable.filter11));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter12, R.drawable.filter12));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter13, R.drawable.filter13));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter14, R.drawable.filter14));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter15, R.drawable.filter15));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter16, R.drawable.filter16));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter17, R.drawable.filter17));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter18, R.drawable.filter18));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter19, R.drawable.filter19));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter20, R.drawable.filter20));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter21, R.drawable.filter27));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter22, R.drawable.filter28));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter23, R.drawable.filter29));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter24, R.drawable.filter30));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter25, R.drawable.filter31));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter26, R.drawable.filter32));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter27, R.drawable.filter33));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter28, R.drawable.filter34));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter29, R.drawable.filter35));
            filterAdapter.addItem(new FilterItem(FilterTools.FilterType.Filter30, R.drawable.filter36));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Map step of setupPager: it runs on an io thread but posts createPagerAdapter to the main
     * thread because that method uses the fragment manager. The post is made before this method
     * returns, which is before the chain schedules its completion block on the main thread.
     */
    private String setupPagerOnUiThread(String s) {
        runOnUiThread(this::createPagerAdapter);
        return "";
    }

    /**
     * The filter adapter is attached only in the completion block.
     */
    private void loadFilterList() {
        try {
            // One empty item is mapped through initFilters on an io thread and observed on the
            // main thread. initFilters catches its own exceptions, so the chain reaches onComplete
            // and attaches whatever items were added.
            compositeDisposable.add(createEmptySource().map(this::initFilters).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
                @Override
                public void onNext(String s) {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                    try {
                        // Attaching happens on the main thread, as RecyclerView requires.
                        filtersRecyclerView.setAdapter(filterAdapter);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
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

    @SuppressLint("SetTextI18n")
    private void showDeleteDialog() {
        try {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(inflater);
            View view = inflater.inflate(R.layout.multiple_delete_dialog, null);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            // A transparent window background lets only the inflated layout's own shape show
            // around the content.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.CENTER);

            CardView yesButton = view.findViewById(R.id.yes);
            TextView deleteText = view.findViewById(R.id.confirmation_text);
            CardView cancelButton = view.findViewById(R.id.cancel);
            deleteText.setText("You want to delete selected image..");
            // The dialog is passed into each handler so it can dismiss it after acting.
            yesButton.setOnClickListener(v -> onDeleteConfirmed(dialog, v));

            cancelButton.setOnClickListener(v -> onDeleteCancelled(dialog, v));

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cropping and saving happen in cropCurrentImage. The completion block appends the new path,
     * updates the thumbnail and count, returns to the camera view and rebuilds the pager. The onStart()
     * override shows the progress bar, and the completion block hides it.
     */
    private void addCroppedImage() {
        try {
            compositeDisposable.add(createEmptySource()
                    .map(this::cropCurrentImage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<String>() {
                        @Override
                        public void onNext(String s) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                            try {
                                // The progress bar was shown by onStart below when the chain
                                // began.
                                if (progressBar.getVisibility() == View.VISIBLE) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                // A failed crop or save adds no page; the crop view stays for
                                // another try.
                                if (currentCropPath == null) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The new page goes to the end of the list, so it is the last
                                // pager page and the one shown as the thumbnail.
                                capturedImagePaths.add(currentCropPath);
                                if (capturedImagePaths.size() > 0) {
                                    latestImageView.setVisibility(View.VISIBLE);
                                    countText.setVisibility(View.VISIBLE);
                                    arrowForwardLayout.setVisibility(View.VISIBLE);
                                    imageCardLayout.setVisibility(View.VISIBLE);
                                }
                                // latestImagePaths is reset so it holds only the page just added.
                                if (latestImagePaths.size() > 0) {
                                    latestImagePaths.clear();
                                }

                                latestImagePaths.add(capturedImagePaths.get(capturedImagePaths.size() - 1));
                                // Loads the newest page into the thumbnail with the zoom_in
                                // transition; for example, after the third scan this shows
                                // capturedImagePaths[2] and the count reads 3.
                                Glide.with(getApplicationContext())
                                        .load(capturedImagePaths.get(capturedImagePaths.size() - 1))
                                        .transition(GenericTransitionOptions.with(R.anim.zoom_in))
                                        .into(latestImageView);
                                countText.setText("" + capturedImagePaths.size());
                                // Leaves the crop screen and returns to the camera preview with
                                // the thumbnail and forward arrow shown.
                                cropLayout.setVisibility(View.GONE);
                                imageCardLayout.setVisibility(View.VISIBLE);
                                arrowForwardLayout.setVisibility(View.VISIBLE);
                                cameraSurfaceView.setVisibility(View.VISIBLE);
                                cameraLayout.setVisibility(View.VISIBLE);
                                // The crop view's source bitmap is recycled first, while the view
                                // still holds it, and then detached so the view never draws a
                                // recycled bitmap.
                                recycleImageBitmap(cropImageView);
                                cropImageView.setImageBitmap(null);

                                // The pager is rebuilt from the whole list so it includes the new
                                // page.
                                setupPager();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onStart() {
                            super.onStart();
                            try {
                                // onStart runs on the subscribing thread before any work starts;
                                // when reached from the scan button, that is the main thread.
                                if (progressBar.getVisibility() == View.GONE) {
                                    progressBar.setVisibility(View.VISIBLE);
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

    @SuppressLint("SetTextI18n")
    private void showLastImageInPager() {
        try {
            // The last index is size minus one; passing false jumps straight there instead of
            // scrolling through the pages.
            imagesViewPager.setCurrentItem(capturedImagePaths.size() - 1, false);
            ((ImagePreviewFragment) pagerAdapter.getItem(imagesViewPager.getCurrentItem())).resetZoom();
            if (imagesViewPager.getVisibility() == View.GONE) {
                imagesViewPager.setVisibility(View.VISIBLE);
            }
            deleteButton.setVisibility(View.VISIBLE);
            arrowForwardLayout.setVisibility(View.GONE);
            imageCardLayout.setVisibility(View.GONE);
            titleText.setText("Images(" + (imagesViewPager.getCurrentItem() + 1) + "/" + Objects.requireNonNull(imagesViewPager.getAdapter()).getCount() + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This crops and saves first, then recycles the cropped bitmap. Saving has to come before
     * recycling because compress reads the pixels. The crop view's source bitmap stays on screen
     * until the completion block recycles and detaches it. currentCropPath is null when the crop
     * or save fails. Parameter s is ignored, and the empty return value is not read by the
     * completion block.
     */
    private String cropCurrentImage(String s) {
        // The field is cleared first so a path left from an earlier scan cannot be appended again
        // when this crop fails.
        currentCropPath = null;
        try {
            Bitmap cropped = cropImageView.crop();
            currentCropPath = saveCropBitmap(cropped);
            cropped.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Rotates the on-screen controls so they stay upright for the current device orientation.
    private void rotateUiToOrientation() {
        try {
            // The display rotation is added to the sensor angle because the controls are drawn
            // relative to the current display orientation.
            final int deviceRotation = getWindowManager().getDefaultDisplay().getRotation();
            int offset = 0;
            switch (deviceRotation) {
                case Surface.ROTATION_90:
                    offset = 90;
                    break;
                case Surface.ROTATION_180:
                    offset = 180;
                    break;
                case Surface.ROTATION_270:
                    offset = 270;
                    break;
            }
            // Turns the combined angle into the opposite rotation so the controls counter-rotate.
            // For example, currentRotation 90 with ROTATION_0 gives 360 - 90 = 270.
            // currentRotation 270 with ROTATION_90 gives (270 + 90) % 360 = 0, then 360, and the
            // outer modulo brings that back to 0.
            int newRotation = (360 - (currentRotation + offset) % 360) % 360;
            // Rotates each view about its own centre, starting from the previous end angle.
            RotateAnimation animation = new RotateAnimation(rotationAngle, newRotation, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            // fillAfter keeps each view at the final angle after the 200 ms animation; a view
            // animation does not change the view's own rotation property.
            animation.setFillAfter(true);
            // One animation instance drives all four controls so they turn together.
            flashButton.startAnimation(animation);
            takePictureView.startAnimation(animation);
            filtersButton.startAnimation(animation);
            imageCardLayout.startAnimation(animation);
            rotationAngle = newRotation;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the file at path if it exists; the boolean result of delete is not checked and
     * exceptions are only printed.
     */
    private void deleteImageFile(String path) {
        try {
            File fileToDelete = new File(path);
            if (fileToDelete.exists()) {
                try {
                    fileToDelete.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-item source that starts each background chain; the empty string it emits is ignored
     * by every map step that receives it.
     */
    private static Observable<String> createEmptySource() {
        return Observable.just("");
    }

    /**
     * Toolbar back button. It walks the same screen order as onBackPressed, but it always reloads
     * the thumbnail when leaving the pager, recycles the crop bitmap when leaving the crop screen,
     * and otherwise just finishes.
     */
    private void onBackButtonClick(View v) {
        try {
            if (imagesViewPager.getVisibility() == View.VISIBLE) {
                imagesViewPager.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                arrowForwardLayout.setVisibility(View.VISIBLE);
                imageCardLayout.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getText(R.string.multi_photo_capture));
                // The thumbnail is reloaded from the last path, since deletes in the pager may
                // have removed the newest page.
                Glide.with(this)
                        .asBitmap()
                        .load(capturedImagePaths.get(capturedImagePaths.size() - 1))
                        .into(latestImageView);
                countText.setText("" + capturedImagePaths.size());
            } else if (filtersRecyclerView.getVisibility() == View.VISIBLE) {
                // The animation's end listener, set in onCreate, hides the strip.
                filtersRecyclerView.startAnimation(bottomDownAnimation);
            } else if (cropLayout.getVisibility() == View.VISIBLE) {
                imageCardLayout.setVisibility(View.VISIBLE);
                arrowForwardLayout.setVisibility(View.VISIBLE);
                cropLayout.setVisibility(View.GONE);
                cameraSurfaceView.setVisibility(View.VISIBLE);
                cameraLayout.setVisibility(View.VISIBLE);
                recycleImageBitmap(cropImageView);
                cropImageView.setImageBitmap(null);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Delete button in the pager; it only opens the confirmation dialog.
     */
    private void onDeleteClick(View view) {
        try {
            showDeleteDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the pager if an adapter is attached. Otherwise it shows the progress bar, and
     * setupPager's completion, which checks for a visible bar, hides it and opens the pager once
     * the adapter is ready.
     */
    private void onImageCardClick(View v) {
        try {
            if (pagerReady) {
                showLastImageInPager();
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a capture with a null argument; onCapture, registered through setCallBack in
     * onCreate, handles the captured bitmap.
     */
    private void onPreviewTap(View v) {
        try {
            cameraSurfaceView.takePicture(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Discards the current capture: back to the camera screen, with the crop view's bitmap
     * recycled and then detached.
     */
    private void onRetakeClick(View v) {
        try {
            imageCardLayout.setVisibility(View.VISIBLE);
            arrowForwardLayout.setVisibility(View.VISIBLE);
            cropLayout.setVisibility(View.GONE);
            cameraSurfaceView.setVisibility(View.VISIBLE);
            cameraLayout.setVisibility(View.VISIBLE);
            recycleImageBitmap(cropImageView);
            cropImageView.setImageBitmap(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the filter strip. Showing plays the slide-up animation and makes the strip visible
     * at once; hiding plays the slide-down animation, and its end listener sets GONE so the strip
     * stays visible while it slides out.
     */
    private void onFiltersClick(Animation bottomUpAnimation, View view) {
        try {
            if (filtersRecyclerView.getVisibility() != View.VISIBLE) {
                filtersRecyclerView.startAnimation(bottomUpAnimation);
                filtersRecyclerView.setVisibility(View.VISIBLE);
            } else if (filtersRecyclerView.getVisibility() == View.VISIBLE) {
                filtersRecyclerView.startAnimation(bottomDownAnimation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the full path list and an isCameraList flag to the conversion screen; this activity
     * stays open behind it.
     */
    private void onForwardClick(View view) {
        try {
            Intent intent = new Intent(this, ConvertPDFFileActivity.class);
            intent.putExtra("user_selected_images_list", capturedImagePaths);
            intent.putExtra("isCameraList", true);
            startActivity(intent);
            // Notifies ScreenHelper after starting the next screen, as onBackPressed and onDestroy
            // also do.
            ScreenHelper.getInstance().notifyScreenChange();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Cycles to the next supported flash mode after the current one.
    private void onFlashClick(View v) {
        try {

            // Each case tries the other three modes in a fixed order and takes the first one
            // supported, giving the cycle auto, on, torch, off, auto. For example, from auto with
            // on unsupported, torch is chosen. A false return from setFlashMode shows a toast, but
            // the icon still changes. A current mode outside these four matches no case and
            // nothing changes; a null mode throws in the switch and the outer catch prints it.
            switch (cameraSurfaceView.getFlashMode()) {
                case Camera.Parameters.FLASH_MODE_AUTO:
                    try {

                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                            if (!cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_ON)) {
                                Toast.makeText(this, "Flash mode on not supported", Toast.LENGTH_SHORT).show();
                            }
                            flashButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_flash, 0, 0);
                        } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            if (!cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)) {
                                Toast.makeText(this, "Flash mode off not supported", Toast.LENGTH_SHORT).show();
                            }
                            flashButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_torch, 0, 0);
                        } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                            if (!cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_OFF)) {
                                Toast.makeText(this, "Flash mode off not supported", Toast.LENGTH_SHORT).show();
                            }
                            flashButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_flash_off, 0, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case Camera.Parameters.FLASH_MODE_ON:
                    try {
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            if (!cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)) {
                                Toast.makeText(this, "Flash mode off not supported", Toast.LENGTH_SHORT).show();
                            }
                            flashButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_torch, 0, 0);

                        } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                            if (!cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_OFF)) {
                                Toast.makeText(this, "Flash mode off not supported", Toast.LENGTH_SHORT).show();
                            }
                            flashButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_flash_off, 0, 0);

                        } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                            if (!cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO)) {
                                Toast.makeText(this, "Flash mode auto not supported", Toast.LENGTH_SHORT).show();
                            }
                            flashButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_auto_flash, 0, 0);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case Camera.Parameters.FLASH_MODE_TORCH:
                    try {
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                            if (!cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_OFF)) {
                                Toast.makeText(this, "Flash mode off not supported", Toast.LENGTH_SHORT).show();
                            }
                            flashButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_flash_off, 0, 0);
                        } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                            if (!cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO)) {
                                Toast.makeText(this, "Flash mode auto not supported", Toast.LENGTH_SHORT).show();
                            }
                            flashButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_auto_flash, 0, 0);
                        } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                            if (!cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_ON)) {
                                Toast.makeText(this, "Flash mode on not supported", Toast.LENGTH_SHORT).show();
                            }
                            flashButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_flash, 0, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case Camera.Parameters.FLASH_MODE_OFF:
                    try {
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                            if (!cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO)) {
                                Toast.makeText(this, "Flash mode auto not supported", Toast.LENGTH_SHORT).show();
                            }
                            flashButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_auto_flash, 0, 0);
                        } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                            if (!cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_ON)) {
                                Toast.makeText(this, "Flash mode on not supported", Toast.LENGTH_SHORT).show();
                            }
                            flashButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_flash, 0, 0);
                        } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            if (!cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)) {
                                Toast.makeText(this, "Flash mode off not supported", Toast.LENGTH_SHORT).show();
                            }
                            flashButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_torch, 0, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called through the Handler post in onCreate 500 ms after startup; it only wraps
     * updateFlashMode.
     */
    private void initFlashModes() {
        try {
            updateFlashMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checked restores the corner points saved in onCapture; unchecked crops the full image. The
     * setChecked calls set the box to the state it already has.
     */
    private void onAutoCropToggled(CompoundButton buttonView, boolean isChecked) {
        try {
            if (!autoCropCheckBox.isChecked()) {
                autoCropCheckBox.setChecked(false);
                cropImageView.setFullImgCrop();
            } else {
                autoCropCheckBox.setChecked(true);
                cropImageView.setCropPoints(cropPoints);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the captured bitmap through unchanged so onCapture can deliver it using the same
     * io-to-main chain; the string is ignored.
     */
    private static Bitmap identityBitmap(Bitmap b, String s) {
        return b;
    }

    /**
     * Builds a new adapter with one preview fragment per saved path, so page i shows
     * capturedImagePaths[i]. It replaces the field at once, but the pager shows it only after
     * setupPager's completion attaches it.
     */
    private void createPagerAdapter() {
        try {
            pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
            for (int i = 0; i < capturedImagePaths.size(); i++) {
                ImagePreviewFragment fragment = new ImagePreviewFragment();
                // Titles run "page0", "page1" and so on; deleteCurrentImage reads a page's title
                // back with getPageTitle and passes it to removeFragment.
                pagerAdapter.addFragment(fragment, "page" + i);
                ((ImagePreviewFragment) pagerAdapter.getItem(i)).setImageSource(getApplicationContext(), capturedImagePaths.get(i), Boolean.FALSE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the current page and then closes the dialog; the isShowing check skips dismiss when
     * the dialog is already gone.
     */
    private void onDeleteConfirmed(Dialog dialog, View buttonView) {
        try {
            deleteCurrentImage();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static because it uses only the dialog it is given; it only dismisses.
     */
    private static void onDeleteCancelled(Dialog dialog, View buttonView) {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Snaps the sensor angle to the nearest multiple of 90 once it moves more than 60 degrees away.
    private void onDeviceOrientationChanged(int orientation) {
        // Sensor readings without a known orientation are dropped before any arithmetic.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
        try {
            // The angular distance wraps past 180, so orientation 350 against currentRotation 0
            // gives 350, then 10, and nothing changes.
            int diff = Math.abs(orientation - currentRotation);
            if (diff > 180) diff = 360 - diff;
            // The 60-degree threshold adds hysteresis, so a reading near the 45-degree boundary
            // does not flip the controls back and forth.
            if (diff > 60) {
                // Rounds to the nearest multiple of 90 by integer division: 290 gives 335 / 90 =
                // 3, so 270; 330 gives 375 / 90 = 4, so 360, which the next line maps to 0.
                orientation = (orientation + 45) / 90 * 90;
                orientation = orientation % 360;
                if (orientation != currentRotation) {
                    currentRotation = orientation;
                    rotateUiToOrientation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recycles the bitmap behind an ImageView's BitmapDrawable and ignores other views and
     * drawable types. The view still references the recycled bitmap, so callers detach it before
     * the view draws again.
     */
    private void recycleImageBitmap(View view) {
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                bitmap.recycle();
            }
        }
    }

    /**
     * Removes the page at currentPosition from disk, the path list and the pager adapter, and sets
     * imagesChanged so leaving the pager reloads the thumbnail. When the last page is removed, the
     * pager and the thumbnail controls are hidden and the title is reset.
     */
    private void deleteCurrentImage() {
        try {
            int currentItem = currentPosition;
            String currentImagePath = capturedImagePaths.get(currentItem);
            File file = new File(currentImagePath);
            if (file.exists()) {
                deleteImageFile(currentImagePath);
                // Constructs a MediaScanner for the deleted path, as saveCropBitmap does for a new
                // file.
                new MediaScanner(this, currentImagePath);
            }
            // currentItem is an int, so List.remove(int) removes by position, not by matching a
            // path.
            capturedImagePaths.remove(currentItem);
            imagesChanged = true;
            // The pager adapter still holds the fragment at the same index, so it can be looked up
            // after the list entry is gone.
            ImagePreviewFragment fragment = (ImagePreviewFragment) pagerAdapter.getItem(currentItem);
            pagerAdapter.removeFragment(fragment, String.valueOf(pagerAdapter.getPageTitle(currentItem)));

            if (capturedImagePaths.size() == 0) {
                imagesViewPager.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                imageCardLayout.setVisibility(View.GONE);
                latestImageView.setVisibility(View.GONE);
                countText.setVisibility(View.GONE);
                titleText.setText(getResources().getText(R.string.multi_photo_capture));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into a .cropBitmap folder under the app name in the
     * app's external files directory, with the file named from the current time in milliseconds.
     * It returns the absolute path, or null when any step throws, including a null external
     * directory. The path is set only after the stream is flushed and closed, so a failed write
     * returns null.
     */
    private String saveCropBitmap(Bitmap cropBitmap) {
        String filePath = null;
        try {
            File dir = new File(getExternalFilesDir(null).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.cropBitmap");
            // mkdirs creates any missing parent folders; its result is not checked, and an
            // existing folder is left as is.
            dir.mkdirs();
            String fileName = System.currentTimeMillis() + "cropBitmap.png";
            File outFile = new File(dir, fileName);
            if (outFile.exists()) {
                outFile.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(outFile);
                cropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                filePath = outFile.getAbsolutePath();
                new MediaScanner(getApplicationContext(), outFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Copies the camera's flash modes and starts in the first supported mode, in the order off,
     * auto, on, torch. If the camera reports no list, the flash button is hidden and onFlashClick
     * cannot be reached.
     */
    private void updateFlashMode() {
        try {
            List<String> cameraFlashModes = cameraSurfaceView.getCameraFlashModes();
            if (cameraFlashModes != null) {
                flashModes.clear();
                flashButton.setVisibility(View.VISIBLE);
                flashModes.addAll(cameraFlashModes);
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    flashButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_auto_flash, 0, 0);
                } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    flashButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_flash, 0, 0);
                } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    flashButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_torch, 0, 0);
                }
            } else {
                flashButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the pager from the whole path list: setupPagerOnUiThread creates the adapter, then
     * the completion block attaches it, jumps to the last page and adds a page listener. If the
     * user tapped the image card while this was running, the progress bar is visible and the pager
     * opens at the end.
     */
    private void setupPager() {
        try {

            compositeDisposable.add(createEmptySource().map(this::setupPagerOnUiThread).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
                @Override
                public void onNext(String s) {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                    try {
                        // Set before the adapter is attached, so later card taps open the pager at
                        // once.
                        pagerReady = true;
                        imagesViewPager.setAdapter(pagerAdapter);
                        // The newest page becomes current; with three pages, currentPosition is 2.
                        currentPosition = Objects.requireNonNull(imagesViewPager.getAdapter()).getCount() - 1;
                        imagesViewPager.setCurrentItem(currentPosition);
                        imagesViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            @SuppressLint("SetTextI18n")
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                // Tracks the page the pager is over as it moves, which keeps the
                                // title and the delete target up to date, and passes that page's
                                // path to its fragment.
                                currentPosition = position;
                                titleText.setText("Images(" + (position + 1) + "/" + Objects.requireNonNull(imagesViewPager.getAdapter()).getCount() + ")");
                                ((ImagePreviewFragment) pagerAdapter.getItem(position)).setImagePath(capturedImagePaths.get(position));
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                ((ImagePreviewFragment) pagerAdapter.getItem(position)).resetZoom();
                            }
                        });
                        // A visible bar means onImageCardClick ran before the adapter was ready,
                        // so the pending open happens now.
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                            showLastImageInPager();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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

    @Override
    public void onFilterSelected(FilterItem filter) {
        try {
            cameraSurfaceView.setFilterType(filter.getFilterType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCapture(Bitmap b) {
        autoCropCheckBox.setChecked(true);
        compositeDisposable.add(createEmptySource()
                .map(s -> identityBitmap(b, s)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        try {
                            if (progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setVisibility(View.GONE);
                            }
                            imageCardLayout.setVisibility(View.GONE);
                            arrowForwardLayout.setVisibility(View.GONE);
                            if (cropLayout.getVisibility() == View.GONE) {
                                cropLayout.setVisibility(View.VISIBLE);
                            }
                            // The crop points are read right after the image is set and saved in
                            // cropPoints so unchecking and then rechecking auto-crop can restore
                            // them.
                            cropImageView.setImageToCrop(bitmap);
                            cropPoints = cropImageView.getCropPoints();
                            // Hides the camera and the filter strip so the crop screen is shown
                            // alone.
                            cameraSurfaceView.setVisibility(View.GONE);
                            cameraLayout.setVisibility(View.GONE);
                            filtersRecyclerView.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        try {
                            if (progressBar.getVisibility() == View.GONE) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 203 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("result_list");
            try {
                capturedImagePaths.add(path);
                if (capturedImagePaths.size() > 0) {
                    latestImageView.setVisibility(View.VISIBLE);
                    countText.setVisibility(View.VISIBLE);
                    arrowForwardLayout.setVisibility(View.VISIBLE);
                    imageCardLayout.setVisibility(View.VISIBLE);
                }
                if (latestImagePaths.size() > 0) {
                    latestImagePaths.clear();
                }
                latestImagePaths.add(capturedImagePaths.get(capturedImagePaths.size() - 1));
                Glide.with(this)
                        .asBitmap()
                        .load(capturedImagePaths.get(capturedImagePaths.size() - 1))
                        .into(latestImageView);
                countText.setText("" + capturedImagePaths.size());
                setupPager();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBackPressed() {
        try {
            if (imagesViewPager.getVisibility() == View.VISIBLE) {
                imagesViewPager.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                arrowForwardLayout.setVisibility(View.VISIBLE);
                imageCardLayout.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getText(R.string.multi_photo_capture));
                // The thumbnail and count are reloaded only when a delete changed the list while
                // the pager was open.
                if (imagesChanged) {
                    Glide.with(this)
                            .asBitmap()
                            .load(capturedImagePaths.get(capturedImagePaths.size() - 1))
                            .into(latestImageView);
                    countText.setText("" + capturedImagePaths.size());
                }
            } else if (filtersRecyclerView.getVisibility() == View.VISIBLE) {
                filtersRecyclerView.startAnimation(bottomDownAnimation);
            } else if (cropLayout.getVisibility() == View.VISIBLE) {
                imageCardLayout.setVisibility(View.VISIBLE);
                arrowForwardLayout.setVisibility(View.VISIBLE);
                cropLayout.setVisibility(View.GONE);
                cameraSurfaceView.setVisibility(View.VISIBLE);
                cameraLayout.setVisibility(View.VISIBLE);
            } else {
                // contains is a substring test on the current mode, which matches the torch mode
                // value.
                if (cameraSurfaceView.getFlashMode() != null && cameraSurfaceView.getFlashMode().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    flashButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_flash_off, 0, 0);
                } else {
                    if (capturedImagePaths.size() > 0) {
                        finish();
                        // finish does not destroy the activity at once, so the list can still be
                        // cleared afterwards.
                        capturedImagePaths.clear();
                        return;
                    }
                    super.onBackPressed();
                    ScreenHelper.getInstance().notifyScreenChange();
                }
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera);

        try {
            cameraSurfaceView = findViewById(R.id.camera_surface_view);
            cameraSurfaceView.setCallBack(this);
            arrowForwardLayout = findViewById(R.id.arrow_forward);
            filtersButton = findViewById(R.id.filters);
            ViewGroup takePictureArea = findViewById(R.id.take_picture_layout);
            takePictureView = findViewById(R.id.take_picture);
            flashButton = findViewById(R.id.flash_picture);
            titleText = findViewById(R.id.title);
            filtersRecyclerView = findViewById(R.id.filters_recycler_view);
            latestImageView = findViewById(R.id.latest_image);
            countText = findViewById(R.id.count);
            imageCardLayout = findViewById(R.id.image_card_layout);
            imagesViewPager = findViewById(R.id.images_view_pager);
            cropLayout = findViewById(R.id.crop_layout);
            cameraLayout = findViewById(R.id.camera_lyt);
            sourceFrame = findViewById(R.id.sourceFrame);
            cropImageView = findViewById(R.id.sourceImageView);
            scanButton = findViewById(R.id.scanButton);
            autoCropCheckBox = findViewById(R.id.auto_crop_check_box);
            retakeButton = findViewById(R.id.retakeButton);
            progressBar = findViewById(R.id.progress_bar);
            ImageButton backButton = findViewById(R.id.back_button);
            deleteButton = findViewById(R.id.delete_btn);

            // The slide-up animation stays local and is captured by the filters click lambda; the
            // slide-down animation is a field because both back handlers also use it.
            Animation bottomUpAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_up_anim);
            bottomDownAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_down_anim);

            backButton.setOnClickListener(this::onBackButtonClick);

            deleteButton.setOnClickListener(this::onDeleteClick);
            imageCardLayout.setOnClickListener(this::onImageCardClick);

            LinearLayoutManager horizontalLayoutManager
                    = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            filtersRecyclerView.setLayoutManager(horizontalLayoutManager);
            loadFilterList();

            // Created here but only started in onStart and stopped in onStop.
            orientationListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int degree) {
                    try {
                        onDeviceOrientationChanged(degree);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            takePictureArea.setOnClickListener(this::onPreviewTap);
            retakeButton.setOnClickListener(this::onRetakeClick);

            filtersButton.setOnClickListener(v -> onFiltersClick(bottomUpAnimation, v));

            // Every hide of the filter strip plays this animation, and only its end listener sets
            // the strip GONE.
            bottomDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    filtersRecyclerView.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            arrowForwardLayout.setOnClickListener(this::onForwardClick);

            flashButton.setOnClickListener(this::onFlashClick);
            // A Handler built without a looper uses the current thread's, the main thread here, so
            // initFlashModes runs on the UI thread.
            new Handler().postDelayed(this::initFlashModes, 500);
            scanButton.setOnClickListener(new ScanClickListener());
            autoCropCheckBox.setOnCheckedChangeListener(this::onAutoCropToggled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenHelper.getInstance().notifyScreenChange();
        try {
            if (cropImageView != null) {
                recycleImageBitmap(cropImageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            ArrayList<String> savedPaths = savedInstanceState.getStringArrayList("CameraImagesList");
            if (savedPaths != null) {
                capturedImagePaths = savedPaths;
            }
            currentPosition = savedInstanceState.getInt("ViewPagerPosition");
            imageCardLayout.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .asBitmap()
                    .load(capturedImagePaths.get(capturedImagePaths.size() - 1))
                    .into(latestImageView);
            countText.setText("" + capturedImagePaths.size());
            arrowForwardLayout.setVisibility(View.VISIBLE);
            setupPager();
            // This runs before setupPager's completion attaches the adapter; that completion then
            // selects the last page and sets currentPosition to it.
            imagesViewPager.setCurrentItem(currentPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (capturedImagePaths.size() != 0) {
                outState.putStringArrayList("CameraImagesList", capturedImagePaths);
                outState.putInt("ViewPagerPosition", currentPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        orientationListener.enable();
        super.onStart();
    }

    @Override
    protected void onStop() {
        orientationListener.disable();
        super.onStop();
    }

    /**
     * Scan button handler: starts the crop-and-save chain in addCroppedImage.
     */
    private class ScanClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            addCroppedImage();
        }
    }

}
