package gallery;

/** Marks the photo picker's host activity (PhotoPickerActivity.setSelectionListener). */
public interface ActivityCallback {
}
