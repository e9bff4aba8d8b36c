/*
 * Keeps a crop rectangle in view coordinates over the bitmap that ImageView draws, and maps it
 * back to bitmap pixels when cropping. The frame starts empty, and onDraw fills it with the
 * image's on-screen bounds, so a new image or a size change resets it to the whole image. Touch
 * events then move or resize it, always within those bounds. getCroppedImage inverts the image
 * matrix to turn the frame into a rectangle of bitmap pixels.
 */
package com.ralrodor.pdf.converter.crop_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import app.creations.RotateFragment;

/**
 * Shows an image with a crop frame over it. Dragging inside the frame moves it, dragging near a
 * corner resizes it; getCroppedImage cuts the image to the frame.
 */
public class CropImageView extends AppCompatImageView {
    /**
     * In view coordinates, padding included. Empty means not placed yet, which onDraw and
     * getCroppedImage both treat as the whole image.
     */
    private final RectF frame = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A 24dp finger radius around each corner. It also sets the drawn corner dot (a third of it)
     * and the smallest frame side (twice it).
     */
    private final float touchRadius;
    private Bitmap bitmap;
    // -1 none, 0 move, 1..4 the corner left-top, right-top, right-bottom, left-bottom
    private int dragMode = -1;
    /**
     * The last touch position, updated after every event, so a move shifts the frame by the
     * finger's step since the previous event.
     */
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
    }

    /**
     * Decodes the file (sampled down and turned upright) off the main thread, then shows it with
     * the frame around the whole image.
     */
    public void setImageUriAsync(Uri uri) {
        // Decoding runs on a new thread, and post hands the result back to the UI thread, where
        // bitmap, frame and drawable change together. If the loader gives null, bitmap stays null
        // and drawing and touch fall back to the plain image view.
        new Thread(() -> {
            Bitmap decoded = RotateFragment.loadBitmap(uri.getPath());
            post(() -> {
                bitmap = decoded;
                frame.setEmpty();
                setImageBitmap(decoded);
            });
        }).start();
    }

    /**
     * The image's bounds on screen.
     */
    private RectF imageBounds() {
        // The image matrix maps drawable pixels into the content area, so the padding offset is
        // added to reach view coordinates. Example: a 1000x800 bitmap scaled by 0.5 with 16px
        // padding spans 16,16 to 516,416.
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(bounds);
        bounds.offset(getPaddingLeft(), getPaddingTop());
        return bounds;
    }

    /**
     * The part of the image inside the frame, as a new bitmap; null before the image has loaded.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        RectF area = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Matrix inverse = new Matrix();
        // If the frame is not drawn yet, or the matrix cannot be inverted, the area stays the
        // whole bitmap. Padding is removed first because the inverse maps from content
        // coordinates. Example: at scale 0.5 with no padding, a frame of 100,50 to 300,250 becomes
        // 200,100 to 600,500 in the bitmap.
        if (!frame.isEmpty() && getImageMatrix().invert(inverse)) {
            area.set(frame);
            area.offset(-getPaddingLeft(), -getPaddingTop());
            inverse.mapRect(area);
        }
        // Rounded and clamped to the bitmap, with at least one pixel each way, so createBitmap
        // never gets a zero size.
        int left = Math.max(0, Math.round(area.left));
        int top = Math.max(0, Math.round(area.top));
        int width = Math.max(1, Math.min(bitmap.getWidth(), Math.round(area.right)) - left);
        int height = Math.max(1, Math.min(bitmap.getHeight(), Math.round(area.bottom)) - top);
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
        // A frame around the whole image gives the shown bitmap back, and the caller recycles it.
        return cropped == bitmap ? bitmap.copy(bitmap.getConfig(), false) : cropped;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A layout change moves the image, so the old frame no longer lines up. The next draw sets
        // the frame to the new image bounds.
        frame.setEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        // The first draw after a load or a resize places the frame over the whole image, using the
        // matrix the view has set up for the current layout.
        if (frame.isEmpty()) frame.set(imageBounds());
        canvas.drawRect(frame, paint);
        // Dots are drawn at a third of the touch radius, centred on the corners that respond to
        // touch.
        for (int corner = 1; corner <= 4; corner++) {
            canvas.drawCircle(cornerX(corner), cornerY(corner), touchRadius / 3, paint);
        }
    }

    /**
     * Corners 1 and 4 lie on the left edge and 2 and 3 on the right. cornerY puts 1 and 2 on the
     * top.
     */
    private float cornerX(int corner) {
        return corner == 1 || corner == 4 ? frame.left : frame.right;
    }

    private float cornerY(int corner) {
        return corner <= 2 ? frame.top : frame.bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until an image and a frame exist, touches go straight to ImageView.
        if (bitmap == null || frame.isEmpty()) return super.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch inside the frame means move. The corner loop runs afterwards, so a
                // corner hit wins over a move. When corners overlap on a small frame, the
                // higher-numbered corner wins.
                dragMode = frame.contains(x, y) ? 0 : -1;
                for (int corner = 1; corner <= 4; corner++) {
                    if (Math.hypot(x - cornerX(corner), y - cornerY(corner)) <= touchRadius) dragMode = corner;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                RectF bounds = imageBounds();
                float min = touchRadius * 2;
                if (dragMode == 0) {
                    // The step is clamped so the frame never leaves the image. Example: with
                    // bounds.left at 10 and frame.left at 30, dx can go no lower than -20.
                    float dx = Math.max(bounds.left - frame.left, Math.min(bounds.right - frame.right, x - lastX));
                    float dy = Math.max(bounds.top - frame.top, Math.min(bounds.bottom - frame.bottom, y - lastY));
                    frame.offset(dx, dy);
                } else if (dragMode > 0) {
                    // Only the dragged corner's two edges move. Each stops at the image edge and
                    // keeps the frame at least min wide and high. Example at density 2: min is
                    // 96px, so with frame.right at 500 the left edge cannot pass 404.
                    if (dragMode == 1 || dragMode == 4) frame.left = Math.max(bounds.left, Math.min(frame.right - min, x));
                    else frame.right = Math.min(bounds.right, Math.max(frame.left + min, x));
                    if (dragMode <= 2) frame.top = Math.max(bounds.top, Math.min(frame.bottom - min, y));
                    else frame.bottom = Math.min(bounds.bottom, Math.max(frame.top + min, y));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = -1;
                break;
        }
        lastX = x;
        lastY = y;
        // Once a drag mode is set, the gesture is consumed. A down outside the frame and its
        // corners is left to ImageView; if that does not consume it, the rest of the gesture is
        // not delivered here.
        return dragMode >= 0 || super.onTouchEvent(event);
    }
}
