/*
 * Shows one image with zoom support and, when showInfo is true, a panel giving its pixel size,
 * file size, path and date. Callers pass the context, path and flag through setImageSource before
 * the view exists. onCreateView then loads the image with Glide into the zoomable view and, if
 * info is wanted, reads the metadata again and fills the text views. The path is kept across
 * recreation by onSaveInstanceState and reloaded in onViewStateRestored. setImagePath swaps the
 * image shown in an existing view.
 */
package app.creations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.ralrodor.pdf.converter.R;
import com.ralrodor.pdf.converter.TouchImageView;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;

import pdf.util.FileUtils;

public class ImagePreviewFragment extends Fragment {
    /**
     * Used for the content resolver in the metadata loaders; only setImageSource sets it.
     */
    private Context context;
    private String dateTaken;
    private String fileSize;
    private int imageHeight;
    private TouchImageView imageView;
    private int imageWidth;
    private String imagePath;
    private Boolean showInfo;

    @Override // androidx.fragment.app.Fragment
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path goes into the bundle; the other fields are not saved.
        outState.putString("ImagePath", imagePath);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("ImagePath");
            // Reloads the image from the restored path into the view that onCreateView created.
            loadImage();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void resetZoom() {
        try {
            if (this.imageView != null && this.imageView.isZoomed()) {
                this.imageView.resetZoom();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The path is parsed as a URI and opened through the content resolver, so it must be a URI
     * string such as a content or file URI.
     */
    private void loadFileSize(String filePath) {
        try {
            android.os.ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(Uri.parse(filePath), "r");
            // Bytes are divided by 1024 as longs, so the KB value is truncated before it becomes a
            // float. For example, 2,621,440 bytes give 2560 KB, shown as 2.50MB, and 500,000 bytes
            // give 488 KB, shown as 488KB.
            float statSize = descriptor.getStatSize() / 1024L;
            descriptor.close();
            if (statSize >= 1024.0f) {
                this.fileSize = new DecimalFormat("0.00").format(statSize / 1024.0f) + "MB";
            } else {
                this.fileSize = new DecimalFormat("0").format(statSize) + "KB";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDimensions(String imagePath) {
        try {
            android.os.ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(Uri.parse(imagePath), "r");
            FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only the image bounds are read: outWidth and outHeight
            // are filled and no bitmap is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, new Rect(), options);
            this.imageWidth = options.outWidth;
            this.imageHeight = options.outHeight;
            descriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDateTaken(String imagePath) {
        try {
            File file = new File(imagePath);
            if (file.exists()) {
                try {
                    ExifInterface exifReader = new ExifInterface(imagePath);
                    // The EXIF DateTime tag is used when present. If dateTaken is still null
                    // afterwards, the file's last-modified time is formatted with Date.toString
                    // instead. A path to a missing file leaves dateTaken unchanged.
                    this.dateTaken = exifReader.getAttribute("DateTime");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (this.dateTaken == null) {
                    this.dateTaken = new Date(file.lastModified()).toString();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void loadImage() {
        try {
            // Disk caching is off, so each load reads the file as it is now, and the placeholder
            // shows until the bitmap arrives.
            Glide.with(requireActivity()).asBitmap().load(this.imagePath).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.transparent_loading_image)).into(this.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before the view is created, because onCreateView unboxes showInfo. A null showInfo
     * throws, and the exception is caught, so no info is loaded.
     */
    public void setImageSource(Context context, String imagePath, Boolean showInfo) {
        try {
            this.context = context;
            this.imagePath = imagePath;
            this.showInfo = showInfo;
            // Metadata is read here so onCreateView can show it. The date lookup goes through
            // FileUtils.getPath, because ExifInterface and File take a file path rather than a URI
            // string.
            if (showInfo) {
                loadFileSize(this.imagePath);
                loadDimensions(this.imagePath);
                loadDateTaken(FileUtils.getPath(context, Uri.parse(this.imagePath)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImagePath(String imagePath) {
        try {
            this.imagePath = imagePath;
            // Loads into imageView, so this works only after onCreateView has set it.
            Glide.with(requireActivity()).asBitmap().load(this.imagePath).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.transparent_loading_image)).into(this.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // androidx.fragment.app.Fragment
    @SuppressLint({"InflateParams", "SetTextI18n"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // Inflating with a null root means the layout parameters on the layout's own root are
            // not applied.
            view = inflater.inflate(R.layout.view_pager_fragment_item, null);
            this.imageView = view.findViewById(R.id.preview_image_dialog);
            ProgressBar progressBar = view.findViewById(R.id.loading_image);
            LinearLayout infoLayout = view.findViewById(R.id.image_dimension_layout);
            TextView dimensionsText = view.findViewById(R.id.text_view_dimensions);
            TextView sizeText = view.findViewById(R.id.text_view_size);
            TextView pathText = view.findViewById(R.id.image_storage);
            TextView dateText = view.findViewById(R.id.image_date);
            progressBar.setVisibility(View.VISIBLE);
            loadImage();
            // When a path is set, the metadata is read a second time here, so the values match the
            // file as it is when the view is created.
            if (this.showInfo) {
                infoLayout.setVisibility(View.VISIBLE);
                if (this.imagePath != null) {
                    loadFileSize(this.imagePath);
                    loadDimensions(this.imagePath);
                    loadDateTaken(FileUtils.getPath(this.context, Uri.parse(this.imagePath)));
                }
                // Width and height come from loadDimensions, giving text such as 4000 x 3000.
                dimensionsText.setText(this.imageWidth + " x " + this.imageHeight);
                sizeText.setText(this.fileSize);
                pathText.setText(this.imagePath);
                dateText.setText(this.dateTaken);
            } else {
                infoLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
