/*
 * Static helper that resolves a uri to a file path, either directly or through one
 * content-resolver query.
 */
package util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class PdfUtils {

    private PdfUtils() {
    }

    /**
     * The file-system path behind uri: a file uri's own path, or the media store's DATA column of a
     * content uri. Null when the store has no path for it.
     */
    public static String getPath(Context context, Uri uri) {
        // The scheme comparison ignores case; a uri with no scheme fails this test and goes to the
        // query.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every path, and a null cursor is allowed, which
        // falls through to null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read; getColumnIndexOrThrow throws if the provider returns
                // no DATA column.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }
}
