/*
 * Rotates every page of a PDF by one angle as a PdfFileJob. rotatePages stores the angle and opens
 * the name dialog; once JobTask runs, write reads the input with iText, rewrites each page's
 * /Rotate and stamps the result to the output file.
 */
package util;

import android.app.Activity;

import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Rotate job for RotatePagesActivity: turns every page of the PDF by the chosen angle into
 * "<name>.pdf", through PdfFileJob's name dialog, publishing and success dialog.
 */
public class PdfRotator extends PdfFileJob {

    /**
     * Read by write on the worker thread, so it has to be set before start; rotatePages does this
     * in that order.
     */
    private int angle;

    public PdfRotator(Activity activity) {
        super(activity, "Rotate pdf file...", "Rotate Pdf Name", "RotatedPdfFile", "pdf", "Pdf file successfully rotated");
    }

    /**
     * Opens the name dialog; the rotation runs once a valid name is confirmed.
     */
    public void rotatePages(String path, int angle) {
        this.angle = angle;
        start(path);
    }

    /**
     * Adds angle to each page's /Rotate (inherited values included) with iText.
     */
    @Override
    protected boolean write(String input, File output) {
        try {
            PdfReader reader = new PdfReader(input);
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                // Pages are numbered from 1. For example, a page at 270 turned by 90 gives 360 %
                // 360 = 0.
                int rotation = (reader.getPageRotation(i) + angle) % 360;
                reader.getPageN(i).put(PdfName.ROTATE, new PdfNumber(rotation));
            }
            // The stamper writes the reader's edited page dictionaries; closing it writes the
            // file, and the reader is closed only after that.
            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(output));
            stamper.close();
            reader.close();
            return true;
        } catch (Exception e) {
            // Any failure returns false, so JobTask skips publishing and the error toast shows.
            e.printStackTrace();
            return false;
        }
    }
}
