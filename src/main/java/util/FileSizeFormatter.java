/*
 * Picks a unit from the byte count and prints it with DecimalFormat in the default locale.
 */
package util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * A file's size as text for the user: bytes, KB or MB (1024-based, two decimals).
 */
public class FileSizeFormatter {

    public static String format(File file) {
        long bytes = file.length();
        // For example, 1023 gives "1023 B", 1536 gives "1.50 KB" and 3145728 gives "3.00 MB"; a
        // missing file has length 0, so it gives "0 B".
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return new DecimalFormat("0.00").format(bytes / 1024.0) + " KB";
        }
        return new DecimalFormat("0.00").format(bytes / (1024.0 * 1024.0)) + " MB";
    }
}
