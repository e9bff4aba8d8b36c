/*
 * A callback for grid taps, passing the position, the Photo and a count.
 */
package gallery;

import com.ralrodor.pdf.converter.customGallery.Photo;

/** A tap on a photo of the picker grid, with the number already selected. */
public interface PhotoClickListener {
    void onPhotoClicked(int position, Photo photo, int selectedCount);
}
