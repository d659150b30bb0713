/*
 * Stores and reads the app's settings in three SharedPreferences stores. The default store holds
 * the preview-mute flag, mute, remote-source flag, current video path and volume. The "MyPrefs"
 * store holds flags under caller-chosen names, and the "WP" store holds the wallpaper video path.
 * Every write uses commit(), which saves synchronously. The setters that return Boolean pass on
 * commit's success result, and the others discard it. Getters fall back to false, 0 or null when a
 * key is absent, so a fresh install reads as unmuted, local, volume 0 and no video.
 */
package com.pelrivik.supervideowallpapers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {

    /**
     * Reads the flag written by setPreviewMute. A missing key reads as false, so the preview plays
     * sound until the flag is stored.
     */
    public static Boolean isPreviewMuted(Context context) {
        Boolean result = false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            result = pref.getBoolean("ifPreviewMute", false);
        }
        return result;
    }

    /**
     * Records whether the stored video path is a URL, which decides whether the renderer parses it
     * as a URI or treats it as a file.
     */
    public static Boolean setRemoteUrl(Context context, Boolean isRemote) {
        Boolean result = false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("ifRemoteUrl", isRemote);
            result = editor.commit();
        }
        return result;
    }

    public static Boolean setCurrentVideo(Context context, String currentVideo) {
        Boolean result = false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("CurrentVideo", currentVideo);
            result = editor.commit();
        }
        return result;
    }

    /**
     * Stores volume as an int. The renderer passes it straight to MediaPlayer.setVolume, where 0
     * is silent and 1 is full.
     */
    public static void setVolume(Context context, int volume) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("volume", volume);
            editor.commit();
        }
    }

    /**
     * Named flags go to the separate "MyPrefs" store, so a flag name cannot collide with the
     * default-store keys used here.
     */
    public static void setFlag(Context context, String flagName, Boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(flagName, flag);
            editor.commit();
        }
    }

    public static int getVolume(Context context) {
        int result = 0;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            result = pref.getInt("volume", 0);
        }
        return result;
    }

    /**
     * Reads a flag stored by setFlag, returning false for a name that was never set.
     */
    public static Boolean getFlag(Context context, String flagName) {
        Boolean result = false;
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        if (prefs != null) {
            result = prefs.getBoolean(flagName, false);
        }
        return result;
    }
     public static void setMute(Context context, Boolean mute) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("ifMute", mute);
            editor.commit();
        }
    }

    /**
     * Writes the wallpaper path to the "WP" store, a different store and key from setCurrentVideo.
     * The preview and the wallpaper can therefore hold different videos.
     */
    public static Boolean setWallpaperVideo(Context context, String wallpaperVideo) {
        Boolean result = false;
        SharedPreferences pref = context.getSharedPreferences("WP", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("WpCurrentVideo", wallpaperVideo);
            result = editor.commit();
        }
        return result;
    }

    public static String getCurrentVideo(Context context) {
        String result = null;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            result = pref.getString("CurrentVideo", null);
        }
        return result;
    }

    public static void setPreviewMute(Context context, Boolean mute) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("ifPreviewMute", mute);
            editor.commit();
        }
    }

    /**
     * Returns false when the key is absent.
     */
    public static Boolean isRemoteUrl(Context context) {
        Boolean result = null;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            result = pref.getBoolean("ifRemoteUrl", false);
        }
        return result;
    }

     /**
      * Returns null until setWallpaperVideo has stored a path. The renderer compares this value
      * with the path it is playing to decide whether to reload.
      */
     public static String getWallpaperVideo(Context context) {
        String result = null;
        SharedPreferences pref = context.getSharedPreferences("WP", Context.MODE_PRIVATE);
        if (pref != null) {
            result = pref.getString("WpCurrentVideo", null);
        }
        return result;
    }
}
