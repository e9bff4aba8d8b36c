/*
 * Mutable folder record filled through setters and addPhoto. Photos keep their insertion order,
 * and getPaths and getPhotoCount are read from that list.
 */
package gallery;

import com.ralrodor.pdf.converter.customGallery.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * One image folder (a MediaStore bucket) of the photo picker. Two items with the same id are the same folder.
 */
public class DirectoryItem {
    private String id;
    private String name;
    private String cover;
    private final List<Photo> photos = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this folder.
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    public void addPhoto(Photo photo) {
        photos.add(photo);
    }

    /**
     * Builds a fresh list of paths, in photo order, on every call.
     */
    public List<String> getPaths() {
        List<String> paths = new ArrayList<>(photos.size());
        for (Photo photo : photos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    public int getPhotoCount() {
        return photos.size();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DirectoryItem)) return false;
        DirectoryItem other = (DirectoryItem) obj;
        // Equality and hash use only the id. Two folders with a null id are equal and hash to 0,
        // and name, cover and photos are ignored.
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
