/*
 * A mutable value holder with no defaults or validation; fields stay null or 0 until set.
 */
package util;

import com.itextpdf.text.BaseColor;

/**
 * Watermark text drawn on every page: size in points, colour, opacity 0..255 and alignment
 * ("Top", "Center", "Diagonal" or "Bottom").
 */
public class Watermark {
    private String text;
    /**
     * WatermarkPageEvent uses this both as the font size and as the downward offset for "Top".
     */
    private int textSize;
    private BaseColor color;
    /**
     * Divided by 255 when drawn, so 255 is opaque and 128 is about half transparent.
     */
    private int opacity;
    /**
     * Matched exactly and case-sensitively; any other value, including null, is drawn in the
     * centre.
     */
    private String alignment;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public BaseColor getColor() {
        return color;
    }

    public void setColor(BaseColor color) {
        this.color = color;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }
}
