/*
 * Shows a source bitmap through a FilterTools colour filter, either synchronously when the source
 * or filter type changes, or asynchronously from an image path with RxJava. Both paths share type:
 * setImageBitmap and setType read it, and applyFilter overwrites it once its result arrives.
 */
package com.ralrodor.pdf.converter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.creations.RotateFragment;
import filter.FilterTools;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows an image with one colour filter applied. filteredBitmap is the last finished filter result.
 */
public class CustomImageView extends AppCompatImageView {
    public Bitmap filteredBitmap;
    private Bitmap sourceBitmap;
    /**
     * The current filter, applied to every bitmap set on this view; it starts as Normal.
     */
    private FilterTools.FilterType type = FilterTools.FilterType.Normal;
    private Context interfaceContext;
    // Adjustment levels; the app only sets them back to these defaults before each filter run.
    private float bright = 0.1f, contrast, hue, saturation;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterfaceContext(Context context) {
        this.interfaceContext = context;
    }

    /**
     * The bitmap set here is the unfiltered source that setType filters.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        sourceBitmap = bm;
        // Filtering with the current type means a bitmap set after setType is shown already
        // filtered.
        super.setImageBitmap(FilterTools.applyFilter(bm, type));
    }

    public void setType(FilterTools.FilterType type) {
        this.type = type;
        // Re-filters the last bitmap given to setImageBitmap. applyFilter never changes that
        // source, so after an applyFilter run this re-filters the older bitmap, not the path's
        // image.
        super.setImageBitmap(FilterTools.applyFilter(sourceBitmap, type));
    }

    /**
     * Decodes imageSource and filters it off the main thread, then shows the result, keeps it in
     * filteredBitmap and passes imageSource to the observer, on the main thread. A file that does
     * not decode ends in onError.
     */
    public void applyFilter(String imageSource, FilterTools.FilterType type, Observer<String> observer) {
        // Decoding and filtering run on an io thread because of subscribeOn. Everything after
        // observeOn, including the map below, runs on the main thread, which is why the view can
        // be updated there.
        Observable.fromCallable(() -> FilterTools.applyFilter(RotateFragment.loadBitmap(imageSource), type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(bitmap -> {
                    // type changes only once a result arrives, so a failed run leaves the previous
                    // filter in effect.
                    this.type = type;
                    filteredBitmap = bitmap;
                    super.setImageBitmap(bitmap);
                    return imageSource;
                })
                .subscribe(observer);
    }

    public void setBright(float bright) {
        this.bright = bright;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
