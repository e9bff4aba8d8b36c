/*
 * Drives text extraction end to end. A two-page PDF is written under Download, and the extract
 * screen is started with its path in the "path" extra. The create button and the dialog's confirm
 * are clicked, and the resulting text file is read back. A creations activity is then built with
 * extra value 2 and polled until its list shows exactly that one file. The media registration in
 * setUp must run before either activity is built.
 */
package com.ralrodor.pdf.converter;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.pdf.converter.activities.AllPdfFilesCreationsActivity;
import com.ralrodor.pdf.converter.activities.ExtractTextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.creations.PdfCreationsFragment;

/** Extract text (issue 15): a PDF's page texts go to a .txt in Documents/PDF All, which the Text files tab lists. */
@RunWith(RobolectricTestRunner.class)
public class ExtractTextTest {

    @Before
    public void setUp() {
        host.MediaStoreStandIn.register();
    }

    @Test
    public void extractsTextAndTextFilesTabListsIt() throws Exception {
        // The page texts "alpha" and "beta" are distinct, so the order check below can tell page 1
        // from page 2.
        File pdf = TestFiles.pdf(new File(TestFiles.dir("Download"), "two.pdf"), "alpha", "beta");
        ExtractTextActivity activity = Robolectric.buildActivity(ExtractTextActivity.class,
                new Intent().putExtra("path", pdf.getAbsolutePath())).setup().get();
        activity.findViewById(R.id.pdfCreate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_text).performClick();
        File txt = new File(TestFiles.dir("Documents/PDF All"), "ExtractTextFile.txt");
        // The file is polled for non-empty content rather than read at once, since it may not be
        // fully written yet.
        assertTrue(TestFiles.waitFor(() -> txt.length() > 0));
        String text = new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8);
        // The extracted text is the failure message, so a failing run shows what was written. The
        // check needs "alpha" present and before the first "beta": pages in order pass, swapped
        // pages fail.
        assertTrue(text, text.indexOf("alpha") >= 0 && text.indexOf("alpha") < text.indexOf("beta"));

        AllPdfFilesCreationsActivity creations = Robolectric.buildActivity(AllPdfFilesCreationsActivity.class,
                new Intent().putExtra("creation_fragment", 2)).setup().get();
        // The fragment, its view and the list may each be missing while the tab loads, so each
        // step yields null or false instead of throwing, and the condition can be tried again.
        assertTrue(TestFiles.waitFor(() -> {
            PdfCreationsFragment tab = null;
            for (androidx.fragment.app.Fragment f : creations.getSupportFragmentManager().getFragments()) {
                if (f instanceof PdfCreationsFragment) {
                    tab = (PdfCreationsFragment) f;
                }
            }
            View view = tab == null ? null : tab.getView();
            RecyclerView list = view == null ? null : view.findViewById(R.id.creations_recycle);
            if (list == null || list.getChildCount() == 0) {
                return false;
            }
            TextView name = list.getChildAt(0).findViewById(R.id.pdf_file_name);
            // Exactly one row is required, so a tab that also listed the source PDF would fail.
            return list.getChildCount() == 1 && "ExtractTextFile.txt".equals(name.getText().toString());
        }));
    }
}
