/*
 * Forwards scroll and selection to one indicator listener after mapping pager positions to item
 * indexes. The listener added in the constructor is the only path: onPageScrolled and
 * onPageSelected go through toIndicatorPosition, and onPageScrollStateChanged performs the wrap
 * jump. Whether copies exist is worked out from the adapter on each call, so swapping adapters
 * needs no extra step.
 */
package com.ralrodor.pdf.converter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import pdf.util.BasePagerAdapter;

/**
 * A ViewPager for a looping pdf.util.BasePagerAdapter, whose first and last pages are copies of
 * the last and first items. When scrolling stops on a copy, the pager jumps without animation to
 * the real page. The indicator listener gets item indexes, not pager positions.
 */
public class LoopingViewPager extends ViewPager {

    /**
     * Null until set; every callback checks it, so events before setIndicatorPageChangeListener
     * are dropped.
     */
    private IndicatorPageChangeListener indicatorPageChangeListener;

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (indicatorPageChangeListener != null) {
                    indicatorPageChangeListener.onIndicatorPageScroll(toIndicatorPosition(position), positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (indicatorPageChangeListener != null) {
                    indicatorPageChangeListener.onIndicatorPageChange(toIndicatorPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Jumping only at SCROLL_STATE_IDLE avoids cutting off the settle animation. With
                // 3 items the pager has 5 positions: resting on 0 jumps to 3, and resting on 4
                // jumps to 1.
                if (state == SCROLL_STATE_IDLE && hasCopies()) {
                    int n = getIndicatorCount();
                    if (getCurrentItem() == 0) {
                        setCurrentItem(n, false);
                    } else if (getCurrentItem() == n + 1) {
                        setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    /**
     * The number of items, one indicator dot each.
     */
    public int getIndicatorCount() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof BasePagerAdapter) {
            return ((BasePagerAdapter<?>) adapter).getDataSize();
        }
        // Adapters that are not a BasePagerAdapter get one dot per page.
        return adapter == null ? 0 : adapter.getCount();
    }

    public void setIndicatorPageChangeListener(IndicatorPageChangeListener listener) {
        this.indicatorPageChangeListener = listener;
    }

    private boolean hasCopies() {
        PagerAdapter adapter = getAdapter();
        // An adapter without the two extra pages has its positions passed through unchanged.
        return adapter != null && adapter.getCount() == getIndicatorCount() + 2;
    }

    /**
     * Pager position 1 is item 0; the copies at 0 and n + 1 are items n - 1 and 0.
     */
    private int toIndicatorPosition(int position) {
        int n = getIndicatorCount();
        // Adding n keeps the remainder non-negative. With n = 3, position 0 gives 2, 1 gives 0 and
        // 4 gives 0, so a wrap jump reports the same item before and after.
        return hasCopies() ? (position - 1 + n) % n : position;
    }

    public interface IndicatorPageChangeListener {

        /**
         * Receives the item index of the newly selected page.
         */
        void onIndicatorPageChange(int position);

        /**
         * The pager is positionOffset of the way from item position to the next one.
         */
        void onIndicatorPageScroll(int position, float positionOffset);
    }
}
