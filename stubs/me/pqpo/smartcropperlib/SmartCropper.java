/*
 * Pure-Java scan and crop with no edge detection. Because scan always gives the full frame, scan
 * followed by crop hands back a same-size copy: a 40 by 60 picture gives corners (0,0), (40,0),
 * (40,60) and (0,60), g and h work out to 0, and each output pixel reads the source pixel at the
 * same place.
 */
package me.pqpo.smartcropperlib;

import android.content.Context;
import android.graphics.Bitmap;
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
        // Each pixel of the rectangle is read where the perspective that maps the unit square onto
        // the points (left-top, right-top, right-bottom, left-bottom) puts it; pixels are read and
        // written directly, as the host's Canvas draws no pixels.
        float x0 = points[0].x, y0 = points[0].y, x1 = points[1].x, y1 = points[1].y;
        float x2 = points[2].x, y2 = points[2].y, x3 = points[3].x, y3 = points[3].y;
        float dx1 = x1 - x2, dx2 = x3 - x2, dx3 = x0 - x1 + x2 - x3, dy1 = y1 - y2, dy2 = y3 - y2, dy3 = y0 - y1 + y2 - y3;
        float det = dx1 * dy2 - dx2 * dy1, g = (dx3 * dy2 - dx2 * dy3) / det, h = (dx1 * dy3 - dx3 * dy1) / det;
        int srcWidth = bitmap.getWidth(), srcHeight = bitmap.getHeight();
        int[] src = new int[srcWidth * srcHeight], dst = new int[width * height];
        bitmap.getPixels(src, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float u = (x + 0.5f) / width, v = (y + 0.5f) / height, w = g * u + h * v + 1;
                int sx = (int) (((x1 - x0 + g * x1) * u + (x3 - x0 + h * x3) * v + x0) / w);
                int sy = (int) (((y1 - y0 + g * y1) * u + (y3 - y0 + h * y3) * v + y0) / w);
                dst[y * width + x] = src[Math.max(0, Math.min(srcHeight - 1, sy)) * srcWidth + Math.max(0, Math.min(srcWidth - 1, sx))];
            }
        }
        return Bitmap.createBitmap(dst, width, height, Bitmap.Config.ARGB_8888);
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
