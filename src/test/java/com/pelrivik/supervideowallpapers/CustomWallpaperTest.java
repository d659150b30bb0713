/*
 * Attaches CustomWallpaper engines through host.WallpaperHost, renders frames with host.GlThread
 * and inspects the renderer's media player through its Robolectric shadow. One test checks that
 * the stored wallpaper video plays rather than the last previewed one, pauses when hidden, and is
 * reloaded when the stored path changed meanwhile. The other checks that with no video stored, or
 * one that cannot be opened, nothing fails, and a later playable one starts on the next show.
 */
package com.pelrivik.supervideowallpapers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;

import host.GlThread;
import host.WallpaperHost;

public class CustomWallpaperTest extends AppTest {
    @Test
    public void playsTheStoredWallpaperVideoPausesWhenHiddenAndReloadsWhenItChanged() throws Exception {
        File first = downloaded(0);
        File second = downloaded(1);
        PreferenceHelper.setWallpaperVideo(app, first.getPath());
        // Previewed last, but never set as the wallpaper.
        PreferenceHelper.setCurrentVideo(app, "http://api.videowallpapers.example/city.mp4");
        WallpaperService.Engine engine = WallpaperHost.attach(app, new ComponentName(app, CustomWallpaper.class));
        GLSurfaceView surface = ReflectionHelpers.getField(engine, "mSurfaceView");
        // Renders one frame, then idles the main looper so work posted meanwhile runs before the
        // player is checked.
        GlThread.render(surface, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer player = shadowOf(renderer(surface).mediaPlayer);
        // The first load is matched as a file URI and the reload below as a plain path; the two
        // forms are different data sources.
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(first)), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // The same player is checked after it is shown again, so its data source tells whether the
        // new path was loaded.
        engine.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());

        PreferenceHelper.setWallpaperVideo(app, second.getPath());
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(second.getPath()), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void withNoVideoStoredOrOneThatCannotBeOpenedItPlaysNothingUntilAPlayableOneIsStored() throws Exception {
        WallpaperService.Engine unset = WallpaperHost.attach(app, new ComponentName(app, CustomWallpaper.class));
        GlThread.render(ReflectionHelpers.getField(unset, "mSurfaceView"), 1);

        File missing = new File(StorageUtils.getWallpaperDirectory(app), "Wallpaper3");
        // Both forms the missing file could be given in are made to throw, so opening it fails
        // whichever form the renderer uses.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(missing)), new FileNotFoundException());
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing.getPath()), new FileNotFoundException());
        PreferenceHelper.setWallpaperVideo(app, missing.getPath());
        // Hiding and then showing rereads the stored path, here one that cannot be opened.
        unset.onVisibilityChanged(false);
        unset.onVisibilityChanged(true);
        WallpaperService.Engine engine = WallpaperHost.attach(app, new ComponentName(app, CustomWallpaper.class));
        GLSurfaceView surface = ReflectionHelpers.getField(engine, "mSurfaceView");
        GlThread.render(surface, 1);

        File playable = downloaded(0);
        PreferenceHelper.setWallpaperVideo(app, playable.getPath());
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(playable.getPath()), shadowOf(renderer(surface).mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(renderer(surface).mediaPlayer).getState());
    }
}
