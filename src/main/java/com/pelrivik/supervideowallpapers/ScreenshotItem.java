/*
 * Holds one screenshot entry: a label fixed at construction, plus a file and a file name that stay
 * null until their setters are called.
 */
package com.pelrivik.supervideowallpapers;

import java.io.File;

public class ScreenshotItem {
    private String label;
    private File file;
    private String fileName;

    ScreenshotItem(String label) {
        this.label = label;
    }

    public String getLabel(){
        return label;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }
}
