/*
 * Drives the PDF-to-images flow end to end under Robolectric, for a three-page Report.pdf in
 * Documents. convertScreen ticks pages in the page grid and builds the convert screen from the
 * intent that the grid starts. convert then sets the quality and format, runs the conversion and
 * returns the intent for the result screen. The tests inspect the files written to out through
 * names and head, then follow the result screens, an unreadable file, a state save and a quality
 * above 100.
 */
package com.ralrodor.pdf.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.pdf.converter.activities.ConvertPdfFilesToImagesActivity;
import com.ralrodor.pdf.converter.activities.PdfFinalResultImagesActivity;
import com.ralrodor.pdf.converter.activities.PdfToImagesActivity;
import com.ralrodor.pdf.converter.activities.ResultImagesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** PDF to images (issue 16): page grid → format and quality → Pictures/PDF All/Image Converter → result screens. */
@RunWith(RobolectricTestRunner.class)
public class PdfToImagesTest {
    /**
     * Written fresh by setUp before each test; its base name Report is what the output file names
     * begin with.
     */
    private File pdf;
    /**
     * Folder where the converted images are expected; names and head both read it.
     */
    private final File out = new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/PDF All/Image Converter");

    @Before
    public void setUp() throws Exception {
        // Runs before the PDF is written, so host.MediaStoreStandIn is registered before any file
        // is created.
        host.MediaStoreStandIn.register();
        // Three pages with the texts one, two and three, so page indexes 0 to 2 exist in the grid.
        pdf = TestFiles.pdf(new File(TestFiles.dir("Documents"), "Report.pdf"), "one", "two", "three");
    }

    /** Ticks pages 1 and 3 in the grid (after trying done with none) and returns the convert screen. */
    private Activity convertScreen() throws Exception {
        Activity pages = Robolectric.buildActivity(PdfToImagesActivity.class, new Intent().putExtra("file_path", pdf.getPath())).setup().get();
        RecyclerView grid = pages.findViewById(R.id.selected_images_recyclerView);
        // Polls until the third page's holder is bound, since the grid fills its adapter after
        // setup and holder 2 is the last one the test taps.
        assertTrue(TestFiles.waitFor(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(2) != null));
        // Pressing done with nothing ticked must only show the toast, so getNextStartedActivity
        // below sees just the later, valid start.
        pages.findViewById(R.id.done_selected_images).performClick();
        assertEquals("Please, select at least one page", ShadowToast.getTextOfLatestToast());
        // A click on page 0 and a long click on page 2 must both tick a page, since the list
        // expected below holds both.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        pages.findViewById(R.id.done_selected_images).performClick();
        Intent next = shadowOf(pages).getNextStartedActivity();
        // Indexes in pageNumberList are zero-based: pages 0 and 2 become Page1 and Page3 in the
        // file names.
        assertEquals(Arrays.asList(0, 2), next.getIntegerArrayListExtra("pageNumberList"));
        // Built from the started intent, so the convert screen gets the same extras the grid sent.
        return Robolectric.buildActivity(ConvertPdfFilesToImagesActivity.class, next).setup().get();
    }

    /** Types the quality, ticks the format box, converts, and returns the intent for the result screen. */
    private Intent convert(Activity convert, int formatBox, String quality) throws Exception {
        ((EditText) convert.findViewById(R.id.enter_quality)).setText(quality);
        // Clicked after the quality is typed, so the quality is already in place when the format
        // is chosen.
        convert.findViewById(formatBox).performClick();
        convert.findViewById(R.id.create_pdf_to_image_card_view).performClick();
        // Moves the main looper's clock ahead by 250 ms, so main-thread work posted with a delay
        // up to that length runs before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        assertTrue(TestFiles.waitFor(() -> (next[0] = shadowOf(convert).getNextStartedActivity()) != null));
        assertEquals(ResultImagesActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Lists out's file names that end in suffix, so a second conversion in another format does not
     * count the first run's files.
     */
    private List<String> names(String suffix) {
        List<String> names = new ArrayList<>();
        for (String name : out.list()) {
            if (name.endsWith(suffix)) names.add(name);
        }
        // Sorts in natural order, so the Page1 file comes before the Page3 file and the assertions
        // can index them 0 and 1.
        names.sort(null);
        return names;
    }

    /**
     * Reads the first n bytes of a file so a test can check the format signature.
     */
    private static byte[] head(File file, int n) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] b = new byte[n];
            // Checks that one read filled all n bytes, so a file shorter than n fails here instead
            // of returning trailing zeros.
            assertEquals(n, in.read(b));
            return b;
        }
    }

    @Test
    public void pagesOneAndThreeBecomeImagesListedAndDeletable() throws Exception {
        // Quality 80 should appear in each name, for example Report_Page1_80_ followed by digits
        // and .jpg.
        Intent toResult = convert(convertScreen(), R.id.jpeg_checkbox, "80");
        List<String> jpegs = names(".jpg");
        assertEquals(2, jpegs.size());
        assertTrue(jpegs.get(0), jpegs.get(0).matches("Report_Page1_80_\\d+\\.jpg"));
        assertTrue(jpegs.get(1), jpegs.get(1).matches("Report_Page3_80_\\d+\\.jpg"));
        // FF D8 is the JPEG start-of-image marker, so the content is JPEG and not just the
        // extension.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head(new File(out, jpegs.get(0)), 2));

        ResultImagesActivity result = Robolectric.buildActivity(ResultImagesActivity.class, toResult).setup().get();
        RecyclerView thumbs = result.findViewById(R.id.result_recyclerView);
        // Waits for both converted images in the result list before going on.
        assertTrue(TestFiles.waitFor(() -> thumbs.getAdapter() != null && thumbs.getAdapter().getItemCount() == 2));
        result.findViewById(R.id.card_view).performClick();
        Intent toFinal = shadowOf(result).getNextStartedActivity();
        // The result screen passes its result_array_list on unchanged, under the key
        // result_images_list.
        assertEquals(toResult.getStringArrayListExtra("result_array_list"), toFinal.getStringArrayListExtra("result_images_list"));

        PdfFinalResultImagesActivity fin = Robolectric.buildActivity(PdfFinalResultImagesActivity.class, toFinal).setup().get();
        RecyclerView grid = fin.findViewById(R.id.selected_images_recyclerView);
        // Waits for holder 1, the second image, before tapping its photo.
        assertTrue(TestFiles.waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null));
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_photo).performClick();
        assertTrue(TestFiles.waitFor(() -> fin.findViewById(R.id.delete_btn).isShown()));
        fin.findViewById(R.id.delete_btn).performClick();
        // The delete only happens after the dialog's yes is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Only the tapped image, the Page3 file, is gone; the Page1 file stays.
        assertFalse(new File(out, jpegs.get(1)).exists());
        assertTrue(new File(out, jpegs.get(0)).exists());

        // A fresh convert screen and grid; an empty quality field must give quality 100 in the
        // names.
        Intent toPngResult = convert(convertScreen(), R.id.png_checkbox, "");
        List<String> pngs = names(".png");
        assertEquals(2, pngs.size());
        assertTrue(pngs.get(0), pngs.get(0).matches("Report_Page1_100_\\d+\\.png"));
        assertTrue(pngs.get(1), pngs.get(1).matches("Report_Page3_100_\\d+\\.png"));
        // The PNG signature begins with 0x89 followed by P, N and G.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head(new File(out, pngs.get(1)), 4));
        // The result intent lists only the two new PNGs and not the JPEG still left in out.
        assertEquals(2, toPngResult.getStringArrayListExtra("result_array_list").size());
    }

    @Test
    public void unreadablePdfShowsErrorDialogThatClosesScreen() throws Exception {
        File bad = new File(TestFiles.dir("Documents"), "Broken.pdf");
        // Writes plain text under a .pdf name, so the page screen gets a file it cannot read as a
        // PDF.
        java.nio.file.Files.write(bad.toPath(), "not a pdf".getBytes());
        Activity pages = Robolectric.buildActivity(PdfToImagesActivity.class, new Intent().putExtra("file_path", bad.getPath())).setup().get();
        // The error dialog is already up by the time setup returns, without any click.
        android.app.Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        error.findViewById(R.id.bt_ok).performClick();
        // Pressing OK on the error dialog finishes the page screen.
        assertTrue(pages.isFinishing());
    }

    /** With the screen's state saved once (sent to the background), ticking check-all after one page lists every page once. */
    @Test
    public void checkAllAfterSavedStateListsEachPageOnce() throws Exception {
        // The controller is kept so that the same activity instance can be paused, stopped and
        // resumed below.
        ActivityController<PdfToImagesActivity> controller = Robolectric.buildActivity(PdfToImagesActivity.class, new Intent().putExtra("file_path", pdf.getPath())).setup();
        Activity pages = controller.get();
        RecyclerView grid = pages.findViewById(R.id.selected_images_recyclerView);
        assertTrue(TestFiles.waitFor(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(2) != null));
        // Ticks page 1 before the state save, so the selection already holds one page when
        // check-all runs.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Saves state once while stopped, then brings the same instance back without recreating
        // it.
        controller.pause().stop().saveInstanceState(new Bundle()).start().resume();
        pages.findViewById(R.id.check_all_pages).performClick();
        pages.findViewById(R.id.done_selected_images).performClick();
        // Page 1 stays first and check-all adds only 0 and 2, so every page appears exactly once.
        assertEquals(Arrays.asList(1, 0, 2), shadowOf(pages).getNextStartedActivity().getIntegerArrayListExtra("pageNumberList"));
    }

    /** A quality typed above 100 saves the pages at 100 rather than none. */
    @Test
    public void qualityAboveHundredSavesAtHundred() throws Exception {
        // A quality of 150 must still produce two images, named with 100.
        convert(convertScreen(), R.id.jpeg_checkbox, "150");
        List<String> jpegs = names(".jpg");
        assertEquals(2, jpegs.size());
        assertTrue(jpegs.get(0), jpegs.get(0).matches("Report_Page1_100_\\d+\\.jpg"));
    }
}
