/*
 * Exercises the images-to-PDF flow. setUp writes a 300×200 red JPEG and a 200×300 blue PNG under
 * Pictures/Holiday. Tests either walk picker, selection and convert screens by handing each
 * recorded intent to the next Robolectric build, or start the convert screen directly through
 * convertScreen. Options are set by clicking a row and typing into the sheet it opens, and
 * createWithName confirms the name. Results are read back with iText and through the toasts and
 * dialogs the shadows record. Dialogs are fetched as the latest one shown, so each step relies on
 * the dialog it wants being the last opened.
 */
package com.ralrodor.pdf.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.ralrodor.pdf.converter.activities.ConvertPDFFileActivity;
import com.ralrodor.pdf.converter.activities.GalleryImagesSelectionActivity;
import com.ralrodor.pdf.converter.customGallery.PhotoPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** Images to PDF (issue 6): gallery picker → selection → options → name → Documents/PDF All/<name>.pdf. */
@RunWith(RobolectricTestRunner.class)
public class ImagesToPdfTest {
    /**
     * Two images exist after setUp, which is why the picker's grid is expected to hold exactly 2
     * items.
     */
    private File red;
    private File blue;

    @Before
    public void setUp() throws Exception {
        host.MediaStoreStandIn.register();
        File pictures = TestFiles.dir("Pictures/Holiday");
        // One wide and one tall picture in two formats, so every generated PDF mixes both shapes.
        red = TestFiles.image(new File(pictures, "red.jpg"), 300, 200, Color.RED);
        blue = TestFiles.image(new File(pictures, "blue.png"), 200, 300, Color.BLUE);
    }

    /**
     * Only builds the path: output("Holiday") is Documents/PDF All/Holiday.pdf. Nothing is
     * created, so exists() and length() test what the app wrote.
     */
    private static File output(String name) {
        return new File(TestFiles.dir("Documents/PDF All"), name + ".pdf");
    }

    /** The convert screen as GalleryImagesSelectionActivity opens it. */
    private ConvertPDFFileActivity convertScreen(String... paths) {
        // Each path becomes one entry of the string-list extra, in the order given, and
        // isCameraList is passed as false.
        Intent intent = new Intent().putStringArrayListExtra("user_selected_images_list", new ArrayList<>(Arrays.asList(paths)))
                .putExtra("isCameraList", false);
        return Robolectric.buildActivity(ConvertPDFFileActivity.class, intent).setup().get();
    }

    /** Taps create, types the name in the name dialog and confirms it. */
    private static Dialog createWithName(Activity convert, String name) {
        convert.findViewById(R.id.create_pdf_card_view).performClick();
        // The dialog opened by the create click is taken as the latest one, so no other dialog may
        // appear in between.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.enter_file_name)).setText(name);
        dialog.findViewById(R.id.yes).performClick();
        // Returned so callers can check whether a refused name left the dialog open.
        return dialog;
    }

    /** Types into a field of the bottom sheet that a row of the convert screen opens. */
    private static void typeInSheet(Activity convert, int row, int field, String text) {
        // The click must come first, since the field is looked up in the sheet dialog that it
        // opens.
        convert.findViewById(row).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(field)).setText(text);
    }

    @Test
    public void pickedImagesBecomeWatermarkedPdf() throws Exception {
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photoPickerFragment); // the fragment's grid takes its tag's id
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the picker binds its views 100 ms after create
        // Both items and the next button's listener are awaited, because clicking next before it
        // is wired would not start the selection screen.
        assertTrue(TestFiles.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2
                && picker.findViewById(R.id.next).hasOnClickListeners()));
        for (int i = 0; i < 2; i++) {
            int position = i;
            // View holders exist only once the grid has laid them out, so each position is awaited
            // before its photo is clicked.
            assertTrue(TestFiles.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null));
            grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_photo).performClick();
        }
        picker.findViewById(R.id.next).performClick();
        // The shadow records the started intent instead of launching it. Building the next
        // activity from it is how each screen receives the previous screen's extras.
        Intent toSelection = shadowOf(picker).getNextStartedActivity();
        assertEquals(2, toSelection.getStringArrayListExtra("user_selected_images_list").size());

        Activity selection = Robolectric.buildActivity(GalleryImagesSelectionActivity.class, toSelection).setup().get();
        selection.findViewById(R.id.done_selected_images).performClick();
        Intent toConvert = shadowOf(selection).getNextStartedActivity();
        ConvertPDFFileActivity convert = Robolectric.buildActivity(ConvertPDFFileActivity.class, toConvert).setup().get();

        // The watermark is set before create, so both pages are expected to carry "DRAFT".
        typeInSheet(convert, R.id.water_mark_mainLayout, R.id.enter_water_mark, "DRAFT");
        createWithName(convert, "Holiday");
        File pdf = output("Holiday");
        // Both a non-empty file and a dialog holding bt_open are required, so a file written
        // without the success dialog still fails.
        assertTrue(TestFiles.waitFor(() -> pdf.length() > 0 && ShadowDialog.getLatestDialog().findViewById(R.id.bt_open) != null));
        assertEquals(convert.getString(R.string.pdf_file_created),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        assertEquals(2, reader.getNumberOfPages());
        // Extracting "DRAFT" from each page shows the watermark is drawn as text on both pages,
        // not only the first.
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("DRAFT"));
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 2).contains("DRAFT"));
        reader.close();
    }

    /** The picker's media query is closed once its folders are listed. */
    @Test
    public void pickerClosesItsMediaQuery() throws Exception {
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photoPickerFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(TestFiles.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2));
        // CloseGuard records resources released without being closed. The test fails if any
        // recorded stack trace passes through LoadImagesTask.
        assertTrue(ShadowCloseGuard.getErrors().stream().noneMatch(open -> Arrays.toString(open.getStackTrace()).contains("LoadImagesTask")));
    }

    /** The page number style chosen in its sheet is drawn on every page: "Page X of N" gives "Page 2 of 2". */
    @Test
    public void pageNumberStyleIsDrawn() throws Exception {
        ConvertPDFFileActivity convert = convertScreen(red.getPath(), blue.getPath());
        convert.findViewById(R.id.page_number_mainLayout).performClick();
        // With two pages, the "Page X of N" style must give "Page 1 of 2" on page 1 and "Page 2 of
        // 2" on page 2, as checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.page_x_of_n).performClick();
        createWithName(convert, "Numbered");
        File pdf = output("Numbered");
        assertTrue(TestFiles.waitFor(() -> pdf.length() > 0 && ShadowDialog.getLatestDialog().findViewById(R.id.bt_open) != null));
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("Page 1 of 2"));
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 2).contains("Page 2 of 2"));
        reader.close();
    }

    /** A password makes the file open only with it, or with the owner password the remove-password tool uses. */
    @Test
    public void passwordEncryptsFile() throws Exception {
        ConvertPDFFileActivity convert = convertScreen(red.getPath(), blue.getPath());
        typeInSheet(convert, R.id.password_type_mainLayout, R.id.password_value, "secret");
        createWithName(convert, "Locked");
        File pdf = output("Locked");
        assertTrue(TestFiles.waitFor(() -> pdf.length() > 0 && ShadowDialog.getLatestDialog().findViewById(R.id.bt_open) != null));
        try {
            // Opening without a password must throw BadPasswordException; reaching fail means
            // readers could open the file freely.
            new PdfReader(pdf.getAbsolutePath());
            fail("opened without the password");
        } catch (BadPasswordException expected) {
        }
        // The user password alone opens both pages.
        assertEquals(2, new PdfReader(pdf.getAbsolutePath(), "secret".getBytes()).getNumberOfPages());
        // Full permissions are granted only when opening with the owner password, so this shows
        // "/PDF All" is set as the owner password.
        assertTrue(new PdfReader(pdf.getAbsolutePath(), "/PDF All".getBytes()).isOpenedWithFullPermissions());
    }

    /** A blank or taken name is refused with the code's own message and the dialog stays; a good name then goes on. */
    @Test
    public void nameRules() throws Exception {
        ConvertPDFFileActivity convert = convertScreen(red.getPath());
        // Three spaces must count as blank, so an emptiness check that does not trim would not
        // pass.
        Dialog nameDialog = createWithName(convert, "   ");
        assertEquals(convert.getString(R.string.snackbar_name_not_blank), ShadowToast.getTextOfLatestToast());
        // The refused dialog stays open, so the same dialog is reused with a new name.
        assertTrue(nameDialog.isShowing());
        ((EditText) nameDialog.findViewById(R.id.enter_file_name)).setText("Trip");
        nameDialog.findViewById(R.id.yes).performClick();
        assertTrue(TestFiles.waitFor(() -> output("Trip").length() > 0));

        ConvertPDFFileActivity again = convertScreen(red.getPath());
        // A task put on AsyncTask's serial executor runs only after tasks queued before it.
        // Awaiting the latch therefore lets the new screen's scan of existing PDFs finish before
        // "Trip" is tried again.
        CountDownLatch scanned = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(scanned::countDown); // after the screen's scan of existing PDFs
        scanned.await();
        assertTrue(createWithName(again, "Trip").isShowing());
        // The duplicate message is compared as a literal string, not a resource.
        assertEquals("enter file name already exists", ShadowToast.getTextOfLatestToast());
    }

    /** An image that cannot be read fails the PDF: an error instead of the success dialog, and nothing published. */
    @Test
    public void failedPdfIsNotShownAsCreated() throws Exception {
        File broken = new File(red.getParentFile(), "broken.jpg");
        // A .jpg name with text bytes, so only decoding the image can fail.
        Files.write(broken.toPath(), "not an image".getBytes());
        ConvertPDFFileActivity convert = convertScreen(broken.getPath());
        createWithName(convert, "Broken");
        // Failure is signalled by the error_occurred toast, polled because conversion does not
        // finish at once.
        assertTrue(TestFiles.waitFor(() -> convert.getString(R.string.error_occurred).equals(ShadowToast.getTextOfLatestToast())));
        // The latest dialog must lack bt_open, meaning the success dialog never appeared.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.bt_open));
        // No output file may be left behind, not even an empty or partial one.
        assertFalse(output("Broken").exists());
    }

    /** The watermark preview shows the same text size when its view is made again. */
    @Test
    public void watermarkPreviewKeepsItsSizeWhenShownAgain() throws Exception {
        ConvertPDFFileActivity convert = convertScreen(red.getPath());
        typeInSheet(convert, R.id.water_mark_mainLayout, R.id.enter_water_mark, "DRAFT");
        ShadowDialog.getLatestDialog().findViewById(R.id.preview_water_mark).performClick();
        // Runs pending main-looper work so the preview fragment is in place before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = convert.getSupportFragmentManager();
        Fragment preview = fragments.findFragmentById(R.id.preview_water_mark_fragment);
        float size = ((TextView) preview.getView().findViewById(R.id.preview_text)).getTextSize();
        // Detaching and reattaching with commitNow destroys and rebuilds the fragment's view while
        // keeping the fragment, so the second lookup reads a freshly made TextView.
        fragments.beginTransaction().detach(preview).commitNow();
        fragments.beginTransaction().attach(preview).commitNow();
        // A delta of 0 demands the exact size, so a size scaled again on re-creation fails.
        assertEquals(size, ((TextView) preview.getView().findViewById(R.id.preview_text)).getTextSize(), 0f);
    }
}
