/*
 * Tests removing a password. lockedPdf builds a PDF from two images through the images-to-PDF
 * screen, with user password abc and the name Locked. RemovePasswordActivity is then opened with
 * that path. confirmPassword fills its password dialog; an empty entry and a wrong one each end in
 * a toast, and the correct one leads to a save dialog. The test then reads the saved copy with
 * PdfReader and checks that it is not encrypted and still has both pages.
 */
package com.ralrodor.pdf.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.ralrodor.pdf.converter.activities.ConvertPDFFileActivity;
import com.ralrodor.pdf.converter.activities.RemovePasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Remove password (issue 14): a PDF that images-to-PDF locked with "abc" is saved unlocked when "abc" is typed. */
@RunWith(RobolectricTestRunner.class)
public class RemovePasswordTest {

    @Before
    public void setUp() {
        // Registers host.MediaStoreStandIn before each test, ahead of any file writes.
        host.MediaStoreStandIn.register();
    }

    /** Images to PDF with user password "abc", through the convert screen's password sheet and name dialog. */
    private static File lockedPdf() throws Exception {
        File pictures = TestFiles.dir("Pictures/Scans");
        // Two images of different sizes give a PDF with two pages.
        ArrayList<String> images = new ArrayList<>(Arrays.asList(
                TestFiles.image(new File(pictures, "a.jpg"), 300, 200, Color.RED).getAbsolutePath(),
                TestFiles.image(new File(pictures, "b.jpg"), 200, 300, Color.BLUE).getAbsolutePath()));
        Activity convert = Robolectric.buildActivity(ConvertPDFFileActivity.class, new Intent()
                .putStringArrayListExtra("user_selected_images_list", images).putExtra("isCameraList", false)).setup().get();
        // Opens the password sheet, where the user password abc is typed.
        convert.findViewById(R.id.password_type_mainLayout).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.password_value)).setText("abc");
        // Create asks for a file name in a dialog before writing the file.
        convert.findViewById(R.id.create_pdf_card_view).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.enter_file_name)).setText("Locked");
        name.findViewById(R.id.yes).performClick();
        File pdf = new File(TestFiles.dir("Documents/PDF All"), "Locked.pdf");
        // Waits until the file has content and the finished dialog shows its bt_open button, so
        // the file is fully written.
        assertTrue(TestFiles.waitFor(() -> pdf.length() > 0 && ShadowDialog.getLatestDialog().findViewById(R.id.bt_open) != null));
        return pdf;
    }

    /** Taps Remove Password and confirms the password dialog with the text typed (null: field left untouched). */
    private static void confirmPassword(Activity activity, String typed) {
        // Remove Password opens a dialog whose pages field takes the password.
        activity.findViewById(R.id.pdfCreate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (typed != null) {
            ((EditText) dialog.findViewById(R.id.pages)).setText(typed);
        }
        dialog.findViewById(R.id.yes_text).performClick();
    }

    @Test
    public void typedUserPasswordSavesUnlockedCopy() throws Exception {
        File locked = lockedPdf();
        // Opening the file without a password fails, which shows the password was really set.
        assertThrows(BadPasswordException.class, () -> new PdfReader(locked.getAbsolutePath()));
        Activity activity = Robolectric.buildActivity(RemovePasswordActivity.class,
                new Intent().putExtra("path", locked.getAbsolutePath())).setup().get();

        // An empty field shows the snackbar_name_not_blank toast.
        confirmPassword(activity, null);
        assertEquals(activity.getString(R.string.snackbar_name_not_blank), ShadowToast.getTextOfLatestToast());
        // A wrong password shows the master_password_changed toast.
        confirmPassword(activity, "abd");
        assertEquals(activity.getString(R.string.master_password_changed), ShadowToast.getTextOfLatestToast());

        confirmPassword(activity, "abc");
        Dialog save = ShadowDialog.getLatestDialog();
        // The correct password leads to a save dialog with the default name RemovePasswordFile.
        assertEquals("RemovePasswordFile", ((EditText) save.findViewById(R.id.filename)).getText().toString());
        save.findViewById(R.id.yes_text).performClick();
        File unlocked = new File(TestFiles.dir("Documents/PDF All"), "RemovePasswordFile.pdf");
        assertTrue(unlocked.length() > 0);
        // Opening the copy with no password succeeds, so it was saved without encryption.
        PdfReader reader = new PdfReader(unlocked.getAbsolutePath());
        assertFalse(reader.isEncrypted());
        // Both image pages are still there after the password is removed.
        assertEquals(2, reader.getNumberOfPages());
        reader.close();
        assertEquals(activity.getString(R.string.remove_password),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }
}
