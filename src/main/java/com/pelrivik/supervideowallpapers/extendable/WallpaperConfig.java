/*
 * Serializable so one instance can be carried in an intent extra; the defaults, type 0 with
 * useAdMob set, select AdMob.
 */
package com.pelrivik.supervideowallpapers.extendable;

import java.io.Serializable;

/**
 * Which interstitial the preview shows: ad types 0 and 2 use AdMob when useAdMob is set, all
 * others use Appnext.
 */
public class WallpaperConfig implements Serializable {
    public int adType = 0;
    public boolean useAdMob = true;
    public String adUnitId = "";
}
