/*
 * Backs the three-column photo grid. It shows the photos of the folder chosen in SelectionAdapter,
 * loads each thumbnail from its file path with Glide, and reports taps to a PhotoClickListener
 * together with the selection count at that moment. The folder list is the caller's own list
 * object, so filling it in place and calling notifyDataSetChanged is enough to refresh the grid.
 */
package com.ralrodor.pdf.converter.customGallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.pdf.converter.R;

import com.bumptech.glide.Glide;
import gallery.DirectoryItem;
import gallery.PhotoClickListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

public class PhotoGridAdapter extends SelectionAdapter<PhotoGridAdapter.PhotoViewHolder> {
    private LayoutInflater inflater;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private PhotoClickListener listener = null;
    private Context context;
    private RequestOptions glideOptions;

    @SuppressLint("CheckResult")
    PhotoGridAdapter(Context context, List<DirectoryItem> folders, int screenWidth) {
        // Stores the given list reference; the fragment refills this same list when loading ends.
        this.folders = folders;
        this.context = context;
        inflater = LayoutInflater.from(context);

        // Set layout parameters based on screen width for square items
        int itemSize = (int) (screenWidth / 3.04f);
        // The square side is the screen width divided by 3.04, a little under a third. For 1080 px
        // it is 355, leaving 15 px across three columns.
        itemLayoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
        // Only the bottom gets a margin, which spaces the rows.
        itemLayoutParams.setMargins(0, 0, 0, getItemMargin());

        // Initialize image request options
        glideOptions = new RequestOptions();
        glideOptions.dontTransform();
        glideOptions.centerCrop();
    }

    // Calculate dynamic margin based on screen density
    private int getItemMargin() {
        // 1.5 dp converted to pixels and truncated: density 2.75 gives 4.125, so 4 px.
        return (int) (1.5f * context.getResources().getDisplayMetrics().density);
    }

    private void onItemClicked(int position, Photo photo, View view) {
        if (listener != null) {
            // The count is read before the activity adds this photo, so it equals the index the
            // new selection entry will get.
            listener.onPhotoClicked(position, photo, getSelectedCount());
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        try {
            // Apply layout parameters for square items
            holder.container.setLayoutParams(itemLayoutParams);

            // Get photo and file
            Photo photo = getCurrentFolderPhotos().get(position);
            File photoFile = new File(photo.getPath());

            // Load the thumbnail
            Glide.with(context)
                    .load(photoFile.getPath())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .apply(glideOptions)
                    .into(holder.thumbnail);

            // Set click listener
            holder.thumbnail.setOnClickListener(view -> onItemClicked(position, photo, view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_multi_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    void setListener(PhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Guards the empty case: until loading ends there are no folders, and
        // getCurrentFolderPhotos would fail on get(currentFolderIndex).
        return folders.size() == 0 ? 0 : getCurrentFolderPhotos().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only for the same position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids are switched on in SelectionAdapter, and the id is simply the position in the
        // current folder.
        return position;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private ImageView thumbnail;

        PhotoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_photo);
            container = itemView.findViewById(R.id.image_layout);
        }
    }
}
