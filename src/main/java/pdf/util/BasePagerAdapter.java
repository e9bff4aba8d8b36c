/*
 * Abstract ViewPager adapter whose pages come from the subclass's createPageView and bindPageView,
 * with one detached view kept per view type for reuse (viewTypeOf gives 0 for every position, so
 * one view in all). With loop on and more than one item, two fake end pages are added and
 * toRealPosition maps pager positions to item indexes. POSITION_NONE makes each
 * notifyDataSetChanged rebuild every page.
 */
package pdf.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public abstract class BasePagerAdapter<T> extends PagerAdapter {
    private SparseArray<View> recycledViews = new SparseArray<>();
    protected Context context;
    public List<T> items;
    protected boolean loop;
    private boolean multiPage = true;
    private boolean notifying = false;

    public BasePagerAdapter(Context context, List<T> items, boolean loop) {
        this.context = context;
        this.loop = loop;
        this.setItems(items);
    }

    private int viewTypeOf(int position) {
        return 0;
    }

    private int toRealPosition(int position) {
        // [0, 1, 2, 3, 4] -> [4(fake), 0, 1, 2, 3, 4, 0(fake)]
        if (loop && multiPage) {
            // Trace with 5 items, so count 7: position 0 gives 7-1-2 = 4, position 6 is above 5
            // and gives 0, and position 3 gives 2.
            if (position == 0) return getCount() - 1 - 2;
            else if (position > getCount() - 2) return 0;
            else return position - 1;
        }
        return position;
    }

    protected abstract View createPageView(int viewType, ViewGroup container, int position);

    /**
     * Replaces the list and drops the cached view; a null list throws on size(), also when passed
     * to the constructor.
     */
    public void setItems(List<T> items) {
        recycledViews = new SparseArray<>();
        this.items = items;
        // Zero or one item turns off the fake end pages even in loop mode.
        this.multiPage = items.size() > 1;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (loop && multiPage) position = toRealPosition(position);
        View view = (View) object;
        container.removeView(view);
        // Views torn down during notifyDataSetChanged are not cached, so pages rebuilt after
        // setItems are created fresh.
        if (!notifying) recycledViews.put(viewTypeOf(position), view);
    }

    protected abstract void bindPageView(View view, int position, int viewType);

    @Override
    public int getCount() {
        int c = items != null ? items.size() : 0;
        return loop && multiPage ? c + 2 : c;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (loop && multiPage) position = toRealPosition(position);
        int viewType = viewTypeOf(position);
        View mainView, recycledView = recycledViews.get(viewType, null);
        if (recycledView == null) {
            mainView = createPageView(viewType, container, position);
        } else {
            mainView = recycledView;
            // Taken out of the cache so the same view is not handed to two pages.
            recycledViews.remove(viewType);
        }
        bindPageView(mainView, position, viewType);
        container.addView(mainView);

        return mainView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return (view == object);
    }

    @Override
    public void notifyDataSetChanged() {
        // The flag is true only while the super call runs, which is when destroyItem skips
        // caching.
        this.notifying = true;
        super.notifyDataSetChanged();
        this.notifying = false;
    }

    public int getRealCount() {
        if (loop) return items != null ? items.size() : 0;
        else return items != null ? items.size() - 1 : 0;
    }

    public int getDataSize() {
        return items == null ? 0 : items.size();
    }
}
