/*
 * Builds, in init, the directory for the ad files, and from it the ads.json path and the prefix
 * for close_ files. init must run before either static path is read, or both stay null.
 */
package ads;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

/**
 * Where the exit screen's cross-promotion list (ads.json) and its local files live.
 */
public class AdPaths {

    public static String adsFilePath;
    public static String closePrefix;
    /**
     * Set once ads.json has been written.
     */
    public static boolean saved = false;

    public static void init(Context context) {
        String adsDir;
        // From Android R on, the app's own external files directory is used; earlier versions use
        // the root of external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            adsDir = context.getExternalFilesDir(null).getAbsolutePath() + "/.ExampleStudio/ads/";
        } else {
            adsDir = Environment.getExternalStorageDirectory() + "/.ExampleStudio/ads/";
        }
        adsFilePath = adsDir + "ads.json";
        closePrefix = adsDir + "close_";
    }
}
