/*
 * Plain data holder that can travel between screens as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the six fields in the same order (id, name, path, uri, date, type), or
 * every later field is read into the wrong slot.
 */
package com.ralrodor.pdf.converter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file in the media store (a created PDF or image): its id, display name, path, content uri,
 * date text and type.
 */
public class PdfMedia implements Parcelable {

    /**
     * Boxed, so an item may have no id.
     */
    private Long id;
    private String name;
    private String path;
    private String uri;
    private String date;
    private String type;

    public PdfMedia() {
    }

    protected PdfMedia(Parcel in) {
        // readValue with the Long class loader restores the boxed id written by writeValue,
        // including null.
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        path = in.readString();
        uri = in.readString();
        date = in.readString();
        type = in.readString();
    }

    /**
     * The Parcelable contract needs this static CREATOR to rebuild instances and arrays.
     */
    public static final Creator<PdfMedia> CREATOR = new Creator<PdfMedia>() {
        @Override
        public PdfMedia createFromParcel(Parcel in) {
            return new PdfMedia(in);
        }

        @Override
        public PdfMedia[] newArray(int size) {
            return new PdfMedia[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(uri);
        dest.writeString(date);
        dest.writeString(type);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setType(String type) {
        this.type = type;
    }
}
