/*
 * Draws fourteen equal-width swatches across the view and outlines the one equal to the current
 * colour. A touch maps its x position to a swatch and calls setColor, which stores the value,
 * redraws and notifies the listener. Calls to setColor from code notify the listener too.
 */
package com.ralrodor.pdf.converter.newColorPicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colour swatches; touching one makes it the chosen colour (an opaque ARGB int) and
 * tells the listener.
 */
public class ColorPickerView extends View {
    private static final int[] COLORS = {
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE, 0xFFF44336, 0xFFFF9800, Color.YELLOW,
            0xFF4CAF50, Color.CYAN, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, Color.MAGENTA, 0xFF795548
    };
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Any int is accepted. A value not in COLORS outlines no swatch but is still returned by
     * getColor.
     */
    private int color = Color.BLACK;
    private OnColorChangedListener listener;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 40dp by default. resolveSize keeps it unless the parent's spec asks for an
        // exact height or allows less.
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = (float) getWidth() / COLORS.length;
        float stroke = 3 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < COLORS.length; i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLORS[i]);
            canvas.drawRect(i * width, 0, (i + 1) * width, getHeight(), paint);
            if (COLORS[i] == color) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke);
                paint.setColor(COLORS[i] == Color.BLACK ? Color.LTGRAY : Color.BLACK);
                // The outline is inset by half the stroke width so it lies fully inside the
                // swatch. The black swatch gets a light grey outline so the outline stays visible.
                canvas.drawRect(i * width + stroke / 2, stroke / 2, (i + 1) * width - stroke / 2, getHeight() - stroke / 2, paint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // Example: a width of 700 and an x of 360 give 360*14/700 = 7.2, truncated to swatch
            // 7. Math.max stops a zero width from dividing by zero, and the clamp covers a finger
            // dragged past either edge.
            int index = (int) (event.getX() * COLORS.length / Math.max(1, getWidth()));
            int picked = COLORS[Math.max(0, Math.min(COLORS.length - 1, index))];
            // Only a change calls setColor, so dragging within one swatch notifies the listener
            // once.
            if (picked != color) {
                setColor(picked);
            }
            // Down and move events are consumed, so the rest of the gesture keeps arriving here.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
