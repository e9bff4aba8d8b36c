/*
 * A single notification with no arguments; no path or uri of the copy is passed.
 */
package pdf.util;

/**
 * RemovePasswordDialog calls this once an unencrypted copy has been written.
 */
public interface DecryptCallback {

    void onDecrypted();
}
