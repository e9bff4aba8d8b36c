/*
 * Adapter for the strip of chosen photos. Each row loads its item's file through Glide with a
 * centre crop, and taps on the photo or the delete button go to one ItemClickListener. The item
 * list lives in a public static field, so every instance, and any other reader of selectedPhotos,
 * uses the list passed to the latest constructor.
 */
package com.ralrodor.pdf.converter.customGallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.ralrodor.pdf.converter.R;

import gallery.ItemClickListener;

import java.io.File;
import java.util.List;

import com.bumptech.glide.request.RequestOptions;

public class SelectedPhotosAdapter extends RecyclerView.Adapter<SelectedPhotosAdapter.SelectedPhotoViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Not copied: the caller's list is held as it is, so changes the caller makes show up in the
     * strip once the adapter is notified.
     */
    public static List<SelectedItem> selectedPhotos;
    /**
     * Null until setOnItemClickListener is called, and taps do nothing until then.
     */
    private ItemClickListener clickListener = null;
    private final Context context;

    SelectedPhotosAdapter(Context context, List<SelectedItem> photos) {
        SelectedPhotosAdapter.selectedPhotos = photos;
        this.context=context;
        this.inflater = LayoutInflater.from(context);
    }

    private void onPhotoClick(int position,SelectedItem item, View view) {

        if (clickListener != null)
            clickListener.onItemClick(position,item);
    }

    /**
     * Delete taps reach the same onItemClick as photo taps, so the listener gets only the position
     * and the item, not which view was tapped.
     */
    private void onDeleteClick(int position, SelectedItem item, View view) {
        if (clickListener != null)
            clickListener.onItemClick(position,item);
    }

    @Override
    public SelectedPhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SelectedPhotoViewHolder(inflater.inflate(R.layout.item_selected_photo, viewGroup, false));
    }


    @Override
    public void onBindViewHolder(SelectedPhotoViewHolder viewHolder, int position) {

        try {
            SelectedItem item = selectedPhotos.get(position);
            Glide.with(context).load(new File(item.getPath())).apply(RequestOptions.centerCropTransform()).into(viewHolder.photoView);
            // Rows are recycled, so the selected state of all three views is reset on every bind.
            viewHolder.deleteButton.setSelected(false);
            viewHolder.photoView.setSelected(false);
            viewHolder.selectFrame.setSelected(false);
            // The lambdas capture position and item as they were at bind time; neither is read
            // again when the tap happens.
            viewHolder.deleteButton.setOnClickListener(v -> onDeleteClick(position,item,v));
            viewHolder.photoView.setOnClickListener(v -> onPhotoClick(position,item, v));

        } catch (Exception e) {
            // Any exception while binding is printed, and the row is left showing whatever it
            // showed before.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return selectedPhotos.size();
    }

    void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    class SelectedPhotoViewHolder extends RecyclerView.ViewHolder {

        private final ImageView photoView;
        private final View deleteButton;
        private final RelativeLayout selectFrame;

        SelectedPhotoViewHolder(View itemView) {
            super(itemView);
            this.photoView = itemView.findViewById(R.id.iv_photo);
            this.deleteButton = itemView.findViewById(R.id.v_del);
            this.selectFrame=itemView.findViewById(R.id.select_pic);

        }
    }
}
