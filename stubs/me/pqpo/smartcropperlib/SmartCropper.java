package me.pqpo.smartcropperlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * Stand-in for the SmartCropper library (me.pqpo.smartcropperlib), which no package registry
 * serves. It finds no document edges: scan answers the picture's own four corners. crop cuts the
 * picture to any four points and straightens it.
 */
public class SmartCropper {

    /**
     * The library loads its edge-detection model here; this stand-in has none to load.
     */
    public static void buildImageDetector(Context context) {
    }

    /**
     * The corners in the order left-top, right-top, right-bottom, left-bottom.
     */
    public static Point[] scan(Bitmap bitmap) {
        int right = bitmap.getWidth(), bottom = bitmap.getHeight();
        return new Point[]{new Point(0, 0), new Point(right, 0), new Point(right, bottom), new Point(0, bottom)};
    }

    /**
     * Maps the quadrilateral of points (left-top, right-top, right-bottom, left-bottom) onto an
     * upright rectangle as wide and high as its longer opposite sides.
     */
    public static Bitmap crop(Bitmap bitmap, Point[] points) {
        int width = (int) Math.max(distance(points[0], points[1]), distance(points[3], points[2]));
        int height = (int) Math.max(distance(points[0], points[3]), distance(points[1], points[2]));
        width = Math.max(1, width);
        height = Math.max(1, height);
        float[] src = {points[0].x, points[0].y, points[1].x, points[1].y, points[2].x, points[2].y, points[3].x, points[3].y};
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return cropped;
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
