/*
 * Declares three UI hooks and has no logic of its own; each implementing screen decides how to
 * show them.
 */
package pdf.util;

import android.graphics.Bitmap;

import java.util.List;

/**
 * PdfOperations' page render task reports through this: before rendering, with the rendered
 * pages, or when no page could be rendered.
 */
public interface RearrangeCallbacks {

    void showLoadingDialog();

    void onPagesReady(List<Bitmap> pages);

    void onFileAccessError();
}
