/*
 * Supplies a list-style view with one row per DirectoryItem, showing its cover image, name and
 * photo count. getView inflates an item_directory row only when no recycled view is offered, keeps
 * the row's child views in a DirectoryViewHolder stored as the view's tag, and rebinds that holder
 * on every call. The cover is loaded asynchronously through Glide with the adapter's context.
 */
package com.ralrodor.pdf.converter.customGallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.ralrodor.pdf.converter.R;

import gallery.DirectoryItem;

import java.util.List;

import com.bumptech.glide.request.RequestOptions;

public class DirectoryAdapter extends BaseAdapter {

    /**
     * The constructor keeps the caller's list by reference, so changes to it show up here once the
     * adapter is told the data changed.
     */
    private final List<DirectoryItem> items;
    private final LayoutInflater inflater;

    private final Context context;

    DirectoryAdapter(Context context, List<DirectoryItem> items) {
        this.context=context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public DirectoryItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the item's hashCode, so two items with equal hashes get the same id.
        return items.get(i).hashCode();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        try {
            DirectoryViewHolder viewHolder;
            // A null convertView means there is no row to recycle. The new row is inflated without
            // attaching it to the parent, because the list attaches it. Its holder is stored as
            // the tag so later reuses skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_directory, viewGroup, false);
                viewHolder = new DirectoryViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DirectoryViewHolder) convertView.getTag();
            }
            viewHolder.bind(items.get(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class DirectoryViewHolder {

        ImageView cover;
        TextView nameView;
        public TextView countView;

        DirectoryViewHolder(View itemView) {
            cover = itemView.findViewById(R.id.iv_dir_cover);
            nameView = itemView.findViewById(R.id.tv_dir_name);
            countView = itemView.findViewById(R.id.no_of_photos);
        }

        @SuppressLint("SetTextI18n")
        void bind(DirectoryItem item) {
            try {
                // Binding is skipped while the Activity is finishing, so a recycled row keeps the
                // cover, name and count it showed before.
                if (((context instanceof Activity) && ((Activity) context).isFinishing())) {
                    return;
                }

                // thumbnail(0.1f) first shows a copy at a tenth of full size while the full image
                // loads. centerCropTransform fills the ImageView and trims the overflow.
                Glide.with(context).load(item.getCover()).thumbnail(0.1f)
                        .apply(RequestOptions.centerCropTransform()).into(cover);

                nameView.setText(item.getName());
                // Concatenating with an empty string turns the int count into text, which is why
                // the localisation lint warning is suppressed on this method.
                countView.setText("" + item.getPhotoCount());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
