/*
 * Exercises image editing. GalleryImagesSelectionActivity shows the picked images, and a click on
 * one starts ImagesEditOptionsActivity for a result. The edit screen's crop, filter and rotate
 * panels each save a JPEG under the app storage's PDF All folder, in .crop, .filter and .rotate,
 * each named by adding a prefix to the previous name. The screens post much of their work with
 * short delays, so the helpers move the main looper's clock on in 50 or 200 ms steps while they
 * wait. Results are checked on the saved bitmaps, on CropImageView's cropped image and on the path
 * list the selection screen hands on. Other tests cover FilterTools.applyFilter,
 * FileUtils.trimBitmap, restoring the selection from saved state, and a file that does not decode.
 */
package com.ralrodor.pdf.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.pdf.converter.activities.GalleryImagesSelectionActivity;
import com.ralrodor.pdf.converter.activities.ImagesEditOptionsActivity;
import com.ralrodor.pdf.converter.crop_image.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import filter.FilterTools;
import pdf.util.FileUtils;

/** Edit one image before the PDF (issue 8): crop, rotate and filter in ImagesEditOptionsActivity, back to the selection. */
@RunWith(RobolectricTestRunner.class)
public class EditImageTest {
    /**
     * A 300x200 JPEG of one red tone, written by setUp; most tests edit it.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        host.MediaStoreStandIn.register();
        photo = TestFiles.image(new File(TestFiles.dir("Pictures/Edit"), "photo.jpg"), 300, 200, Color.rgb(200, 60, 40));
    }

    /** Taps a button whose work the screen posts 200 ms later. */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Moves the main looper's clock 200 ms forward, so the work the click posted has run
        // before this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Waits while the clock runs on, for the screen's own delayed posts (150-200 ms). */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return TestFiles.waitFor(() -> {
            // Each poll moves looper time 50 ms forward before checking, so the 150-200 ms delayed
            // posts run within a few polls though little real time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Waits for the edit screen to save a file under <app storage>/PDF All/<folder>. */
    private static Bitmap saved(Activity edit, String folder, String name) throws Exception {
        // Built on FileUtils.getAppStorageDir; the folder names given begin with a dot.
        File file = new File(FileUtils.getAppStorageDir(edit), "PDF All/" + folder + "/" + name);
        // A non-empty file is not enough: the loading dialog must also be gone, so the save has
        // finished before the file is decoded.
        assertTrue(waitFor(() -> file.length() > 0 && edit.findViewById(R.id.loadingDialog).getVisibility() == View.GONE));
        return BitmapFactory.decodeFile(file.getPath());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and metaState is 0; the event goes through the
        // view's normal touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Opens the crop panel and draws the view once (the host draws nothing by itself), which lays the frame around the image. */
    private static CropImageView openCrop(Activity edit) throws Exception {
        tap(edit, R.id.crop_effect);
        CropImageView cropView = edit.findViewById(R.id.cropImageView);
        assertTrue(waitFor(() -> cropView.getDrawable() != null));
        // The crop view lays out its frame when it draws, and a bitmap the size of the view gives
        // it a canvas to draw on.
        cropView.draw(new Canvas(Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888)));
        return cropView;
    }

    /** Drags from one point of the crop view to another. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Where a point of the image shows in the crop view. */
    private static float[] onScreen(CropImageView view, float x, float y) {
        float[] point = {x, y};
        // The image matrix maps image pixel coordinates to view coordinates, taking in the scaling
        // and position of the image in the view.
        view.getImageMatrix().mapPoints(point);
        return point;
    }

    /** Colours alike, allowing for JPEG's loss. */
    private static boolean alike(int expected, int actual) {
        // Adds the absolute differences of the three channels; under 60 counts as alike. For
        // example, 200/60/40 against 190/70/45 gives 10+10+5 = 25.
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 60;
    }

    @Test
    public void cropRotateFilterReachSelection() throws Exception {
        // the edited photo's right quarter is blue, so the part kept by the crop below has two colours
        Bitmap twoColours = BitmapFactory.decodeFile(photo.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        // A 75x200 block covers the right quarter of the 300-wide image, columns 225 to 299.
        int[] blue = new int[75 * 200];
        Arrays.fill(blue, Color.BLUE);
        // Offset 0 and stride 75 into the array, written at x 225, y 0, 75 wide and 200 tall.
        twoColours.setPixels(blue, 0, 75, 225, 0, 75, 200);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            // Written back as a quality-90 JPEG, so the file the edit screen opens has the blue
            // strip.
            twoColours.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File first = TestFiles.image(new File(photo.getParentFile(), "first.png"), 100, 100, Color.GREEN);
        // The green first.png is at position 0 and the photo is at position 1, which is the one
        // edited; first must pass through unchanged.
        Intent fromPicker = new Intent().putStringArrayListExtra("user_selected_images_list", new ArrayList<>(Arrays.asList(first.getPath(), photo.getPath())));
        GalleryImagesSelectionActivity selection = Robolectric.buildActivity(GalleryImagesSelectionActivity.class, fromPicker).setup().get();
        RecyclerView grid = selection.findViewById(R.id.selected_images_recyclerView);
        assertTrue(waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null));
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_card_layout).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(selection).getNextStartedActivityForResult();
        // The selection screen starts the edit with request code 101, and the result is later
        // routed back through the same intent.
        assertEquals(101, toEdit.requestCode);
        Activity edit = Robolectric.buildActivity(ImagesEditOptionsActivity.class, toEdit.intent).setup().get();
        // The edit screen loads its image behind a loading dialog, so the panels are used only
        // after it hides.
        assertTrue(waitFor(() -> edit.findViewById(R.id.loadingDialog).getVisibility() == View.GONE));

        // crop: drag the frame's top-left corner to the middle of the image
        CropImageView cropView = openCrop(edit);
        // The frame starts around the whole image, so image point (0,0) is where its top-left
        // corner shows.
        float[] corner = onScreen(cropView, 0, 0);
        // Dragging that corner to the view's centre keeps about the lower-right part of what is
        // shown.
        drag(cropView, corner[0], corner[1], cropView.getWidth() / 2f, cropView.getHeight() / 2f);
        tap(edit, R.id.done_crop);
        Bitmap cropped = saved(edit, ".crop", "crop_photo.jpg");
        // Smaller than 300x200 in both directions, so the drag took effect.
        assertTrue(cropped.getWidth() < 300 && cropped.getHeight() < 200);

        // filter: pick the first filter after Normal; the saved pixels differ from the cropped image's
        tap(edit, R.id.filter_effect);
        RecyclerView filters = edit.findViewById(R.id.filters_recycle);
        assertTrue(waitFor(() -> filters.findViewHolderForAdapterPosition(1) != null));
        // Position 1 is the first filter after Normal, which is at position 0.
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The filter preview is computed behind the progress view, so done is tapped only after it
        // hides.
        assertTrue(waitFor(() -> edit.findViewById(R.id.progress).getVisibility() == View.GONE));
        tap(edit, R.id.done_filter);
        Bitmap filtered = saved(edit, ".filter", "filter_crop_photo.jpg");
        // Filtering keeps the size, while the pixel at (10,10) must change.
        assertEquals(cropped.getWidth(), filtered.getWidth());
        assertNotEquals(cropped.getPixel(10, 10), filtered.getPixel(10, 10));

        // rotate left: the image shown turns, its width and height swap; what the view shows is saved,
        // the filtered image's right side on top and its left side at the bottom
        tap(edit, R.id.rotate_effect);
        ImageView rotateView = edit.findViewById(R.id.rotate_image_view);
        assertTrue(waitFor(() -> rotateView.getDrawable() != null));
        // One turn to the left swaps the drawable's intrinsic width and height, as checked next.
        edit.findViewById(R.id.rotate_image_left).performClick();
        assertEquals(filtered.getHeight(), rotateView.getDrawable().getIntrinsicWidth());
        assertEquals(filtered.getWidth(), rotateView.getDrawable().getIntrinsicHeight());
        tap(edit, R.id.done_rotate);
        Bitmap rotated = saved(edit, ".rotate", "rotated_filter_crop_photo.jpg");
        // In the middle row of the filtered image, the right edge must end up at the top centre of
        // the rotated image and the left edge at its bottom centre.
        int middle = filtered.getHeight() / 2;
        assertTrue(alike(filtered.getPixel(filtered.getWidth() - 5, middle), rotated.getPixel(rotated.getWidth() / 2, 5)));
        assertTrue(alike(filtered.getPixel(5, middle), rotated.getPixel(rotated.getWidth() / 2, rotated.getHeight() - 5)));
        // The two ends differ in colour, so the checks above would fail on an image that was not
        // turned or was turned the other way.
        assertFalse(alike(rotated.getPixel(rotated.getWidth() / 2, 5), rotated.getPixel(rotated.getWidth() / 2, rotated.getHeight() - 5)));

        // done: the selection screen takes result_path_list and hands the edited path on
        tap(edit, R.id.done_rotate_crop_filter_effect);
        // The final done finishes the edit screen with a result.
        assertTrue(edit.isFinishing());
        ShadowActivity shadowEdit = shadowOf(edit);
        // Robolectric does not deliver the result by itself, so receiveResult hands the edit
        // screen's code and intent to the selection screen.
        shadowOf(selection).receiveResult(toEdit.intent, shadowEdit.getResultCode(), shadowEdit.getResultIntent());
        selection.findViewById(R.id.done_selected_images).performClick();
        // Done on the selection screen starts the next activity with user_selected_images_list,
        // read here from the started intent.
        ArrayList<String> toConvert = shadowOf(selection).getNextStartedActivity().getStringArrayListExtra("user_selected_images_list");
        assertEquals(first.getPath(), toConvert.get(0));
        // The edited path takes the photo's place at position 1, and the order is kept.
        assertTrue(toConvert.get(1).endsWith("PDF All/.rotate/rotated_filter_crop_photo.jpg"));
    }

    /** The crop frame starts around the whole image, stops at the image's edges and shrinks no further than its minimum. */
    @Test
    public void cropFrameRules() throws Exception {
        // Launched directly with the path list and a position, the extras the edit screen reads,
        // without going through the selection screen.
        Intent fromSelection = new Intent().putStringArrayListExtra("user_selected_path_list", new ArrayList<>(Collections.singletonList(photo.getPath())))
                .putExtra("position", 0);
        Activity edit = Robolectric.buildActivity(ImagesEditOptionsActivity.class, fromSelection).setup().get();
        CropImageView cropView = openCrop(edit);
        // At first the crop is the whole image, 300 pixels wide.
        assertEquals(300, cropView.getCroppedImage().getWidth());
        float[] topLeft = onScreen(cropView, 0, 0);
        // Dragging the top-left corner outward to (-50,-50) is held at the image's edge, so the
        // crop stays 300x200.
        drag(cropView, topLeft[0], topLeft[1], -50, -50);
        Bitmap whole = cropView.getCroppedImage();
        assertEquals(300, whole.getWidth());
        assertEquals(200, whole.getHeight());
        float[] bottomRight = onScreen(cropView, 300, 200);
        // Dragging the bottom-right corner onto the top-left corner tries to collapse the frame.
        // It stops at its minimum, a square more than 1 and less than 200 pixels wide.
        drag(cropView, bottomRight[0], bottomRight[1], topLeft[0], topLeft[1]);
        Bitmap smallest = cropView.getCroppedImage();
        assertEquals(smallest.getWidth(), smallest.getHeight());
        assertTrue(smallest.getWidth() > 1 && smallest.getWidth() < 200);
    }

    /** Normal leaves the pixels as they are; every other filter changes them, each in its own way. */
    @Test
    public void eachFilterHasItsOwnColours() {
        Bitmap source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.rgb(200, 60, 40));
        source.setPixel(1, 0, Color.rgb(30, 140, 220));
        // Normal must give back a bitmap equal to the source.
        assertEquals(source, FilterTools.applyFilter(source, FilterTools.FilterType.Normal));
        Set<String> seen = new HashSet<>();
        // The source's own pair of pixels is seeded first, so a filter that left both unchanged
        // also fails.
        seen.add(source.getPixel(0, 0) + "/" + source.getPixel(1, 0));
        for (FilterTools.FilterType type : FilterTools.FilterType.values()) {
            if (type != FilterTools.FilterType.Normal) {
                Bitmap filtered = FilterTools.applyFilter(source, type);
                // Set.add returns false on a repeat, so a filter whose pair of colours matches the
                // source or another filter fails, with its name as the message.
                assertTrue(type.name(), seen.add(filtered.getPixel(0, 0) + "/" + filtered.getPixel(1, 0)));
            }
        }
    }

    /** The rotate panel trims transparent borders off what it saves; the content keeps its last column and row, even one pixel wide. */
    @Test
    public void trimKeepsTheLastColumnAndRow() {
        // A transparent 10x8 bitmap with one red column at x 4, rows 2 to 5.
        Bitmap view = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        for (int y = 2; y < 6; y++) {
            view.setPixel(4, y, Color.RED);
        }
        Bitmap line = FileUtils.trimBitmap(view);
        // Trimmed to its non-transparent content, that is 1 wide and 4 tall.
        assertEquals(1, line.getWidth());
        assertEquals(4, line.getHeight());
        // Blue at (7,6) grows the box to columns 4 to 7 and rows 2 to 6, which is 4 wide and 5
        // tall, with the blue at its bottom-right (3,4).
        view.setPixel(7, 6, Color.BLUE);
        Bitmap block = FileUtils.trimBitmap(view);
        assertEquals(4, block.getWidth());
        assertEquals(5, block.getHeight());
        assertEquals(Color.BLUE, block.getPixel(3, 4));
    }

    /** An edit the selection screen took back is still there after the process dies and the screen is rebuilt from its saved state. */
    @Test
    public void editSurvivesRecreatedSelection() throws Exception {
        File first = TestFiles.image(new File(photo.getParentFile(), "first.png"), 100, 100, Color.GREEN);
        File edited = TestFiles.image(new File(photo.getParentFile(), "edited.jpg"), 100, 100, Color.BLUE);
        // A supplier, so the restored activity gets a new intent equal to the first.
        Supplier<Intent> fromPicker = () -> new Intent().putStringArrayListExtra("user_selected_images_list", new ArrayList<>(Arrays.asList(first.getPath(), photo.getPath())));
        ActivityController<GalleryImagesSelectionActivity> controller = Robolectric.buildActivity(GalleryImagesSelectionActivity.class, fromPicker.get()).setup();
        RecyclerView grid = controller.get().findViewById(R.id.selected_images_recyclerView);
        assertTrue(waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null));
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_card_layout).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The result is delivered directly, with the edited path in place of the photo's, without
        // running the edit screen.
        shadowOf(controller.get()).receiveResult(toEdit.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result_path_list", new ArrayList<>(Arrays.asList(first.getPath(), edited.getPath()))));
        Bundle saved = new Bundle();
        // The state is saved during teardown, before destroy, as it would be when the process
        // dies.
        controller.pause().stop().saveInstanceState(saved).destroy();
        // the system rebuilds the screen from its launch intent, read afresh, and the saved state
        Activity restored = Robolectric.buildActivity(GalleryImagesSelectionActivity.class, fromPicker.get()).setup(saved).get();
        restored.findViewById(R.id.done_selected_images).performClick();
        // After the restore, the edited path must still replace the photo's rather than fall back
        // to the intent's list.
        assertEquals(Arrays.asList(first.getPath(), edited.getPath()),
                shadowOf(restored).getNextStartedActivity().getStringArrayListExtra("user_selected_images_list"));
    }

    /** Closing the filter panel, by cancel or by done, hides its option bar with it. */
    @Test
    public void filterBarClosesWithPanel() throws Exception {
        Intent fromSelection = new Intent().putStringArrayListExtra("user_selected_path_list", new ArrayList<>(Collections.singletonList(photo.getPath())))
                .putExtra("position", 0);
        Activity edit = Robolectric.buildActivity(ImagesEditOptionsActivity.class, fromSelection).setup().get();
        assertTrue(waitFor(() -> edit.findViewById(R.id.loadingDialog).getVisibility() == View.GONE));
        View filterBar = edit.findViewById(R.id.filter_fragment_options);
        tap(edit, R.id.filter_effect);
        assertEquals(View.VISIBLE, filterBar.getVisibility());
        tap(edit, R.id.cancel_filter);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.options_layout).getVisibility());
        assertEquals(View.GONE, filterBar.getVisibility());

        tap(edit, R.id.filter_effect);
        RecyclerView filters = edit.findViewById(R.id.filters_recycle);
        assertTrue(waitFor(() -> filters.findViewHolderForAdapterPosition(1) != null));
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(waitFor(() -> edit.findViewById(R.id.progress).getVisibility() == View.GONE));
        tap(edit, R.id.done_filter);
        saved(edit, ".filter", "filter_photo.jpg");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.options_layout).getVisibility());
        assertEquals(View.GONE, filterBar.getVisibility());
    }

    /** Done tapped twice on the crop panel, while the saves wait their turn: the second save, with no new crop, leaves the first one's file whole. */
    @Test
    public void cropDoneTwiceKeepsTheSavedCrop() throws Exception {
        Intent fromSelection = new Intent().putStringArrayListExtra("user_selected_path_list", new ArrayList<>(Collections.singletonList(photo.getPath())))
                .putExtra("position", 0);
        Activity edit = Robolectric.buildActivity(ImagesEditOptionsActivity.class, fromSelection).setup().get();
        openCrop(edit);
        // A task waiting on the latch holds AsyncTask's serial executor, so both crop saves queue
        // behind it.
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        // The first click moves no time forward, and the second tap moves it 200 ms, so both saves
        // are queued before the latch opens.
        edit.findViewById(R.id.done_crop).performClick();
        tap(edit, R.id.done_crop);
        // Opening the latch lets the queued saves run in order.
        busy.countDown();
        CountDownLatch saved = new CountDownLatch(1);
        // The serial executor runs one task at a time in submission order, so this countdown runs
        // only after both saves, and await returns once they are done.
        AsyncTask.SERIAL_EXECUTOR.execute(saved::countDown);
        saved.await();
        Bitmap cropped = BitmapFactory.decodeFile(new File(FileUtils.getAppStorageDir(edit), "PDF All/.crop/crop_photo.jpg").getPath());
        // The saved crop still decodes at the full width of 300.
        assertEquals(300, cropped.getWidth());
    }

    /** A file that is no image opens in the rotate panel without bringing the screen down. */
    @Test
    public void rotatePanelOpensOnAnUndecodableFile() throws Exception {
        File broken = new File(photo.getParentFile(), "broken.jpg");
        // Text bytes under a .jpg name, so decoding gives no bitmap.
        java.nio.file.Files.write(broken.toPath(), "not an image".getBytes());
        Intent fromSelection = new Intent().putStringArrayListExtra("user_selected_path_list", new ArrayList<>(Collections.singletonList(broken.getPath())))
                .putExtra("position", 0);
        Activity edit = Robolectric.buildActivity(ImagesEditOptionsActivity.class, fromSelection).setup().get();
        tap(edit, R.id.rotate_effect);
        // The progress bar hiding means the panel has finished loading.
        assertTrue(waitFor(() -> edit.findViewById(R.id.progress_bar).getVisibility() == View.GONE));
        // The rotate view is left without a drawable, and the activity keeps running.
        assertEquals(null, ((ImageView) edit.findViewById(R.id.rotate_image_view)).getDrawable());
    }
}
