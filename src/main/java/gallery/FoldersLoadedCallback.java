/*
 * A single-method callback that hands over the whole folder list at once.
 */
package gallery;

import java.util.List;

/** Receives the folders LoadImagesTask has built from MediaStore. */
public interface FoldersLoadedCallback {
    void onFoldersLoaded(List<DirectoryItem> folders);
}
