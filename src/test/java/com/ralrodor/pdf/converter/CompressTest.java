/*
 * Drives CompressActivity through Robolectric the way a user would. Each test builds a source PDF
 * and launches the activity with the file's path in the "path" extra. It types a percentage into
 * the pages field, clicks create, names the copy in the save dialog and confirms. Results are read
 * from the files under TestFiles directories and from the latest dialog, which shows
 * compressionInfoText once compression has finished. The tests check that the copy is smaller,
 * that the source stays untouched, that bad percentages only raise a toast, and that a failed
 * write shows no result.
 */
package com.ralrodor.pdf.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.ralrodor.pdf.converter.activities.CompressActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import util.FileSizeFormatter;

/** J5: the picker hands CompressActivity a path; a percentage and a name give a smaller copy. */
@RunWith(RobolectricTestRunner.class)
public class CompressTest {

    @Before
    public void setUp() {
        // Registered before every test, so the activity's media store queries go to
        // host.MediaStoreStandIn.
        host.MediaStoreStandIn.register();
    }

    /** A PDF of two pages, each one large JPEG of noise (quality 100). */
    private static File imagePdf(File file) throws Exception {
        // The fixed seed 7 gives the same noise on every run, and so the same source size.
        Random random = new Random(7);
        Document document = new Document(PageSize.A4);
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        for (int page = 0; page < 2; page++) {
            int[] pixels = new int[800 * 600];
            for (int i = 0; i < pixels.length; i++) {
                // An opaque alpha byte OR'ed with a random 24-bit RGB value. Noise compresses
                // badly, so the quality-100 JPEG stays large and a pass at 50 has room to shrink
                // it.
                pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, 800, 600, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
            Image image = Image.getInstance(jpeg.toByteArray());
            // Fitting the 800x600 image into 500x500 puts it on the A4 page, but the embedded JPEG
            // keeps all its pixel data.
            image.scaleToFit(500, 500);
            document.newPage();
            document.add(image);
        }
        // Closing finishes writing the file, so its length is only meaningful after this call.
        document.close();
        return file;
    }

    private static CompressActivity open(File source) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the clicks.
        return Robolectric.buildActivity(CompressActivity.class,
                new Intent().putExtra("path", source.getAbsolutePath())).setup().get();
    }

    /** Types the percentage and the name, then confirms the save dialog. */
    private static void compress(CompressActivity activity, String percent, String name) {
        ((EditText) activity.findViewById(R.id.pages)).setText(percent);
        activity.findViewById(R.id.pdfCreate).performClick();
        // Fetched right after the create click, so the dialog is the save dialog that click opened
        // and not a later one.
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.filename)).setText(name);
        save.findViewById(R.id.yes_text).performClick();
    }

    @Test
    public void compressesImagesAtHalf() throws Exception {
        File source = imagePdf(new File(TestFiles.dir("Documents"), "photos.pdf"));
        // Taken before compression, so the later check proves the source length did not change.
        long before = source.length();
        CompressActivity activity = open(source);
        compress(activity, "50", "Smaller");
        // The copy is expected in Documents/PDF All under the typed name plus .pdf, not beside the
        // source.
        File out = new File(TestFiles.dir("Documents/PDF All"), "Smaller.pdf");
        // Compression finishes asynchronously, and the info text appearing in the latest dialog
        // marks the end; if it never appears, waitFor gives false and the test fails.
        assertTrue(TestFiles.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.compressionInfoText) != null));

        assertTrue(out.length() > 0 && out.length() < before);
        assertEquals(before, source.length());
        assertEquals(2, new PdfReader(out.getAbsolutePath()).getNumberOfPages());
        TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.compressionInfoText);
        // The expected text is compress_info filled with both sizes as FileSizeFormatter renders
        // them, so the shown sizes must match the real files.
        assertEquals(activity.getString(R.string.compress_info, FileSizeFormatter.format(source), FileSizeFormatter.format(out)),
                info.getText().toString());
    }

    @Test
    public void refusesPercentagesOutsideOneToHundred() throws Exception {
        File source = TestFiles.pdf(new File(TestFiles.dir("Documents"), "plain.pdf"), "one");
        CompressActivity activity = open(source);
        // "0" and "101" fall just outside 1..100 and "half" is not a number; all three must be
        // refused the same way.
        for (String entry : new String[]{"0", "101", "half"}) {
            // Reset so the toast read below belongs to this entry and not to the one before.
            ShadowToast.reset();
            compress(activity, entry, "Plain" + entry);
            assertEquals(entry, activity.getString(R.string.invalid_entry), ShadowToast.getTextOfLatestToast());
        }
        // No refused entry may leave any file in the output folder.
        assertEquals(0, TestFiles.dir("Documents/PDF All").list().length);
    }

    /** The compressed copy cannot be written next to the source (a folder holds its name): nothing is published as done. */
    @Test
    public void failedWriteIsNotPublished() throws Exception {
        File docs = TestFiles.dir("Documents");
        File source = imagePdf(new File(docs, "photos.pdf"));
        // A directory takes the name the copy would get (source base name plus the typed name), so
        // writing the copy there fails.
        assertTrue(new File(docs, "photosSmaller.pdf").mkdir());
        CompressActivity activity = open(source);
        compress(activity, "50", "Smaller");
        // Waits for either outcome, the dialog closing or an info text appearing, so the test
        // cannot hang when the failure path just dismisses the dialog.
        assertTrue(TestFiles.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()
                || ShadowDialog.getLatestDialog().findViewById(R.id.compressionInfoText) != null));

        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.compressionInfoText));
        // Nothing reaches the output folder either.
        assertFalse(new File(TestFiles.dir("Documents/PDF All"), "Smaller.pdf").exists());
    }

    /** A source whose name ends in ".PDF": the compressed copy is written beside it, not over it. */
    @Test
    public void upperCaseExtensionKeepsTheSource() throws Exception {
        File source = imagePdf(new File(TestFiles.dir("Documents"), "PHOTOS.PDF"));
        // The exact bytes are kept, so any overwrite is caught, even one of the same length.
        byte[] original = Files.readAllBytes(source.toPath());
        CompressActivity activity = open(source);
        compress(activity, "50", "Smaller");
        assertTrue(TestFiles.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.compressionInfoText) != null));

        assertArrayEquals(original, Files.readAllBytes(source.toPath()));
        // The copy is still named Smaller.pdf under PDF All and holds both pages.
        assertEquals(2, new PdfReader(new File(TestFiles.dir("Documents/PDF All"), "Smaller.pdf").getAbsolutePath()).getNumberOfPages());
    }
}
