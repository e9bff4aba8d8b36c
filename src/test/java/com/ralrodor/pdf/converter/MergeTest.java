package com.ralrodor.pdf.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.ralrodor.pdf.converter.activities.MergedPDFListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** J4: ticked PDFs merge through the save dialog into one file in Documents/PDF All. */
@RunWith(RobolectricTestRunner.class)
public class MergeTest {

    @Before
    public void setUp() {
        host.MediaStoreStandIn.register();
    }

    private static boolean tick(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.pdf_file_name)).getText().toString())) {
                row.findViewById(R.id.checkbox).performClick();
                return true;
            }
        }
        return false;
    }

    @Test
    public void mergesTickedFilesInPathOrder() throws Exception {
        File docs = TestFiles.dir("Documents");
        TestFiles.pdf(new File(docs, "b1.pdf"), "b1-1");
        TestFiles.pdf(new File(docs, "c2.pdf"), "c2-1", "c2-2");
        TestFiles.pdf(new File(docs, "a3.pdf"), "a3-1", "a3-2", "a3-3");
        MergedPDFListActivity activity = Robolectric.buildActivity(MergedPDFListActivity.class, new Intent()).setup().get();
        // First run: the loading dialog asks before listing every PDF.
        Dialog loading = ShadowDialog.getLatestDialog();
        loading.findViewById(R.id.yes).performClick();
        RecyclerView list = activity.findViewById(R.id.selected_images_recyclerView);
        assertTrue(TestFiles.waitFor(() -> list.getChildCount() == 3));

        assertTrue(tick(list, "b1.pdf"));
        activity.findViewById(R.id.merge_button).performClick();
        assertEquals(activity.getString(R.string.pdf_add), ShadowToast.getTextOfLatestToast());

        assertTrue(tick(list, "c2.pdf"));
        assertTrue(tick(list, "a3.pdf"));
        activity.findViewById(R.id.merge_button).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        EditText name = save.findViewById(R.id.filename);
        assertEquals("MergedPdfFile", name.getText().toString());
        name.setText("c2");
        save.findViewById(R.id.yes_text).performClick();
        assertEquals("enter file name already exists", ShadowToast.getTextOfLatestToast());

        name.setText("Joined");
        save.findViewById(R.id.yes_text).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        File out = new File(TestFiles.dir("Documents/PDF All"), "Joined.pdf");
        assertTrue(TestFiles.waitFor(() -> ShadowDialog.getLatestDialog() != save
                && ShadowDialog.getLatestDialog().findViewById(R.id.bt_open) != null));
        assertFalse(new File(TestFiles.dir("Documents/PDF All"), "c2.pdf").exists());

        PdfReader reader = new PdfReader(out.getAbsolutePath());
        String[] expected = {"a3-1", "a3-2", "a3-3", "b1-1", "c2-1", "c2-2"};
        assertEquals(expected.length, reader.getNumberOfPages());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], PdfTextExtractor.getTextFromPage(reader, i + 1).trim());
        }
        reader.close();
    }
}
