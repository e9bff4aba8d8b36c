/*
 * Host stand-in for Android's media provider (authority "media"), which Robolectric lacks.
 * Not app code: the tests and the start command register it before the app runs (register()).
 * Rows live in an in-memory SQLite table; each row is a real file under the external storage root
 * (relative_path/_display_name), written through openFile. Files put on disk by other means are
 * picked up on the next query, as the real provider's scanner would.
 */
package host;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaStoreStandIn extends ContentProvider {
    private static final String[] COLUMNS = {"_display_name", "_data", "mime_type", "relative_path",
            "bucket_display_name", "bucket_id", "date_added", "date_modified", "datetaken", "is_pending", "_size"};
    private SQLiteDatabase db;
    /**
     * While set, every file counts as another app's: a delete is refused, as on scoped storage, with
     * a RecoverableSecurityException whose action is the system's consent screen. A test plays the
     * user's yes by clearing it (the system's grant) before it answers the app.
     */
    public boolean othersFiles;

    public static MediaStoreStandIn register() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // A single files table serves every collection. An images uri differs only by the mime
        // filter in where(), whereas the real provider tells its collections apart by media type.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, _data TEXT UNIQUE,"
                + " mime_type TEXT, relative_path TEXT, bucket_display_name TEXT, bucket_id TEXT, date_added INTEGER,"
                + " date_modified INTEGER, datetaken INTEGER, is_pending INTEGER DEFAULT 0, _size INTEGER)");
        return true;
    }

    private static File root() {
        return Environment.getExternalStorageDirectory();
    }

    private static boolean isImages(Uri uri) {
        return uri.getPathSegments().contains("images");
    }

    /**
     * Only these five extensions get a real type, and every other file becomes octet-stream. The
     * real provider knows far more extensions.
     */
    private static String mimeOf(String name) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(name)).toLowerCase();
        switch (ext) {
            case "pdf": return "application/pdf";
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "txt": return "text/plain";
            default: return "application/octet-stream";
        }
    }

    /** Fills the columns the real provider derives from the file: path, name, folder, type, size. */
    private static ContentValues describe(File file, ContentValues values) {
        File parent = file.getParentFile();
        String relative = root().toURI().relativize(parent.toURI()).getPath();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("relative_path", relative.endsWith("/") ? relative : relative + "/");
        values.put("bucket_display_name", parent.getName());
        values.put("bucket_id", String.valueOf(parent.getAbsolutePath().hashCode()));
        if (values.getAsString("mime_type") == null) {
            values.put("mime_type", mimeOf(file.getName()));
        }
        if (values.getAsLong("date_added") == null) {
            values.put("date_added", file.lastModified() / 1000);
        }
        if (values.getAsLong("date_modified") == null) {
            values.put("date_modified", file.lastModified() / 1000);
        }
        values.put("_size", file.length());
        return values;
    }

    /** The scanner's part: rows for files that appeared on disk, none for files that went. */
    private void scan() {
        try (Cursor c = db.query("files", new String[]{"_id", "_data"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                if (!new File(c.getString(1)).exists()) {
                    db.delete("files", "_id=?", new String[]{c.getString(0)});
                }
            }
        }
        scan(root());
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                scan(f);
            } else {
                db.insertWithOnConflict("files", null, describe(f, new ContentValues()), SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
    }

    private static String where(Uri uri, String selection, String[] args, String[][] outArgs) {
        StringBuilder sql = new StringBuilder("1");
        java.util.List<String> all = new java.util.ArrayList<>();
        if (isImages(uri)) {
            sql.append(" AND mime_type LIKE 'image/%'");
        }
        long id = idOf(uri);
        if (id >= 0) {
            sql.append(" AND _id=?");
            all.add(String.valueOf(id));
        }
        if (selection != null && !selection.trim().isEmpty()) {
            sql.append(" AND (").append(selection).append(")");
            if (args != null) {
                all.addAll(java.util.Arrays.asList(args));
            }
        }
        outArgs[0] = all.toArray(new String[0]);
        return sql.toString();
    }

    private static long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        String[][] args = new String[1][];
        String sql = where(uri, selection, selectionArgs, args);
        return db.query("files", projection, sql, args[0], null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        for (String key : values.keySet()) {
            if (java.util.Arrays.asList(COLUMNS).contains(key)) {
                row.put(key, values.getAsString(key));
            }
        }
        File file;
        if (row.getAsString("_data") != null) {
            file = new File(row.getAsString("_data"));
        } else {
            String relative = row.getAsString("relative_path");
            // The real provider picks the default folder by collection (Pictures for images, for
            // example). It also refuses a relative_path outside that collection's allowed
            // top-level folders, which this stub never checks.
            file = new File(new File(root(), relative == null ? Environment.DIRECTORY_DOWNLOADS : relative),
                    row.getAsString("_display_name"));
        }
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        // A second insert with the same path replaces the old row here. The real provider instead
        // keeps both files by giving the new one a numbered display name.
        long id = db.insertWithOnConflict("files", null, describe(file, row), SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues();
        for (String key : values.keySet()) {
            if (java.util.Arrays.asList(COLUMNS).contains(key)) {
                row.put(key, values.getAsString(key));
            }
        }
        if (row.size() == 0) {
            return 0;
        }
        String[][] args = new String[1][];
        // Only the row changes here. A new _display_name or relative_path neither renames nor
        // moves the file on disk, as the real provider would.
        return db.update("files", row, where(uri, selection, selectionArgs, args), args[0]);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (othersFiles) {
            PendingIntent consent = PendingIntent.getActivity(getContext(), 0, new Intent("delete_consent", uri), PendingIntent.FLAG_IMMUTABLE);
            throw new RecoverableSecurityException(new SecurityException(uri + " is another app's"), "Allow deleting it?",
                    new RemoteAction(Icon.createWithData(new byte[0], 0, 0), "Allow", "Allow", consent));
        }
        String[][] args = new String[1][];
        String sql = where(uri, selection, selectionArgs, args);
        int n = 0;
        try (Cursor c = db.query("files", new String[]{"_id", "_data"}, sql, args[0], null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(1)).delete();
                n += db.delete("files", "_id=?", new String[]{c.getString(0)});
            }
        }
        return n;
    }

    /**
     * MediaStore.createDeleteRequest asks here for the system's consent screen. As on a device, the
     * answer is a PendingIntent whose intent carries the uris; that screen, and the deletion once
     * the user allows it, are the system's own.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) {
            return super.call(method, arg, extras);
        }
        Intent consent = new Intent(method);
        consent.setClipData((ClipData) extras.getParcelable("clip_data"));
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, consent, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = db.query("files", new String[]{"mime_type"}, "_id=?", new String[]{String.valueOf(idOf(uri))}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = db.query("files", new String[]{"_data"}, "_id=?", new String[]{String.valueOf(idOf(uri))}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // Any row's file opens in any mode, with none of the owner or permission checks the
            // real provider applies.
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
