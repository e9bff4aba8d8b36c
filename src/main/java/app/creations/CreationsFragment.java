/*
 * Lists the PDF files that MediaStore holds in the "PDF All" folders, newest first, and lets the
 * user open, share, select and delete them. onCreateView starts loadMediaAsync, which runs
 * queryMediaFiles on an IO thread to fill mediaList and build the adapter, then attaches that
 * adapter on the main thread. mediaList and selectedFlags are index-aligned lists, and each
 * removal shown here shrinks both at the same index. selectedMedia and selectionMode hold the
 * multi-select state that long clicks start, and the host activity learns the selected count
 * through SelectionListener. Deletion goes through MediaStoreHelper.deleteMediaRequest; when it
 * returns an IntentSender, the item is kept in pendingMedia and removed only after
 * onActivityResult sees request code 102 with RESULT_OK.
 */
package app.creations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.pdf.converter.PdfMedia;
import com.ralrodor.pdf.converter.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import listeners.SelectionListener;
import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import pdf.util.FileUtils;
import pdf.util.MediaScanner;
import pdf.util.MediaStoreHelper;
import pdf.util.VersionUtils;

/**
 * All list state lives in fields shared by the fragment and its inner adapter, so the adapter
 * reads mediaList, selectedFlags and selectedMedia directly instead of owning copies.
 */
public class CreationsFragment extends Fragment{

    /**
     * Holds one flag per row of mediaList at the same index, where true marks a row drawn as
     * selected; the adapter constructor appends one false per item, and every removal drops the
     * flag at the row's index.
     */
    private final ArrayList<Boolean> selectedFlags= new ArrayList<>();
    /**
     * Holds the rows shown by the adapter, filled by queryMediaFiles in DATE_MODIFIED descending
     * order; getItemCount returns its size.
     */
    private final ArrayList<PdfMedia> mediaList = new ArrayList<>();
    /**
     * Holds the items picked in selection mode, matched with contains and remove against PdfMedia
     * objects taken from mediaList; its size is the count SelectionListener receives.
     */
    private final ArrayList<PdfMedia> selectedMedia = new ArrayList<>();
    private CreationAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The item whose single delete is in progress. It is set back to null once the item has been
     * removed without a consent request; otherwise onActivityResult removes it after consent.
     */
    private PdfMedia pendingMedia;
    /**
     * Holds the layout manager state saved under the key rPosition; it is also kept in this field,
     * so a view rebuilt without a saved Bundle can still restore the scroll position.
     */
    private Parcelable savedLayoutState;
    /**
     * Holds the host activity, cast in onCreateView; it is told the selected count after selection
     * changes.
     */
    private SelectionListener selectionListener;
    /**
     * Holds the subscription made in loadMediaAsync.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ImageView emptyImage;
    /**
     * True while long-click multi-select is active; it switches a plain click from opening the
     * file to toggling its selection.
     */
    private boolean selectionMode;

    /**
     * Divides the byte length by 1024 * 1024 and prints two decimals, so 1572864 bytes gives 1.50
     * MB; a missing file has length 0 and gives 0.00 MB, and the default locale picks the decimal
     * separator.
     */
    @SuppressLint("DefaultLocale")
    public static String formatSize(File file) {
        double size = (double) file.length();
        return String.format("%.2f MB", size / (1024 * 1024));
    }

    /**
     * Emits a single empty string that starts the loading chain; queryMediaFiles does not read its
     * argument.
     */
    private static Observable<String> emptyQuery() {
        return Observable.just("");
    }

    /**
     * Handles the Yes button of the single-item dialog for the row at position: with no consent
     * needed the row is removed at once, otherwise the system consent screen is launched and
     * pendingMedia keeps the item for onActivityResult.
     */
    private void onDeleteConfirmed(int position, Dialog pdfFileOptionDialog, View v) {
        try {
            pendingMedia = mediaList.get(position);
            // The item joins the selection while the request runs, and selectedMedia is emptied
            // below on both paths.
            selectedMedia.add(pendingMedia);
            IntentSender intentSender = MediaStoreHelper.deleteMediaRequest(requireActivity(), pendingMedia);
            if (intentSender == null) {
                try {
                    // The index is looked up again from the object instead of reusing position,
                    // and the flag at that same index is removed so the two lists stay aligned.
                    int deleteIndex = mediaList.indexOf(pendingMedia);
                    String deletedFilePath = mediaList.get(deleteIndex).getUri();
                    mediaList.remove(deleteIndex);
                    selectedFlags.remove(deleteIndex);
                    adapter.notifyItemRemoved(deleteIndex);
                    // MediaScanner gets the removed item's URI string only after the row is gone
                    // from both lists.
                    new MediaScanner(requireActivity(), deletedFilePath);
                    pendingMedia = null;
                    Toast.makeText(requireActivity(), "Deleted successfully", Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                try {
                    // The consent result returns to this fragment's onActivityResult under request
                    // code 102.
                    startIntentSenderForResult(intentSender, 102, null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }

            // Shows the placeholder image when this removal left no rows.
            if(mediaList.size()==0) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.no_pdf);
            }
            if (selectionMode)
                clearSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These steps run after either path, so the selection is reset and the listener is told 0
        // even while a consent request is still open.
        selectedMedia.clear();
        selectionMode=false;
        selectionListener.onPdfFilesSelectionChanged(selectedMedia.size());
        Toast.makeText(requireActivity(),"Files deleted successfully ",Toast.LENGTH_SHORT).show();
        if(mediaList.size()==0){
            emptyImage.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.no_pdf);
        }
        // The dialog is closed last, whichever path was taken.
        if (pdfFileOptionDialog.isShowing()) pdfFileOptionDialog.dismiss();
    }

    /**
     * Used by the Cancel button; the view argument is not read.
     */
    private static void dismissDialog(Dialog pdfFileOptionDialog, View v) {
        if (pdfFileOptionDialog.isShowing()) pdfFileOptionDialog.dismiss();
    }

    /**
     * queryMediaFiles runs on an IO thread and fills mediaList and the adapter there; onNext then
     * runs on the main thread, where views may be touched. It attaches the adapter only when rows
     * were found, and it ignores the Boolean value itself.
     */
    private void loadMediaAsync() {
        try {
            disposables.add(
                    emptyQuery().map(s -> queryMediaFiles(s)).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribeWith(
                                    new DisposableObserver<Boolean>() {
                                        @Override
                                        protected void onStart() {
                                            super.onStart();
                                        }
                                        @Override
                                        public void onNext(Boolean files) {
                                            try {
                                                // With an empty list no adapter is set, so the
                                                // placeholder is shown in place of rows.
                                                if(mediaList.size()>0) {
                                                    recyclerView.setAdapter(adapter);
                                                    // Starts the RecyclerView's layout animation for the
                                                    // rows that were just attached.
                                                    recyclerView.scheduleLayoutAnimation();
                                                    emptyImage.setVisibility(View.GONE);
                                                }else{
                                                    emptyImage.setVisibility(View.VISIBLE);
                                                    emptyImage.setImageResource(R.drawable.no_pdf);
                                                }
                                            } catch (Exception e) {
                                                try {
                                                    e.printStackTrace();
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds mediaList from a MediaStore query, keeps only rows whose display name ends in .pdf,
     * then creates a fresh adapter that appends one false flag per row. It returns false on every
     * path, and it prints any exception instead of throwing it, keeping whatever rows were added
     * before the failure.
     */
    private Boolean queryMediaFiles(String searchQuery) {
        try {
            // Clearing first makes a reload replace the rows instead of adding to them.
            mediaList.clear();
            try {
                Uri mediaUri;
                String sortOrder;
                String selection;
                String[] selectionArgs;
                boolean isAndroidROrLater = VersionUtils.isAndroidROrLater();
                // Only the app's own "PDF All" output folders are listed.
                if (isAndroidROrLater) {
                     // SQL AND binds tighter than OR, so this matches bucket PDF All under either
                     // of the two relative paths in selectionArgs.
                     selection = MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + "=? AND " +
                            MediaStore.Files.FileColumns.RELATIVE_PATH + "=? OR " +
                            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + "=? AND " +
                            MediaStore.Files.FileColumns.RELATIVE_PATH + "=? ";
                     // The arguments fill the four ? placeholders in order: bucket, path, bucket,
                     // path.
                     selectionArgs = new String[]{"PDF All", "Documents/PDF All/", "PDF All", "PDF All/"};
                    sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
                    mediaUri = MediaStore.Files.getContentUri("external");
                } else {
                    // Before Android R the folder is matched on the absolute DATA path with like,
                    // where the trailing % matches any file below that folder.
                    selection = MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + "=? AND " +
                            MediaStore.Files.FileColumns.DATA + " like ? OR " +
                            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + "=? AND " +
                            MediaStore.Files.FileColumns.DATA + " like ? ";
                    selectionArgs = new String[]{"PDF All", "/storage/emulated/0/Documents/PDF All/%", "PDF All", "/storage/emulated/0/PDF All/%"};
                    sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
                    mediaUri = MediaStore.Files.getContentUri("external");
                }
                // Only these four columns are read back; the path is stored only when DATA is
                // non-null.
                String[] projection = {
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.MediaColumns.DATE_MODIFIED
                };
                Cursor cursor = requireActivity().getContentResolver().query(
                        mediaUri,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder
                );
                if (cursor != null) {
                    // Rows are read by position with moveToPosition, so mediaList follows
                    // sortOrder, most recently modified first.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        int idIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                        int displayNameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                        Uri contentUri;
                        // Both branches build the same URI, the external Files content URI with
                        // the row's _ID appended as its last segment; later code parses this
                        // string back to a file path with FileUtils.getPath.
                        if (VersionUtils.isAndroidROrLater())
                            contentUri = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), cursor.getString(idIndex));
                        else
                            contentUri = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), cursor.getString(idIndex));
                        int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        String path = cursor.getString(dataIndex);
                        int dateIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
                        // DATE_MODIFIED is in seconds, so it is multiplied by 1000 for the
                        // millisecond-based Instant and Date; for example 60 becomes 60000 ms.
                        long currentDateModifiedValue = cursor.getLong(dateIndex);
                        String formattedDate;
                        // java.time needs API 26 (O); older devices format the same dd MMM yyyy
                        // pattern with SimpleDateFormat in the default locale and time zone.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy");
                            Instant instant = Instant.ofEpochMilli(currentDateModifiedValue * 1000);
                            ZonedDateTime zonedDateTime = instant.atZone(ZoneId.systemDefault());
                            formattedDate = dateFormatter.format(zonedDateTime.toLocalDate());
                        } else {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                            Date date = new Date(currentDateModifiedValue * 1000);
                            formattedDate = dateFormat.format(date);
                        }
                        PdfMedia media = new PdfMedia();
                        // endsWith is case-sensitive, so a name ending in .PDF is skipped; a null
                        // display name throws here, and the catch below handles it.
                        if (cursor.getString(displayNameIndex)
                                .endsWith(".pdf")) {
                            media.setUri(contentUri.toString());
                            media.setName(cursor.getString(displayNameIndex));
                            media.setId(cursor.getLong(idIndex));
                            media.setDate(formattedDate);
                            if (path != null) {
                                media.setPath(path);
                            }
                            mediaList.add(media);
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter is built after the loop, so its constructor sees the finished mediaList
            // and adds one flag per row.
            adapter = new CreationAdapter(requireActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the file in an external viewer with the application/pdf type. Above API 22 the URI
     * comes from the FileProvider whose authority is the provider string, and the read grant lets
     * the viewer open it; on API 22 and below a plain file URI is used. With no matching app, a
     * no_apps_found toast is shown.
     */
    private void openPdf(File file) {
        try {
            Uri path;
            Intent intent;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                path = FileProvider.getUriForFile(
                        Objects.requireNonNull(requireActivity()),
                        getString(R.string.provider),
                        file
                );
                intent = new Intent(Intent.ACTION_VIEW);
                // setFlags sets NEW_TASK, and addFlags then adds the read grant without clearing
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(path, "application/pdf");
            } else {
                path = Uri.fromFile(file);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(path, "application/pdf");
            }
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(requireActivity(), getString(R.string.no_apps_found), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the layout manager's own scroll state into the Bundle and into savedLayoutState; if
     * the view was never created, recyclerView is null and the exception is printed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if(recyclerView.getLayoutManager()!=null) {
                savedLayoutState = recyclerView.getLayoutManager().onSaveInstanceState();
                outState.putParcelable("rPosition", savedLayoutState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false after using this back press to clear an active selection, and true when there
     * was no selection to clear.
     */
    public boolean handleBackPress() {
        if (selectionMode) {
            clearSelection();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clears every set flag and passes only those rows to adapter.notifyItemChanged. It then
     * empties the selection and reports a count of 0.
     */
    public void clearSelection(){
        try {
            for (int i = 0; i < selectedFlags.size(); i++) {
                if (selectedFlags.get(i)) {
                    selectedFlags.set(i,false);
                    adapter.notifyItemChanged(i);
                }
            }
            selectedMedia.clear();
            selectionMode=false;
            selectionListener.onPdfFilesSelectionChanged(selectedMedia.size());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A single selected item and several selected items take separate paths. From Android R on, an
     * item is dropped from the list only when deleteMediaRequest returns null. Before R, the file
     * is deleted directly and the deletion is reported to MediaScanner. An empty selection only
     * resets state.
     */
    public void deleteSelected() {
        try {
            // selectionMode is cleared first, before any deletion step can throw.
            selectionMode = false;
            if (selectedMedia.size() == 1) {
                if (VersionUtils.isAndroidROrLater()) {
                    IntentSender intentSender;
                    intentSender = MediaStoreHelper.deleteMediaRequest(requireContext(), selectedMedia.get(0));
                    int indexToDelete = mediaList.indexOf(selectedMedia.get(0));
                    if (intentSender == null) {
                        // The index was taken before the request; notifyItemRangeChanged rebinds
                        // the rows from that index on, so their cached positions match the
                        // shortened list.
                        removeMediaAt(indexToDelete);
                        adapter.notifyItemRemoved(indexToDelete);
                        adapter.notifyItemRangeChanged(indexToDelete, mediaList.size());
                    } else {
                        // The result arrives in onActivityResult, which reads pendingMedia, as
                        // resetSelection below empties selectedMedia first.
                        pendingMedia = selectedMedia.get(0);
                        startIntentSenderForResult(intentSender, 102, null, 0, 0, 0, null);
                    }
                } else {
                    // Before R the file at the stored DATA path is deleted directly, then the row
                    // is removed and MediaScanner gets the absolute path.
                    File file = new File(selectedMedia.get(0).getPath());
                    if(file.exists()) {
                        file.delete();
                        int indexToDelete = mediaList.indexOf(selectedMedia.get(0));
                        removeMediaAt(indexToDelete);
                        adapter.notifyItemRemoved(indexToDelete);
                        adapter.notifyItemRangeChanged(indexToDelete, mediaList.size());
                        new MediaScanner(requireContext(), file.getAbsolutePath());
                        Toast.makeText(requireContext(), getString(R.string.files_deleted_successfully), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(requireContext(), getString(R.string.file_does_not_exist), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (selectedMedia.size() > 1) {
                    for (int i = 0; i < selectedMedia.size(); i++) {
                        // The index is looked up per item inside the loop because each removal
                        // shifts the later rows; -1 means the item is no longer in mediaList, and
                        // then nothing is removed.
                        int deletedIndex = mediaList.indexOf(selectedMedia.get(i));
                        if (VersionUtils.isAndroidROrLater()) {
                            IntentSender intentSender;
                            intentSender = MediaStoreHelper.deleteMediaRequest(requireContext(), selectedMedia.get(i));
                            if (intentSender == null) {
                                if (deletedIndex > -1) {
                                    removeMediaAt(deletedIndex);
                                    adapter.notifyItemRemoved(deletedIndex);
                                    adapter.notifyItemRangeChanged(deletedIndex, mediaList.size());
                                }
                            }
                        } else {
                            File file = new File(selectedMedia.get(i).getPath());
                            if(file.exists()) {
                                file.delete();
                                new MediaScanner(requireContext(), file.getAbsolutePath());
                                if (deletedIndex > -1) {
                                    removeMediaAt(deletedIndex);
                                    adapter.notifyItemRemoved(deletedIndex);
                                    adapter.notifyItemRangeChanged(deletedIndex, mediaList.size());
                                }
                            }
                        }
                    }
                }
            }
            // Runs for every selection size, including the consent path, where pendingMedia
            // already holds the item needed later.
            resetSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the selection, reports 0 to the listener, shows the placeholder when no rows remain
     * and shows the deleted toast; it does not touch selectedFlags.
     */
    private void resetSelection(){
        try {
            selectedMedia.clear();
            selectionListener.onPdfFilesSelectionChanged(selectedMedia.size());
            if(mediaList.size()==0){
                emptyImage.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.no_pdf);
            }
            selectionMode=false;
            if(mediaList.size()==0){
                emptyImage.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.no_pdf);
            }
            Toast.makeText(requireActivity(),getString(R.string.files_deleted_successfully),Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acts only on request code 102 with RESULT_OK; any other code, or a cancelled consent, leaves
     * the list unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            try {
                IntentSender intentSender;
                // The request is repeated after consent. Only a null result leads to removing the
                // pending item from both lists.
                intentSender = MediaStoreHelper.deleteMediaRequest(requireActivity(), pendingMedia);
                if (intentSender == null) {
                    try {
                        // Both lists lose the same index, and the range notify rebinds the rows
                        // after it, so later positions stay correct.
                        int indexToDelete = mediaList.indexOf(pendingMedia);
                        mediaList.remove(indexToDelete);
                        selectedFlags.remove(indexToDelete);
                        adapter.notifyItemRemoved(indexToDelete);
                        adapter.notifyItemRangeChanged(indexToDelete, mediaList.size());
                        selectedMedia.clear();
                        Toast.makeText(requireActivity(), getString(R.string.images_deleted_successfully), Toast.LENGTH_SHORT).show();
                        selectionMode = false;
                        selectionListener.onPdfFilesSelectionChanged(selectedMedia.size());
                        if (mediaList.size() == 0) {
                            emptyImage.setVisibility(View.VISIBLE);
                            emptyImage.setImageResource(R.drawable.no_images);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes one row from mediaList and its flag from selectedFlags at the same index, then gives
     * the row's URI string to MediaScanner. It does not notify the adapter, so each caller does
     * that right after. An index of -1 throws at get before anything is removed, and the catch
     * prints it, leaving both lists unchanged.
     */
    private void removeMediaAt(int position) {
        try {
            String deletedFilePath = mediaList.get(position).getUri();
            mediaList.remove(position);
            selectedFlags.remove(position);
            new MediaScanner(requireActivity(), deletedFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a title-less, cancelable dialog from multiple_delete_dialog with a transparent,
     * centred window. Yes runs onDeleteConfirmed with the position given here, and Cancel only
     * dismisses; back and outside touches also dismiss it, as setCancelable(true) allows.
     */
    @SuppressLint("SetTextI18n")
    private void showDeleteDialog(int position) {
        try {
            Dialog pdfFileOptionDialog = new Dialog(Objects.requireNonNull(requireActivity()));
            pdfFileOptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(inflater);
            View view = inflater.inflate(R.layout.multiple_delete_dialog, null);
            pdfFileOptionDialog.setContentView(view);
            pdfFileOptionDialog.setCancelable(true);
            Objects.requireNonNull(pdfFileOptionDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pdfFileOptionDialog.getWindow().setGravity(Gravity.CENTER);

            CardView btnYes = view.findViewById(R.id.yes);
            TextView dlText = view.findViewById(R.id.confirmation_text);
            CardView btnCancel = view.findViewById(R.id.cancel);
            dlText.setText("Do you want to delete selected file..");
            btnYes.setOnClickListener(v -> onDeleteConfirmed(position,pdfFileOptionDialog,v));
            btnCancel.setOnClickListener(v -> dismissDialog(pdfFileOptionDialog,v));

            pdfFileOptionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: the layout manager is set before its state is restored, and loading
     * starts last, once recyclerView, emptyImage and selectionListener are assigned, since its
     * main-thread step uses them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.creation_fragment__pdf_layout, container, false);
        try {
            recyclerView = view.findViewById(R.id.creations_recycle);
            // The host activity must implement SelectionListener; otherwise the cast throws, the
            // catch prints it and the rest of this setup is skipped.
            selectionListener= (SelectionListener) requireActivity();
            emptyImage = view.findViewById(R.id.iv_no_images);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            if (savedInstanceState != null) {
                // Restore the saved list state.
                savedLayoutState = savedInstanceState.getParcelable("rPosition");
            }
            // Restore the list position.
            if (savedLayoutState != null)
                linearLayoutManager.onRestoreInstanceState(savedLayoutState);
            loadMediaAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Binds mediaList rows to creation_item_view cards and routes clicks back to the fragment's
     * selection, open, share and delete code; it keeps only the context used for inflation and
     * path lookups.
     */
    private class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.CreationViewHolder> {

        private Context context;

        /**
         * Appends one false flag per current row, so selectedFlags has an entry at every index the
         * adapter binds.
         */
        private CreationAdapter(Context context) {
            try {
                this.context = context;
                for (int i = 0; i < mediaList.size(); i++) {
                    selectedFlags.add(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class CreationViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText, sizeText, dateText;
            private CardView rootCard;
            private ImageView imageView,selectIcon,deleteIcon,shareIcon;

            private CreationViewHolder(View itemView) {
                super(itemView);
                try {
                    nameText = itemView.findViewById(R.id.pdf_file_name);
                    sizeText = itemView.findViewById(R.id.pdf_file_size);
                    dateText = itemView.findViewById(R.id.pdf_file_date);
                    rootCard=itemView.findViewById(R.id.root_layout);
                    imageView=itemView.findViewById(R.id.image);
                    selectIcon=itemView.findViewById(R.id.delete_selection);
                    deleteIcon=itemView.findViewById(R.id.file_delete);
                    shareIcon=itemView.findViewById(R.id.file_share);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Positions come from getAdapterPosition, the same source the click handlers use later. A
         * selected row hides the thumbnail, delete and share icons and shows the selection icon,
         * and an unselected row shows the reverse.
         */
        @SuppressLint({"RestrictedApi", "UseCompatLoadingForDrawables"})
        @Override
        public void onBindViewHolder(CreationViewHolder holder, int position) {
            try {
                if (selectedFlags.get(holder.getAdapterPosition())) {
                    holder.imageView.setVisibility(View.GONE);
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.shareIcon.setVisibility(View.GONE);
                } else {
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                    holder.selectIcon.setVisibility(View.GONE);
                    holder.shareIcon.setVisibility(View.VISIBLE);
                }
                int pos = holder.getAdapterPosition();
                holder.nameText.setText(mediaList.get(pos).getName());
                // The content URI string is turned back into a file path with FileUtils.getPath; a
                // null path makes requireNonNull throw, and the catch then skips setting this
                // row's click listener.
                holder.dateText.setText(formatSize(new File(Objects.requireNonNull(FileUtils.getPath(context, Uri.parse(mediaList.get(pos).getUri()))))));
                holder.sizeText.setText(mediaList.get(pos).getDate());
                holder.rootCard.setOnClickListener(v -> onItemClick(holder,v));
            }catch (Exception e){
                e.printStackTrace();
            }

            // These three listeners are set outside the try, so they are attached even when the
            // binding above threw.
            holder.rootCard.setOnLongClickListener(v -> onItemLongClick(holder,v));
            holder.deleteIcon.setOnClickListener(v -> onDeleteClicked(holder,v));
            holder.shareIcon.setOnClickListener(v -> onShareClicked(holder,v));
        }

        /**
         * In selection mode, a click toggles the row in selectedMedia and selectedFlags and
         * updates its icons in place without a rebind, and removing the last selected row ends
         * selection mode. Outside selection mode, the click resolves the file path and opens it
         * with openPdf.
         */
        private void onItemClick(CreationViewHolder holder,View v) {
            try {
                if (selectionMode) {
                    if (selectedMedia.contains(mediaList.get(holder.getAdapterPosition()))) {
                        selectedMedia.remove(mediaList.get(holder.getAdapterPosition()));
                        holder.selectIcon.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.deleteIcon.setVisibility(View.VISIBLE);
                        holder.shareIcon.setVisibility(View.VISIBLE);
                        selectedFlags.set(holder.getAdapterPosition(), false);
                        if (selectedMedia.size() == 0) {
                            selectionMode = false;
                            selectionListener.onPdfFilesSelectionChanged(selectedMedia.size());
                        }
                    } else {
                        selectedMedia.add(mediaList.get(holder.getAdapterPosition()));
                        selectedFlags.set(holder.getAdapterPosition(), true);
                        holder.selectIcon.setVisibility(View.VISIBLE);
                        holder.imageView.setVisibility(View.GONE);
                        holder.deleteIcon.setVisibility(View.GONE);
                        holder.shareIcon.setVisibility(View.GONE);
                    }
                    // Reports the new count after each toggle; when the count has just reached 0,
                    // the listener was already told once above.
                    selectionListener.onPdfFilesSelectionChanged(selectedMedia.size());
                } else {
                    openPdf(new File(Objects.requireNonNull(FileUtils.getPath(context, Uri.parse(mediaList.get(holder.getAdapterPosition()).getUri())))));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Toggles the row like onItemClick, and also starts selection mode when the first row is
         * picked; on that first long press the listener hears 0 when the mode starts and then 1
         * after the row is added. Returning true consumes the long press, so the normal click
         * listener does not also run.
         */
        private boolean onItemLongClick(CreationViewHolder holder,View v){
            try {
                if (selectedMedia.contains(mediaList.get(holder.getAdapterPosition()))) {
                    selectedMedia.remove(mediaList.get(holder.getAdapterPosition()));
                    holder.selectIcon.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                    holder.shareIcon.setVisibility(View.VISIBLE);
                    selectedFlags.set(holder.getAdapterPosition(), false);
                    if (selectedMedia.size() == 0) {
                        selectionMode = false;
                        selectionListener.onPdfFilesSelectionChanged(selectedMedia.size());
                    }
                } else {
                    if (selectedMedia.size() == 0) {
                        selectionMode = true;
                        selectionListener.onPdfFilesSelectionChanged(selectedMedia.size());
                    }
                    selectedMedia.add(mediaList.get(holder.getAdapterPosition()));
                    selectedFlags.set(holder.getAdapterPosition(), true);
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.shareIcon.setVisibility(View.GONE);
                }
                selectionListener.onPdfFilesSelectionChanged(selectedMedia.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        private void onDeleteClicked(CreationViewHolder holder,View v){
            try {
                // Waits 200 ms before showing the dialog, so the position is read when the delay
                // ends, not at the click. Handler() binds to the looper of the calling thread,
                // here the main thread that delivered the click.
                new Handler().postDelayed(() -> showDeleteDialog(holder.getAdapterPosition()), 200);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Shares the row's file through a chooser with ACTION_SEND and EXTRA_STREAM. As in
         * openPdf, above API 22 the FileProvider URI is used and the read grant lets the receiving
         * app open it; older releases send a file URI.
         */
        private void onShareClicked(CreationViewHolder holder,View v){
            try {
                Intent sharingIntent;
                Uri outgoingFiles;
                File file=new File(Objects.requireNonNull(FileUtils.getPath(context, Uri.parse(mediaList.get(holder.getAdapterPosition()).getUri()))));
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    outgoingFiles = FileProvider.getUriForFile(
                            Objects.requireNonNull(requireActivity()), getString(R.string.provider),
                            file);
                }else{
                    outgoingFiles = Uri.fromFile(file);
                }
                sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, outgoingFiles);
                sharingIntent.setType("*/*");
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(sharingIntent, "Share using..."));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public CreationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the view itself; passing parent
            // still lets the item's layout params resolve against it.
            View view = LayoutInflater.from(context).inflate(R.layout.creation_item_view, parent, false);
            return new CreationViewHolder(view);
        }

        /**
         * Reads mediaList directly, so each removal from it must be followed by the matching
         * notify call before the next layout.
         */
        @Override
        public int getItemCount() {
            return mediaList.size();
        }
    }
}
