/*
 * Host stand-in for Android's PDF renderer (a native library Robolectric lacks): page count and page
 * sizes come from the file itself (read with iText), and render leaves a plain white page in the bitmap.
 * Not app code: robolectric.properties installs it for the tests and the start command.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject private PdfRenderer realRenderer;
    private final List<Rectangle> pageSizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        FileChannel channel = new FileInputStream(input.getFileDescriptor()).getChannel();
        channel.position(0);
        PdfReader reader;
        try {
            reader = new PdfReader(Channels.newInputStream(channel));
        } catch (BadPasswordException e) {
            throw new SecurityException("password required or incorrect password");
        }
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            pageSizes.add(reader.getPageSizeWithRotation(i));
        }
        reader.close();
    }

    @Implementation
    protected int getPageCount() {
        return pageSizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // The real renderer throws IllegalStateException while another page is still open, and
        // IllegalArgumentException for an index out of range. This stub checks neither: a bad
        // index fails only in pageSizes.get.
        PdfRenderer.Page page = Shadow.newInstance(PdfRenderer.Page.class,
                new Class<?>[]{PdfRenderer.class, int.class}, new Object[]{realRenderer, index});
        ShadowPage shadow = Shadow.extract(page);
        shadow.index = index;
        shadow.width = (int) pageSizes.get(index).getWidth();
        shadow.height = (int) pageSizes.get(index).getHeight();
        return page;
    }

    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        int index;
        int width;
        int height;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // The clip, transform and render mode are ignored, and the whole bitmap is erased,
            // whereas the real renderer draws only inside destClip.
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }
}
