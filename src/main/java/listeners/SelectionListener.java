/*
 * Three separate callbacks, one per kind of file, each carrying only the new count.
 */
package listeners;

/**
 * Implemented by AllPdfFilesCreationsActivity: each creations tab reports its own selection count
 * so the header shows the right one.
 */
public interface SelectionListener {
    void onPdfFilesSelectionChanged(int numberOfSelectedRecords);

    void onImagesSelectionChanged(int numberOfSelectedRecords);

    void onTextFilesSelectionChanged(int numberOfSelectedRecords);
}
