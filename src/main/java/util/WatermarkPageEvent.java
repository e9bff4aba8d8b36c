/*
 * Draws the watermark with iText on each finished page, on the writer's direct content so it sits
 * over the page body. setWatermark must be called before the first page ends, because onEndPage
 * reads the watermark without a null check.
 */
package util;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

/**
 * Draws the watermark text over each page as the page ends. The places follow the preview
 * (WatermarkPreviewFragment): Top one ninth of the page down, Bottom one eighth up, Center in the
 * middle, Diagonal in the middle turned 45 degrees.
 */
public class WatermarkPageEvent extends PdfPageEventHelper {
    private Watermark watermark;

    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        PdfContentByte canvas = writer.getDirectContent();
        Rectangle page = document.getPageSize();
        Font font = new Font(Font.FontFamily.HELVETICA, watermark.getTextSize(), Font.NORMAL, watermark.getColor());
        Phrase phrase = new Phrase(watermark.getText(), font);
        // The default position is the page centre, for example (297.5, 421) on a 595 x 842 page.
        float x = (page.getLeft() + page.getRight()) / 2;
        float y = (page.getBottom() + page.getTop()) / 2;
        float rotation = 0;
        // String.valueOf turns a null alignment into "null", which matches no case, so the text
        // stays centred instead of the switch throwing; "Center" also falls through to the centre.
        switch (String.valueOf(watermark.getAlignment())) {
            case "Top":
                // On a 595 x 842 page with size 40: 842 - 93.6 - 40 = 708.4.
                y = page.getTop() - page.getHeight() / 9 - watermark.getTextSize();
                break;
            case "Bottom":
                // On an 842-high page: 842 / 8 = 105.25 above the bottom edge.
                y = page.getBottom() + page.getHeight() / 8;
                break;
            case "Diagonal":
                rotation = 45;
                break;
        }
        // The graphics state is saved and restored around the drawing, so the opacity does not
        // carry over to later content.
        canvas.saveState();
        PdfGState state = new PdfGState();
        // For example, an opacity of 128 gives 128 / 255f, about 0.50.
        state.setFillOpacity(watermark.getOpacity() / 255f);
        canvas.setGState(state);
        // The text is centred on (x, y) and rotated counter-clockwise by rotation degrees.
        ColumnText.showTextAligned(canvas, Element.ALIGN_CENTER, phrase, x, y, rotation);
        canvas.restoreState();
    }
}
