/*
 * Runs PDF jobs for an activity: image recompression, an encryption check, page rendering to
 * bitmaps, and page selection. compress starts a CompressTask that re-encodes each image stream it
 * can decode as JPEG at the given quality off the UI thread, and writes the result to outputPath.
 * On the UI thread it then copies that file into the app's "PDF All" storage folder, publishes it
 * through MediaStoreHelper, deletes outputPath and reports to CompressCallback. renderPages runs a
 * PageRenderTask that opens the PDF from a Uri or a path with PdfRenderer and hands one bitmap per
 * page to RearrangeCallbacks. isEncrypted and removePages run synchronously on the calling thread.
 */
package pdf.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.parser.PdfImageObject;
import com.ralrodor.pdf.converter.PdfMedia;
import com.ralrodor.pdf.converter.R;
import com.ralrodor.pdf.converter.activities.CompressActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class PdfOperations {
    /**
     * Used by PageRenderTask and for the error messages of removePages; CompressTask gets its own
     * CompressActivity instead.
     */
    private final Activity activity;

    public PdfOperations(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns at once, and the outcome arrives through compressCallback: onCompressionStarted
     * first, then onCompressionFinished. Each call creates a new task, since an AsyncTask instance
     * can run only once.
     */
    public void compress(CompressActivity compressActivity, String path, String outputPath, int quality, String fileName, CompressCallback compressCallback) {
        try{
            CompressTask compressTask = new CompressTask(compressActivity, path, outputPath, quality, fileName, compressCallback);
            compressTask.execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static, so it reaches the activity only through its own field and not through an enclosing
     * PdfOperations. doInBackground sets compressed, which onPostExecute reads on the UI thread to
     * choose between reporting failure and publishing.
     */
    private static class CompressTask extends AsyncTask<String,String,String> {
        private Uri outputUri;
       final String inputPath;
       final String outputPath;
        @SuppressLint("StaticFieldLeak")
        private final CompressActivity activity;
        final CompressCallback callback;
        boolean compressed;
        private final String fileName;
       final int quality;

        CompressTask(CompressActivity compressActivity, String inputPath, String outputPath, int quality, String fileName, CompressCallback callback) {
            this.inputPath = inputPath;
            this.outputPath = outputPath;
            this.activity = compressActivity;
            this.fileName = fileName;
            this.quality = quality;
            this.callback = callback;
            compressed = false;
        }

        /**
         * Visits every object number in the cross-reference table and passes each stream to
         * compressImage, which ignores non-images. An exception that compressImage lets through
         * ends the loop here without failing the task, so the file is still saved with whatever
         * images were rewritten so far. removeUnusedObjects then drops objects that nothing
         * references any more.
         */
        private void compressImages(PdfReader reader) {
            try {
                int objectCount = reader.getXrefSize();
                for (int objectNumber = 0; objectNumber < objectCount; objectNumber++) {
                    PdfObject object = reader.getPdfObject(objectNumber);
                    // Streams read through a PdfReader are PRStream instances, which the cast
                    // relies on.
                    if (object != null && object.isStream())
                        compressImage((PRStream)object);
                }
                reader.removeUnusedObjects();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Replaces an image stream's data in place with a JPEG of the same pixel size. A stream is
         * left untouched if it has no Subtype, a Subtype other than Image, or bytes BitmapFactory
         * cannot decode.
         */
        private void compressImage(PRStream stream) {
            try {
                PdfObject subtype = stream.get(PdfName.SUBTYPE);
                if (subtype == null) {
                    return;
                }
                if (!subtype.toString().equals(PdfName.IMAGE.toString())) {
                    return;
                }
                byte[] imageBytes = new PdfImageObject(stream).getImageAsBytes();
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,imageBytes.length);
                if(null==bitmap)
                    return;
                int imgWidth = bitmap.getWidth();
                int imgHeight = bitmap.getHeight();

                // Redraws the decoded image onto a fresh ARGB_8888 bitmap of equal size and
                // encodes that copy as JPEG at the task's quality, which Bitmap.compress takes as
                // 0–100.
                Bitmap newBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newBitmap);
                canvas.drawBitmap(bitmap, 0, 0, null);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
                // Clearing removes every old key, such as Filter, DecodeParms or a soft mask, so
                // none of them describes the new bytes. The dictionary is then rebuilt as an 8-bit
                // DeviceRGB image whose only filter is DCTDecode. setData with compress false
                // stores the JPEG bytes as they are.
                stream.clear();
                stream.setData(byteArrayOutputStream.toByteArray(), false, 9);
                stream.put(PdfName.TYPE,PdfName.XOBJECT);
                stream.put(PdfName.SUBTYPE,PdfName.IMAGE);
                stream.put(PdfName.FILTER,PdfName.DCTDECODE);
                stream.put(PdfName.WIDTH, new PdfNumber(imgWidth));
                stream.put(PdfName.HEIGHT, new PdfNumber(imgHeight));
                stream.put(PdfName.BITSPERCOMPONENT, new PdfNumber(8));
                stream.put(PdfName.COLORSPACE,PdfName.DEVICERGB);

            } catch (IOException e){
                e.printStackTrace();
            }
        }

        /**
         * PdfStamper writes the reader's current objects, including the rewritten images, to
         * outputPath, and full compression packs objects into compressed object and
         * cross-reference streams. try-with-resources closes the file stream even when stamping
         * throws.
         */
        private void saveCompressed(PdfReader reader) throws DocumentException, IOException {
            try (FileOutputStream out = new FileOutputStream(outputPath)) {
                PdfStamper stamper = new PdfStamper(reader, out);
                stamper.setFullCompression();
                stamper.close();
            }
        }

        /**
         * Always returns null; the outcome travels through compressed instead. Only
         * DocumentException and IOException are caught here, and each marks the task as failed.
         */
        @Override
        protected String doInBackground(String... strings) {
          try{
              PdfReader reader = new PdfReader(inputPath);
              compressImages(reader);
              saveCompressed(reader);
              reader.close();
              compressed = true;
          }catch (DocumentException | IOException e){
              e.printStackTrace();
              compressed = false;
          }
          return null;
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            // A failed rewrite or save publishes nothing, and the partial output is deleted.
            if (!compressed) {
                new File(outputPath).delete();
                callback.onCompressionFinished(null, false, fileName);
                return;
            }
            // Define cache and media store file paths
            File cacheFileDir = new File(FileUtils.getAppStorageDir(activity) + "//PDF All");
            File cacheFile = new File(cacheFileDir.getAbsolutePath(), fileName + ".pdf");
            File mediaStoreFile = new File(outputPath);
            FileChannel src = null;
            FileChannel dst = null;

            // Ensure directory exists for cacheFile
            if (!cacheFile.getParentFile().exists()) {
                cacheFile.getParentFile().mkdirs();
            }

            try {
                src = new FileInputStream(mediaStoreFile).getChannel();
                dst = new FileOutputStream(cacheFile).getChannel();
                // Copies the whole file at outputPath into cacheFile. A failed copy is only
                // printed, and the scanning and publishing below still run with whatever cacheFile
                // holds.
                dst.transferFrom(src, 0, src.size());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (src != null) src.close();
                    if (dst != null) dst.close();

                    // Scan both cache and media store locations
                    new MediaScanner(activity, cacheFile.getAbsolutePath());
                    new MediaScanner(activity, mediaStoreFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            File mediaStoreDocumentsDir;
            // On Android R and later the target is the relative path Documents/PDF All, handed to
            // MediaStoreHelper. Before R it is an absolute folder under the public Documents
            // directory, created below if missing.
            if (VersionUtils.isAndroidROrLater()) {
                mediaStoreDocumentsDir = new File(Environment.DIRECTORY_DOCUMENTS, "/PDF All");
            } else {
                mediaStoreDocumentsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "/PDF All");
            }

            // Ensure the documents directory exists on older Android versions
            if (!VersionUtils.isAndroidROrLater() && !mediaStoreDocumentsDir.exists()) {
                mediaStoreDocumentsDir.mkdirs();
            }
            File pdfFileOutputPath = new File(mediaStoreDocumentsDir, fileName + ".pdf");
            // saveToMediaStore gets cacheFile as the source and pdfFileOutputPath as the target,
            // and its Uri result is what the callback receives.
            outputUri = MediaStoreHelper.saveToMediaStore(activity, cacheFile, pdfFileOutputPath);
            // The file at outputPath is deleted whether or not publishing succeeded.
            new File(outputPath).delete();
            if (outputUri != null) {
                PdfMedia pdfMedia = new PdfMedia();
                pdfMedia.setUri(outputUri.toString());
                pdfMedia.setName(fileName+".pdf");
            }
            // outputUri is null when publishing failed.
            callback.onCompressionFinished(outputUri, compressed,fileName);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                callback.onCompressionStarted();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the file with iText and reports its encryption flag. The reader is closed in finally
     * whether or not the check succeeded. Failures other than IOException are not caught and reach
     * the caller.
     */
    public boolean isEncrypted(String filePath) {
        PdfReader reader = null;
        boolean isEncrypted = true;
        try {
            reader = new PdfReader(filePath);
            isEncrypted = reader.isEncrypted();
        } catch (IOException e) {
            // a file that cannot be opened is treated as encrypted
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return isEncrypted;
    }

    @SuppressLint("StaticFieldLeak")
    private class PageRenderTask extends AsyncTask<String, String, ArrayList<Bitmap>> {
        private final Uri uri;
        private final RearrangeCallbacks callbacks;
        private final Activity activity;
        private final String path;

        PageRenderTask(Uri uri, String path, Activity activity, RearrangeCallbacks callbacks) {
            this.uri = uri;
            this.path = path;
            this.callbacks = callbacks;
            this.activity = activity;
        }

        /**
         * Renders each page into an ARGB_8888 bitmap of the page's own width and height, one pixel
         * per unit PdfRenderer reports. Each page is closed before the next is opened, since
         * PdfRenderer allows only one open page at a time. An Exception partway returns the pages
         * rendered so far. An OutOfMemoryError is not an Exception and passes up to
         * doInBackground.
         */
        private ArrayList<Bitmap> renderAllPages(PdfRenderer pdfRenderer) {
            ArrayList<Bitmap> pdfPages = null;
            try {
                pdfPages = new ArrayList<>();
                int pageCount = pdfRenderer.getPageCount();
                for (int i =0; i<pageCount;i++) {
                    PdfRenderer.Page page = pdfRenderer.openPage(i);
                    final Bitmap pageBitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                    // A null clip and null transform render the whole page scaled to fill the
                    // bitmap.
                    page.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    pdfPages.add(pageBitmap);
                    page.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pdfPages;
        }

        @Override
        protected ArrayList<Bitmap> doInBackground(String... strings) {
            ArrayList<Bitmap> pdfPages = new ArrayList<>();
            try {
                ParcelFileDescriptor parcelFileDescriptor = null;
                if (uri != null) {
                    parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(uri, "r");
                } else if (path != null) {
                    parcelFileDescriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
                }
                if(null==parcelFileDescriptor)
                    return pdfPages;
                final PdfRenderer pdfRenderer = new PdfRenderer(parcelFileDescriptor);
                pdfPages = renderAllPages(pdfRenderer);
                pdfRenderer.close();
            } catch (IOException |SecurityException|IllegalArgumentException|OutOfMemoryError e) {
                e.printStackTrace();
            }
            return pdfPages;
        }

        @Override
        protected void onPostExecute(final ArrayList<Bitmap> pageBitmaps) {
            super.onPostExecute(pageBitmaps);
            try {
                if (pageBitmaps!=null && !pageBitmaps.isEmpty())
                    callbacks.onPagesReady(pageBitmaps);
                else
                    callbacks.onFileAccessError();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            callbacks.showLoadingDialog();
        }
    }

    /**
     * Starts a new render task on each call; a non-null uri wins over path.
     */
    public void renderPages(Uri uri, String path, RearrangeCallbacks callbacks) {
        PageRenderTask pageRenderTask = new PageRenderTask(uri, path, activity, callbacks);
        pageRenderTask.execute();
    }

    /**
     * pages selects the pages to keep, in iText's range syntax, e.g. "1-3,5" keeps pages 1, 2, 3
     * and 5. If the selection leaves no pages, nothing is written, a message is shown and false is
     * returned. A read or write failure also shows the message and returns false.
     */
    public boolean removePages(String path, String output, String pages) {
        try {
            PdfReader reader = new PdfReader(path);
            reader.selectPages(pages);
            if (reader.getNumberOfPages() == 0) {
                MessageHelper.getInstance().showMessage(activity, R.string.remove_pages_error);
                return false;
            }
            // Closing the stamper writes the reduced document to output.
            PdfStamper pdfStamper = new PdfStamper(reader, new FileOutputStream(output));
            pdfStamper.close();
            return true;
        } catch (IOException | DocumentException e) {
            e.printStackTrace();
            MessageHelper.getInstance().showMessage(activity, R.string.remove_pages_error);
            return false;
        }
    }
}
