/*
 * Checks PDF inversion. The invert helper starts InvertPdfActivity with a source path, names the
 * output in the save dialog, and waits until the loading dialog has closed or the success dialog
 * is up. Output is read with iText: every page must carry a graphics state whose blend mode is
 * Difference. The source bytes must stay identical, with no "_inverted" copy beside them. A file
 * iText cannot parse, and a name ending in ".PDF", go through the same helper.
 */
package com.ralrodor.pdf.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.ralrodor.pdf.converter.activities.InvertPdfActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** J6: the picker hands InvertPdfActivity a path; the save dialog's name gets the inverted copy. */
@RunWith(RobolectricTestRunner.class)
public class InvertTest {

    @Before
    public void setUp() {
        host.MediaStoreStandIn.register();
    }

    /** Opens the screen as the picker does, confirms the save dialog under the name, waits for the task. */
    private static void invert(File source, String name) throws Exception {
        // The screen gets its source only through the "path" extra, as an absolute path.
        InvertPdfActivity activity = Robolectric.buildActivity(InvertPdfActivity.class,
                new Intent().putExtra("path", source.getAbsolutePath())).setup().get();
        activity.findViewById(R.id.pdfCreate).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.filename)).setText(name);
        save.findViewById(R.id.yes_text).performClick();
        // The loading dialog closes on failure; on success the success dialog follows it.
        assertTrue(TestFiles.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()
                || ShadowDialog.getLatestDialog().findViewById(R.id.bt_open) != null));
    }

    /**
     * Scans the page's ExtGState resources for any state whose BM entry is Difference; one match
     * is enough. A page with no resources or no ExtGState dictionary would make a lookup return
     * null and the scan throw.
     */
    private static boolean hasDifferenceBlend(PdfReader reader, int page) {
        PdfDictionary states = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.EXTGSTATE);
        for (PdfName key : states.getKeys()) {
            if (PdfGState.BM_DIFFERENCE.equals(states.getAsDict(key).get(PdfName.BM))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void invertsEveryPageAndKeepsTheSource() throws Exception {
        File docs = TestFiles.dir("Documents");
        File source = TestFiles.pdf(new File(docs, "two.pdf"), "first", "second");
        // The source bytes are saved first, so a byte-for-byte compare afterwards proves the file
        // was not rewritten.
        byte[] original = Files.readAllBytes(source.toPath());
        invert(source, "Dark");

        PdfReader reader = new PdfReader(new File(TestFiles.dir("Documents/PDF All"), "Dark.pdf").getAbsolutePath());
        assertEquals(2, reader.getNumberOfPages());
        assertTrue(hasDifferenceBlend(reader, 1) && hasDifferenceBlend(reader, 2));
        reader.close();
        assertArrayEquals(original, Files.readAllBytes(source.toPath()));
        // The inverted result must only be in PDF All, never written next to the source.
        assertFalse(new File(docs, "two_inverted.pdf").exists());

        // A file iText cannot read: the task fails and the user's file stays where it was.
        File broken = new File(docs, "broken.pdf");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a pdf".getBytes());
        }
        // The helper's wait also ends when the loading dialog closes on failure, so a broken
        // source does not hang the test.
        invert(broken, "Broken");
        // The unreadable source keeps exactly its nine bytes of text.
        assertArrayEquals("not a pdf".getBytes(), Files.readAllBytes(broken.toPath()));
        assertFalse(new File(TestFiles.dir("Documents/PDF All"), "Broken.pdf").exists());
    }

    /** A source whose name ends in ".PDF": the inverted copy goes beside it, not over it. */
    @Test
    public void upperCaseExtensionKeepsTheSource() throws Exception {
        // The upper-case extension checks that the source is not treated as the output target.
        File source = TestFiles.pdf(new File(TestFiles.dir("Documents"), "SCAN.PDF"), "first", "second");
        byte[] original = Files.readAllBytes(source.toPath());
        invert(source, "Upper");

        assertArrayEquals(original, Files.readAllBytes(source.toPath()));
        // No "SCAN_inverted.pdf" appears beside the source either.
        assertFalse(new File(TestFiles.dir("Documents"), "SCAN_inverted.pdf").exists());
        PdfReader reader = new PdfReader(new File(TestFiles.dir("Documents/PDF All"), "Upper.pdf").getAbsolutePath());
        assertEquals(2, reader.getNumberOfPages());
        reader.close();
    }
}
