/*
 * Shows a fixed list of 18 crop-ratio choices, and row i is built from index i of three parallel
 * arrays: a label, a ratio drawable and a symbol icon. onBindViewHolder sizes the image container
 * to the ratio drawable's intrinsic size, which it gets through drawableToBitmap. It then fills
 * the views and styles the row as selected or unselected by comparing the row with
 * selectedPosition. A row click goes through onItemClicked, which moves selectedPosition, notifies
 * the optional ItemClickListener and rebinds the new and previous rows so that one row stays
 * highlighted.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.pdf.converter.R;

import java.util.Objects;

import androidx.core.content.ContextCompat;
import listeners.ItemClickListener;

public class CropRatioAdapter extends RecyclerView.Adapter<CropRatioAdapter.RatioViewHolder> {

    /**
     * Parallel to ratioImages and symbolImages, so all three must keep the same 18-entry length
     * and order. getItemCount reads only ratioImages.length. If another array were shorter,
     * onBindViewHolder would throw for that row, and its catch would leave the rest of that row
     * unbound.
     */
    private final String[] ratioTexts = {"Free","1:1","4:5", "Story","Post", "Cover","Post", "Cover", " Post","Header","5:4","3:4","4:3","2:3","3:2","9:16","16:9","1:2"};
    private final int[] ratioImages = {R.drawable.rectangle, R.drawable.rectangle, R.drawable.ins_4_5, R.drawable.ins_story,  R.drawable.facebook_post, R.drawable.facebook_cover, R.drawable.pinterest, R.drawable.youtube, R.drawable.twitterpost, R.drawable.twitterheader,R.drawable.d5_4,R.drawable.d3_4,R.drawable.d4_3,R.drawable.d2_3,R.drawable.d3_2,R.drawable.d9_16,R.drawable.d16_9,R.drawable.d1_2};
    /**
     * R.drawable.trans fills index 0 and indexes 10 through 17, which are the rows without a
     * dedicated symbol icon.
     */
    private final int[] symbolImages = {R.drawable.trans,R.drawable.ic_insta,R.drawable.ic_insta1,R.drawable.ic_insta2,
            R.drawable.ic_fb,R.drawable.ic_fb1,
            R.drawable.ic_pinterest,R.drawable.ic_youtube,
            R.drawable.ic_twitter,R.drawable.ic_twitter1,
            R.drawable.trans,R.drawable.trans,R.drawable.trans,R.drawable.trans,R.drawable.trans,R.drawable.trans,R.drawable.trans,R.drawable.trans};
    ItemClickListener clickListener=null;
    Context context;
    /**
     * Starts at 0, so the first row ("Free") is bound as selected before any click. It is public,
     * so callers can change it before the rows are bound.
     */
    public int selectedPosition=0;
    /**
     * A value of -1 means there has been no click yet, and onItemClicked skips rebinding it in
     * that case. After a click it holds the position that was selected before that click.
     */
    private int previousPosition = -1;

    public CropRatioAdapter(Context context) {
        this.context = context;
    }

    class RatioViewHolder extends RecyclerView.ViewHolder {
        private final TextView ratioText;
        private final ImageView image;
        private final ImageView symbol;
        private final RelativeLayout imageLayout;
        private RatioViewHolder(View itemView) {
            super(itemView);
            ratioText = itemView.findViewById(R.id.text_view_ratio);
            image = itemView.findViewById(R.id.imageView);
            symbol = itemView.findViewById(R.id.imageView_symbol);
            imageLayout = itemView.findViewById(R.id.relative_lyt_image);
        }
    }

    /**
     * Draws the drawable at its intrinsic width and height into a new ARGB_8888 bitmap.
     * onBindViewHolder uses only the bitmap's dimensions. If the resource id is not found the
     * method returns null, and the caller then keeps the container's existing layout params.
     */
    private Bitmap drawableToBitmap(int drawableId) {
        Bitmap bitmap = null;
        try {
            Drawable drawable = context.getResources().getDrawable(drawableId);
            Canvas canvas = new Canvas();
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public CropRatioAdapter.RatioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crop_recycler_view_item, parent, false);
            return new RatioViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(CropRatioAdapter.RatioViewHolder holder, final int position) {
        try {
            Bitmap ratioBitmap = drawableToBitmap(ratioImages[position]);
            if (ratioBitmap!=null){
                // Sizing the container to the drawable's pixel size lets each ratio image keep its
                // own shape, anchored at the bottom centre of the parent.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ratioBitmap.getWidth(), ratioBitmap.getHeight());
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                holder.imageLayout.setLayoutParams(layoutParams);
            }
            holder.symbol.setImageResource(this.symbolImages[position]);
            holder.image.setImageResource(this.ratioImages[position]);
            holder.ratioText.setText(""+this.ratioTexts[position]);
            // The lambda captures the position at bind time, so a row must be rebound whenever its
            // position changes for clicks to report the right index.
            holder.itemView.setOnClickListener(view -> onItemClicked(position,view));
            // Every bind tints the symbol with black1 first, and the selected branch then
            // overrides that tint with white.
            DrawableCompat.setTint(holder.symbol.getDrawable(),context.getResources().getColor(R.color.black1));
            // Views are recycled, so both branches set the image filter, text colour and typeface.
            // Otherwise a row reused from the selected position would keep the bold, highlighted
            // look.
            if(selectedPosition==position){
                holder.symbol.invalidate();
                holder.image.setColorFilter(context.getResources().getColor(R.color.main_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
                DrawableCompat.setTint(holder.symbol.getDrawable(), context.getResources().getColor(R.color.white));
                holder.ratioText.setTextColor(Color.parseColor("#222880"));
                holder.ratioText.setTypeface(null, Typeface.BOLD);
                notifyDataSetChanged();
            }else {
                holder.symbol.invalidate();
                holder.image.setColorFilter(context.getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
                Drawable drawable = ContextCompat.getDrawable(context, this.symbolImages[position]);
                Objects.requireNonNull(drawable);
                Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(wrappedDrawable, context.getResources().getColor(R.color.black1));
                holder.ratioText.setTextColor(Color.parseColor("#B2000000"));
                holder.ratioText.setTypeface(null, Typeface.NORMAL);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * selectedPosition is updated before the listener runs, so the listener can read the new
     * selection. Then the new row and the previous row are rebound. For example, clicking row 3
     * while row 0 is selected sets previousPosition to 0 and selectedPosition to 3, and refreshes
     * rows 3 and 0. Clicking the row that is already selected still calls the listener and
     * refreshes that row twice.
     */
    private void onItemClicked(int pos,View itemView) {
        try{
            previousPosition = selectedPosition;
            selectedPosition = pos;
            if (clickListener != null) {
                clickListener.onItemClick(itemView,pos);
            }
            notifyItemChanged(selectedPosition);
            if (previousPosition != -1){
                notifyItemChanged(previousPosition);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return ratioImages.length;
    }
}
