/*
 * Shows the image at the "selected_path" argument in a crop view, keeps the cropped bitmap when
 * cropImage is called and writes it as a JPEG copy when saveCroppedImage is called. The saved path
 * then goes to the host activity through CropListener. The host must implement CropListener,
 * because onCreateView casts the activity to it. cropImage must run before each saveCroppedImage,
 * since the save writes only while a cropped bitmap is held and clears it afterwards.
 */
package app.creations;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralrodor.pdf.converter.R;
import com.ralrodor.pdf.converter.crop_image.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

import pdf.util.FileUtils;

public class CropImageFragment extends Fragment {
    private CropListener cropListener;
    private CropImageView cropView;
    private Bitmap croppedBitmap;
    private String imagePath;

    public interface CropListener {
        void onCropped(String path);
    }

    /**
     * Builds the output file inside a .crop folder under the app storage directory, creating the
     * folders when they are absent, and names it crop_ plus the source file name, so image.jpg
     * gives crop_image.jpg. A null imagePath makes requireNonNull throw, and the catch then
     * returns null.
     */
    private File createCropFile() {
        File file = null;
        try {
            File folder = new File(FileUtils.getAppStorageDir(requireActivity()) + "/PDF All/.crop");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String name = this.imagePath;
            if (name != null) {
                name = "crop_" + FileUtils.getFileName(this.imagePath);
            }
            Objects.requireNonNull(name);
            file = new File(folder, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    private void notifyCropped(String path) {
        this.cropListener.onCropped(path);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        try {
            super.onViewCreated(view, bundle);
            this.cropView = view.findViewById(R.id.cropImageView);
            try {
                // The image loads asynchronously from a file URI built from the path read in
                // onCreateView.
                cropView.setImageUriAsync(Uri.fromFile(new File(this.imagePath)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void saveCroppedImage() {
        try {
            if (this.croppedBitmap != null) {
                File cropFile = createCropFile();
                FileOutputStream fileOutputStream = new FileOutputStream(cropFile);
                this.croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                // After recycle the bitmap's pixels can no longer be used, so the field is cleared
                // and cropImage must run again before another save.
                this.croppedBitmap.recycle();
                this.croppedBitmap = null;
                fileOutputStream.flush();
                fileOutputStream.close();
                String path = cropFile.getPath();
                // The callback is posted to the UI thread, so the host gets the path there.
                requireActivity().runOnUiThread(() -> notifyCropped(path));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cropImage() {
        try {
            // Holds the crop the user has framed until saveCroppedImage writes it.
            this.croppedBitmap = this.cropView.getCroppedImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = null;
        try {
            view = layoutInflater.inflate(R.layout.crop_image_activity, viewGroup, false);
            this.imagePath = requireArguments().getString("selected_path");
            this.cropListener = (CropListener) getActivity();
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return view;
        }
    }
}
