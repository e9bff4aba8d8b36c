/*
 * Keeps the crop points in picture pixels and maps them through the image matrix plus padding to
 * draw and hit-test them; a drag maps the touch back through the inverse matrix and clamps it to
 * the bitmap, so a touch left of the picture gives x = 0. setFullImgCrop reads the bitmap, so
 * setImageToCrop must be called before it.
 */
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import me.pqpo.smartcropperlib.SmartCropper;

/**
 * Stand-in for the SmartCropper library's crop view (no package registry serves the library).
 * It shows the picture with four crop points joined by lines; the user drags a point to move it,
 * and crop() cuts and straightens the picture to the points.
 */
public class CropImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private Bitmap bitmap;
    private Point[] cropPoints;
    private int dragged = -1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
    }

    /**
     * Shows the bitmap with the points the scan found.
     */
    public void setImageToCrop(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        cropPoints = bitmap == null ? null : SmartCropper.scan(bitmap);
    }

    public Point[] getCropPoints() {
        return cropPoints;
    }

    public void setCropPoints(Point[] cropPoints) {
        this.cropPoints = cropPoints;
        invalidate();
    }

    /**
     * Sets the points to the corners of the whole picture.
     */
    public void setFullImgCrop() {
        int right = bitmap.getWidth(), bottom = bitmap.getHeight();
        setCropPoints(new Point[]{new Point(0, 0), new Point(right, 0), new Point(right, bottom), new Point(0, bottom)});
    }

    public Bitmap crop() {
        return SmartCropper.crop(bitmap, cropPoints);
    }

    /**
     * Picture coordinates to view coordinates.
     */
    private float[] toView(Point[] points) {
        float[] xy = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            xy[2 * i] = points[i].x;
            xy[2 * i + 1] = points[i].y;
        }
        getImageMatrix().mapPoints(xy);
        for (int i = 0; i < xy.length; i += 2) {
            xy[i] += getPaddingLeft();
            xy[i + 1] += getPaddingTop();
        }
        return xy;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || cropPoints == null) return;
        float[] xy = toView(cropPoints);
        Path path = new Path();
        path.moveTo(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) path.lineTo(xy[i], xy[i + 1]);
        path.close();
        canvas.drawPath(path, paint);
        for (int i = 0; i < xy.length; i += 2) canvas.drawCircle(xy[i], xy[i + 1], touchRadius / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || cropPoints == null) return super.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] xy = toView(cropPoints);
                dragged = -1;
                for (int i = 0; i < cropPoints.length; i++) {
                    if (Math.hypot(x - xy[2 * i], y - xy[2 * i + 1]) <= touchRadius) dragged = i;
                }
                // A drag changes a copy, so an array handed out by getCropPoints keeps the scan's points.
                if (dragged >= 0) cropPoints = cropPoints.clone();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    float[] p = {x - getPaddingLeft(), y - getPaddingTop()};
                    android.graphics.Matrix inverse = new android.graphics.Matrix();
                    if (getImageMatrix().invert(inverse)) {
                        inverse.mapPoints(p);
                        cropPoints[dragged] = new Point(Math.max(0, Math.min(bitmap.getWidth(), Math.round(p[0]))),
                                Math.max(0, Math.min(bitmap.getHeight(), Math.round(p[1]))));
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = -1;
                break;
        }
        return dragged >= 0 || super.onTouchEvent(event);
    }
}
