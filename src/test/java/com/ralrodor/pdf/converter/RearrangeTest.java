/*
 * Tests the page rearrange flow. RemovePdfActivity starts RearrangePdfPages, and that screen's
 * result is passed back by hand through receiveResult. openPages, tapRow and save must run in that
 * order for each round trip. The started array carries the launching intent from openPages to save
 * so the result can be matched. The first test checks the page order in the saved PDF; the second
 * checks that the confirm dialogs work without ticking do not ask again.
 */
package com.ralrodor.pdf.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.ralrodor.pdf.converter.activities.RearrangePdfPages;
import com.ralrodor.pdf.converter.activities.RemovePdfActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Rearrange / remove pages (issue 13): the pages come back in the order the user left them, less the removed one. */
@RunWith(RobolectricTestRunner.class)
public class RearrangeTest {

    @Before
    public void setUp() {
        // Registers host.MediaStoreStandIn before each test, ahead of any file writes.
        host.MediaStoreStandIn.register();
    }

    /** Taps Rearrange PDF, waits for the rendered pages, and opens the page screen RemovePdfActivity asks for. */
    private static RearrangePdfPages openPages(RemovePdfActivity remove, Intent[] started) throws Exception {
        // The page screen starts only after the pages have been rendered, so the intent is polled
        // for below.
        remove.findViewById(R.id.pdfCreate).performClick();
        assertTrue(TestFiles.waitFor(() -> (started[0] = shadowOf(remove).getNextStartedActivity()) != null));
        // Stores the intent in started[0] so save can later return the result against that same
        // request.
        return Robolectric.buildActivity(RearrangePdfPages.class, started[0]).setup().get();
    }

    /** Clicks a button of the page row at the given position. */
    private static void tapRow(RearrangePdfPages pages, int position, int button) throws Exception {
        RecyclerView list = pages.findViewById(R.id.recyclerView);
        // Waits until no layout is pending, because the Up and remove buttons shift rows and a
        // stale holder would tap the wrong page.
        assertTrue(TestFiles.waitFor(() -> !list.isLayoutRequested() && list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
    }

    /** Done, then the save dialog's yes with the name given (null keeps the default); the result goes back. */
    private static void save(RemovePdfActivity remove, RearrangePdfPages pages, Intent started, String name) {
        pages.findViewById(R.id.done_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When name is null the field is left alone, so the default file name is used.
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        }
        dialog.findViewById(R.id.yes_text).performClick();
        // Pressing yes must finish the page screen with a result.
        assertTrue(pages.isFinishing());
        // Robolectric does not deliver results by itself, so this passes the page screen's result
        // code and intent to RemovePdfActivity's result handling.
        shadowOf(remove).receiveResult(started, shadowOf(pages).getResultCode(), shadowOf(pages).getResultIntent());
    }

    @Test
    public void reorderedAndRemovedPagesAreSaved() throws Exception {
        // Three pages with the texts one, two and three.
        File pdf = TestFiles.pdf(new File(TestFiles.dir("Download"), "three.pdf"), "one", "two", "three");
        RemovePdfActivity remove = Robolectric.buildActivity(RemovePdfActivity.class, new Intent()
                .putExtra("pdfUri", Uri.fromFile(pdf).toString()).putExtra("path", pdf.getAbsolutePath())).setup().get();
        Intent[] started = new Intent[1];

        RearrangePdfPages pages = openPages(remove, started);
        // Saving with no change in order shows the file_order toast.
        save(remove, pages, started[0], "Same");
        assertEquals(remove.getString(R.string.file_order), ShadowToast.getTextOfLatestToast());

        pages = openPages(remove, started);
        // Trace: one,two,three; Up at 2 gives one,three,two; Up at 1 gives three,one,two; removing
        // row 2 drops two and leaves three,one.
        tapRow(pages, 2, R.id.buttonUp);
        tapRow(pages, 1, R.id.buttonUp);
        tapRow(pages, 2, R.id.removeImage);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Ticks do not ask again before confirming the remove.
        confirm.findViewById(R.id.warning_checkbox_layout).performClick();
        // bt_open is the dialog's confirm button.
        confirm.findViewById(R.id.bt_open).performClick();
        // With no name given, the file is saved under the default name RearrangedPdfFile in
        // Documents/PDF All.
        save(remove, pages, started[0], null);
        assertEquals(remove.getString(R.string.pdf_file_successfully_rearranged),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());

        PdfReader reader = new PdfReader(new File(TestFiles.dir("Documents/PDF All"), "RearrangedPdfFile.pdf").getAbsolutePath());
        assertEquals(2, reader.getNumberOfPages());
        // Page 1 holds three and page 2 holds one, matching the trace above.
        assertEquals("three", PdfTextExtractor.getTextFromPage(reader, 1).trim());
        assertEquals("one", PdfTextExtractor.getTextFromPage(reader, 2).trim());
        reader.close();
    }

    /** Confirming a remove or a refresh acts whether or not "do not ask again" is ticked. */
    @Test
    public void confirmActsWithoutDoNotAskAgain() throws Exception {
        File pdf = TestFiles.pdf(new File(TestFiles.dir("Download"), "three.pdf"), "one", "two", "three");
        RemovePdfActivity remove = Robolectric.buildActivity(RemovePdfActivity.class, new Intent()
                .putExtra("pdfUri", Uri.fromFile(pdf).toString()).putExtra("path", pdf.getAbsolutePath())).setup().get();
        RearrangePdfPages pages = openPages(remove, new Intent[1]);
        // Here do not ask again is left unticked, to check that the confirm still removes the row.
        tapRow(pages, 1, R.id.removeImage);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_open).performClick();
        // Three pages less the removed one leaves two.
        assertEquals(2, ((RecyclerView) pages.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // Refresh also asks for confirmation; confirming it brings back all three pages.
        pages.findViewById(R.id.refresh).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_open).performClick();
        assertEquals(3, ((RecyclerView) pages.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
