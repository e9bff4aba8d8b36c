/*
 * Draws page dots and moves the selection colour between them. IndicatorParams holds count,
 * radius, spacing, active position, size and padding; this view fills it in and IndicatorGeometry
 * reads it to place each dot. setCount and setSelection fix the state, setProgress feeds the
 * in-between scroll state, and onDraw blends the colours from these.
 */
package com.ralrodor.pdf.converter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import indicator.IndicatorParams;
import pdf.util.IndicatorGeometry;

/**
 * A row of dots, one per page, with the selected page's dot in the app colour. While the pager
 * is dragged the colour moves from the selected dot to the one being scrolled to.
 */
public class PageIndicatorView extends View {

    private final IndicatorParams params = new IndicatorParams();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int unselectedColor = Color.LTGRAY;
    private final int selectedColor;
    /**
     * The dot the colour is moving towards during a scroll; it matters only while progress is
     * above 0.
     */
    private int selectingPosition;
    private float progress;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp: at density 2.0 the radius is 8 px and the spacing is 16 px.
        float density = getResources().getDisplayMetrics().density;
        params.setRadius((int) (4 * density));
        params.setSpacing((int) (8 * density));
        selectedColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public void setCount(int count) {
        params.setCount(count);
        // A selection past the new end moves to the last dot.
        if (params.getActivePosition() > count - 1) {
            // Math.max keeps the position at 0 when count drops to 0.
            params.setActivePosition(Math.max(count - 1, 0));
        }
        progress = 0;
        // The width depends on count, so layout has to run again, not only drawing.
        requestLayout();
        invalidate();
    }

    public void setSelection(int position) {
        params.setActivePosition(position);
        progress = 0;
        invalidate();
    }

    /**
     * position and progress as the pager reports them while scrolling: progress of the way from
     * page position to the next one.
     */
    public void setProgress(int position, float progress) {
        int count = params.getCount();
        // This also keeps the modulo below from dividing by a zero count.
        if (count == 0) return;
        Pair<Integer, Float> target = IndicatorGeometry.getScrollTarget(params, position, progress, false);
        // Scrolling on from the last page reaches the first one.
        this.selectingPosition = target.first % count;
        this.progress = target.second;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = params.getCount();
        int diameter = params.getRadius() * 2;
        // With 5 dots, radius 8 and spacing 16 the width is 5 × 16 + 4 × 16 = 144 px plus padding;
        // max stops zero dots from subtracting a spacing.
        int width = count * diameter + Math.max(count - 1, 0) * params.getSpacing() + getPaddingLeft() + getPaddingRight();
        int height = diameter + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        // Stores the final size, which resolveSize may have changed from the wanted one, for the
        // geometry calculations.
        params.setSize(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Padding is copied on every draw so dot positions follow padding changes made after
        // measuring.
        params.setPadding(getPaddingLeft(), getPaddingTop());
        int active = params.getActivePosition();
        for (int i = 0; i < params.getCount(); i++) {
            int color = unselectedColor;
            // progress is how far the colour has moved from the active dot to the selecting one.
            if (i == selectingPosition && i == active) {
                color = selectedColor;
            } else if (i == selectingPosition) {
                // At progress 0.25 this dot is a quarter of the way to the selected colour, and
                // the active dot is three quarters of the way.
                color = ColorUtils.blendARGB(unselectedColor, selectedColor, progress);
            } else if (i == active) {
                color = ColorUtils.blendARGB(selectedColor, unselectedColor, progress);
            }
            paint.setColor(color);
            canvas.drawCircle(IndicatorGeometry.getCoordinateX(params, i), IndicatorGeometry.getCoordinateY(params, i),
                    params.getRadius(), paint);
        }
    }
}
