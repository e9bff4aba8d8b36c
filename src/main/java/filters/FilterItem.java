/*
 * Immutable pairing of a FilterType with a drawable resource id, both fixed at construction.
 */
package filters;

import androidx.annotation.DrawableRes;

import filter.FilterTools;

/**
 * One entry of the filter strip: the filter and the drawable that previews it.
 */
public class FilterItem {
    private final FilterTools.FilterType filterType;
    private final int image;

    public FilterItem(FilterTools.FilterType filterType, @DrawableRes int image) {
        this.filterType = filterType;
        this.image = image;
    }

    public FilterTools.FilterType getFilterType() {
        return filterType;
    }

    @DrawableRes
    public int getImage() {
        return image;
    }
}
