// Host stand-in under Robolectric (not the app's): Robolectric 4.18.1's WallpaperManager shadow names
// this Android 16 class, which the Android 15 framework jar lacks; without it WallpaperManager can't load.
package android.app.wallpaper;

/**
 * An empty class, unlike Android's, which is Parcelable and holds a wallpaper's component.
 */
public final class WallpaperDescription {
}
