/*
 * Shows images from one media bucket in a two-column grid and lets the user preview, multi-select
 * and delete them. loadImages runs queryImages on an io thread to fill mediaList, then builds a
 * new adapter on the main thread. The adapter reads mediaList and selectedFlags by position, while
 * taps and long presses change selectedItems, selectedFlags and selectionMode together and report
 * the count to selectionListener. Deletion either removes items at once or launches a system
 * request; its answer arrives in onActivityResult under code 101 or 102, and code 103 is the
 * preview's result. Every removal takes the same index out of mediaList and selectedFlags and
 * notifies the adapter at that index.
 */
package app.creations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.ralrodor.pdf.converter.PdfAllMakerApplication;
import com.ralrodor.pdf.converter.PdfMedia;
import com.ralrodor.pdf.converter.R;
import com.ralrodor.pdf.converter.activities.SharePdfFilesActivity;

import java.util.ArrayList;

import listeners.SelectionListener;
import pdf.util.MediaScanner;
import pdf.util.MediaStoreHelper;
import pdf.util.VersionUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Two-column grid of images from the "Image Converter" media bucket. A long press starts
 * multi-select, and the selected items can be deleted.
 */
public class ImageCreationsFragment extends Fragment {
    private RecyclerView recyclerView;
    private CreationsAdapter adapter;
    /**
     * The host activity, cast in onCreateView; it is told the selected count after each selection
     * change.
     */
    private SelectionListener selectionListener;
    /**
     * Grid scroll state, saved in onSaveInstanceState and applied again when the view is created.
     */
    private Parcelable layoutState;
    private ImageView emptyView;
    /**
     * Collects the subscription made by loadImages.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The grid's items in display order; an adapter position is an index into this list.
     */
    private final ArrayList<PdfMedia> mediaList = new ArrayList<>();
    /**
     * Items in the order they were picked. They are matched against mediaList with indexOf and
     * contains, so by PdfMedia's equals.
     */
    private final ArrayList<PdfMedia> selectedItems = new ArrayList<>();
    /**
     * Kept parallel to mediaList: entry i says whether item i shows the selection overlay. Every
     * removal takes the same index out of both lists so they stay aligned.
     */
    private final ArrayList<Boolean> selectedFlags = new ArrayList<>();
       /**
        * True while a tap toggles an item instead of opening the preview.
        */
       private boolean selectionMode;
        /**
         * Emits one value, so the chain in loadImages runs queryImages once per call.
         */
        private static Observable<String> emptyQuery(){
        return Observable.just("");
    }

    /**
     * Removes from the grid each path listed under "deleted_list" in the preview's result. Paths
     * not found in mediaList are skipped.
     */
    private void removeDeletedItems(Intent data) {
        try {
            // getStringArrayListExtra gives null when the extra is absent, and the next check
            // skips that case.
            ArrayList<String> deletedList = data.getStringArrayListExtra("deleted_list");
            if (deletedList != null && deletedList.size() > 0) {
                int index = -1;

                // Each deleted path is matched by a linear scan that stops at the first item with
                // an equal path.
                for (int i = 0; i < deletedList.size(); i++) {

                    for (int k = 0; k < mediaList.size(); k++) {
                        if (mediaList.get(k).getPath().equals(deletedList.get(i))) {
                            index = k;
                            break;
                        }
                    }
                    if (index > -1) {
                        mediaList.remove(index);
                        selectedFlags.remove(index);
                        adapter.notifyItemRemoved(index);
                        // notifyItemRemoved animates the gap, and notifyItemRangeChanged rebinds
                        // the items after it, whose indices all dropped by one.
                        adapter.notifyItemRangeChanged(index, mediaList.size());
                        // Reset so that a path missing from mediaList does not remove the item
                        // matched for the previous path again.
                        index = -1;
                    }
                }
                // Only visibility changes here; the drawable is set by loadImages or
                // deleteSelected.
                if (mediaList.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any exception is printed and stops the removal there; items removed before it stay
            // removed.
            e.printStackTrace();
        }

    }

    private void loadImages() {
        try {
                // The query runs on an io thread, and the result is observed on the main thread,
                // where views may be changed.
                disposables.add(
                        emptyQuery()
                            .map(this::queryImages)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<Boolean>() {
                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    protected void onStart() {
                                        super.onStart();
                                    }

                                    @Override
                                    public void onNext(Boolean result) {
                                        try {
                                            // The outcome depends on mediaList alone. queryImages
                                            // always returns false, and that value is not read.
                                            if (mediaList.size() > 0) {
                                                emptyView.setVisibility(View.GONE);
                                                // Each new adapter appends mediaList.size() false
                                                // entries to selectedFlags without clearing it
                                                // first.
                                                adapter = new CreationsAdapter(getActivity());
                                                recyclerView.setAdapter(adapter);
                                                // Runs the RecyclerView's layout animation, if one
                                                // is set, on the next layout pass.
                                                recyclerView.scheduleLayoutAnimation();
                                            } else {
                                               emptyView.setVisibility(View.VISIBLE);
                                                 emptyView.setImageResource(R.drawable.no_images);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    // Errors are dropped without a message. queryImages catches
                                    // its own exceptions, so its failures reach onNext as an empty
                                    // or partial list instead.
                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                })
                );

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Fills mediaList with content URIs of images whose bucket display name is "Image Converter",
     * most recently modified first. The argument is ignored. Name, type and date are fixed values,
     * not read from the store.
     */
    private Boolean queryImages(String s) {
        try {
            // Cleared first, so a reload replaces the list instead of appending to it.
            mediaList.clear();
             String galleryPath = "Image Converter";
            String[] whereArgs = new String[]{galleryPath};
            // Only _ID is read, because the item's URI is built from it.
            String[] projection = new String[]{MediaStore.Images.Media._ID};
            String sortByDate = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
            // The bucket name is passed as a selection argument, not spliced into the condition,
            // and must match exactly.
            String whereCondition = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? ";
            Cursor cursor = requireActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, whereCondition, whereArgs, sortByDate);
            // A null cursor throws here. The exception is caught, and mediaList stays empty
            // because it was cleared first.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                long imagesId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                // For an id of 42, this is the images content URI with /42 appended, and its
                // string form becomes the item's path.
                Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imagesId);
                PdfMedia model = new PdfMedia();
                model.setPath(imageUri.toString());
                model.setName("A");
                model.setId(imagesId);
                model.setType(String.valueOf(6));
                model.setDate("AAAA");
                mediaList.add(model);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the grid's scroll state under "rPosition". onCreateView reads it back.
        super.onSaveInstanceState(outState);
        try {
            // Before onCreateView has run, recyclerView is null; the exception is caught and
            // nothing is stored.
            if (recyclerView.getLayoutManager() != null) {

                // Also kept in the field, so a view recreated without a bundle can still restore
                // the scroll position.
                layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
                outState.putParcelable("rPosition", layoutState);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("RestrictedApi")
    public boolean handleBackPress(){
        // Returns false when the press was used to leave selection mode. Returns true when the
        // caller should handle back itself.
        if (selectionMode) {
            clearSelection();
            return false;
        }
        return true;
    }

    public void clearSelection(){
        try {
            // Every flag is walked, so rows scrolled off screen are cleared too; they show no
            // overlay when rebound.
            for (int i = 0; i < selectedFlags.size(); i++) {
                if (selectedFlags.get(i)) {
                    selectedFlags.set(i, false);
                    // Only positions whose flag changed are refreshed. Afterwards the listener is
                    // told the count is 0.
                    adapter.notifyItemChanged(i);
                }
            }
            selectedItems.clear();
            selectionMode = false;
            selectionListener.onImagesSelectionChanged(selectedItems.size());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * One item: if the helper returns null, the item is removed here at once. Otherwise the system
     * request is launched with code 102. Several items on Android R or later: one batch request is
     * sent with code 101, and nothing is removed here. Earlier versions: items are handled one by
     * one and removed locally.
     */
    public void deleteSelected(){
        try {
            IntentSender intentSender;
            // Turned off before any request, so a tap opens the preview again even while a system
            // confirmation is pending.
            selectionMode=false;
            // With nothing selected, neither branch runs and only the listener call and empty
            // check below take place.
            if (selectedItems.size() == 1) {
                try {
                    // The position is found with indexOf before any removal. The same index is
                    // then taken out of mediaList and selectedFlags.
                    int position = mediaList.indexOf(selectedItems.get(0));
                    intentSender = MediaStoreHelper.deleteMediaRequestApi28(requireActivity(), selectedItems.get(0));
                    // A non-null sender is launched for code 102, and selectedItems is kept
                    // because onActivityResult reads its first item.
                    if (intentSender == null) {
                        try {
                            // The path is read before removal, because the scanner below is given
                            // it after the item is gone.
                            String path = mediaList.get(position).getPath();
                            mediaList.remove(position);
                            selectedFlags.remove(position);
                            adapter.notifyItemRemoved(position);
                            adapter.notifyItemRangeChanged(position, mediaList.size());
                            selectedItems.clear();

                            Toast.makeText(requireActivity(), getString(R.string.images_deleted_successfully), Toast.LENGTH_SHORT).show();
                            selectionMode = false;

                            if (mediaList.size() == 0)
                                emptyView.setVisibility(View.VISIBLE);

                            // The new MediaScanner is not stored; only its construction is used.
                            new MediaScanner(requireContext(), path);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    else
                        startIntentSenderForResult(intentSender, 102, null, 0, 0, 0, null);

                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if (selectedItems.size() > 1) {
                try {
                    if (VersionUtils.isAndroidROrLater()) {
                        // One request covers all selected items; they stay in selectedItems until
                        // code 101 comes back.
                        intentSender = MediaStoreHelper.createBatchDeleteRequest(requireActivity(), selectedItems);
                        // With a null sender nothing is launched, and the items stay selected
                        // while selectionMode is already false.
                        if (intentSender != null)
                            startIntentSenderForResult(intentSender, 101, null, 0, 0, 0, null);
                    }
                    else {
                        // Items are handled in selection order, one helper call each.
                        for (int j = 0; j < selectedItems.size(); j++) {
                            // The index is looked up again on every pass, because earlier removals
                            // shift later positions down.
                            int position = mediaList.indexOf(selectedItems.get(j));
                            intentSender = MediaStoreHelper.deleteMediaRequestApi28(requireActivity(), selectedItems.get(j));

                            // Only items whose helper call returns null are removed here; a
                            // non-null sender is not launched in this loop, though selectedItems
                            // is cleared for all of them below.
                            if (intentSender == null) {
                                String path = mediaList.get(position).getPath();
                                mediaList.remove(position);
                                selectedFlags.remove(position);
                                adapter.notifyItemRemoved(position);
                                adapter.notifyItemRangeChanged(position, mediaList.size());
                                new MediaScanner(requireContext(), path);
                            }

                        }
                        selectedItems.clear();
                        Toast.makeText(requireContext().getApplicationContext(), getString(R.string.images_deleted_successfully), Toast.LENGTH_SHORT).show();
                        selectionMode = false;

                        if (mediaList.size() == 0)
                            emptyView.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The count is 0 once items were removed here. It is unchanged while a system request
            // is still pending.
            selectionListener.onImagesSelectionChanged(selectedItems.size());

            // Checked after every branch so an empty grid also gets the no-images drawable; the
            // branch checks above set only visibility.
            if (mediaList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setImageResource(R.drawable.no_images);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 101 and 102 come from deleteSelected and 103 from openPreview. Any other code, or
        // a result other than RESULT_OK, changes nothing and leaves selectedItems as it was.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            try {
                // After the user confirms, the helper is asked again for the same item. Only a
                // null result removes the item from the grid.
                IntentSender intentSender = MediaStoreHelper.deleteMediaRequestApi28(requireActivity(), selectedItems.get(0));

                // A non-null answer here removes nothing, and the item stays selected.
                if (intentSender == null) {
                    try {
                        // The index is looked up now instead of reusing the one from
                        // deleteSelected, because mediaList may have changed in between.
                        int position = mediaList.indexOf(selectedItems.get(0));
                        mediaList.remove(position);
                        selectedFlags.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, mediaList.size());
                        selectedItems.clear();
                        Toast.makeText(requireActivity(), getString(R.string.images_deleted_successfully), Toast.LENGTH_SHORT).show();
                        selectionMode = false;
                        selectionListener.onImagesSelectionChanged(selectedItems.size());

                        if (mediaList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setImageResource(R.drawable.no_images);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {

            try {
                // Each position is found by indexOf on the shrinking list, so the order of
                // selectedItems does not matter.
                for (int j = 0; j < selectedItems.size(); j++) {
                    int position = mediaList.indexOf(selectedItems.get(j));
                    // An item no longer in mediaList gives index -1; remove then throws, and the
                    // catch below ends the loop with the rest still selected.
                    mediaList.remove(position);
                    selectedFlags.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, mediaList.size());
                }
                selectedItems.clear();
                Toast.makeText(requireActivity(), getString(R.string.images_deleted_successfully), Toast.LENGTH_SHORT).show();
                selectionMode = false;
                selectionListener.onImagesSelectionChanged(selectedItems.size());

                if (mediaList.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            // Code 103 comes from openPreview. removeDeletedItems reads "deleted_list" from this
            // result.
            if (data.getExtras() != null) {

                // Removal is deferred 250 ms on the main looper.
                new Handler(Looper.getMainLooper()).postDelayed(() -> removeDeletedItems(data), 250);

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.creation_fragment_layout, container, false);
        try {
            // The host activity must implement SelectionListener. Otherwise the cast throws, the
            // catch skips the rest of setup, and the grid stays empty.
            selectionListener = (SelectionListener) getActivity();
            recyclerView = view.findViewById(R.id.creations_recycle);
            emptyView = view.findViewById(R.id.iv_no_images);

                // Two spans give two columns filled row by row; GridLayoutManager extends
                // LinearLayoutManager, so the declared type fits.
                LinearLayoutManager manager = new GridLayoutManager(getContext(), 2);
                recyclerView.setLayoutManager(manager);

            // A saved bundle takes precedence. Otherwise any layoutState still held from an
            // earlier view of this fragment is used.
            if (savedInstanceState != null)
                layoutState = savedInstanceState.getParcelable("rPosition");

            // The state is handed to the manager before any items exist; the manager keeps it and
            // uses it on the first layout that has items.
            if (layoutState != null)
                manager.onRestoreInstanceState(layoutState);

            // Loading is asynchronous, so the adapter is set later on the main thread, when the
            // query finishes.
            loadImages();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * An inner class, so it reads the fragment's lists and selectionMode directly and keeps no
     * copies.
     */
    private class CreationsAdapter extends RecyclerView.Adapter<CreationsAdapter.CreationViewHolder> {

        private Context context;

        private CreationsAdapter(Context context) {

            try {
                this.context = context;

                for (int j = 0; j < mediaList.size(); j++)
                    selectedFlags.add(false);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private class CreationViewHolder extends RecyclerView.ViewHolder {
            private final ImageView thumbnail, selectionOverlay;
            private final CardView cardView;

            private CreationViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.square_img_view);
                selectionOverlay = itemView.findViewById(R.id.selection_image_view);
                cardView = itemView.findViewById(R.id.creation_card_view);
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                // Width is a little under half the screen so two cards fit side by side. On a 1080
                // px screen the card is 519x469.
                float gridWidth = screenWidth/2.08f, gridHeight = screenWidth/2.3f;
                // ConstraintLayout params are used, which fits only when the card's parent in the
                // item layout is a ConstraintLayout.
                cardView.setLayoutParams(new ConstraintLayout.LayoutParams((int)gridWidth, (int)gridHeight));
            }


        }

        private void openPreview(CreationViewHolder holder){
            try {

            Intent previewIntent = new Intent(context, SharePdfFilesActivity.class);
            Bundle bundle = new Bundle();
            // The whole list and the tapped position are passed, so the preview can page through
            // every item.
            bundle.putParcelableArrayList("list",mediaList);
            // getAdapterPosition gives the holder's current position, which can differ from the
            // position captured at bind time.
            previewIntent.putExtra("position", holder.getAdapterPosition());
            previewIntent.putExtra("fromCreations",true);
            previewIntent.putExtras(bundle);
            startActivityForResult(previewIntent,103);
            }catch (Exception e){
                e.printStackTrace();
            }


        }

        /**
         * position is the index captured when the holder was last bound.
         */
        private void onItemClick(int position, CreationViewHolder holder, View v){
            try {
                // In selection mode a tap toggles the item. When the last item is cleared,
                // selection mode ends.
                if (selectionMode) {
                    // contains matches by equals, so the same item counts as selected wherever it
                    // sits in the grid.
                    if (selectedItems.contains(mediaList.get(position))) {
                        selectedItems.remove(mediaList.get(position));
                        holder.selectionOverlay.setVisibility(View.GONE);
                        selectedFlags.set(position, false);
                        if (selectedItems.size() == 0) {
                            selectionMode = false;
                            // The listener hears 0 here and again from the call after the branch,
                            // so a deselect that ends the mode reports twice.
                            selectionListener.onImagesSelectionChanged(selectedItems.size());
                        }
                    } else {
                        selectedItems.add(mediaList.get(position));
                        holder.selectionOverlay.setVisibility(View.VISIBLE);
                        selectedFlags.set(position, true);
                    }
                    selectionListener.onImagesSelectionChanged(selectedItems.size());
                }
                else {

                    // Outside selection mode a tap opens the preview after the ad manager's
                    // full-screen ad, or at once when none is shown.
                    PdfAllMakerApplication.getInstance().getAdsManager().showAdThen(()->openPreview(holder),1);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }

        private boolean onItemLongClick(int position, CreationViewHolder holder, View v){
            try {
                // Always consumes the long press. Selecting the first item turns selection mode
                // on.
                if (selectedItems.contains(mediaList.get(position))) {
                    selectedItems.remove(mediaList.get(position));
                    holder.selectionOverlay.setVisibility(View.GONE);
                    selectedFlags.set(position, false);

                    if (selectedItems.size() == 0) {
                        selectionMode = false;
                        selectionListener.onImagesSelectionChanged(selectedItems.size());
                    }
                }
                else {
                    // On the first selection the listener hears 0 before the item is added, then 1
                    // from the call after the branch.
                    if (selectedItems.size() == 0) {
                        selectionMode = true;
                        selectionListener.onImagesSelectionChanged(selectedItems.size());
                    }
                    selectedItems.add(mediaList.get(position));
                    selectedFlags.set(position, true);

                    holder.selectionOverlay.setVisibility(View.VISIBLE);
                }
                selectionListener.onImagesSelectionChanged(selectedItems.size());
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return true;
        }

        @SuppressLint("RestrictedApi")
        @Override
        public void onBindViewHolder(CreationViewHolder holder, int position) {
            try {
                // Glide loads the content URI string and decodes the image off the main thread.
                Glide.with(context).load(mediaList.get(position).getPath()).into(holder.thumbnail);

                // The overlay follows selectedFlags, not the view's previous state, because
                // holders are recycled across positions.
                if (selectedFlags.get(position))
                    holder.selectionOverlay.setVisibility(View.VISIBLE);
                else
                    holder.selectionOverlay.setVisibility(View.GONE);

                // The lambda captures this bind's position; after a removal, later items are
                // rebound through notifyItemRangeChanged so taps use their new index.
                holder.cardView.setOnClickListener(v->onItemClick(position,holder,v));

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Set outside the try, so the long-click listener is attached even if loading or the
            // flag lookup throws.
            holder.cardView.setOnLongClickListener(v->onItemLongClick(position,holder,v));
        }

        @Override
        public CreationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = null;
            try {
                view = LayoutInflater.from(context).inflate(R.layout.creations_image_layout, parent, false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return new CreationViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Counts mediaList only; selectedFlags must be at least as long, or the flag lookup in
            // onBindViewHolder throws and is caught.
            return mediaList.size();
        }
    }
}
