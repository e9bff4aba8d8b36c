/*
 * Each call creates and shows a new short toast with the held activity as its context.
 * Toast.makeText needs a looper thread, normally the main one.
 */
package notifications;

import android.app.Activity;
import android.widget.Toast;

/**
 * Tells the user the result of a file operation as a short toast.
 */
public class MessageNotifier {

    private final Activity activity;

    public MessageNotifier(Activity activity) {
        this.activity = activity;
    }

    /**
     * path is the file the result is about; only the message is shown.
     */
    public void notifyResult(String path, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
