/*
 * Loads the image at the "selected_path" argument into a filter view, applies a chosen filter on
 * request and saves the filtered result as a JPEG copy whose path goes to the host through
 * FilterListener. onViewCreated starts a background load of the bitmap. applySelectedFilter passes
 * the path and filter type to the view's applyFilter along with an observer, and that observer's
 * onComplete stores the view's filtered bitmap in filteredBitmap. saveFilteredImage writes that
 * stored bitmap, so it produces a file only after a filter run has completed. The host activity
 * must implement FilterListener, because onCreateView casts it.
 */
package app.creations;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralrodor.pdf.converter.CustomImageView;
import com.ralrodor.pdf.converter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import filter.FilterTools;
import pdf.util.FileUtils;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class FilterFragment extends Fragment {
    private CustomImageView filterView;
    private Bitmap filteredBitmap;
    private FilterListener filterListener;
    private String imagePath;
    private ProgressBar progressBar;

    public interface FilterListener {
        void onFiltered(String path);
    }

    private void notifyFiltered(String path) {
        this.filterListener.onFiltered(path);
    }

    /**
     * Used by onError, so a failed run leaves the view on the Normal filter type.
     */
    private void resetFilter(CustomImageView customImageView) {
        try {
            customImageView.setType(FilterTools.FilterType.Normal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        View imageView = view.findViewById(R.id.filter_image_view);
        this.progressBar = view.findViewById(R.id.progress);
        try {
            this.filterView = (CustomImageView) imageView;
            filterView.setInterfaceContext(getActivity());
            // The bitmap is read off the main thread in LoadImageTask, and the view shows it
            // afterwards.
            new LoadImageTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * filteredBitmap is set only when a filter run finishes in onComplete(). Before that, compress throws
     * on null, the exception is caught and no path is reported.
     */
    public void saveFilteredImage() {
        try {
            // Output goes to a .filter folder under the app storage directory, named filter_ plus
            // the source file name, so photo.jpg becomes filter_photo.jpg. A null imagePath makes
            // requireNonNull throw, and the outer catch ends the save without a file.
            File folder = new File(FileUtils.getAppStorageDir(requireActivity()).toString() + "/PDF All/.filter");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String name = this.imagePath;
            if (name != null) {
                name = "filter_" + FileUtils.getFileName(this.imagePath);
            }
            Objects.requireNonNull(name);
            File outputFile = new File(folder, name);
            // try-with-resources closes the stream again after the explicit close below. Closing a
            // FileOutputStream that is already closed has no effect.
            try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
                this.filteredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String path = outputFile.getPath();
                // The listener is called on the UI thread with the path of the saved file.
                requireActivity().runOnUiThread(() -> notifyFiltered(path));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    public void runFilter(String imageSource, FilterTools.FilterType type, final CustomImageView view) {
        // Callbacks: onSubscribe() shows progress and resets the view's adjustments, onComplete() keeps the result,
        // onError() undoes the filter and tells the user.
        view.applyFilter(imageSource, type, new Observer<String>() {
            @Override // io.reactivex.Observer
            public void onNext(String str) {
            }

            @Override // io.reactivex.Observer
            public void onSubscribe(Disposable disposable) {
                try {
                    // Before the filter runs, the progress bar is shown and the view's adjustments
                    // return to fixed starting values: brightness 0.1, and contrast, saturation
                    // and hue 0.
                    FilterFragment.this.progressBar.setVisibility(View.VISIBLE);
                    view.setBright(0.1f);
                    view.setContrast(0.0f);
                    view.setSaturation(0.0f);
                    view.setHue(0.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override // io.reactivex.Observer
            public void onComplete() {
                try {
                    // The view exposes its result in filteredBitmap, and copying it here is what
                    // gives saveFilteredImage a bitmap to write.
                    FilterFragment.this.filteredBitmap = view.filteredBitmap;
                    FilterFragment.this.progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override // io.reactivex.Observer
            public void onError(Throwable e) {
                try {
                    FilterFragment.this.progressBar.setVisibility(View.GONE);
                    FilterFragment.this.resetFilter(view);
                    // NullPointerException or OutOfMemoryError gives the low-memory message; any
                    // other error gives the generic one.
                    Toast.makeText(FilterFragment.this.getActivity(), (e instanceof NullPointerException) || (e instanceof OutOfMemoryError) ? "Less memory to process. Please try after some time" : "Undetermined operation", Toast.LENGTH_SHORT).show();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    public void applySelectedFilter(FilterTools.FilterType type) {
        try {
            // Without a path from the arguments, no filter runs and the user is asked to load the
            // image again.
            if (this.imagePath != null) {
                runFilter(this.imagePath, type, this.filterView);
            } else {
                Toast.makeText(getActivity(), "unable to get image. Please load again", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = null;
        try {
            view = layoutInflater.inflate(R.layout.fragment_filter, viewGroup, false);
            this.imagePath = requireArguments().getString("selected_path");
            // If the host does not implement FilterListener, the cast throws after inflation. The
            // catch still returns the inflated view, but filterListener stays null.
            this.filterListener = (FilterListener) getActivity();
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return view;
        }
    }

    /**
     * Decodes the bitmap from imagePath in doInBackground and hands it to the view from
     * onPostExecute, which runs on the main thread.
     */
    @SuppressLint({"StaticFieldLeak"})
    private class LoadImageTask extends AsyncTask<Void, Void, Void> {
        private Bitmap bitmap;

        private void showBitmap() {
            FilterFragment.this.filterView.setImageBitmap(this.bitmap);
        }

        @Override // android.os.AsyncTask
        protected Void doInBackground(Void... params) {
            try {
                // A failed load is only printed, so bitmap stays null and the view is later given
                // null.
                this.bitmap = RotateFragment.loadBitmap(FilterFragment.this.imagePath);
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(Void result) {
            try {
                // This Handler is created on the main thread, so showBitmap runs there 150 ms
                // later.
                new Handler().postDelayed(() -> showBitmap(), 150L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
