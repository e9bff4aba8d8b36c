/*
 * A mutable bag of conversion options with no defaults or checks of its own: object fields start
 * null, ints 0 and booleans false until their setters run. The activity fills it and reads it back
 * in the same conversion, so every value is whatever was last set.
 */
package util;

import com.itextpdf.text.BaseColor;

import java.util.ArrayList;

/**
 * The options ConvertPDFFileActivity collects for one images-to-PDF conversion, read back by
 * startConversion before generatePdf runs.
 */
public class PdfSettings {
    /**
     * Stored by reference, so later changes to the caller's list are seen here.
     */
    private ArrayList<String> imagePaths;
    private String fileName;
    private String folderName;
    private String pageSize;
    private String scaleType;
    private String pageNumberStyle;
    /**
     * Kept as a plain int with no range check; 0 is the default when the setter never runs.
     */
    private int borderWidth;
    private BaseColor borderColor;
    /**
     * Stored as given, with no clamping to any range.
     */
    private int compressionQuality;
    /**
     * password and ownerPassword are stored separately from encrypted; setting one does not change
     * the others.
     */
    private String password;
    private String ownerPassword;
    /**
     * A separate flag: setting it does not check that a password is present.
     */
    private boolean encrypted;
    private boolean watermarkEnabled;
    /**
     * Independent of watermarkEnabled, so a watermark can be set while the flag is false.
     */
    private Watermark watermark;

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getScaleType() {
        return scaleType;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    public String getPageNumberStyle() {
        return pageNumberStyle;
    }

    public void setPageNumberStyle(String pageNumberStyle) {
        this.pageNumberStyle = pageNumberStyle;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public BaseColor getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(BaseColor borderColor) {
        this.borderColor = borderColor;
    }

    public int getCompressionQuality() {
        return compressionQuality;
    }

    public void setCompressionQuality(int compressionQuality) {
        this.compressionQuality = compressionQuality;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOwnerPassword() {
        return ownerPassword;
    }

    public void setOwnerPassword(String ownerPassword) {
        this.ownerPassword = ownerPassword;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isWatermarkEnabled() {
        return watermarkEnabled;
    }

    public void setWatermarkEnabled(boolean watermarkEnabled) {
        this.watermarkEnabled = watermarkEnabled;
    }

    public Watermark getWatermark() {
        return watermark;
    }

    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
    }
}
