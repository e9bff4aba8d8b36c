/*
 * Pairs a selected photo with its path at selection; the path feeds getSelectedPaths, and the
 * photo lets removal lower its count.
 */
package com.ralrodor.pdf.converter.customGallery;

public class SelectedItem {
    Photo photo;
    private String path;

    SelectedItem(String path, Photo photo) {
        this.path = path;
        this.photo = photo;
    }

    public String getPath() {
        return path;
    }

    public Photo getPhoto() {
        return photo;
    }
}
