package pdf.util;

import android.os.Build;

public class VersionUtils {

    /**
     * The storage code in PdfOperations branches on this. SDK level 29 (Q) itself yields false.
     */
    public static boolean isAndroidROrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }


}
