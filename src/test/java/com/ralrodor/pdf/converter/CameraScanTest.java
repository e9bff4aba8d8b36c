/*
 * Robolectric tests for the camera scan flow. A shadow camera returns a JPEG built in memory, and
 * helpers drive CameraActivity through opening the preview, shooting, dragging the crop points and
 * scanning; the tests then check the saved page bitmaps and the intent sent to
 * ConvertPDFFileActivity. The first test goes on through the PDF name dialog and waits for the
 * two-page file. Each helper waits with TestFiles.waitFor for the activity's background work, so
 * order matters: capture sets PictureCamera.jpeg before pressing the shutter, and the drag starts
 * from the points shown after capture.
 */
package com.ralrodor.pdf.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.ralrodor.pdf.converter.activities.ConvertPDFFileActivity;
import com.ralrodor.pdf.converter.crop_image.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import me.pqpo.smartcropperlib.view.CropImageView;

/** J2: camera captures, each cropped to the page's corners, become a two-page PDF. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraScanTest.PictureCamera.class)
public class CameraScanTest {

    /** The camera device: takePicture hands the JPEG callback the picture in front of the lens. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Static, so capture can set it before the click; every picture taken returns the bytes
         * set last.
         */
        static byte[] jpeg;
        @RealObject
        Camera camera;

        /**
         * Calls the JPEG callback at once, on the calling thread, and ignores the shutter and raw
         * callbacks.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            jpegCallback.onPictureTaken(jpeg, camera);
        }
    }

    @Before
    public void setUp() {
        host.MediaStoreStandIn.register();
        // Registers camera 0 as back-facing in the shadow's camera list before each test.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    @Test
    public void twoCroppedCapturesMakeTwoPagePdf() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        openCamera(camera);
        // page1 is 160 x 240 at (40, 40) and page2 is 200 x 200 at (20, 60); both lie inside the
        // 240 x 320 picture.
        Rect page1 = new Rect(40, 40, 200, 280), page2 = new Rect(20, 60, 220, 260);
        capture(camera, page1, Color.WHITE);
        dragPointsTo(camera, page1);
        scan(camera, "1");
        capture(camera, page2, Color.YELLOW);
        dragPointsTo(camera, page2);
        scan(camera, "2");

        // The forward intent must carry isCameraList and the paths of both cropped pages, in scan
        // order.
        Intent next = forward(camera);
        assertTrue(next.getBooleanExtra("isCameraList", false));
        ArrayList<String> pages = next.getStringArrayListExtra("user_selected_images_list");
        assertEquals(2, pages.size());
        // The crop matches each page exactly, so the saved pages are 160 x 240 all white and 200 x
        // 200 all yellow, corners included.
        assertPage(pages.get(0), page1.width(), page1.height(), Color.WHITE, Color.WHITE);
        assertPage(pages.get(1), page2.width(), page2.height(), Color.YELLOW, Color.YELLOW);

        // Built from the forwarded intent, as the app would start it.
        ConvertPDFFileActivity convert = Robolectric.buildActivity(ConvertPDFFileActivity.class, next).setup().get();
        convert.findViewById(R.id.create_pdf_card_view).performClick();
        // The latest dialog is the name dialog opened by the create button.
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.enter_file_name)).setText("Scan");
        nameDialog.findViewById(R.id.yes).performClick();
        // The PDF is expected under Documents/PDF All in the test folder; waitFor polls until the
        // background conversion writes it, then iText counts the pages.
        File pdf = new File(TestFiles.dir("Documents/PDF All"), "Scan.pdf");
        assertTrue(TestFiles.waitFor(pdf::exists));
        assertEquals(2, new PdfReader(pdf.getPath()).getNumberOfPages());
    }

    /** Unticking auto crop crops the whole picture, whatever the points were moved to. */
    @Test
    public void autoCropOffCropsWholePicture() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        openCamera(camera);
        Rect page = new Rect(40, 40, 200, 280);
        capture(camera, page, Color.WHITE);
        dragPointsTo(camera, page);
        // Clicked after the drag, so the moved points are ignored.
        camera.findViewById(R.id.auto_crop_check_box).performClick();
        scan(camera, "1");
        // The whole 240 x 320 picture is kept: the corner samples at (3, 3) and (236, 316) fall on
        // the DKGRAY desk, and the centre (120, 160) falls on the white page.
        assertPage(forward(camera).getStringArrayListExtra("user_selected_images_list").get(0), 240, 320, Color.DKGRAY, Color.WHITE);
    }

    /** While the page is being saved the crop view is still on screen, and a redraw then finds its picture whole. */
    @Test
    public void cropViewRedrawsWhileScanSaves() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        openCamera(camera);
        capture(camera, new Rect(40, 40, 200, 280), Color.WHITE);
        // The folder is read before scanning, so the loop below can watch for the first saved
        // file.
        File folder = cropFolder(camera);
        camera.findViewById(R.id.scanButton).performClick();
        // Polls up to 400 times at 50 ms each, about 20 s, until a file appears.
        for (int i = 0; i < 400 && (folder.list() == null || folder.list().length == 0); i++) {
            Thread.sleep(50); // the main thread waits, so the scan's completion has not run yet
        }
        // An extra pause before redrawing, while saving is still running.
        Thread.sleep(300);
        // Draws the crop view into an off-screen 240 x 320 canvas; an exception here fails the
        // test.
        camera.findViewById(R.id.sourceImageView).draw(new Canvas(Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888)));
        // The badge reads "1" only once the scan's completion has run.
        assertTrue(TestFiles.waitFor(() -> "1".equals(((TextView) camera.findViewById(R.id.count)).getText().toString())));
    }

    /** The preview's camera thread ends when the screen is destroyed. */
    @Test
    public void cameraThreadEndsWithScreen() throws Exception {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        // Reads the preview's private handler field by reflection to reach its looper thread.
        Handler handler = ReflectionHelpers.getField(controller.get().findViewById(R.id.camera_surface_view), "handler");
        controller.pause().stop().destroy();
        // Waits up to 5 s for the thread to end before checking that it is no longer alive.
        handler.getLooper().getThread().join(5000);
        assertFalse(handler.getLooper().getThread().isAlive());
    }

    /** Where the scan saves its pages. */
    private static File cropFolder(CameraActivity camera) {
        // Pages are saved to "<app name>/.cropBitmap" under the app's external files directory.
        return new File(camera.getExternalFilesDir(null), camera.getString(R.string.app_name) + "/.cropBitmap");
    }

    /** What the GL thread does once the preview surface exists; Robolectric creates no GL surface. */
    private static void openCamera(CameraActivity camera) {
        View preview = camera.findViewById(R.id.camera_surface_view);
        // The renderer callbacks are called by hand with null GL objects and the view's current
        // size.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(preview, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, preview.getWidth(), preview.getHeight());
        // Runs the work queued on the thread named CameraHandlerThread by idling its looper.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("CameraHandlerThread".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    /** A dark desk with a page of the colour on it (240x320), taken by the shutter button. */
    private static void capture(CameraActivity camera, Rect page, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        // The dark desk is the background that appears at the corners when the whole picture is
        // kept.
        picture.eraseColor(Color.DKGRAY);
        int[] paper = new int[page.width() * page.height()];
        Arrays.fill(paper, color);
        // The stride page.width() writes the rows of the paper block starting at (page.left,
        // page.top).
        picture.setPixels(paper, 0, page.width(), page.left, page.top, page.width(), page.height());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Encoded at quality 95, so colours come back close but not exact, which assertPage allows
        // for.
        picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        PictureCamera.jpeg = jpeg.toByteArray();
        camera.findViewById(R.id.take_picture_layout).performClick();
        // The crop layout becoming visible means the picture has reached the crop screen.
        assertTrue(TestFiles.waitFor(() -> camera.findViewById(R.id.crop_layout).getVisibility() == View.VISIBLE));
    }

    /** Drags the four crop points from where the scan put them to the page's corners. */
    private static void dragPointsTo(CameraActivity camera, Rect page) {
        CropImageView view = camera.findViewById(R.id.sourceImageView);
        Point[] from = view.getCropPoints();
        // Corners run clockwise from top-left and are paired by index with getCropPoints.
        Point[] to = {new Point(page.left, page.top), new Point(page.right, page.top),
                new Point(page.right, page.bottom), new Point(page.left, page.bottom)};
        for (int i = 0; i < 4; i++) {
            float[] xy = {from[i].x, from[i].y, to[i].x, to[i].y};
            // Maps both points from image coordinates through the image matrix to view
            // coordinates, where touch events arrive.
            view.getImageMatrix().mapPoints(xy);
            long t = SystemClock.uptimeMillis();
            // Down on the current point, move to the corner, up there: one drag per point, with
            // all three events sharing one timestamp.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xy[2], xy[3], 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[2], xy[3], 0));
        }
    }

    /** The scan button crops and adds the page; the badge then shows the page count. */
    private static void scan(CameraActivity camera, String count) throws Exception {
        camera.findViewById(R.id.scanButton).performClick();
        // Waits for the badge to show the expected running page count.
        assertTrue(TestFiles.waitFor(() -> count.equals(((TextView) camera.findViewById(R.id.count)).getText().toString())));
    }

    private static Intent forward(CameraActivity camera) {
        // Robolectric records the started intent instead of launching it, and the check below
        // confirms its target.
        camera.findViewById(R.id.arrow_forward).performClick();
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(ConvertPDFFileActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The saved page's size, the colour near its corners and at its centre (JPEG, so roughly). */
    private static void assertPage(String path, int width, int height, int cornerColor, int centreColor) {
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(saved);
        // Each side may differ by up to 3 px.
        assertEquals(width, saved.getWidth(), 3);
        assertEquals(height, saved.getHeight(), 3);
        // Samples 3 px inside two opposite corners and at the centre; a 160 x 240 page gives (3,
        // 3), (156, 236) and (80, 120).
        int[][] at = {{3, 3}, {width - 4, height - 4}, {width / 2, height / 2}};
        for (int i = 0; i < at.length; i++) {
            int expected = i < 2 ? cornerColor : centreColor, pixel = saved.getPixel(at[i][0], at[i][1]);
            // Compares the blue, green and red bytes separately (shifts 0, 8 and 16), each within
            // 24; alpha is not checked.
            for (int shift = 0; shift < 24; shift += 8) {
                assertEquals((expected >> shift) & 255, (pixel >> shift) & 255, 24);
            }
        }
    }
}
