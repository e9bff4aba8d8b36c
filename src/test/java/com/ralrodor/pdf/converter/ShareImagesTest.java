/*
 * Checks the image preview and share screen over three saved images. setUp writes three
 * single-colour JPEGs and builds the PdfMedia list from a MediaStore query. The test opens
 * SharePdfFilesActivity on the last image, swipes forward to wrap round to the first, then shares,
 * tries WhatsApp and deletes the image on show. The pager's current item and the indicator's
 * params are checked side by side, because the looping pager's item number runs one ahead of the
 * real index.
 */
package com.ralrodor.pdf.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.ralrodor.pdf.converter.activities.SharePdfFilesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import indicator.IndicatorParams;

/** Share / preview images (issue 17): the looping pager over saved images, its indicator, share targets and delete. */
@RunWith(RobolectricTestRunner.class)
public class ShareImagesTest {
    /**
     * Kept so the delete step can check which file left the disk; the index matches the number in
     * the file name.
     */
    private final File[] files = new File[3];
    /**
     * Filled in display-name order, so entry 0 is img0.jpg; the share and delete checks depend on
     * that order.
     */
    private final ArrayList<PdfMedia> list = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host.MediaStoreStandIn.register();
        File dir = TestFiles.dir("Pictures/PDF All/Image Converter");
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            files[i] = TestFiles.image(new File(dir, "img" + i + ".jpg"), 40, 60, colors[i]);
        }
        // The list as the Images tab builds it: content uri under path, the media id under id.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DISPLAY_NAME)) {
            while (c.moveToNext()) {
                PdfMedia media = new PdfMedia();
                media.setId(c.getLong(0));
                media.setPath(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)).toString());
                list.add(media);
            }
        }
        // Stops early if the query did not find all three files, before the pager test depends on
        // them.
        assertEquals(3, list.size());
    }

    /**
     * Clicks, then lets 150 ms of main-looper time pass, so work the click posts with a short
     * delay runs before the caller checks its effect.
     */
    private static void tap(SharePdfFilesActivity share, int id) {
        share.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    @Test
    public void pagerLoopsSharesAndDeletesShownImage() throws Exception {
        Intent intent = new Intent().putParcelableArrayListExtra("list", list).putExtra("position", 2).putExtra("fromCreations", true);
        SharePdfFilesActivity share = Robolectric.buildActivity(SharePdfFilesActivity.class, intent).setup().get();
        LoopingViewPager pager = share.findViewById(R.id.viewpager);
        IndicatorParams dots = ReflectionHelpers.getField(share.findViewById(R.id.indicator), "params");
        assertTrue(TestFiles.waitFor(() -> pager.getAdapter() != null));
        // Item 3 for real index 2: the looping pager's item is always one ahead of the real index,
        // which is also why index 0 shows up as item 1 below.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, dots.getCount());
        // The indicator counts only the real images and marks the real index, not the pager's
        // item.
        assertEquals(2, dots.getActivePosition());

        // A swipe on from the last image lands on the first one (the host draws no frames, so the test
        // calls computeScroll as a device's draws would).
        pager.beginFakeDrag();
        // Dragging left by 60% of the width is far enough that the release settles on the next
        // item instead of snapping back.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        // Ten rounds of 100 ms give the settling scroll about a second of clock time to finish.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pager.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 is the first image: moving on from the last real item wrapped round, as the
        // indicator's 0 confirms.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, dots.getActivePosition());

        tap(share, R.id.more);
        // more opens a chooser; the SEND intent itself travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is the content uri of the image on show, which after the wrap is list entry
        // 0.
        assertEquals(Uri.parse(list.get(0).getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(share, R.id.whatsapp);
        // No WhatsApp package is installed under Robolectric, so the screen shows this toast
        // instead of starting an activity.
        assertEquals("WhatsApp is not currently installed on your phone", ShadowToast.getTextOfLatestToast());

        tap(share, R.id.delete_layout);
        // yes confirms the delete dialog, which removes the image on show, here img0.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(files[0].exists());
        assertTrue(files[1].exists() && files[2].exists());
        // The indicator drops to two dots once the image is gone.
        assertEquals(2, dots.getCount());
    }
}
