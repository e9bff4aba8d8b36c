/*
 * Queries MediaStore for device images, newest first, and groups them by bucket into folders for
 * the picker. doInBackground runs the query off the main thread and returns the open cursor.
 * onPostExecute runs on the main thread: it builds one DirectoryItem per bucket, puts an
 * all-images item first, hands the list to the callback and closes the cursor.
 */
package com.ralrodor.pdf.converter.customGallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ralrodor.pdf.converter.R;

import gallery.DirectoryItem;
import gallery.FoldersLoadedCallback;

import java.util.ArrayList;
import java.util.List;

public class LoadImagesTask extends AsyncTask<String, Integer, Cursor> {
    private final String[] projection = {
            "_id", "_data", "bucket_id", "bucket_display_name", "date_added"
    };
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private FoldersLoadedCallback callback;
    private boolean showGif;

    LoadImagesTask(Context context, Bundle options, FoldersLoadedCallback callback) {
        // Only the SHOW_GIF key of options is read; a missing key leaves GIFs out.
        this.showGif = options.getBoolean("SHOW_GIF", false);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Cursor doInBackground(String[] strings) {
        Cursor cursor = null;
        // The selection string and the MIME array grow together: with showGif the clause has three
        // placeholders for three types, otherwise two for two. The date_added DESC order makes
        // each bucket's first row its newest image.
        try {
            // Set MIME types based on GIF display preference
            String[] mimeTypes = showGif
                    ? new String[]{"image/jpeg", "image/png", "image/gif"}
                    : new String[]{"image/jpeg", "image/png"};

            // Query device images
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    "mime_type=? or mime_type=? " + (showGif ? "or mime_type=?" : ""),
                    mimeTypes,
                    "date_added DESC"
            );

            if (cursor != null) {
                cursor.getCount(); // Count unused
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when the query threw or the resolver gave no cursor; the exception is only
        // printed.
        return cursor;
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        super.onPostExecute(cursor);
        // No cursor means no callback, so the fragment's folder list stays empty.
        if (cursor == null) {
            return;
        }

        try {
            List<DirectoryItem> folders = new ArrayList<>();
            DirectoryItem allImagesFolder = new DirectoryItem();
            allImagesFolder.setName(context.getString(R.string.all_images));
            allImagesFolder.setId("ALL");

            // Process cursor to build folder list
            while (cursor.moveToNext()) {
                // A failing row, such as a missing column in getColumnIndexOrThrow, shows a toast
                // and is skipped; the loop goes on with the next row.
                try {
                    int imageId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    String folderId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                    String folderName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    String photoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));

                    DirectoryItem folder = new DirectoryItem();
                    folder.setId(folderId);
                    folder.setName(folderName);
                    Photo photo = new Photo(imageId, photoPath);

                    // contains and indexOf use DirectoryItem's equals to match this new item
                    // against those already listed. The first photo seen for a bucket, which is
                    // its newest, becomes the cover.
                    if (!folders.contains(folder)) {
                        folder.setCover(photoPath);
                        folder.addPhoto(photo);
                        folders.add(folder);
                    } else {
                        folders.get(folders.indexOf(folder)).addPhoto(photo);
                    }
                    allImagesFolder.addPhoto(photo);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Unknown Error", Toast.LENGTH_SHORT).show();
                }
            }

            // Set cover for all images folder
            if (allImagesFolder.getPaths().size() > 0) {
                allImagesFolder.setCover(allImagesFolder.getPaths().get(0));
            }

            // With no rows at all, the all-images item is still added at index 0, without a cover.
            folders.add(0, allImagesFolder); // Add all images folder to the beginning

            if (callback != null) {
                callback.onFoldersLoaded(folders);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "UnKnown Error", Toast.LENGTH_SHORT).show();
        }
        // Reached on every path past the null check, because both catch blocks fall through to
        // here.
        cursor.close();
    }
}
