/*
 * Hands out view ids by delegating to View.generateViewId, each unique within the process.
 */
package pdf.util;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {

    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    public static int generateViewId() {
        return View.generateViewId();
    }
}
