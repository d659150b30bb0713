/*
 * Loads screenshot entries from ScreenshotRepository and labels them with the names of files in
 * the screenshot directory.
 */
package com.pelrivik.supervideowallpapers;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class ScreenshotUtils {
    static ArrayList<ScreenshotItem> loadScreenshots(Context context){
        return ScreenshotRepository.getAll(context);
    }

    static void assignFileNames(ArrayList<ScreenshotItem> screens, Context context) {
        ArrayList<File> files = StorageUtils.listFiles(StorageUtils.getScreenshotDirectory(context));
        Log.e("ScreenshotNames-Paths",String.valueOf(files.size()));
        Log.e("ScreenshotNames-Screens",String.valueOf(screens.size()));
        // Pairs the i-th listed file with the i-th entry by position. Entries past the file count
        // keep a null name, and screens needs at least as many entries as there are files.
        for (int i = 0; i < files.size(); i++) {
            screens.get(i).setFileName(files.get(i).getName());
        }
    }
}
