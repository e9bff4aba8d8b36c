/*
 * Hands a stored file to another app for viewing, and chooses output file names that do not
 * collide. openFile turns the path into a content uri through FileProvider and starts a view
 * intent; getOutputPath only inspects the file system.
 */
package com.ralrodor.pdf.converter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens a saved file in another app through the app's FileProvider, and picks free output paths.
 */
public class FileOpener {

    /**
     * The kind of file to open, which gives the MIME type handed to the viewer.
     */
    public enum ViewerType {
        TXT("text/plain");

        private final String mimeType;

        ViewerType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    private final Context context;

    public FileOpener(Context context) {
        this.context = context;
    }

    public void openFile(String path, ViewerType type) {
        try {
            // The authority comes from R.string.provider and has to match the provider declared
            // for the app. A path outside that provider's roots makes getUriForFile throw, which
            // ends in the generic catch below.
            Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.provider), new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed because context may not be an activity, and starting an activity from another
            // context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the receiving app read the content uri without holding storage permission
            // itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, type.mimeType);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.no_apps_found), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns path itself when no file is there, otherwise the first free "name(n).ext" beside it,
     * so an existing file is never overwritten. For example "/a/x.pdf" becomes "/a/x(1).pdf".
     */
    public String getOutputPath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return path;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Testing dot > 0 keeps a leading-dot name such as ".txt" whole, so it becomes ".txt(1)".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        int i = 1;
        // The counter keeps rising until a name is free: with x.pdf and x(1).pdf present, the
        // result is x(2).pdf.
        while (file.exists()) {
            file = new File(file.getParentFile(), base + "(" + i++ + ")" + ext);
        }
        return file.getAbsolutePath();
    }
}
