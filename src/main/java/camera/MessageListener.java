/*
 * Callback through which the camera thread's messages reach their handler.
 */
package camera;

import android.os.Message;

/**
 * Receives the messages of the camera thread (1001 surface ready, 1002 set the preview size,
 * 1003 start the preview).
 */
public interface MessageListener {
    void handleMessage(Message msg);
}
