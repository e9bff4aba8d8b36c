/*
 * Helpers shared by the Robolectric tests. They create folders under the emulated external
 * storage, small iText PDFs and single-colour images as inputs. waitFor alternates running the
 * main looper with real sleeps until a condition holds. The list helpers force a RecyclerView to
 * lay out at a fixed size and then find a row by its text. Every member is static and the class
 * cannot be instantiated.
 */
package com.ralrodor.pdf.converter;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Files the tests make, and a wait that lets the app's background work and main-thread posts run. */
public final class TestFiles {
    private TestFiles() {
    }

    /** A folder under the external storage root, e.g. dir("Documents"). */
    public static File dir(String relative) {
        // mkdirs leaves an existing folder as it is, so tests may call dir for the same path
        // again.
        File dir = new File(Environment.getExternalStorageDirectory(), relative);
        dir.mkdirs();
        return dir;
    }

    /** A PDF with one page per text, each page showing its text. */
    public static File pdf(File file, String... pageTexts) throws Exception {
        Document document = new Document(PageSize.A4);
        // The writer is tied to the document; closing the document at the end writes the pages out
        // and closes the file stream.
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        for (String text : pageTexts) {
            // iText ignores newPage on a page that is still empty, so the first call adds no blank
            // page and n texts give n pages, e.g. two texts give pages one and two.
            document.newPage();
            document.add(new Paragraph(text));
        }
        document.close();
        return file;
    }

    /** A JPEG or PNG (by the name's extension) of one colour. */
    public static File image(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Anything not ending in .png, including .jpg, is written as JPEG at quality 90; PNG
            // output ignores the quality.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Runs the main looper until the condition holds (background threads get real time); false after 20 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 50 ms give the 20-second limit. The condition is checked right after each
        // idle, so a condition that already holds costs no sleep.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The real sleep gives background threads time to finish and post their results to the
            // main looper for the next idle.
            Thread.sleep(50);
        }
        return false;
    }

    /** The list after it has laid out its rows again (rows it was told to change are bound again). */
    public static RecyclerView laidOut(RecyclerView rows) {
        // Exact 1080 by 1920 specs make the list measure and lay out at a fixed size with no drawn
        // frame. Only rows that fit that height get attached, so row() can find only those.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    /** The row showing name in its text view textId, after the list has laid out its rows again. */
    public static View row(RecyclerView rows, int textId, String name) {
        laidOut(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Each attached row must have a TextView with textId, or the lookup throws instead of
            // skipping the row; the text must match exactly.
            if (name.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                return row;
            }
        }
        // An AssertionError, so a missing row fails the test the same way a failed assert does.
        throw new AssertionError(name + " not listed");
    }
}
