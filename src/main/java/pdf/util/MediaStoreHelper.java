package pdf.util;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.ralrodor.pdf.converter.PdfMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that put PDFs and bitmaps into the MediaStore and build delete requests. Android
 * R and later use RELATIVE_PATH and resolver streams. Older versions write the DATA path.
 */
public class MediaStoreHelper {

    /**
     * Creates dst if it is missing, copies all bytes of src into it, then constructs a
     * MediaScanner for the destination path. The context is used only for that scanner.
     */
    public static void copyFile(Context context, File src, File dst) throws IOException {

        if (!dst.exists()) {
            dst.createNewFile();
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            // Both channels are closed even when the copy throws. The input is closed first.
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
        new MediaScanner(context, dst.getAbsolutePath());
    }


    /**
     * Returns null if the insert or the steps before it fail. If only the byte copy fails, the
     * inserted entry's uri is still returned.
     */
    public static Uri saveToMediaStore(Context context, File src, File dst) {
        // Copies the source file into a new MediaStore entry and returns its uri
        Uri saveUri = null;

        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues newContentValues = new ContentValues();
            // Only dst's name and parent are used here. For example, dst "Documents/PDF
            // All/a.pdf" gives RELATIVE_PATH "Documents/PDF All/". All dates come from
            // src.lastModified().
            if (VersionUtils.isAndroidROrLater()) {
                newContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, dst.getName());
                newContentValues.put(MediaStore.MediaColumns.DATE_ADDED, src.lastModified());
                newContentValues.put(MediaStore.MediaColumns.DATE_TAKEN, src.lastModified());
                newContentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, src.lastModified());
                newContentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, dst.getParentFile() + File.separator);
                saveUri = resolver.insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), newContentValues);
            } else {
                // Older versions place the entry by absolute DATA path, and only this branch sets
                // the MIME type.
                newContentValues.put(MediaStore.MediaColumns.DATA, dst.getAbsolutePath());
                newContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, dst.getName());
                newContentValues.put(MediaStore.MediaColumns.DATE_ADDED, src.lastModified());
                newContentValues.put(MediaStore.MediaColumns.MIME_TYPE, dst.getName().endsWith(".txt") ? "text/plain" : "application/pdf");
                newContentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, src.lastModified());
                saveUri = resolver.insert(MediaStore.Files.getContentUri("external"), newContentValues);
            }

            try {
                InputStream is = new FileInputStream(src);
                OutputStream os = resolver.openOutputStream(saveUri);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }

                // On R and later the update is sent with cleared values. Older versions write the
                // same values again once the bytes are in place.
                if (VersionUtils.isAndroidROrLater()) {
                    newContentValues.clear();
                }
                resolver.update(saveUri, newContentValues, null, null);
                is.close();
                os.flush();
                os.close();

                // Only older versions run the scanner. On R and later the entry already exists
                // through the resolver insert.
                if (!VersionUtils.isAndroidROrLater()) {
                    new MediaScanner(context.getApplicationContext(), dst.getAbsolutePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return saveUri;
    }

    /**
     * Returns null when the delete succeeds or fails for a reason other than SecurityException. On
     * R and later a RecoverableSecurityException's user-action IntentSender is returned for the
     * caller to launch, and any other SecurityException is thrown on to the caller.
     */
    public static IntentSender deleteMediaRequest(Context context, PdfMedia pdf) {
        IntentSender intentSender = null;
        try {
            Uri uri = Uri.parse(pdf.getUri());
            ContentResolver contentResolver = context.getContentResolver();
            // The _id column name is shared by all MediaStore tables, so this selection matches
            // the row behind the pdf uri.
            contentResolver.delete(uri, MediaStore.Images.Media._ID + "=?", new String[]{pdf.getId().toString()});
        } catch (SecurityException securityException) {
            if (VersionUtils.isAndroidROrLater()) {
                if (!(securityException instanceof RecoverableSecurityException)) {
                    throw securityException;
                }
                RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) securityException;
                intentSender = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return intentSender;
    }

    /**
     * Deletes the pdf's MediaStore row (and so its file). Returns null once deleted, or the
     * IntentSender the caller must launch to get the user's consent first.
     */
    public static IntentSender deleteMedia(Context context, PdfMedia pdf) {
        return deleteMediaRequest(context, pdf);
    }

    /**
     * Same steps and same results as deleteMediaRequest.
     */
    public static IntentSender deleteMediaRequestLegacy(Context context, PdfMedia pdf) {
        IntentSender intentSender = null;
        try {
            Uri uri = Uri.parse(pdf.getPath());
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.delete(uri, MediaStore.Images.Media._ID + "=?", new String[]{pdf.getId().toString()});
        } catch (SecurityException securityException) {
            if (VersionUtils.isAndroidROrLater()) {
                if (!(securityException instanceof RecoverableSecurityException)) {
                    throw securityException;
                }
                RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) securityException;
                intentSender = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return intentSender;
    }

    /**
     * The sender is returned only when isAtLeastSdk(28) holds, which means API 29 and up. On API
     * 28 this returns null. From API 29 a SecurityException that is not recoverable is thrown on.
     */
    public static IntentSender deleteMediaRequestApi28(Context context, PdfMedia pdf) {
        IntentSender intentSender = null;
        try {
            Uri uri = Uri.parse(pdf.getPath());
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.delete(uri, MediaStore.Images.Media._ID + "=?", new String[]{pdf.getId().toString()});
        } catch (SecurityException securityException) {
            if (isAtLeastSdk(Build.VERSION_CODES.P)) {
                if (!(securityException instanceof RecoverableSecurityException)) {
                    throw securityException;
                }
                RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) securityException;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intentSender = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return intentSender;
    }

    /**
     * Builds one uri per pdf and asks MediaStore for a single delete request, an API 30 call. Any
     * exception yields null.
     */
    public static IntentSender createBatchDeleteRequest(Context context, List<PdfMedia> pdfs) {
        try {
            List<Uri> uris = new ArrayList<Uri>();
            for (PdfMedia pdf : pdfs) {
                uris.add(Uri.parse(pdf.getPath()));
            }
            PendingIntent deleteRequest = MediaStore.createDeleteRequest(context.getContentResolver(), uris);
            return deleteRequest.getIntentSender();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For 30 the answer comes from BuildCompat.isAtLeastR(). Otherwise the test is strict, so
     * isAtLeastSdk(28) is true only from API 29. A null n throws on unboxing.
     */
    public static boolean isAtLeastSdk(Integer n) {
        return (Build.VERSION_CODES.R == n ? androidx.core.os.BuildCompat.isAtLeastR() : Build.VERSION.SDK_INT > n);
    }


    /**
     * Returns the new entry's content uri string, or null on any failure. On R and later, folder
     * is ignored: the image always goes under Pictures/PDF All/Image
     * Converter/.
     */
    public static String saveBitmapToMediaStore(Context context, Bitmap bitmap, String filename, File folder,
                                                String mimeType, int compression, Bitmap.CompressFormat compressFormat) {
        try {

            ContentResolver resolver = context.getContentResolver();

            //For Android 11 and above
            if (VersionUtils.isAndroidROrLater()) {
                File picturePath = new File(Environment.DIRECTORY_PICTURES, "/PDF All/Image Converter/");
                OutputStream outputStream;
                ContentValues newContentValues = new ContentValues();
                newContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                newContentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
                newContentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                newContentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                newContentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis());
                newContentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, picturePath + File.separator);
                // IS_PENDING 1 keeps the entry hidden from other apps until the bytes are written.
                // It is reset to 0 after compressing.
                newContentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newContentValues);

                try {
                    outputStream = resolver.openOutputStream(imageUri);
                    bitmap.compress(compressFormat, compression, outputStream);
                    newContentValues.clear();
                    newContentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                    resolver.update(imageUri, newContentValues, null, null);
                    outputStream.flush();
                    outputStream.close();
                    // This scanner receives a content uri string, not a file path.
                    new MediaScanner(context, imageUri.toString());
                    return imageUri.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //For Android 10 and below
            else {
                // Older versions write straight to folder/filename, and the inserted row's DATA
                // points at that file.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File file = new File(folder, filename);
                ContentValues newContentValues = new ContentValues();
                newContentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                newContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                newContentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
                newContentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                newContentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis());
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newContentValues);

                try {
                    OutputStream outputStream;
                    outputStream = new FileOutputStream(file);
                    bitmap.compress(compressFormat, compression, outputStream);
                    resolver.update(imageUri, newContentValues, null, null);
                    outputStream.flush();
                    outputStream.close();
                    new MediaScanner(context.getApplicationContext(), file.getAbsolutePath());
                    return imageUri.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The file is named "<current millis>_pdf.jpg", so two calls in the same millisecond share a
     * name and the second overwrites. Returns the absolute path, or null on failure.
     */
    public static String saveBitmapToFile(Context context, File mediaFolder, Bitmap bitmap) {
        String selectedOutputPath = null;
        try {
            File mediaFile = new File(mediaFolder, System.currentTimeMillis() + "_pdf.jpg");
            FileOutputStream fos = new FileOutputStream(mediaFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            selectedOutputPath = mediaFile.getAbsolutePath();
            new MediaScanner(context, selectedOutputPath);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return selectedOutputPath;
    }
}
