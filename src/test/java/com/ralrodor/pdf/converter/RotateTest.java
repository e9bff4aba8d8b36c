/*
 * Drives the rotate screen end to end under Robolectric. rotate() opens RotatePagesActivity with a
 * path extra, can click an angle button, confirms the save dialog, waits for the dialog with an
 * open button, then reads each page's rotation back with iText. The test writes a two-page PDF,
 * checks it starts unrotated, and runs rotate() twice on that same source, first with the screen's
 * default angle and then with 180. TestFiles supplies the folders, the PDF and the wait.
 */
package com.ralrodor.pdf.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.itextpdf.text.pdf.PdfReader;
import com.ralrodor.pdf.converter.activities.RotatePagesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J7: the picker hands RotatePagesActivity a path; the chosen angle turns every page. */
@RunWith(RobolectricTestRunner.class)
public class RotateTest {

    @Before
    public void setUp() {
        host.MediaStoreStandIn.register();
    }

    /** Opens the screen as the picker does, clicks the angle's box (if any), confirms a name, and reads the rotations. */
    private static int[] rotate(File source, int box, String name) throws Exception {
        RotatePagesActivity activity = Robolectric.buildActivity(RotatePagesActivity.class,
                new Intent().putExtra("path", source.getAbsolutePath())).setup().get();
        // A box of 0 means no click, so the screen's preselected angle is used; the test expects
        // that to be 90.
        if (box != 0) {
            activity.findViewById(box).performClick();
        }
        activity.findViewById(R.id.pdfCreate).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.filename)).setText(name);
        save.findViewById(R.id.yes_text).performClick();
        // waitFor keeps running the main looper until the latest dialog is the one with an open
        // button, which shows the work has ended; after 400 rounds it gives false and the assert
        // fails.
        assertTrue(TestFiles.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bt_open) != null));
        // The output goes to Documents/PDF All under external storage, named from the dialog with
        // .pdf added, e.g. Turned90.pdf.
        PdfReader reader = new PdfReader(new File(TestFiles.dir("Documents/PDF All"), name + ".pdf").getAbsolutePath());
        int[] rotations = new int[reader.getNumberOfPages()];
        for (int i = 0; i < rotations.length; i++) {
            // iText numbers pages from 1, hence i + 1.
            rotations[i] = reader.getPageRotation(i + 1);
        }
        reader.close();
        return rotations;
    }

    @Test
    public void rotatesEveryPageByTheChosenAngle() throws Exception {
        File source = TestFiles.pdf(new File(TestFiles.dir("Documents"), "portrait.pdf"), "one", "two");
        // The source must start at 0, so the later 90 and 180 can only come from the rotation.
        assertEquals(0, new PdfReader(source.getAbsolutePath()).getPageRotation(1));
        assertArrayEquals(new int[]{90, 90}, rotate(source, 0, "Turned90"));
        // The first run wrote Turned90 as a separate file and left the source at 0, so this run
        // must give 180, not 90 plus 180.
        assertArrayEquals(new int[]{180, 180}, rotate(source, R.id.rotate_180, "Turned180"));
    }
}
