/*
 * A one-method callback with the tapped position and its SelectedItem.
 */
package gallery;

import com.ralrodor.pdf.converter.customGallery.SelectedItem;

/** A tap on an entry of the selected-photos strip. */
public interface ItemClickListener {
    void onItemClick(int position, SelectedItem item);
}
