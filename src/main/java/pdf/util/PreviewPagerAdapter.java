/*
 * Fills the base adapter, which can loop, with image pages: each page is inflated from
 * item_view_pager, reused through the base class's cache, and bound by loading the item's path
 * with Glide into preview_image. The context must implement PreviewHost.
 */
package pdf.util;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralrodor.pdf.converter.PdfMedia;
import com.ralrodor.pdf.converter.R;

import java.util.ArrayList;
import com.bumptech.glide.Glide;

/**
 * One page per PdfMedia, showing the image at its path (a content uri string) from a single
 * shared layout.
 */
public class PreviewPagerAdapter extends BasePagerAdapter<PdfMedia> {

    public PreviewPagerAdapter(Context context, ArrayList<PdfMedia> items, boolean loop) {
        super(context, items, loop);
        // Throws ClassCastException when the context does not implement PreviewHost.
        host = (PreviewHost) context;
    }

    @Override
    protected View createPageView(int viewType, ViewGroup container, int pos) {
        return LayoutInflater.from(context).inflate(R.layout.item_view_pager, container, false);
    }

    @Override
    protected void bindPageView(View view, int position, int type) {
        try {
            ImageView imageView = view.findViewById(R.id.preview_image);
            ProgressBar progressBar = view.findViewById(R.id.progress_bar);
            // position is already a real item index, since the base adapter maps fake loop pages
            // before binding.
            Glide.with(context).load(Uri.parse(items.get(position).getPath())).into(imageView);
            // One-based label: position 0 reads "Saved image 1".
            imageView.setContentDescription("Saved image " + (position + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface PreviewHost {
    }

    private PreviewHost host;
}
