package com.ralrodor.pdf.converter.customGallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import b2.c_2;

import com.ralrodor.pdf.converter.R;

import gallery.ItemClickListener;

import java.io.File;
import java.util.List;

import y2.e_2;

public class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.SelectedPhotoViewHolder> {

    private final LayoutInflater inflater;
    public static List<SelectedItem> photos;
    private ItemClickListener clickListener = null;
    private final Context context;

    SelectedPhotoAdapter(Context context, List<SelectedItem> photos) {
        SelectedPhotoAdapter.photos = photos;
        this.context=context;
        this.inflater = LayoutInflater.from(context);
    }

    private void onPhotoClick(int position,SelectedItem item, View view) {

        if (clickListener != null)
            clickListener.onItemClick(position,item);
    }

    private void onDeleteClick(int position, SelectedItem item, View view) {
        if (clickListener != null)
            clickListener.onItemClick(position,item);
    }

    @Override
    public SelectedPhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SelectedPhotoViewHolder(inflater.inflate(R.layout.item_selected_photo, viewGroup, false));
    }


    @Override
    public void onBindViewHolder(SelectedPhotoViewHolder viewHolder, int position) {

        try {
            SelectedItem item = photos.get(position);
            c_2.r(context).q(new File(item.getPath())).a(e_2.d()).h(viewHolder.photoView);
            viewHolder.deleteButton.setSelected(false);
            viewHolder.photoView.setSelected(false);
            viewHolder.selectFrame.setSelected(false);
            viewHolder.deleteButton.setOnClickListener(v -> onDeleteClick(position,item,v));
            viewHolder.photoView.setOnClickListener(v -> onPhotoClick(position,item, v));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return photos.size();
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
