/*
 * Lists FilterItem entries from the inherited items list. Each item's image is loaded with Glide
 * as a centre-cropped thumbnail, and the row background is coloured to mark the single selected
 * filter. A tap goes through onFilterClicked, which moves the selection, rebinds the old and new
 * rows, and then passes the FilterItem to the optional OnFilterClickListener.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.pdf.converter.R;

import filters.FilterItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class FilterAdapter extends BaseListAdapter<FilterItem> {
    public interface OnFilterClickListener{
        void onFilterSelected(FilterItem filterItem);
    }

    private OnFilterClickListener clickListener;
    /**
     * Both fields start at 0, so row 0 is highlighted before any tap.
     */
    private int selectedPosition=0,previousPosition=0;

    public FilterAdapter(Activity activity) {
        super(activity);
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        LinearLayout item;

        FilterViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
            item = itemView.findViewById(R.id.item);
        }
    }

    public void setOnFilterClickListener(OnFilterClickListener clickListener){
        this.clickListener=clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_filter, parent, false);
            return new FilterViewHolder(view);
    }

    private void onFilterClicked(int pos, FilterItem item, View view) {
        try{
            // Tapping the row that is already selected does nothing at all, not even a listener
            // callback.
            if(pos==selectedPosition) return;
            previousPosition=selectedPosition;
            selectedPosition=pos;
            // Rebinding both rows makes one highlight go away and the other appear, because
            // onBindViewHolder picks the colour from selectedPosition.
            notifyItemChanged(previousPosition);
            notifyItemChanged(selectedPosition);
            if (clickListener != null) {
                clickListener.onFilterSelected(item);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        try{
            // The cast holds because onCreateViewHolder only creates FilterViewHolder instances.
            final FilterViewHolder viewHolder = (FilterViewHolder) holder;
            FilterItem item = items.get(pos);
            Glide.with(activity).load(item.getImage()).transform(new CenterCrop()).into(viewHolder.image);
            // Both colours are set explicitly because recycled rows may still carry an earlier
            // highlight.
            viewHolder.item.setBackgroundColor(pos == selectedPosition ? ContextCompat.getColor(activity,R.color.filter_selected_color) : ContextCompat.getColor(activity,R.color.filter_unselected_color));
            viewHolder.item.setOnClickListener(view -> onFilterClicked( pos, item,view));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
