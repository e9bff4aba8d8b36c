/*
 * Two UI-facing calls: the loading dialog first, then the outcome dialog.
 */
package pdf.util;

import android.net.Uri;

/**
 * InvertPdfTask reports through this: before the work, then whether it succeeded and the published
 * uri.
 */
public interface InvertCallback {

    void showLoadingDialog();

    void showSuccessDialog(boolean success, Uri uri);
}
