/*
 * Holds the full pixel width and height of one display, read from DisplayManager with
 * getRealMetrics, which counts the system bars too. The constructor reads the values, and they are
 * read again only when refresh is called, such as after a rotation.
 */
package com.pelrivik.supervideowallpapers;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;

/**
 * Width and height in pixels of one display.
 */
public class ScreenMetrics {
    private Context context;
    private int displayId;
    private int width;
    private int height;

    public ScreenMetrics(Context context, int displayId) {
        this.context = context;
        this.displayId = displayId;
        refresh();
    }

    public void refresh() {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Display id 0 is the default display.
        displayManager.getDisplay(displayId).getRealMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
