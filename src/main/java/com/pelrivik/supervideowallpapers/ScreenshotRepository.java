/*
 * Each call builds a fresh list from the wallpaper_urls resource in the array's order, so index i
 * holds the array's i-th URL.
 */
package com.pelrivik.supervideowallpapers;

import android.content.Context;

import java.util.ArrayList;

public class ScreenshotRepository {
    /**
     * One item per video URL of the wallpaper list, labelled with its URL.
     */
    static ArrayList<ScreenshotItem> getAll(Context context) {
        ArrayList<ScreenshotItem> items = new ArrayList<>();
        for (String url : context.getResources().getStringArray(R.array.wallpaper_urls)) {
            items.add(new ScreenshotItem(url));
        }
        return items;
    }
}
