/*
 * Covers the merge screen. open() builds MergedPDFListActivity, confirms its first dialog and
 * waits for three rows. Rows are found by file name and ticked through their checkbox, whether in
 * the main list, the search list or a folder's file list. The ticks are expected to show in the
 * main list and count once. assertJoined saves as "Joined" and compares every page's text, so
 * pages of a3, b1 and c2 must come in that path order, whatever order they were ticked in.
 */
package com.ralrodor.pdf.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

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

    /**
     * Finds the row whose pdf_file_name shows name and returns its checkbox; each click toggles
     * that tick.
     */
    private static CheckBox box(RecyclerView list, String name) {
        return TestFiles.row(list, R.id.pdf_file_name, name).findViewById(R.id.checkbox);
    }

    /** Starts the merge screen on its first run, confirms the loading dialog and waits for the three files. */
    private static MergedPDFListActivity open() throws Exception {
        MergedPDFListActivity activity = Robolectric.buildActivity(MergedPDFListActivity.class, new Intent()).setup().get();
        // The first dialog must be confirmed before the list fills.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        RecyclerView list = activity.findViewById(R.id.selected_images_recyclerView);
        // Every test writes exactly three PDFs, so three rows mean the scan is done.
        assertTrue(TestFiles.waitFor(() -> list.getChildCount() == 3));
        return activity;
    }

    /** Saves the merge as "Joined" from the save dialog and checks it holds a3's, b1's and c2's pages in path order. */
    private static void assertJoined(Dialog save) throws Exception {
        ((EditText) save.findViewById(R.id.filename)).setText("Joined");
        save.findViewById(R.id.yes_text).performClick();
        // Advances the main looper's clock by 500 ms so delayed main-thread work runs before the
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Requiring a dialog other than save keeps the check from matching the dialog just
        // confirmed.
        assertTrue(TestFiles.waitFor(() -> ShadowDialog.getLatestDialog() != save
                && ShadowDialog.getLatestDialog().findViewById(R.id.bt_open) != null));
        PdfReader reader = new PdfReader(new File(TestFiles.dir("Documents/PDF All"), "Joined.pdf").getAbsolutePath());
        // Each text is file stem plus page number: "c2-2" is page 2 of c2.pdf. Six entries follow
        // path order a3, b1, c2, though ticks came as b1, c2, a3.
        String[] expected = {"a3-1", "a3-2", "a3-3", "b1-1", "c2-1", "c2-2"};
        assertEquals(expected.length, reader.getNumberOfPages());
        for (int i = 0; i < expected.length; i++) {
            // Trimmed because extraction may add whitespace around the page text.
            assertEquals(expected[i], PdfTextExtractor.getTextFromPage(reader, i + 1).trim());
        }
        reader.close();
    }

    @Test
    public void mergesTickedFilesInPathOrder() throws Exception {
        File docs = TestFiles.dir("Documents");
        TestFiles.pdf(new File(docs, "b1.pdf"), "b1-1");
        TestFiles.pdf(new File(docs, "c2.pdf"), "c2-1", "c2-2");
        // Written in b, c, a order, so creation order differs from the expected path order.
        TestFiles.pdf(new File(docs, "a3.pdf"), "a3-1", "a3-2", "a3-3");
        MergedPDFListActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.selected_images_recyclerView);

        box(list, "b1.pdf").performClick();
        // With one file ticked, merge is refused with the pdf_add toast and no save dialog.
        activity.findViewById(R.id.merge_button).performClick();
        assertEquals(activity.getString(R.string.pdf_add), ShadowToast.getTextOfLatestToast());

        box(list, "c2.pdf").performClick();
        box(list, "a3.pdf").performClick();
        activity.findViewById(R.id.merge_button).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        EditText name = save.findViewById(R.id.filename);
        assertEquals("MergedPdfFile", name.getText().toString());
        // "c2" is refused because Documents/c2.pdf exists, though PDF All holds no such file, as
        // the final check shows.
        name.setText("c2");
        save.findViewById(R.id.yes_text).performClick();
        assertEquals("enter file name already exists", ShadowToast.getTextOfLatestToast());

        // The refused dialog is reused, showing it stayed usable after the duplicate-name toast.
        assertJoined(save);
        assertFalse(new File(TestFiles.dir("Documents/PDF All"), "c2.pdf").exists());
    }

    /** A file ticked in search or in a folder shows ticked in the full list, counts once, and survives a sort. */
    @Test
    public void ticksFromSearchAndFoldersCountOnce() throws Exception {
        File docs = TestFiles.dir("Documents");
        TestFiles.pdf(new File(docs, "b1.pdf"), "b1-1");
        TestFiles.pdf(new File(docs, "c2.pdf"), "c2-1", "c2-2");
        // a3 sits in a Reports subfolder, so it is ticked through the folder view.
        TestFiles.pdf(new File(TestFiles.dir("Documents/Reports"), "a3.pdf"), "a3-1", "a3-2", "a3-3");
        MergedPDFListActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.selected_images_recyclerView);

        activity.findViewById(R.id.search_button).performClick();
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("b1");
        box(activity.findViewById(R.id.search_recyclerView), "b1.pdf").performClick();
        // Back from search must restore the full list, checked by its visibility.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(box(list, "b1.pdf").isChecked());
        activity.findViewById(R.id.merge_button).performClick();
        // b1's tick carried over but still counts as one file, so merging is refused again.
        assertEquals(activity.getString(R.string.pdf_add), ShadowToast.getTextOfLatestToast());

        // The folder list is awaited after this click, before folders are searched.
        activity.findViewById(R.id.done_selected_images).performClick();
        RecyclerView folders = activity.findViewById(R.id.folders_recyclerView);
        assertTrue(TestFiles.waitFor(() -> folders.getChildCount() > 0));
        activity.findViewById(R.id.search_button).performClick();
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("Rep");
        // The search result is only looked up, not clicked; Reports is opened from the folder list
        // after going back.
        TestFiles.row(activity.findViewById(R.id.search_recyclerView), R.id.folder_title, "Reports");
        activity.onBackPressed();
        TestFiles.row(folders, R.id.folder_title, "Reports").findViewById(R.id.root_layout).performClick();
        RecyclerView folderFiles = activity.findViewById(R.id.folders_files_recyclerView);
        assertTrue(TestFiles.waitFor(() -> folderFiles.getVisibility() == View.VISIBLE));
        box(folderFiles, "a3.pdf").performClick();
        activity.onBackPressed();
        // Two backs lead from the folder's files to the folder list, then to the full list.
        activity.onBackPressed();
        assertTrue(box(list, "a3.pdf").isChecked());

        // Sorting by name reorders rows, so the earlier ticks must follow files, not row
        // positions.
        activity.findViewById(R.id.name_sorting).performClick();
        box(list, "c2.pdf").performClick();
        activity.findViewById(R.id.merge_button).performClick();
        // Three ticked files must give exactly the six expected pages; a tick counted twice would
        // add pages.
        assertJoined(ShadowDialog.getLatestDialog());
    }
}
