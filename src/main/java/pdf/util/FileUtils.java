/*
 * Static helpers for Android file and image work: converting dp to pixels, reading EXIF rotation,
 * choosing the app's storage directory, turning a content or file Uri into a filesystem path, and
 * cropping transparent borders from a bitmap. The methods share no state. getPath relies on the
 * private authority checks below to decide how a document id becomes a query or a path. Most
 * helpers report failure by returning a fallback (0, internal storage, null) instead of throwing.
 */
package pdf.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.File;

public class FileUtils {

    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates toward zero: 16 dp on a 480 dpi
     * screen gives 16 × 3 = 48 px, and 10.5 dp at 240 dpi gives 15 (15.75 truncated).
     */
    public static int dpToPx(float densityDp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (densityDp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Returns the clockwise degrees recorded in the EXIF orientation tag. Only the three pure
     * rotations map to nonzero values. Normal, missing, mirrored or transposed orientations, and
     * any read failure such as a missing file, give 0.
     */
    public static int getImageRotation(String path) {
        androidx.exifinterface.media.ExifInterface exifReader;
        int rotation = 0;
        try {
            File file = new File(path);
            exifReader = new androidx.exifinterface.media.ExifInterface(file.getAbsolutePath());
            int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Prefers the app-specific external files directory. It falls back to internal files storage
     * when external storage is not mounted or the external directory comes back null.
     */
    public static String getAppStorageDir(Context context) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                return context.getFilesDir().getAbsolutePath();
            }
            return externalFilesDir.getAbsolutePath();
        } else {
            return context.getFilesDir().getAbsolutePath();
        }
    }

    /**
     * Takes the text after the last '/'. With no slash, lastIndexOf gives -1, so the whole string
     * is returned; a trailing slash gives an empty string, e.g. "a/b/" returns "".
     */
    public static String getFileName(String path) {
        if(null == path)
            return null;
        String fileName = null;
        int index = path.lastIndexOf("/");
        if (index < path.length())
            fileName = path.substring(index + 1);
        return fileName;
    }

    /**
     * Document Uris from the three system providers are first rewritten into a plain content Uri
     * plus an optional _id selection. Content Uris are then queried for the DATA column, and file
     * Uris return their path directly. Any other scheme, a query with no row, or a failed query
     * gives null.
     */
    public static String getPath(final Context context, Uri uri) {
        String selection = null;
        String[] selectionArgs = null;

        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A docId such as "primary:Download/a.pdf" splits into the volume and the relative
                // path. Only the relative part is kept and appended to the primary external
                // storage directory, giving <external>/Download/a.pdf.
                final String[] split = docId.split(":");

                return Environment.getExternalStorageDirectory() + "/" + split[1];

            } else if (isDownloadsDocument(uri)) {
                // Only a numeric id names a row of the public downloads table. Other ids, such as
                // "msf:12" or "raw:/path", find no path.
                final String id = DocumentsContract.getDocumentId(uri);
                if (!id.matches("\\d+")) {
                    return null;
                }
                uri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

            } else if (isMediaDocument(uri)) {
                // A docId such as "image:42" names the media type and the row id. The type picks
                // the collection Uri and the id becomes the _id selection argument; for any other
                // type the document Uri itself is queried with that selection.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // For this authority no DATA lookup is made; the last path segment of the Uri is
            // returned as the path.
            if (isGooglePhotosUri(uri)) {
                return uri.getLastPathSegment();
            }
            final String[] projection = {MediaStore.Files.FileColumns.DATA};
            Cursor cursor = null;
            try {
                // If the cursor is null, the next call throws. That, a missing DATA column or a
                // denied query is caught below, so the method falls through to null. The finally
                // block closes the cursor on every path, including the early return of the row's
                // value.
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(columnIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Public, unlike the three checks above, and getPath applies it to any content Uri, not only
     * to document Uris.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Crops to the smallest rectangle holding every pixel whose ARGB value is not exactly 0
     * (Color.TRANSPARENT), so a pixel with zero alpha but nonzero colour still counts as content.
     * A 10×10 bitmap with one opaque pixel at x=3, y=4 ends with smallX=3, smallY=4, largeX=4,
     * largeY=5 and a 1×1 result. A fully transparent bitmap keeps all defaults and yields the full
     * original bounds; any failure, such as a null bitmap, returns null.
     */
    public static Bitmap trimBitmap(Bitmap bmp) {
        try {
            int imgHeight = bmp.getHeight();
            int imgWidth = bmp.getWidth();
            int smallX = 0;
            int largeX = imgWidth;
            int smallY = 0;
            int largeY = imgHeight;
            // pixels is row-major: the pixel at column x, row y sits at index x + y × width.
            int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
            bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
            outerLoop:
            for (int i = 0; i < bmp.getWidth(); i++) {
                for (int j = 0; j < bmp.getHeight(); j++) {
                    if (pixels[i + (j * bmp.getWidth())] != Color.TRANSPARENT) {
                        smallX = i;
                        break outerLoop;
                    }
                }
            }
            // Scans rows from the top, starting each row at smallX because the columns to its left
            // are already known to be empty.
            outerLoop:
            for (int i = 0; i < bmp.getHeight(); i++) {
                for (int j = smallX; j < bmp.getWidth(); j++) {
                    if (pixels[j + (i * bmp.getWidth())] != Color.TRANSPARENT) {
                        smallY = i;
                        break outerLoop;
                    }
                }
            }
            // Scans columns from the right down to smallX; largeX is exclusive, hence i + 1.
            outerLoop:
            for (int i = bmp.getWidth() - 1; i >= smallX; i--) {
                for (int j = bmp.getHeight() - 1; j >= smallY; j--) {
                    if (pixels[i + (j * bmp.getWidth())] != Color.TRANSPARENT) {
                        largeX = i + 1;
                        break outerLoop;
                    }
                }
            }
            // Scans rows from the bottom within the found columns; largeY is also exclusive, so
            // the crop size below is largeX − smallX by largeY − smallY.
            outerLoop:
            for (int i = bmp.getHeight() - 1; i >= smallY; i--) {
                for (int j = bmp.getWidth() - 1; j >= smallX; j--) {
                    if (pixels[j + (i * bmp.getWidth())] != Color.TRANSPARENT) {
                        largeY = i + 1;
                        break outerLoop;
                    }
                }
            }
            return Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX, largeY - smallY);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
