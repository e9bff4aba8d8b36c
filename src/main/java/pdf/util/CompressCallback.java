/*
 * A two-method progress contract. The finish call bundles the outcome as a boxed Boolean together
 * with the uri and the output name.
 */
package pdf.util;

import android.net.Uri;

/**
 * PdfOperations' compress task reports through this: started before the work, finished with the
 * published uri (null if publishing failed), whether the compression ran, and the output name.
 */
public interface CompressCallback {

    void onCompressionStarted();

    void onCompressionFinished(Uri uri, Boolean result, String fileName);
}
