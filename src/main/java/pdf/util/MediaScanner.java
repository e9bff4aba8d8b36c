/*
 * Scanning starts in the constructor, so creating an instance is the whole call. The mime type and
 * the completion callback are left null.
 */
package pdf.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the media scanner to scan path as soon as it is created, so the media store picks up a
 * file that was written or deleted.
 */
public class MediaScanner {

    public MediaScanner(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
