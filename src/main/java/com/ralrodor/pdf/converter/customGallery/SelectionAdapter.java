package com.ralrodor.pdf.converter.customGallery;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import gallery.DirectoryItem;

/**
 * Keeps the ordered selection and the index of the folder shown. The selection spans folders, and
 * switching folders never clears it.
 */
public abstract class SelectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private List<SelectedItem> selectedItems = new ArrayList<>();
    private int currentFolderIndex = 0;
    List<DirectoryItem> folders = new ArrayList<>();

    SelectionAdapter() {
        // Enable stable IDs
        setHasStableIds(true);
    }

    // Returns photos from the current folder
    List<Photo> getCurrentFolderPhotos() {
        // The index must be inside folders, and an empty list throws. That is why getItemCount
        // checks the size first.
        return folders.get(currentFolderIndex).getPhotos();
    }

    // Returns count of selected photos
    public int getSelectedCount() {
        return selectedItems.size();
    }

    // Returns paths of selected photos
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>(getSelectedCount());
        for (SelectedItem item : selectedItems) {
            paths.add(item.getPath());
        }
        return paths;
    }

    // Returns the list of selected items
    public List<SelectedItem> getSelectedItems() {
        // Returns the live list, not a copy. Callers remove from it and clear it directly.
        return selectedItems;
    }

    // Sets the current folder index
    void setCurrentFolder(int index) {
        currentFolderIndex = index;
    }

    // Adds a photo to the selection
    public void addSelectedPhoto(Photo photo) {
        try {
            // The same photo may be added repeatedly. Each call raises its count and appends a
            // separate entry.
            photo.setSelectionCount(photo.getSelectionCount() + 1);
            selectedItems.add(new SelectedItem(photo.getPath(), photo));
            notifyItemInserted(getSelectedCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
