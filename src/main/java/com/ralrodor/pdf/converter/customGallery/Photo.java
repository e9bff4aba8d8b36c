/*
 * Holds one image's MediaStore id and file path, plus a count of how many selection entries refer
 * to it. Equality and hash use the id alone, so lists find a photo by its id whatever its path or
 * count.
 */
package com.ralrodor.pdf.converter.customGallery;

public class Photo {
    private int imageId;
    private String path;
    private int selectionCount;

    public Photo(int imageId, String path) {
        this.imageId = imageId;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    int getSelectionCount() {
        return selectionCount;
    }

    void setSelectionCount(int count) {
        selectionCount = count;
    }

    @Override
    public boolean equals(Object obj) {
        // Compare objects based on ID
        if (this == obj) return true;
        if (!(obj instanceof Photo)) return false;
        Photo other = (Photo) obj;
        return imageId == other.imageId;
    }

    @Override
    public int hashCode() {
        return imageId;
    }
}
