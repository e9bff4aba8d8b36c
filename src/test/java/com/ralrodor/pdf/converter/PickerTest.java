/*
 * Covers AllPDFFilesListActivity, which starts with a mode flag as an intent extra and lists the
 * PDFs under Documents, including its PDF All subfolder. setUp writes two plain PDFs and one
 * password-protected PDF. open builds the list for a mode and waits for its rows. The tests tap
 * rows by file name through row and check which activity starts, with which extra, or whether the
 * error dialog appears instead. They also cover search and name sorting after a folder visit.
 */
package com.ralrodor.pdf.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.ralrodor.pdf.converter.activities.AllPDFFilesListActivity;
import com.ralrodor.pdf.converter.activities.CompressActivity;
import com.ralrodor.pdf.converter.activities.ExtractTextActivity;
import com.ralrodor.pdf.converter.activities.InvertPdfActivity;
import com.ralrodor.pdf.converter.activities.PdfToImagesActivity;
import com.ralrodor.pdf.converter.activities.RemovePasswordActivity;
import com.ralrodor.pdf.converter.activities.RemovePdfActivity;
import com.ralrodor.pdf.converter.activities.RotatePagesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The PDF list behind seven cards: it lists Documents' PDFs, routes a tap by its mode, refuses encrypted files, searches by name. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * alpha and beta are plain PDFs; locked is the encrypted one that the encryption checks should
     * refuse.
     */
    private File alpha, beta, locked;

    @Before
    public void setUp() throws Exception {
        host.MediaStoreStandIn.register();
        alpha = TestFiles.pdf(new File(TestFiles.dir("Documents"), "alpha.pdf"), "A");
        beta = TestFiles.pdf(new File(TestFiles.dir("Documents"), "beta.pdf"), "B");
        // Placed in the PDF All subfolder, so each mode's list of three shows that files in
        // subfolders are included.
        locked = new File(TestFiles.dir("Documents/PDF All"), "locked.pdf");
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(locked));
        // Encrypts with both a user and an owner password and allows only printing, so opening the
        // file needs the user password.
        writer.setEncryption("user".getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
        document.open();
        document.add(new Paragraph("L"));
        // Closing the document finishes the PDF file that the list will read.
        document.close();
    }

    /** Each mode lists the three files; a plain PDF opens its mode's screen with the path, the encrypted one the error dialog. */
    @Test
    public void eachModeRoutesATap() throws Exception {
        // Each row holds the extra key, its boolean value and the activity a tap should start;
        // compress set to false picks InvertPdfActivity.
        Object[][] modes = {
                {"compress", true, CompressActivity.class},
                {"pdftoimage", true, PdfToImagesActivity.class},
                {"rotate", true, RotatePagesActivity.class},
                {"extract_text", true, ExtractTextActivity.class},
                {"rearrange", true, RemovePdfActivity.class},
                {"compress", false, InvertPdfActivity.class},
        };
        for (Object[] mode : modes) {
            // A new list activity is opened for every mode, so no state carries over from one row
            // to the next.
            AllPDFFilesListActivity list = open((String) mode[0], (boolean) mode[1]);
            RecyclerView rows = list.findViewById(R.id.selected_images_recyclerView);
            assertEquals(3, rows.getAdapter().getItemCount());
            // Taps the encrypted file first, to check the refusal before the successful route.
            row(rows, "locked.pdf").performClick();
            Intent started = shadowOf(list).getNextStartedActivity();
            // Only the pdftoimage mode starts an activity for the encrypted file, and it passes
            // the path under file_path.
            if (mode[2] == PdfToImagesActivity.class) {
                // PDF to images has no encryption check and reads "file_path".
                assertEquals(locked.getAbsolutePath(), started.getStringExtra("file_path"));
                row(rows, "alpha.pdf").performClick();
                assertEquals(alpha.getAbsolutePath(), shadowOf(list).getNextStartedActivity().getStringExtra("file_path"));
                continue;
            }
            // No activity starts for the encrypted file; the error dialog is shown instead.
            assertNull(started);
            Dialog error = ShadowDialog.getLatestDialog();
            assertTrue(error.isShowing());
            // Dismisses the error dialog so the alpha row can be tapped next.
            error.findViewById(R.id.bt_ok).performClick();
            row(rows, "alpha.pdf").performClick();
            started = shadowOf(list).getNextStartedActivity();
            assertEquals(((Class<?>) mode[2]).getName(), started.getComponent().getClassName());
            // Every other mode passes the absolute path under the key path.
            assertEquals(alpha.getAbsolutePath(), started.getStringExtra("path"));
        }
        // Remove password takes only an encrypted file under PDF All.
        AllPDFFilesListActivity list = open("removepassward", true);
        RecyclerView rows = list.findViewById(R.id.selected_images_recyclerView);
        row(rows, "beta.pdf").performClick();
        // A file that is not encrypted only shows the not_encrypted toast and starts nothing.
        assertEquals(list.getString(R.string.not_encrypted), ShadowToast.getTextOfLatestToast());
        row(rows, "locked.pdf").performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(RemovePasswordActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(locked.getAbsolutePath(), started.getStringExtra("path"));
    }

    /** Typing narrows the list by name, in any case; a tap on a result routes as the list does. */
    @Test
    public void searchNarrowsTheList() throws Exception {
        AllPDFFilesListActivity list = open("rotate", true);
        list.findViewById(R.id.search_button).performClick();
        ((EditText) list.findViewById(R.id.search_edit_text)).setText("alp");
        RecyclerView results = list.findViewById(R.id.search_recyclerView);
        assertEquals(View.VISIBLE, results.getVisibility());
        // Only alpha.pdf contains alp.
        assertEquals(1, results.getAdapter().getItemCount());
        row(results, "alpha.pdf").performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(RotatePagesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(alpha.getAbsolutePath(), started.getStringExtra("path"));
        ((EditText) list.findViewById(R.id.search_edit_text)).setText("LOCK");
        row(results, "locked.pdf").performClick();
        // Search results route the same way as the list: the encrypted file gets the dialog and no
        // activity.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) list.findViewById(R.id.search_edit_text)).setText("Bet");
        assertEquals(1, results.getAdapter().getItemCount());
        // Looks up the beta.pdf row among the results; the returned view is not used.
        row(results, "beta.pdf");
    }

    /** After a folder visit, the full list's name sort redraws its rows, so a tap acts on the file its row shows. */
    @Test
    public void sortAfterAFolderVisitTapsTheRowShown() throws Exception {
        AllPDFFilesListActivity list = open("rotate", true);
        // This button opens the folder view in this mode.
        list.findViewById(R.id.done_selected_images).performClick();
        RecyclerView folders = list.findViewById(R.id.folders_recyclerView);
        // Expects two folder rows: Documents and its PDF All subfolder.
        assertTrue(TestFiles.waitFor(() -> folders.getChildCount() == 2));
        TestFiles.row(folders, R.id.folder_title, "PDF All").findViewById(R.id.root_layout).performClick();
        RecyclerView folderFiles = list.findViewById(R.id.folders_files_recyclerView);
        assertTrue(TestFiles.waitFor(() -> folderFiles.getVisibility() == View.VISIBLE));
        // Two back presses are needed: the first leaves the folder's files, the second leaves the
        // folder list.
        list.onBackPressed();
        list.onBackPressed();
        RecyclerView rows = list.findViewById(R.id.selected_images_recyclerView);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // Sorts the full list by name after the folder visit, so the rows are redrawn before the
        // tap.
        list.findViewById(R.id.name_sorting).performClick();
        row(rows, "alpha.pdf").performClick();
        // The started activity gets alpha's path, so the row shown as alpha acts on alpha.
        assertEquals(alpha.getAbsolutePath(), shadowOf(list).getNextStartedActivity().getStringExtra("path"));
    }

    /** Starts the list as MainPageActivity does; on the first run the loading dialog is confirmed. */
    private static AllPDFFilesListActivity open(String mode, boolean value) throws Exception {
        // The mode is the name of a boolean extra; the tests use only mode names that the list
        // recognizes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllPDFFilesListActivity.class).putExtra(mode, value);
        AllPDFFilesListActivity list = Robolectric.buildActivity(AllPDFFilesListActivity.class, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog appears only on the first run and is confirmed only if it has a yes
        // button, so later opens skip it.
        if (loading != null && loading.isShowing() && loading.findViewById(R.id.yes) != null) {
            loading.findViewById(R.id.yes).performClick();
        }
        RecyclerView rows = list.findViewById(R.id.selected_images_recyclerView);
        // Returns only after the list has laid out at least one row.
        assertTrue(TestFiles.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0));
        return list;
    }

    /**
     * Finds a row by the text in its pdf_file_name view.
     */
    private static View row(RecyclerView rows, String name) {
        return TestFiles.row(rows, R.id.pdf_file_name, name);
    }
}
