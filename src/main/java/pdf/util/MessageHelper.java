/*
 * Keeps one shared instance that shows a string resource as a short toast, in whatever context the
 * caller passes.
 */
package pdf.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages to the user as toasts.
 */
public class MessageHelper {

    private static final MessageHelper INSTANCE = new MessageHelper();

    public static MessageHelper getInstance() {
        return INSTANCE;
    }

    public void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
