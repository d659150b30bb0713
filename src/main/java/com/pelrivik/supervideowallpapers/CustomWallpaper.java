/*
 * Live wallpaper service; every engine it creates draws through its own new
 * VideoWallpaperRenderer.
 */
package com.pelrivik.supervideowallpapers;

import org.rajawali3d.wallpaper.Wallpaper;

/**
 * The live wallpaper: plays the stored wallpaper video.
 */
public class CustomWallpaper extends Wallpaper {
    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine(this, new VideoWallpaperRenderer(this));
    }
}
