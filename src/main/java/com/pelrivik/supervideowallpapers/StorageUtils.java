/*
 * Resolves the app's external-storage folders for downloaded videos and their screenshots, and
 * lists a folder's files.
 */
package com.pelrivik.supervideowallpapers;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class StorageUtils {
    /**
     * Downloaded videos, named "Wallpaper" plus their position.
     */
    public static File getWallpaperDirectory(Context context) {
        // getExternalFilesDir creates the folder when needed and gives null when shared storage is
        // unavailable.
        return context.getExternalFilesDir("Wallpapers");
    }

    public static File getScreenshotDirectory(Context context) {
        return context.getExternalFilesDir("Screenshots");
    }

    /**
     * The folder's files sorted by name, empty when there are none.
     */
    public static ArrayList<File> listFiles(File directory) {
        ArrayList<File> files = new ArrayList<>();
        File[] listed = directory.listFiles();
        if (listed != null) {
            files.addAll(Arrays.asList(listed));
            // Files sort by their path string, so Wallpaper10 comes before Wallpaper2.
            Collections.sort(files);
        }
        return files;
    }
}
