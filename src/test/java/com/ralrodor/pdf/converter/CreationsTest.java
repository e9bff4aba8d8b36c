/*
 * Exercises AllPdfFilesCreationsActivity, whose view pager holds three tabs: CreationsFragment for
 * the PDFs, ImageCreationsFragment for the images and PdfCreationsFragment, which here lists the
 * text files. setUp seeds Documents/PDF All with two PDFs and a text file, and Pictures/PDF
 * All/Image Converter with two images. Each test opens the activity on the tab chosen by the
 * creation_fragment extra and finds each tab's RecyclerView through the fragment manager. Clicks,
 * long-clicks, the delete bar and the confirmation dialog are driven directly. The system's
 * consent to delete another app's files is played back through Robolectric's intent-sender shadow
 * and the othersFiles flag of host.MediaStoreStandIn. Two tests call MediaStoreHelper and
 * FileUtils directly against OthersMediaStore.
 */
package com.ralrodor.pdf.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.pdf.converter.activities.AllPdfFilesCreationsActivity;
import com.ralrodor.pdf.converter.activities.SharePdfFilesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.creations.CreationsFragment;
import app.creations.ImageCreationsFragment;
import app.creations.PdfCreationsFragment;
import pdf.util.FileUtils;
import pdf.util.MediaStoreHelper;

/** Browse created files (issue 18): the three creations tabs, opening, multi-select, cancel and delete (issue 21). */
@RunWith(RobolectricTestRunner.class)
public class CreationsTest {
    /**
     * Kept so tests can check on disk that deletes removed the files or left them.
     */
    private File pdfA;
    private File pdfB;

    @Before
    public void setUp() throws Exception {
        // Registered before the files are written, so the activity's media store queries see them.
        host.MediaStoreStandIn.register();
        File docs = TestFiles.dir("Documents/PDF All");
        pdfA = TestFiles.pdf(new File(docs, "Alpha.pdf"), "a");
        pdfB = TestFiles.pdf(new File(docs, "Beta.pdf"), "b");
        // A text file in the same folder: the PDF tab must still count two rows, while it appears
        // in the PdfCreationsFragment list.
        try (FileWriter w = new FileWriter(new File(docs, "Notes.txt"))) {
            w.write("text");
        }
        File images = TestFiles.dir("Pictures/PDF All/Image Converter");
        // Two images named as pages of one conversion give the images tab two rows.
        TestFiles.image(new File(images, "Alpha_Page1.jpg"), 40, 60, Color.RED);
        TestFiles.image(new File(images, "Alpha_Page2.jpg"), 40, 60, Color.BLUE);
    }

    /**
     * Returns the creations_recycle of the first attached fragment whose class is exactly tab; the
     * == comparison leaves subclasses out. It gives null while that fragment has no view yet.
     */
    private static RecyclerView list(AllPdfFilesCreationsActivity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == tab && f.getView() != null) {
                return f.getView().findViewById(R.id.creations_recycle);
            }
        }
        return null;
    }

    /**
     * Returns -1 when the list or its adapter is missing, so a waitFor comparing with 2 or 0
     * cannot pass on a list that is not ready yet.
     */
    private static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void tabsListOpenSelectCancelAndDelete() throws Exception {
        Intent intent = new Intent().putExtra("creation_fragment", 0);
        AllPdfFilesCreationsActivity activity = Robolectric.buildActivity(AllPdfFilesCreationsActivity.class, intent).setup().get();
        // The tabs load asynchronously, so all three counts are awaited together: two PDFs, two
        // images and one text file.
        assertTrue(TestFiles.waitFor(() -> count(list(activity, CreationsFragment.class)) == 2
                && count(list(activity, ImageCreationsFragment.class)) == 2 && count(list(activity, PdfCreationsFragment.class)) == 1));
        RecyclerView pdfs = list(activity, CreationsFragment.class);
        // A row can only be clicked once it has a view holder; waiting for position 1 means both
        // rows are bound.
        assertTrue(TestFiles.waitFor(() -> pdfs.findViewHolderForAdapterPosition(1) != null));
        View first = pdfs.findViewHolderForAdapterPosition(0).itemView;
        View second = pdfs.findViewHolderForAdapterPosition(1).itemView;
        String firstName = ((TextView) first.findViewById(R.id.pdf_file_name)).getText().toString();
        // The row order is not fixed, so either name may come first; the name read here is checked
        // against the opened uri.
        assertTrue(firstName.equals("Alpha.pdf") || firstName.equals("Beta.pdf"));

        first.findViewById(R.id.root_layout).performClick();
        // getNextStartedActivity takes the intent off the queue, so each later call reads the next
        // activity started.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is opened through the app's content provider, whose authority is the provider
        // string, with a uri path ending in the file's location.
        assertEquals("content", view.getData().getScheme());
        assertEquals(activity.getString(R.string.provider), view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/Documents/PDF All/" + firstName));

        View deleteBar = activity.findViewById(R.id.delete_layout);
        // A long-press starts selection mode and the second one adds the other row, which shows
        // the delete bar and the count of 2.
        first.findViewById(R.id.root_layout).performLongClick();
        second.findViewById(R.id.root_layout).performLongClick();
        assertEquals(View.VISIBLE, deleteBar.getVisibility());
        assertEquals("2 files selected", ((TextView) activity.findViewById(R.id.delete_count)).getText().toString());
        // Cancel must clear the selection, so the plain click that follows opens the file again
        // instead of toggling a tick.
        activity.findViewById(R.id.cancel_image_view).performClick();
        assertEquals(View.GONE, deleteBar.getVisibility());
        first.findViewById(R.id.root_layout).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        first.findViewById(R.id.root_layout).performLongClick();
        second.findViewById(R.id.root_layout).performLongClick();
        activity.findViewById(R.id.delete_images).performClick();
        // Here confirming removes both files at once, with no further request before the checks
        // below.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(pdfA.exists());
        assertFalse(pdfB.exists());
        assertEquals(0, count(pdfs));
        // The delete bar hides once the selection has been deleted.
        assertEquals(View.GONE, deleteBar.getVisibility());

        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.creation_view_pager)).setCurrentItem(1);
        // The pager now shows position 1, the images tab.
        RecyclerView images = list(activity, ImageCreationsFragment.class);
        assertTrue(TestFiles.waitFor(() -> images.findViewHolderForAdapterPosition(1) != null));
        // A click on the second image opens SharePdfFilesActivity as a preview. Its extras carry
        // the clicked position, the whole list of two PdfMedia and the fromCreations flag.
        images.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.creation_card_view).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharePdfFilesActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position", -1));
        List<PdfMedia> shown = preview.getParcelableArrayListExtra("list");
        assertEquals(2, shown.size());
        assertTrue(preview.getBooleanExtra("fromCreations", false));
    }

    /** After the system recreates the screen, delete reaches the restored tab on screen. */
    @Test
    public void deleteAfterRecreationActsOnTheShownTab() throws Exception {
        ActivityController<AllPdfFilesCreationsActivity> controller = Robolectric.buildActivity(AllPdfFilesCreationsActivity.class,
                new Intent().putExtra("creation_fragment", 0)).setup();
        assertTrue(TestFiles.waitFor(() -> count(list(controller.get(), CreationsFragment.class)) == 2));
        // recreate destroys the activity and rebuilds it with new fragments, so controller.get()
        // and the list are read again afterwards and act on the restored instances.
        controller.recreate();
        AllPdfFilesCreationsActivity activity = controller.get();
        assertTrue(TestFiles.waitFor(() -> count(list(activity, CreationsFragment.class)) == 2));
        RecyclerView pdfs = list(activity, CreationsFragment.class);
        at(pdfs, 0).findViewById(R.id.root_layout).performLongClick();
        at(pdfs, 1).findViewById(R.id.root_layout).performLongClick();
        deleteSelection(activity);
        // Both files are gone, so the delete bar of the rebuilt activity reached the fragment now
        // on screen.
        assertFalse(pdfA.exists() || pdfB.exists());
        assertEquals(0, count(pdfs));
    }

    /** Opened on the Images tab, two images go through the system's delete request. */
    @Test
    public void imagesTabDeletesTwoImagesThroughTheSystemRequest() throws Exception {
        Intent intent = new Intent().putExtra("creation_fragment", 1);
        AllPdfFilesCreationsActivity activity = Robolectric.buildActivity(AllPdfFilesCreationsActivity.class, intent).setup().get();
        RecyclerView images = list(activity, ImageCreationsFragment.class);
        assertTrue(TestFiles.waitFor(() -> images.findViewHolderForAdapterPosition(1) != null));
        images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.creation_card_view).performLongClick();
        images.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.creation_card_view).performLongClick();
        activity.findViewById(R.id.delete_images).performClick();
        assertEquals(activity.getString(R.string.delete_text_images),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirmation_text)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();

        // The system's consent screen, played: the user allows it, the system deletes, the app hears OK.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // send() fires the pending request, and the started intent lands on the application; its
        // ClipData holds the uris to delete.
        request.send();
        ClipData uris = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getClipData();
        assertEquals(2, uris.getItemCount());
        for (int i = 0; i < uris.getItemCount(); i++) {
            // The test deletes each uri itself, as the system would after consent; each call must
            // remove exactly one row.
            assertEquals(1, activity.getContentResolver().delete(uris.getItemAt(i).getUri(), null, null));
        }
        // RESULT_OK with the request's own code is what the activity waits for before it drops the
        // rows from the list.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(0, count(images));
        // The image files are gone from disk, while the PDF tab's files are left alone.
        assertEquals(0, TestFiles.dir("Pictures/PDF All/Image Converter").listFiles().length);
        assertTrue(pdfA.exists());
    }

    /** The media store as an app sees it for files another app owns: it refuses deletes outright, with no consent to ask. It keeps the cursors it hands out. */
    public static class OthersMediaStore extends host.MediaStoreStandIn {
        /**
         * Static, so a test can reach the cursors without a handle on the provider instance.
         * pathLookupClosesItsCursor clears the list before the call it measures.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Each cursor from the superclass is recorded before it is returned, so a test can
            // check afterwards whether the code under test closed it.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Thrown for every uri, so no delete through this provider ever succeeds.
            throw new SecurityException(uri + " belongs to another app");
        }
    }

    /** Alpha.pdf as the creations lists hold it: its media store uri and id. */
    private static PdfMedia alpha(Context context, File pdfA) {
        PdfMedia pdf = new PdfMedia();
        // Looks up the row whose _data column holds the file's absolute path, asking only for _id.
        try (Cursor c = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id"},
                "_data=?", new String[]{pdfA.getAbsolutePath()}, null)) {
            // setUp must already have made the file known to the media store, or the lookup fails
            // here.
            assertTrue(c.moveToFirst());
            pdf.setId(c.getLong(0));
        }
        // The uri is the external files collection plus the id. The path is set to that same uri
        // string, not to a file path.
        pdf.setUri(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), pdf.getId()).toString());
        pdf.setPath(pdf.getUri());
        return pdf;
    }

    /** A delete refused outright reaches the caller as that refusal (which keeps the row listed), and the file stays. */
    @Test
    public void deleteRefusedOutrightIsPassedOn() {
        // Registers OthersMediaStore under the "media" authority, in place of the provider from
        // setUp, for this test.
        Robolectric.setupContentProvider(OthersMediaStore.class, "media");
        Context context = RuntimeEnvironment.getApplication();
        PdfMedia pdf = alpha(context, pdfA);
        // Each of the three delete paths in MediaStoreHelper must let the SecurityException
        // through rather than swallow it.
        assertThrows(SecurityException.class, () -> MediaStoreHelper.deleteMediaRequest(context, pdf));
        assertThrows(SecurityException.class, () -> MediaStoreHelper.deleteMediaRequestLegacy(context, pdf));
        assertThrows(SecurityException.class, () -> MediaStoreHelper.deleteMediaRequestApi28(context, pdf));
        assertTrue(pdfA.exists());
    }

    /** The path of a listed file is looked up through the media store, and the cursor is closed after. */
    @Test
    public void pathLookupClosesItsCursor() {
        Robolectric.setupContentProvider(OthersMediaStore.class, "media");
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse(alpha(context, pdfA).getUri());
        // Cleared after alpha's own query, so the size checked below counts only getPath's
        // cursors.
        OthersMediaStore.cursors.clear();
        assertEquals(pdfA.getAbsolutePath(), FileUtils.getPath(context, uri));
        // getPath makes exactly one query, and its cursor must already be closed when getPath
        // returns.
        assertEquals(1, OthersMediaStore.cursors.size());
        assertTrue(OthersMediaStore.cursors.get(0).isClosed());
    }

    /** A row of the list as laid out now. */
    private static View at(RecyclerView rows, int position) {
        // TestFiles.laidOut lays the list out first, so rows changed by a delete have holders
        // before the lookup.
        return TestFiles.laidOut(rows).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row's delete icon and confirms the dialog the list opens 200 ms later. */
    private static void deleteByIcon(RecyclerView rows, int position) {
        at(rows, position).findViewById(R.id.file_delete).performClick();
        // The list posts its confirmation dialog 200 ms after the tap; moving the main looper's
        // clock on makes the dialog exist before yes is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
    }

    /** Deletes the selection through the delete bar. */
    private static void deleteSelection(Activity activity) {
        activity.findViewById(R.id.delete_images).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
    }

    /** The system's consent screen, played: the user allows it, the system grants the delete, the app hears OK. */
    private static void allow(Activity activity, host.MediaStoreStandIn media) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // Cleared before the result is delivered, so deletes the app makes on hearing OK are no
        // longer refused.
        media.othersFiles = false;
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent());
    }

    /** Files of another app, deleted one at a time by row icon or by selection, go once the system's consent is given (PDF and text tabs). */
    @Test
    public void singleDeletesFinishAfterTheSystemConsent() throws Exception {
        // The instance is kept because its othersFiles flag is switched below to mark files as
        // another app's.
        host.MediaStoreStandIn media = host.MediaStoreStandIn.register();
        File notes = new File(TestFiles.dir("Documents/PDF All"), "Notes.txt");
        File notes2 = new File(TestFiles.dir("Documents/PDF All"), "Notes2.txt");
        // A second text file gives the text tab two rows: one for the icon delete and one for the
        // selection delete.
        assertTrue(notes2.createNewFile());
        Intent intent = new Intent().putExtra("creation_fragment", 0);
        AllPdfFilesCreationsActivity activity = Robolectric.buildActivity(AllPdfFilesCreationsActivity.class, intent).setup().get();
        assertTrue(TestFiles.waitFor(() -> count(list(activity, CreationsFragment.class)) == 2 && count(list(activity, PdfCreationsFragment.class)) == 2));
        for (Class<? extends Fragment> tab : java.util.Arrays.asList(CreationsFragment.class, PdfCreationsFragment.class)) {
            RecyclerView rows = list(activity, tab);
            ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.creation_view_pager)).setCurrentItem(tab == CreationsFragment.class ? 0 : 2);
            // Set before each delete, so the delete must wait for consent; allow clears the flag
            // again.
            media.othersFiles = true;
            String name = ((TextView) at(rows, 0).findViewById(R.id.pdf_file_name)).getText().toString();
            deleteByIcon(rows, 0);
            // Until consent is given the row stays, so position 0 still shows the same name.
            assertEquals(name, ((TextView) at(rows, 0).findViewById(R.id.pdf_file_name)).getText().toString());
            allow(activity, media);
            // After consent one row is left; the second half of the loop deletes it by selection.
            assertEquals(1, count(rows));

            media.othersFiles = true;
            at(rows, 0).findViewById(R.id.root_layout).performLongClick();
            deleteSelection(activity);
            assertEquals(1, count(rows));
            allow(activity, media);
            assertEquals(0, count(rows));
        }
        // All four files, two for each tab, are gone from disk.
        assertFalse(pdfA.exists() || pdfB.exists() || notes.exists() || notes2.exists());
    }

    /**
     * Ticks follow the selection: a row long-pressed off while another stays selected, and the
     * selection that a row's own delete icon ends, show no tick once bound again (all three tabs).
     */
    @Test
    public void ticksFollowTheSelectionAfterDeletes() throws Exception {
        // A third PDF and two more text files give three rows in each of those tabs, so rows
        // remain after the deletes below.
        TestFiles.pdf(new File(TestFiles.dir("Documents/PDF All"), "Gamma.pdf"), "c");
        assertTrue(new File(TestFiles.dir("Documents/PDF All"), "Notes2.txt").createNewFile());
        assertTrue(new File(TestFiles.dir("Documents/PDF All"), "Notes3.txt").createNewFile());
        Intent intent = new Intent().putExtra("creation_fragment", 0);
        AllPdfFilesCreationsActivity activity = Robolectric.buildActivity(AllPdfFilesCreationsActivity.class, intent).setup().get();
        assertTrue(TestFiles.waitFor(() -> count(list(activity, CreationsFragment.class)) == 3
                && count(list(activity, ImageCreationsFragment.class)) == 2 && count(list(activity, PdfCreationsFragment.class)) == 3));
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.creation_view_pager);
        for (Class<? extends Fragment> tab : java.util.Arrays.asList(CreationsFragment.class, PdfCreationsFragment.class)) {
            RecyclerView rows = list(activity, tab);
            pager.setCurrentItem(tab == CreationsFragment.class ? 0 : 2);
            // Rows 0 and 1 are selected, then a second long-press on row 1 unselects it; only row
            // 0 is deleted, which leaves 2 rows.
            at(rows, 0).findViewById(R.id.root_layout).performLongClick();
            at(rows, 1).findViewById(R.id.root_layout).performLongClick();
            at(rows, 1).findViewById(R.id.root_layout).performLongClick();
            deleteSelection(activity);
            assertEquals(2, count(rows));
            // The row now at position 0 is bound to a different file and must show no tick.
            assertEquals(View.GONE, at(rows, 0).findViewById(R.id.delete_selection).getVisibility());

            // Row 0 is selected, then row 1 is deleted by its own icon; that ends the selection,
            // which hides the delete bar and row 0's tick.
            at(rows, 0).findViewById(R.id.root_layout).performLongClick();
            deleteByIcon(rows, 1);
            assertEquals(1, count(rows));
            assertEquals(View.GONE, activity.findViewById(R.id.delete_layout).getVisibility());
            assertEquals(View.GONE, at(rows, 0).findViewById(R.id.delete_selection).getVisibility());
        }

        // The images tab has two rows, so the same select, unselect and delete leaves one.
        pager.setCurrentItem(1);
        RecyclerView images = list(activity, ImageCreationsFragment.class);
        at(images, 0).findViewById(R.id.creation_card_view).performLongClick();
        at(images, 1).findViewById(R.id.creation_card_view).performLongClick();
        at(images, 1).findViewById(R.id.creation_card_view).performLongClick();
        deleteSelection(activity);
        assertEquals(1, count(images));
        assertEquals(View.GONE, at(images, 0).findViewById(R.id.selection_image_view).getVisibility());
    }
}
