/*
 * Computes pixel positions and hit testing for a row or column of indicator items described by
 * IndicatorParams. Positions along the main axis come from getItemCenter, which steps item by item
 * through radius, item size and spacing. The other axis comes from getCrossAxisCenter, and
 * getCoordinateX/Y add the matching padding. getTouchedItem swaps the touch coordinates for
 * vertical layouts so findItemAt can always treat x as the main axis. getScrollTarget turns a
 * pager position and fraction into a target item and offset, and may update the active position
 * stored in the params.
 */
package pdf.util;

import android.util.Pair;

import com.ralrodor.pdf.converter.draw.data.Orientation;

import indicator.IndicatorParams;
import style.IndicatorStyle;

public class IndicatorGeometry {

    /**
     * Returns the main-axis coordinate of item ind including padding, or 0 for null params.
     */
    public static int getOffset(IndicatorParams params, int ind) {

        if (params == null) {
            return 0;
        }

        if (params.getOrientation() == Orientation.HORIZONTAL) {
            return getCoordinateX(params, ind);

        } else {
            return getCoordinateY(params, ind);
        }
    }

    /**
     * Walks the items along the main axis and gives each a slot of 2 × radius + itemSize/2 plus
     * the gap before it. That gap is half the spacing for the first item and the full spacing
     * after it. With radius 6, size 0 and spacing 8, the slots are [0,16], [16,36] and [36,56].
     * x=16 hits item 0 because earlier items are checked first, and x=60 gives -1.
     */
    private static int findItemAt(IndicatorParams params, float x, float y) {

        int count = params.getCount();
        int rad = params.getRadius();
        int size = params.getItemSize();
        int spacing = params.getSpacing();
        int padding = spacing / 2;

        int mainAxisSize = (params.getOrientation() == Orientation.HORIZONTAL) ?
                params.getWidth() : params.getHeight();

        int left = 0;

        for (int i = 0; i < count; i++) {

            int spaceLeft = i > 0 ? spacing : padding;
            int right = (rad * 2) + (size / 2) + spaceLeft + left;

            boolean boundX = (x >= left && x <= right);
            // y must lie between 0 and the width for a horizontal layout, or the height for a
            // vertical one.
            boolean boundY = (y >= 0 && y <= mainAxisSize);

            if (boundX && boundY) {
                return i;
            }

            left = right;
        }

        return -1;
    }

    /**
     * Item i's center lies at radius + size/2 + i × (2 × radius + spacing + 2 × (size/2)); with
     * radius 6, size 0 and spacing 8 the centers are 6, 26 and 46. An ind outside 0..count-1 runs
     * the loop out and returns the total length: 60 for three such items, or 72 with the DROP
     * style's extra 2 × radius.
     */
    private static int getItemCenter(IndicatorParams params, int ind) {

        int offset = 0;

        int count = params.getCount();
        int rad = params.getRadius();
        int size = params.getItemSize();
        int spacing = params.getSpacing();


        for (int i = 0; i < count; i++) {

            offset += rad + (size / 2);

            if (ind == i) {
                return offset;
            }

            offset += rad + spacing + (size / 2);
        }

        if (params.getStyle() == IndicatorStyle.DROP) {
            offset += rad * 2;
        }

        return offset;
    }


    public static int getTouchedItem(IndicatorParams params, float x, float y) {

        if (params == null) {
            return -1;
        }

        // Vertical layouts swap x and y so that findItemAt always reads x as the main-axis
        // coordinate.
        boolean horizontal = params.getOrientation() == Orientation.HORIZONTAL;
        if (!horizontal) {
            float t = x;
            x = y;
            y = t;
        }

        return findItemAt(params, x, y);
    }

    /**
     * Unlike the other public methods, params must not be null here. In RTL the position is
     * mirrored before clamping to 0..count-1, e.g. with count 5, position 1 becomes 3.
     */
    public static Pair<Integer, Float> getScrollTarget(IndicatorParams params, int position, float fraction, boolean rtl) {

        int count = params.getCount();
        int active = params.getActivePosition();

        position = rtl ? (count - 1) - position : position;

        if (position < 0) {
            position = 0;
        } else if (position > count - 1) {
            position = count - 1;
        }

        // In LTR the stored active position moves to position when position is past it or more
        // than one item behind it; a position equal to active or one behind leaves it unchanged.
        if (position > active || (rtl ? position - 1 < active : position + 1 < active)) {
            params.setActivePosition(position);
            active = position;
        }

        // When position equals active and the fraction is nonzero, the target becomes the
        // neighbouring item with the fraction kept; otherwise the fraction is inverted. For LTR
        // with count 5 and active 2, (2, 0.3) gives (3, 0.3), (2, 0) gives (2, 1.0), and (1, 0.7)
        // leaves active at 2 and gives (1, 0.3).
        if (active == position && fraction != 0) {
            position = rtl ? position - 1 : position + 1;

        } else {
            fraction = 1 - fraction;
        }

        float offset = fraction > 1 ? 1 : fraction < 0 ? 0 : fraction;

        return new Pair<>(position, offset);
    }

    /**
     * The cross-axis center is one radius, or three radii for the DROP style.
     */
    private static int getCrossAxisCenter(IndicatorParams params) {

        int radius = params.getRadius();
        return params.getStyle() == IndicatorStyle.DROP ? radius * 3 : radius;
    }


    /**
     * X is the main axis when horizontal and the cross axis when vertical. getCoordinateY mirrors
     * this, and both add the padding on their own axis and return 0 for null params.
     */
    public static int getCoordinateX(IndicatorParams params, int ind) {

        if (params == null) {
            return 0;
        }

        int coordinate;

        if (params.getOrientation() == Orientation.HORIZONTAL) {
            coordinate = getItemCenter(params, ind);

        } else {
            coordinate = getCrossAxisCenter(params);
        }

        return params.getPaddingLeft() + coordinate;
    }


    public static int getCoordinateY(IndicatorParams params, int ind) {

        if (params == null) {
            return 0;
        }

        int coordinate;

        if (params.getOrientation() == Orientation.HORIZONTAL) {
            coordinate = getCrossAxisCenter(params);

        } else {
            coordinate = getItemCenter(params, ind);
        }

        return params.getPaddingTop() + coordinate;

    }
}
