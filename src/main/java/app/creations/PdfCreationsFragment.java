/*
 * Lists text files (display names ending ".txt") that the MediaStore files table reports in the
 * "PDF All" folders, shows them as cards in a RecyclerView, and lets the user open, share, select
 * and delete them. A background query on the io scheduler clears and refills textFiles and builds
 * the adapter, then the main thread attaches the adapter or shows the empty image. Selection state
 * is spread over textFiles, checkedStates, selectedItems and the selectionMode flag, and each
 * change is reported to the host activity through SelectionListener with the current count.
 * Deletion goes through MediaStoreHelper; when it returns an IntentSender the user is prompted,
 * and onActivityResult with request code 102 finishes the removal for pendingMedia.
 */
package app.creations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

import com.ralrodor.pdf.converter.FileOpener;
import com.ralrodor.pdf.converter.PdfMedia;
import com.ralrodor.pdf.converter.R;

import listeners.SelectionListener;
import pdf.util.FileUtils;
import pdf.util.MediaScanner;
import pdf.util.MediaStoreHelper;
import pdf.util.VersionUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class PdfCreationsFragment extends Fragment {

    /**
     * One flag per row of textFiles, index for index. Every removal from textFiles has to remove the
     * same index here, or later rows show the wrong selection state.
     */
    private final ArrayList<Boolean> checkedStates = new ArrayList<>();
    /**
     * Rows in display order, newest modification first as sorted by the query; every adapter
     * position is an index into this list.
     */
    private final ArrayList<PdfMedia> textFiles = new ArrayList<>();
    /**
     * Holds the same PdfMedia objects that sit in textFiles. Rows are found again with contains and
     * indexOf, so membership follows PdfMedia equality.
     */
    private final ArrayList<PdfMedia> selectedItems = new ArrayList<>();
    /**
     * Holds the subscription made in loadTextFilesAsync.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private RecyclerView recyclerView;
    private ImageView emptyImage;
    /**
     * True while the user is selecting rows; in this mode a tap toggles a row instead of opening
     * the file.
     */
    private boolean selectionMode;
    /**
     * Scroll state of the LinearLayoutManager, written in onSaveInstanceState under the key
     * "rPosition" and applied in onCreateView before the list loads.
     */
    private Parcelable savedLayoutState;
    /**
     * Set when a single delete is confirmed, and cleared once that item has left the list without
     * a system prompt; otherwise onActivityResult removes it after the prompt is approved.
     */
    private PdfMedia pendingMedia;
    private PdfAdapter adapter;
    private SelectionListener selectionListener;
    private FileOpener fileOpener;

    /**
     * Reads textFiles, checkedStates and selectedItems straight from the fragment, so any change
     * to those lists must be followed by a matching notify call on this adapter.
     */
    private class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.PdfViewHolder> {
        /**
         * Used to inflate rows and to resolve content URIs into file paths through
         * FileUtils.getPath.
         */
        private Context context;

        /**
         * Adds one false per entry already in textFiles. The adapter must therefore be built after
         * the list is filled so that checkedStates lines up with it.
         */
        private PdfAdapter(Context context) {
            try {
                this.context = context;
                for (int i = 0; i < textFiles.size(); i++) {
                    checkedStates.add(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Caches the views of one creation_item_view row; a selected row shows selectedIcon in
         * place of the thumbnail, delete and share buttons.
         */
        private class PdfViewHolder extends RecyclerView.ViewHolder {
            private ImageView thumbnail, selectedIcon, deleteButton, shareButton;
            private TextView fileName, fileDate, fileSize;
            private CardView rootLayout;

            private PdfViewHolder(View view) {
                super(view);
                try {
                    fileName = view.findViewById(R.id.pdf_file_name);
                    fileSize = view.findViewById(R.id.pdf_file_size);
                    fileDate = view.findViewById(R.id.pdf_file_date);
                    rootLayout = view.findViewById(R.id.root_layout);
                    thumbnail = view.findViewById(R.id.image);
                    selectedIcon = view.findViewById(R.id.delete_selection);
                    deleteButton = view.findViewById(R.id.file_delete);
                    shareButton = view.findViewById(R.id.file_share);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * In selection mode this toggles the tapped row in selectedItems and checkedStates and
         * swaps the icons; otherwise it opens the file with the TXT viewer. The position is read
         * with getAdapterPosition at click time, so rows that moved since binding are still found
         * correctly.
         */
        private void onItemClick(PdfViewHolder holder, View view) {
            try {
                if (selectionMode) {
                    if (selectedItems.contains(textFiles.get(holder.getAdapterPosition()))) {
                        selectedItems.remove(textFiles.get(holder.getAdapterPosition()));
                        holder.selectedIcon.setVisibility(View.GONE);
                        holder.thumbnail.setVisibility(View.VISIBLE);
                        holder.deleteButton.setVisibility(View.VISIBLE);
                        holder.shareButton.setVisibility(View.VISIBLE);
                        checkedStates.set(holder.getAdapterPosition(), false);
                        // Removing the last selected row ends selection mode; the listener then
                        // hears a count of 0 here and again at the end of the branch.
                        if (selectedItems.size() == 0) {
                            selectionMode = false;
                            selectionListener.onTextFilesSelectionChanged(selectedItems.size());
                        }
                    } else {
                        selectedItems.add(textFiles.get(holder.getAdapterPosition()));
                        checkedStates.set(holder.getAdapterPosition(), true);
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                        holder.thumbnail.setVisibility(View.GONE);
                        holder.deleteButton.setVisibility(View.GONE);
                        holder.shareButton.setVisibility(View.GONE);
                    }
                    selectionListener.onTextFilesSelectionChanged(selectedItems.size());
                } else {
                    // The stored content URI is turned into a file path before FileOpener sees it,
                    // so a URI that cannot be resolved reaches openFile as whatever getPath
                    // returns.
                    fileOpener.openFile(FileUtils.getPath(context, Uri.parse(textFiles.get(holder.getAdapterPosition()).getUri())), FileOpener.ViewerType.TXT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Long press enters selection mode when nothing is selected yet, or toggles an already
         * selected row off. Returning true consumes the event so no ordinary click follows.
         */
        private boolean onItemLongClick(PdfViewHolder holder, View view) {
            try {
                if (selectedItems.contains(textFiles.get(holder.getAdapterPosition()))) {
                    selectedItems.remove(textFiles.get(holder.getAdapterPosition()));
                    holder.selectedIcon.setVisibility(View.GONE);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.shareButton.setVisibility(View.VISIBLE);
                    checkedStates.set(holder.getAdapterPosition(), false);
                    if (selectedItems.size() == 0) {
                        selectionMode = false;
                        selectionListener.onTextFilesSelectionChanged(selectedItems.size());
                    }
                } else {
                    // On the first selection the listener is told 0 before the row is added, then
                    // 1 at the end of the method.
                    if (selectedItems.size() == 0) {
                        selectionMode = true;
                        selectionListener.onTextFilesSelectionChanged(selectedItems.size());
                    }
                    selectedItems.add(textFiles.get(holder.getAdapterPosition()));
                    checkedStates.set(holder.getAdapterPosition(), true);
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                    holder.thumbnail.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.shareButton.setVisibility(View.GONE);
                }
                selectionListener.onTextFilesSelectionChanged(selectedItems.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @SuppressLint({"RestrictedApi", "UseCompatLoadingForDrawables"})
        @Override
        public void onBindViewHolder(PdfAdapter.PdfViewHolder holder, int position) {
            try {
                if (checkedStates.get(holder.getAdapterPosition())) {
                    holder.thumbnail.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                    holder.shareButton.setVisibility(View.GONE);
                } else {
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.selectedIcon.setVisibility(View.GONE);
                    holder.shareButton.setVisibility(View.VISIBLE);
                }

                int pos = holder.getAdapterPosition();
                holder.fileName.setText(textFiles.get(pos).getName());
                // The size text is read from the file on disk, so building the File from the
                // resolved path can throw; the catch then skips the click listener below for this
                // bind while the name stays set.
                holder.fileDate.setText(formatFileSize(new File(
                        FileUtils.getPath(context, Uri.parse(textFiles.get(pos).getUri())))));
                holder.fileSize.setText(textFiles.get(pos).getDate());

                holder.rootLayout.setOnClickListener(view -> onItemClick(holder, view));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The long-click, delete and share listeners sit outside the try, so they are attached
            // even when filling the text fields failed.
            holder.rootLayout.setOnLongClickListener(view -> onItemLongClick(holder, view));

            holder.deleteButton.setOnClickListener(view -> onDeleteClick(holder, view));

            holder.shareButton.setOnClickListener(view -> onShareClick(holder, view));
        }

        /**
         * Waits 200 ms on a Handler tied to the main looper before opening the dialog; the row
         * position is read only after the delay, in showDeleteDialogFor.
         */
        private void onDeleteClick(PdfViewHolder holder, View view) {
            try {
                new Handler().postDelayed(() -> {
                    showDeleteDialogFor(holder);
                }, 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void showDeleteDialogFor(PdfViewHolder holder) {
          showDeleteDialog(holder.getAdapterPosition());
        }

        /**
         * Builds a share intent for the row's file. A null resolved path makes requireNonNull
         * throw, which is caught and nothing is shared.
         */
        private void onShareClick( PdfViewHolder holder, View view) {
            try {
                File file = new File(Objects.requireNonNull(
                        FileUtils.getPath(context, Uri.parse(textFiles.get(holder.getAdapterPosition()).getUri()))));

                Uri uri;
                // Above API 22 the file is exposed through FileProvider with the authority from
                // R.string.provider and a read grant; older versions pass a plain file URI.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    uri = FileProvider.getUriForFile(
                            Objects.requireNonNull(requireActivity()),
                            getString(R.string.provider),
                            file);
                } else {
                    uri = Uri.fromFile(file);
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The wildcard MIME type lets the chooser list any app that accepts ACTION_SEND
                // with a stream.
                intent.setType("*/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share using..."));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public PdfAdapter.PdfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.creation_item_view, parent, false);
            return new PdfViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // The count follows textFiles directly, which is why each removal in the fragment is
            // paired with notifyItemRemoved.
            return textFiles.size();
        }
    }

    /**
     * Removes the row from textFiles and checkedStates at the same index to keep the two lists
     * aligned. The value passed to MediaScanner is the stored content URI string, not a file path.
     */
    private void removeItemAt(int index) {
        // Does not notify the adapter itself; every caller sends notifyItemRemoved with the same
        // index right after.
        try {
            String path = textFiles.get(index).getUri();
            textFiles.remove(index);
            checkedStates.remove(index);
            new MediaScanner(requireActivity(), path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("DefaultLocale")
    public static String formatFileSize(File file) {
        double mb = file.length() / (1024.0 * 1024.0);
        return String.format("%.2f MB", mb);
    }

    /**
     * Emits a single empty string and completes; it only carries queryTextFiles onto the io
     * scheduler, and the string itself is ignored.
     */
    private static Observable<String> emptyObservable() {
        return Observable.just("");
    }

    /**
     * queryTextFiles runs on an io thread through map, and onNext runs on the main thread. The
     * Boolean it emits is ignored; onNext reads textFiles instead.
     */
    private void loadTextFilesAsync() {
        try {
            disposables.add(emptyObservable().map(this::queryTextFiles).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Boolean>() {
                @Override
                protected void onStart() {
                    super.onStart();
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onNext(Boolean result) {
                    try {
                        // The adapter is attached only when rows were found; with an empty list no
                        // adapter is set and the empty image is shown instead.
                        if (textFiles.size() > 0) {
                            recyclerView.setAdapter(adapter);

                            // Replays the RecyclerView's layout animation for the newly attached
                            // rows.
                            recyclerView.scheduleLayoutAnimation();

                            emptyImage.setVisibility(View.GONE);

                        } else {
                            emptyImage.setVisibility(View.VISIBLE);
                            emptyImage.setImageResource(R.drawable.no_pdf);
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {

                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads the saved ".txt" files from the app's folders and builds the adapter; always returns false
    private Boolean queryTextFiles(String s) {
        // Clears and refills textFiles from the MediaStore query, then creates a new adapter. This
        // runs on the io thread.
        try {
            String[] projection = new String[]{
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DATE_MODIFIED};


            // Cleared first so a reload replaces the list instead of appending to it.
            textFiles.clear();
            try {
                String selection;
                Uri uri;
                String[] selectionArgs;

                // On Android R and later the match uses RELATIVE_PATH. AND binds tighter than OR
                // in SQL, so a row matches when its bucket is "PDF All" and its relative path is
                // either the Documents/PDF All/ folder or a top-level PDF All/ folder.
                if (VersionUtils.isAndroidROrLater()) {
                    uri = MediaStore.Files.getContentUri("external");

                    selection =
                            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=? OR " +
                            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=? " ;

                    selectionArgs =  new String[]{
                            "PDF All",
                            Environment.DIRECTORY_DOCUMENTS + "/PDF All/",
                            "PDF All",
                            "PDF All/"
                    };
                } else {
                    // Before R the DATA column is matched with LIKE, and the trailing % accepts
                    // any file under the two absolute folder prefixes. The Images column constants
                    // are the same strings as the generic media columns, so they work on the Files
                    // table.
                    selection =
                            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=? AND " + MediaStore.Images.ImageColumns.DATA + " like ? OR " +
                            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=? AND " + MediaStore.Images.ImageColumns.DATA + " like ? " ;

                    selectionArgs = new String[]{
                            "PDF All",
                            "/storage/emulated/0/Documents/PDF All/%",
                            "PDF All",
                            "/storage/emulated/0/PDF All/%"};
                    uri = MediaStore.Files.getContentUri("external");
                }

                // Newest first by modification time. A null cursor leaves textFiles empty, and the
                // adapter is still created below.
                Cursor cursor = requireActivity().getContentResolver().query(uri, projection,
                        selection,
                        selectionArgs, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");

                if (cursor != null) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                        int nameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                        Uri contentUri = VersionUtils.isAndroidROrLater() ? Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), cursor.getString(idIndex)) : Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), cursor.getString(idIndex));
                        // The DATA path can be null and is stored only when present; the pre-R
                        // delete path in deleteSelected builds a File from it.
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        String name = cursor.getString(nameIndex);
                        int dateIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED);
                        // DATE_MODIFIED is in seconds since the epoch, hence the multiplication by
                        // 1000 before formatting as milliseconds.
                        long date = cursor.getLong(dateIndex);

                        String dateStr;
                        // java.time is available from API 26 only, so older devices use
                        // SimpleDateFormat. Both use the "dd MMM yyyy" pattern with the default
                        // zone and locale.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd MMM yyyy");
                            dateStr = formatter.format(Instant.ofEpochMilli(date * 1000).atZone(ZoneId.systemDefault()).toLocalDate());
                        } else {
                            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                            dateStr = formatter.format(new Date(date * 1000));
                        }
                        PdfMedia file = new PdfMedia();

                        // The suffix check is case-sensitive, so "notes.TXT" is not listed, and
                        // neither is any non-text file in the same folders.
                        if (name.endsWith(".txt")) {
                            file.setUri(contentUri.toString());
                            file.setName(cursor.getString(nameIndex));
                            file.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)));
                            file.setDate(dateStr);
                            if (path != null) {
                                file.setPath(path);
                            }
                            textFiles.add(file);
                        }
                    }

                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Built after the loop so its constructor adds exactly one false flag per row just
            // found.
            adapter = new PdfAdapter(requireActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Empties selectedItems, reports 0 to the listener, leaves selection mode, shows the empty
     * image when no rows remain and shows the success toast. deleteSelected calls it after every
     * branch.
     */
    private void resetSelection(){
        try {
            selectedItems.clear();
            selectionListener.onTextFilesSelectionChanged(
                    selectedItems.size()
            );
            if (textFiles.size() == 0) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.no_pdf);
            }
            selectionMode = false;
            if (textFiles.size() == 0) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.no_pdf);
            }

            Toast.makeText(requireActivity(), getString(R.string.files_deleted_successfully), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @SuppressLint("SetTextI18n")
    private void showDeleteDialog( int position) {
        try {
            Dialog dialog = new Dialog(Objects.requireNonNull(requireActivity()));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View dialogView = ((LayoutInflater) Objects.requireNonNull(requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.multiple_delete_dialog, null);
            dialog.setContentView(dialogView);
            dialog.setCancelable(true);

            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);

            CardView yes = dialogView.findViewById(R.id.yes);
            TextView confirmationText = dialogView.findViewById(R.id.confirmation_text);

            CardView no = dialogView.findViewById(R.id.cancel);

            confirmationText.setText("Do you want to delete selected file..");

            yes.setOnClickListener(view -> {
               deleteConfirmed(position,dialog,view);
            });

            no.setOnClickListener(view -> dismissDialog(dialog,view));

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only if the dialog is still showing, so a second tap after it has closed does
     * nothing.
     */
    private static void dismissDialog(Dialog dialog,View view){
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A null IntentSender from MediaStoreHelper is treated as a finished deletion, and the row is
     * removed at once. Otherwise the system prompt is launched with request code 102, and
     * onActivityResult removes pendingMedia after approval.
     */
    private void deleteConfirmed(int adapterPosition, Dialog dialog, View view){
        try {
            pendingMedia = textFiles.get(adapterPosition);
            selectedItems.add(pendingMedia);

            IntentSender intentSender = MediaStoreHelper.deleteMedia(
                    requireActivity(),
                    pendingMedia
            );
            if (intentSender == null) {
                try {
                    // The row is looked up again by object so that textFiles and checkedStates
                    // lose the same index.
                    int index = textFiles.indexOf(pendingMedia);
                    String path = textFiles.get(index).getUri();
                    textFiles.remove(index);
                    checkedStates.remove(index);
                    adapter.notifyItemRemoved(index);
                    new MediaScanner(requireActivity(), path);
                    pendingMedia = null;

                    Toast.makeText(requireActivity(), "Deleted successfully", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    startIntentSenderForResult(intentSender, 102, null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }

            if (textFiles.size() == 0) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.no_pdf);
            }
            // When the user was also in selection mode, the other rows' flags are cleared and
            // redrawn as well.
            if (selectionMode) {
                clearSelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the try block, so the selection is reset, the listener hears 0 and the dialog
        // closes even when deletion threw or a system prompt is still pending.
        selectedItems.clear();
        selectionMode = false;
        selectionListener.onTextFilesSelectionChanged(selectedItems.size());
        Toast.makeText(requireActivity(), "Files deleted successfully ", Toast.LENGTH_SHORT).show();
        if (textFiles.size() == 0) {
            emptyImage.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.no_pdf);
        }

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (recyclerView.getLayoutManager() != null) {
                savedLayoutState = recyclerView.getLayoutManager().onSaveInstanceState();
                outState.putParcelable("rPosition", savedLayoutState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the press was used to leave selection mode, and true when the caller
     * should handle back as usual.
     */
    public boolean handleBackPress() {
        if (selectionMode) {
            clearSelection();
            return false;
        }

        return true;
    }

    /**
     * Only rows whose flag was true are redrawn, then the selection list is emptied and the
     * listener is told 0.
     */
    public void clearSelection() {
        try {
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    checkedStates.set(i, false);
                    adapter.notifyItemChanged(i);
                }
            }

            selectedItems.clear();
            selectionMode = false;
            selectionListener.onTextFilesSelectionChanged(selectedItems.size());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the selected rows. A single item on R or later goes through MediaStoreHelper and may
     * need the system prompt; before R the file at the stored DATA path is deleted directly.
     * Several items are handled one by one without a prompt.
     */
    public void deleteSelected(){
        try {
            selectionMode = false;

            if (selectedItems.size() == 1) {
                if (VersionUtils.isAndroidROrLater()) {

                    IntentSender intentSender = MediaStoreHelper.deleteMedia(
                            requireContext(),
                            selectedItems.get(0)
                    );

                    // The index is found before any removal, while the row is still in textFiles.
                    int adapterPosition = textFiles.indexOf(selectedItems.get(0));

                    if (intentSender == null) {

                        removeItemAt(adapterPosition);

                        adapter.notifyItemRemoved(adapterPosition);
                        // Rebinds the rows from the removed index onward so their positions and
                        // shown state follow the shift.
                        adapter.notifyItemRangeChanged(adapterPosition, textFiles.size());

                    } else {
                        // The user has to confirm the deletion; onActivityResult reads pendingMedia,
                        // as resetSelection below empties selectedItems first.
                        pendingMedia = selectedItems.get(0);
                        startIntentSenderForResult(intentSender, 102, null, 0, 0, 0, null);
                    }

                } else {
                    // Uses the DATA path saved by the query, so this branch needs that column to
                    // have been present for the item.
                    File file = new File(selectedItems.get(0).getPath());
                    if (file.exists()) {
                        file.delete();
                        int pathIndex = textFiles.indexOf(selectedItems.get(0));

                        removeItemAt(pathIndex);

                        adapter.notifyItemRemoved(pathIndex);
                        adapter.notifyItemRangeChanged(pathIndex, textFiles.size());

                        new MediaScanner(requireContext(), file.getAbsolutePath());

                        Toast.makeText(requireContext(), getString(R.string.files_deleted_successfully), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(requireContext(), getString(R.string.file_does_not_exist), Toast.LENGTH_SHORT).show();
                    }

                }
            } else if (selectedItems.size() > 1) {
                // Each item's index is looked up again on every pass, so earlier removals that
                // shift the list do not put later lookups off.
                for (int i = 0; i < selectedItems.size(); i++) {
                    int adapterPosition = textFiles.indexOf(selectedItems.get(i));

                    if (VersionUtils.isAndroidROrLater()) {

                        IntentSender intentSender = MediaStoreHelper.deleteMedia(
                                requireContext(),
                                selectedItems.get(i)
                        );

                        // Only items that MediaStoreHelper deletes without a prompt (a null
                        // sender) are removed from the list in this loop.
                        if (intentSender == null) {
                            // An index of -1 means the item is no longer in textFiles, so no row
                            // is removed for it.
                            if (adapterPosition > -1) {
                                removeItemAt(adapterPosition);

                                adapter.notifyItemRemoved(adapterPosition);
                                adapter.notifyItemRangeChanged(adapterPosition, textFiles.size());
                            }
                        }
                    } else {
                        File file = new File(selectedItems.get(i).getPath());
                        if (file.exists()) {
                            file.delete();
                            new MediaScanner(requireContext(), file.getAbsolutePath());
                            if (adapterPosition > -1) {
                                removeItemAt(adapterPosition);

                                adapter.notifyItemRemoved(adapterPosition);
                                adapter.notifyItemRangeChanged(adapterPosition, textFiles.size());
                            }
                        }
                    }
                }
            }
            // Clears selectedItems after either branch; a pending prompt relies on pendingMedia,
            // not on this list.
            resetSelection();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            try {
                IntentSender intentSender = MediaStoreHelper.deleteMedia(requireActivity(),
                        pendingMedia);
                if (intentSender == null) {

                    try {
                        // The row is found by object, and textFiles and checkedStates lose the same
                        // index.
                        int index = textFiles.indexOf(pendingMedia);
                        textFiles.remove(index);
                        checkedStates.remove(index);

                        adapter.notifyItemRemoved(index);
                        // Rebinds the rows after the removed index so their positions stay in step
                        // with textFiles.
                        adapter.notifyItemRangeChanged(index, textFiles.size());
                        selectedItems.clear();
                        Toast.makeText(requireActivity(), getString(R.string.images_deleted_successfully), Toast.LENGTH_SHORT).show();
                        selectionMode = false;
                        selectionListener.onTextFilesSelectionChanged(selectedItems.size());
                        if (textFiles.size() == 0) {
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
               }catch (Exception e2){
                   e2.printStackTrace();
               }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.creation_fragment__pdf_layout, container, false);
        try {
            recyclerView = layout.findViewById(R.id.creations_recycle);
            // The host activity must implement SelectionListener; if the cast fails, the catch
            // skips the rest of the setup, including the load.
            selectionListener = (SelectionListener) requireActivity();
            emptyImage = layout.findViewById(R.id.iv_no_images);
            fileOpener = new FileOpener(getActivity());
            LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            if (savedInstanceState != null) {
                // A saved Bundle takes precedence over the in-memory savedLayoutState when both
                // exist.
                savedLayoutState = savedInstanceState.getParcelable("rPosition");
            }
            if (savedLayoutState != null) {
                layoutManager.onRestoreInstanceState(savedLayoutState);
            }
            loadTextFilesAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layout;
    }
}
