/*
 * Handles pinch zoom and one-finger panning by driving the view's image matrix. onTouchEvent
 * passes every event to the ScaleGestureDetector, whose onScale grows zoomMatrix, and then pans
 * while zoomed. zoom tracks the total scale relative to the fitted image.
 */
package com.ralrodor.pdf.converter;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView the user zooms with two fingers (up to 5x) and drags while zoomed.
 */
public class TouchImageView extends AppCompatImageView {
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The first pinch copies the fit-center matrix, so zooming starts from the image
                // as shown rather than from the identity.
                if (getScaleType() != ScaleType.MATRIX) {
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Clamps the total zoom to 1..5. At zoom 4, a factor of 1.5 becomes 1.25, reaching
                // 5; at zoom 1.2, a factor of 0.5 becomes 0.833, reaching 1.
                float factor = Math.max(1f / zoom, Math.min(5f / zoom, detector.getScaleFactor()));
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
    }

    public boolean isZoomed() {
        return zoom != 1f;
    }

    public void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Moves by the change since the previous event. Panning pauses during a pinch so the two
        // gestures do not add up.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isZoomed() && !scaleDetector.isInProgress()) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(zoomMatrix);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && zoom < 1.01f) {
            resetZoom();
        }
        // Updated on every event, including ACTION_DOWN, so the first move pans from the touch
        // point.
        lastX = event.getX();
        lastY = event.getY();
        // While zoomed, a drag pans the image instead of turning the pager's page.
        getParent().requestDisallowInterceptTouchEvent(isZoomed());
        return true;
    }
}
