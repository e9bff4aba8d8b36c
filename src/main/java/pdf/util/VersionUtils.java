package pdf.util;

import android.os.Build;

public class VersionUtils {

    /**
     * The storage code in PdfOperations branches on this. SDK level 29 itself yields false.
     */
    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT > 29;
    }


}
