/*
 * Background task that writes a colour-inverted copy of a PDF and publishes it. onPreExecute shows
 * the loading dialog and clears success; doInBackground writes the inverted copy beside the source
 * and, on success, points inputPath at that copy. onPostExecute then copies it into the app's PDF
 * All folder, hands that copy to MediaStoreHelper.saveToMediaStore for the public Documents/PDF
 * All folder, deletes the intermediate copy and reports through the callback. The callback and
 * activity are used only in the main-thread steps.
 */
package pdf.util;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.GrayColor;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.ralrodor.pdf.converter.PdfMedia;
import com.ralrodor.pdf.converter.activities.InvertPdfActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class InvertPdfTask extends AsyncTask<Void, Void, Void> {

    // Attributes
    @SuppressLint("StaticFieldLeak")
    private final InvertPdfActivity activity;
    /**
     * Starts as the source path and is replaced by the inverted copy's path once inversion
     * succeeds; that is the file onPostExecute copies and deletes.
     */
    private String inputPath;
    private final String fileName;
    private Boolean success;
    private final InvertCallback callback;
    private Uri resultUri;

    //Constructors

    public InvertPdfTask(InvertPdfActivity activity,
                         String inputPath,
                         String fileName,
                         InvertCallback callback) {

        this.inputPath    = inputPath;
        this.callback     = callback;
        this.fileName     = fileName;
        this.activity     = activity;
    }

    // Writes a copy of the source PDF with inverted page colors to the output path


    private boolean invertPdfFile(String sourceFile, String outputFile) {
        try {
            // Returns true only when stamping and closing finish; any exception is printed and
            // gives false. Closing the stamper is what writes the changed PDF to out.
            PdfReader reader = new PdfReader(sourceFile);
            OutputStream out = new FileOutputStream(outputFile);

            PdfStamper stamper = new PdfStamper(reader, out);
            invertAllPages(stamper);

            stamper.close();
            out.close();

            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }
    private void invertAllPages(PdfStamper stamper) {
        try {
            int totalPages = stamper.getReader().getNumberOfPages();

            // Each page catches its own errors, so a page that fails is left as is while the
            // others are still inverted.
            for(int i = totalPages; i > 0; i--) {
                invertPage(stamper, i);
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    private void invertPage(PdfStamper stamper, int pageNumber) {
        try {
            Rectangle pageSize      = stamper.getReader().getPageSize(pageNumber);
            PdfContentByte content  = stamper.getOverContent(pageNumber);
            PdfGState gState        = new PdfGState();

            // Difference blending of a white fill computes white minus each colour under it, which
            // turns every colour into its inverse.
            gState.setBlendMode(PdfGState.BM_DIFFERENCE);
            content.setGState(gState);

            content.setColorFill(new GrayColor(1f));
            content.rectangle(pageSize.getWidth(), pageSize.getBottom(), pageSize.getWidth(), pageSize.getHeight());
            // Both rectangles join one path; this second one covers the full page box, and fill
            // paints them together.
            content.rectangle(pageSize.getLeft(), pageSize.getBottom(), pageSize.getWidth(), pageSize.getHeight());
            content.fill();
            // A white fill beneath the page content means areas the page leaves unpainted show
            // white before the difference layer and come out black.
            PdfContentByte contentUnder  = stamper.getUnderContent(pageNumber);
            contentUnder.setColorFill(new GrayColor(1f));
            contentUnder.rectangle(pageSize.getWidth(), pageSize.getBottom(), pageSize.getWidth(), pageSize.getHeight());
            contentUnder.rectangle(pageSize.getLeft(), pageSize.getBottom(), pageSize.getWidth(), pageSize.getHeight());
            contentUnder.fill();

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {
            ParcelFileDescriptor pfd = null;
            // Opening read-only checks the file exists and is readable; a failure throws
            // IOException or SecurityException and sets success false.
            if (inputPath != null) {
                File file = new File(inputPath);
                pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            }

            if (pfd != null) {

                // The path's own ".pdf" ending, in any case, gives way to "_inverted.pdf":
                // "/a/x.pdf" and "/a/x.PDF" both become "/a/x_inverted.pdf".
                String outputPdf    = inputPath.replaceFirst("(?i)\\.pdf$", "") + "_inverted.pdf";

                boolean inverted    = invertPdfFile(inputPath, outputPdf);

                // If inversion fails, success stays false from onPreExecute.
                if(inverted) {
                    inputPath  = outputPdf;
                    success = true;
                }

            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            success = false;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void s) {
        super.onPostExecute(s);
        // On failure inputPath is still the user's source file: nothing is copied, published or
        // deleted.
        if (!success) {
            callback.showSuccessDialog(false, null);
            return;
        }
        // java.io.File collapses the doubled slash.
        File saveDirectory = new File(FileUtils.getAppStorageDir(activity) + "//PDF All");
        File newFile = new File(saveDirectory, fileName + ".pdf");
        File srcFile = new File(inputPath);

        if (!newFile.getParentFile().exists()) {
            newFile.getParentFile().mkdirs();
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        // Copy failures are only printed; the publish step below still runs with whatever newFile
        // holds.
        try {
            inChannel = new FileInputStream(srcFile).getChannel();
            outChannel = new FileOutputStream(newFile).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inChannel != null) inChannel.close();
                if (outChannel != null) outChannel.close();
                new MediaScanner(activity, newFile.getAbsolutePath());
                new MediaScanner(activity, srcFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File exportDir;
        if (VersionUtils.isAndroidROrLater()) {
            // On R and later this relative path only feeds RELATIVE_PATH, and no directory is
            // created. Older versions create the public Documents folder.
            exportDir = new File(Environment.DIRECTORY_DOCUMENTS, "/PDF All");
        } else {
            exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "/PDF All");
        }

        // Same file as newFile: the app-storage copy is the source for publishing.
        File tempSrcFile = new File(saveDirectory, fileName + ".pdf");

        if (!VersionUtils.isAndroidROrLater()) {
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
        }
        File tempDestFile = new File(exportDir, fileName + ".pdf");

        // Publishes the app-storage copy, not the intermediate inverted file, which is deleted
        // next.
        resultUri = MediaStoreHelper.saveToMediaStore(activity, tempSrcFile, tempDestFile);
        File temp = new File(inputPath);
        // inputPath now names the intermediate _inverted.pdf beside the source; the source, the
        // app-storage copy and the published entry are kept.
        temp.delete();

        if (null != resultUri) {
            PdfMedia media = new PdfMedia();
            media.setUri(resultUri.toString());
            media.setName(fileName + ".pdf");
        }

        // resultUri is null when publishing failed.
        callback.showSuccessDialog(success, resultUri);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.showLoadingDialog();
        // Reset before the background step so the Boolean is never null when onPostExecute unboxes
        // it.
        success = false;
    }
}
