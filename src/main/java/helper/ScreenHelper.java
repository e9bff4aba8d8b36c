/*
 * A lazily created singleton. getInstance is synchronized, so concurrent first calls still share
 * one instance.
 */
package helper;

/**
 * Told when the user leaves the camera screen. Nothing in the app listens for that, so there is
 * nothing further to tell.
 */
public class ScreenHelper {
    private static ScreenHelper instance;

    public static synchronized ScreenHelper getInstance() {
        if (instance == null) {
            instance = new ScreenHelper();
        }
        return instance;
    }

    public void notifyScreenChange() {
    }
}
