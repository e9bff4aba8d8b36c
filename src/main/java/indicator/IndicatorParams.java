/*
 * A plain mutable holder that does no computation, so every value stays as last set until its
 * owner changes it.
 */
package indicator;

import com.ralrodor.pdf.converter.draw.data.Orientation;

import style.IndicatorStyle;

/**
 * Sizes and state of a dot indicator, in pixels.
 */
public class IndicatorParams {

    /**
     * Starts horizontal, and this class has no setter for it. style likewise starts at NONE.
     */
    private Orientation orientation = Orientation.HORIZONTAL;
    private IndicatorStyle style = IndicatorStyle.NONE;
    /**
     * count and activePosition are stored as given; nothing here checks that activePosition is
     * below count.
     */
    private int count;
    private int radius;
    private int itemSize;
    private int spacing;
    private int activePosition;
    private int width;
    private int height;
    private int paddingLeft;
    private int paddingTop;

    public Orientation getOrientation() {
        return orientation;
    }

    public IndicatorStyle getStyle() {
        return style;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getItemSize() {
        return itemSize;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getActivePosition() {
        return activePosition;
    }

    public void setActivePosition(int activePosition) {
        this.activePosition = activePosition;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Width and height are always replaced together in one call.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * Only left and top padding are kept.
     */
    public void setPadding(int paddingLeft, int paddingTop) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
    }
}
