/*
 * Displays an image file, lets the user turn it in 90-degree steps, and saves what the image view
 * shows as a JPEG. When the view is created, RotateTask decodes the file off the main thread.
 * After a 150 ms delay on the main thread, setupView shows the image unrotated and records the
 * screen size and layout parameters. rotateLeft and rotateRight then rotate the current bitmap
 * again, so turns add up. saveRotatedImage writes the view's pixels and reports the path to the
 * hosting activity through RotateListener.
 */
package app.creations;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.ralrodor.pdf.converter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

import pdf.util.BitmapLoader;
import pdf.util.FileUtils;

public class RotateFragment extends Fragment {
    /**
     * Set in setupView: the usable height is the screen height minus requiredHeight, and
     * screenWidth is the full screen width.
     */
    private int maxHeight, screenWidth;
    private String selectedPath;
    private float rotationAngle = 0;
    private ImageView imageView;
    /**
     * The image view's layout parameters as they were at setup, reapplied by restoreLayout.
     */
    private ConstraintLayout.LayoutParams layoutParams;
    /**
     * rotatedWidth is the displayed bitmap's width at setup; requiredHeight comes from the
     * "required_height" argument.
     */
    private int rotatedWidth, requiredHeight;
    private RotateListener listener;
    private boolean showOriginal;
    private Bitmap originalBitmap, rotatedBitmap;
    private ProgressBar progressBar;

    /**
     * Renders the image view into a new ARGB_8888 bitmap the size of the view, so the result has
     * the view's on-screen size rather than the bitmap's. It returns null if there is no view, or
     * if creation fails, for example when the view has zero width.
     */
    private Bitmap captureImageView() {
        Bitmap bitmap = null;
        try {
            if (imageView != null) {
                bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                imageView.draw(canvas);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
        return bitmap;
    }

    /**
     * Decodes the file through BitmapLoader and applies the rotation that FileUtils reports for
     * it. Only 90, 180 and 270 are applied; any other value leaves the bitmap as decoded.
     */
    public static Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        try {

            try {
                bitmap = BitmapLoader.decodeSampledFile(path);
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                // Retry with a smaller target size when memory runs out
                try {
                    // This changes a static setting, so later decodes stay limited to 400 after a
                    // successful retry. It is set back to 800 only when the retry also fails.
                    BitmapLoader.maxDimension = 400;
                    bitmap = BitmapLoader.decodeSampledFile(path);
                } catch (OutOfMemoryError | Exception e) {
                    e.printStackTrace();
                    BitmapLoader.maxDimension = 800;
                    bitmap = null;
                }
            }
            int rotation = FileUtils.getImageRotation(path);

            if (rotation == 270 || rotation == 180 || rotation == 90) {
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation);
                    try {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                        try {
                            // The retry copies only a region half as wide and half as high,
                            // starting at the top-left corner.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2, bitmap.getHeight() / 2, matrix, true);
                        } catch (OutOfMemoryError | Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bitmap;
    }

    /**
     * With showOriginal set, it rotates originalBitmap; otherwise it rotates the last
     * rotatedBitmap, so two rotateRight calls give 180 degrees in total. If a bitmap is null, the
     * exception is caught and the view keeps its current image.
     */
    private void applyRotation() {
        try {
            Matrix matrix = new Matrix();
            matrix.postScale(1f, 1f);
            matrix.postRotate(rotationAngle);
            if (showOriginal) {
                rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
            } else {
                rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrix, true);
            }
            imageView.setImageBitmap(rotatedBitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File createOutputFile() {
        File file = null;
        try {
            String name;
            // The folder is created on demand, including any missing parents.
            String mediaPath = FileUtils.getAppStorageDir(requireActivity()).toString() + "/PDF All/.rotate";
            File folder = new File(mediaPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            if (selectedPath != null) {
                // The name depends only on the source file's name, so saving the same file again
                // overwrites the earlier output.
                name = "rotated_" + FileUtils.getFileName(selectedPath);
            } else {
                name = null;
            }
            // When selectedPath is null, requireNonNull throws, the exception is caught, and the
            // method returns null.
            file = new File(folder, Objects.requireNonNull(name));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return file;
    }

    /**
     * Implemented by the parent activity to be notified when
     * a file is saved.
     */
    public interface RotateListener {
        void onFileSaved(String path);
    }

    /**
     * Notify the parent activity that the file has been saved.
     *
     * @param path The path of the saved file.
     */
    private void notifyListener(String path) {
        listener.onFileSaved(path);
    }

    /**
     * Restore the layout to its previous dimension
     * using the saved layout parameters.
     */
    public void restoreLayout() {
        try {
            // The bitmap's width differs from its setup width after an odd number of quarter turns
            // of a non-square image. For example, an 800x600 image is 600 wide after one turn and
            // refits, but 800 wide after two turns and gets the saved parameters back.
            if (rotatedBitmap.getWidth() != 0 && (rotatedBitmap.getWidth() == rotatedWidth)) {
                imageView.setLayoutParams(layoutParams);
            } else {
                updateLayoutSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fit the image view into the available area,
     * keeping its aspect ratio.
     */
    private void updateLayoutSize() {
        try {
            // The ratio is taken from the view's current size, not from the bitmap's size.
            float bWidth = imageView.getWidth();
            float bHeight = imageView.getHeight();

            float ratio = bWidth / bHeight;

            int newWidth = (int) (maxHeight * ratio);
            int newHeight = maxHeight;


            // Worked example: a 1000x500 view has ratio 2, so with maxHeight 1600 it gives width
            // 3200. On a 1080-wide screen this is clamped to 1080 by 540.
            if (newWidth > screenWidth) {
                newWidth = screenWidth;
                newHeight = (int) (newWidth / ratio);
            }
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(newWidth, newHeight);
            imageView.setLayoutParams(params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveRotatedImage() {
        try {
            File outputFile = createOutputFile();
            // If createOutputFile returned null, this throws and the save is abandoned without
            // notifying the listener.
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            Bitmap image = captureImageView();
            // The captured view can include empty area around the bitmap; the capture is trimmed
            // before it is compressed at quality 100.
            image = FileUtils.trimBitmap(image);
            image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            String path = outputFile.getPath();
            // The listener is always called on the main thread, so this method can also run on a
            // background thread.
            requireActivity().runOnUiThread(() -> notifyListener(path));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void rotateLeft() {
        try {

            showOriginal = false;
            rotationAngle = -90f;
            // The animation only plays on the view; the bitmap itself is replaced right away by
            // applyRotation.
            Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);

            imageView.invalidate();
            imageView.startAnimation(rotate);
            applyRotation();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void rotateRight() {
        try {
            showOriginal = false;
            rotationAngle = 90f;
            Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim_right);
            imageView.invalidate();
            imageView.startAnimation(rotate);
            applyRotation();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_rotate, container, false);
            selectedPath = requireArguments().getString("selected_path");
            requiredHeight = getArguments().getInt("required_height");
            // If the activity does not implement RotateListener, the cast throws, the exception is
            // caught, and listener stays null.
            listener = (RotateListener) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            imageView = view.findViewById(R.id.rotate_image_view);
            progressBar = view.findViewById(R.id.progress_bar);
            // The image view must be found before the task runs, because setupView uses it.
            new RotateTask().execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * RotateTask is an inner class, so it keeps a reference to the fragment while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    private class RotateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs off the main thread; originalBitmap stays null if decoding fails.
                originalBitmap = loadBitmap(selectedPath);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // The Handler is created in onPostExecute on the main thread, so setupView also
                // runs on the main thread.
                new Handler().postDelayed(this::setupView, 150);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void setupView() {
            // With showOriginal set and rotationAngle still at its initial 0, applyRotation makes
            // an unrotated copy as the first rotatedBitmap.
            showOriginal = true;
            if (progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);
            applyRotation();
            DisplayMetrics metrics = requireActivity().getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            maxHeight = metrics.heightPixels - requiredHeight;
            // This is the reference width that restoreLayout compares against; 0 when the image
            // could not be loaded.
            rotatedWidth = rotatedBitmap != null ? rotatedBitmap.getWidth() : 0;
            // This is taken before any resize, so restoreLayout can return the view to this size.
            layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        }

    }

}
