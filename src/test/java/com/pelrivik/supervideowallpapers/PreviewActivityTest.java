/*
 * Opens previewActivity for a list position through an intent carrying position, name and a
 * WallpaperConfig, then checks it against the served videos. It covers which source the renderer
 * plays and how the video plane is cropped. It also covers the volume seek bar, the volume keys
 * and the mute icon, and whether their state is kept. Further tests cover downloading with
 * progress and retry on failure, setting the wallpaper through the picker or a dialog when it is
 * already active, and which interstitial back shows before closing.
 */
package com.pelrivik.supervideowallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.pelrivik.supervideowallpapers.extendable.WallpaperConfig;

import org.junit.Test;
import org.rajawali3d.primitives.Plane;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import host.Decoder;
import host.GlThread;

public class PreviewActivityTest extends AppTest {
    previewActivity open(int position, WallpaperConfig config) {
        // Passes the extras MainActivity sends on a tap: position, the name as Wallpaper plus the
        // position, and the config.
        Intent intent = new Intent(app, previewActivity.class).putExtra("position", position)
                .putExtra("name", "Wallpaper" + position).putExtra("config", config);
        return Robolectric.buildActivity(previewActivity.class, intent).setup().get();
    }

    previewActivity open(int position) {
        // A default config, so back shows the AdMob ad.
        return open(position, new WallpaperConfig());
    }

    @Test
    public void playsTheUrlCroppedToTheScreen() {
        previewActivity activity = open(0);
        GlThread.render(activity.findViewById(R.id.rajwali_surface), 1);
        VideoWallpaperRenderer renderer = renderer(activity.findViewById(R.id.rajwali_surface));
        // With nothing downloaded, position 0 streams the first listed URL, served as ocean.mp4.
        assertEquals(DataSource.toDataSource("http://api.videowallpapers.example/ocean.mp4"), shadowOf(renderer.mediaPlayer).getDataSource());
        // The loading bar stays up until the main looper has run the player's pending work and
        // another frame has been rendered.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingBar).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        GlThread.render(activity.findViewById(R.id.rajwali_surface), 1);
        assertEquals(View.GONE, activity.findViewById(R.id.loadingBar).getVisibility());
        Plane plane = (Plane) renderer.getCurrentScene().getChildrenCopy().get(0);
        ScreenMetrics screen = new ScreenMetrics(activity, 0);
        // The plane is 1 high and as wide as the video's aspect divided by the screen's. For a
        // 1920x1080 video on a 1080x1920 screen that is 16/9 × 1920/1080 ≈ 3.16, so the sides are
        // cropped. The float cast binds to Decoder.WIDTH, which keeps the division out of integer
        // arithmetic.
        float cropWidth = (float) Decoder.WIDTH / Decoder.HEIGHT * screen.getHeight() / screen.getWidth();
        assertEquals(cropWidth, (float) ReflectionHelpers.getField(plane, "mWidth"), 0.001f);
        assertEquals(1f, (float) ReflectionHelpers.getField(plane, "mHeight"), 0.001f);
    }

    @Test
    public void playsTheDownloadedFileOnceItIsThere() throws Exception {
        File file = downloaded(0);
        previewActivity activity = open(0);
        GlThread.render(activity.findViewById(R.id.rajwali_surface), 1);
        // Once Wallpaper0 exists, it is played from its file URI instead of the URL.
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(file)),
                shadowOf(renderer(activity.findViewById(R.id.rajwali_surface)).mediaPlayer).getDataSource());
    }

    @Test
    public void theSeekBarAndVolumeKeysFollowTheMusicVolume() {
        previewActivity activity = open(0);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = activity.findViewById(R.id.SeekBar);
        // Moving the bar sets both the music stream volume and the stored volume.
        bar.setProgress(5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, PreferenceHelper.getVolume(app));
        // The stream is changed outside the activity; after a volume key the bar must show the
        // stream's value, 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(7, bar.getProgress());
    }

    @Test
    public void theSpeakerIconMutesAndUnmutesAndTheStateHolds() {
        previewActivity activity = open(0);
        activity.findViewById(R.id.volumeIcon).performClick();
        SeekBar bar = activity.findViewById(R.id.SeekBar);
        assertEquals(R.drawable.volume_off, icon(activity));
        assertEquals(0, bar.getProgress());
        assertFalse(bar.isEnabled());
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // While muted, a volume key is consumed and the bar stays at 0 even with the stream at 7.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(0, bar.getProgress());

        // A new preview must restore the mute from storage: player left volume 0, the off icon and
        // a disabled bar.
        previewActivity reopened = open(0);
        GlThread.render(reopened.findViewById(R.id.rajwali_surface), 1);
        assertEquals(0f, shadowOf(renderer(reopened.findViewById(R.id.rajwali_surface)).mediaPlayer).getLeftVolume(), 0f);
        assertEquals(R.drawable.volume_off, icon(reopened));
        assertFalse(reopened.findViewById(R.id.SeekBar).isEnabled());
        reopened.findViewById(R.id.volumeIcon).performClick();
        assertEquals(R.drawable.volume_on, icon(reopened));
        assertEquals(10, ((SeekBar) reopened.findViewById(R.id.SeekBar)).getProgress());
        assertTrue(reopened.findViewById(R.id.SeekBar).isEnabled());
    }

    static int icon(previewActivity activity) {
        // getCreatedFromResId tells which drawable resource the icon was loaded from.
        return shadowOf(((ImageView) activity.findViewById(R.id.volumeIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void downloadsTheVideoThenOffersToSetIt() throws Exception {
        previewActivity activity = open(2);
        Button button = activity.findViewById(R.id.Previewbutton);
        button.performClick();
        assertEquals(View.VISIBLE, activity.downloadProgress.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        // The flag named by the position marks a download under way; it is cleared once the file
        // is written.
        assertTrue(PreferenceHelper.getFlag(app, "2"));
        // Another preview opened meanwhile must not keep the first one from being updated when the
        // download ends.
        open(1);
        settle();
        File file = new File(StorageUtils.getWallpaperDirectory(app), "Wallpaper2");
        // Position 2 is the third listed video, city.mp4.
        assertArrayEquals(Files.readAllBytes(new File(videos, "city.mp4").toPath()), Files.readAllBytes(file.toPath()));
        assertFalse(PreferenceHelper.getFlag(app, "2"));
        assertEquals("Set wallpaper", button.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, activity.downloadProgress.getVisibility());
        // A fresh preview sees the file and offers Set wallpaper straight away.
        assertEquals("Set wallpaper", ((Button) open(2).findViewById(R.id.Previewbutton)).getText().toString());
        // A download still under way shows its progress when the preview opens again, and the button when it ends.
        PreferenceHelper.setFlag(app, "1", true);
        previewActivity reopened = open(1);
        assertEquals(View.VISIBLE, reopened.downloadProgress.getVisibility());
        // A garbage collection before the flag is cleared checks that whatever watches the flag
        // for the reopened preview stays reachable.
        System.gc();
        PreferenceHelper.setFlag(app, "1", false);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.Previewbutton).getVisibility());
    }

    @Test
    public void aVideoTheServerLacksOrCutsOffWritesNoFileKeepsTheDownloadButtonAndATapTriesAgain() throws Exception {
        // Position 3 is the fourth listed video, which the server lacks.
        previewActivity activity = open(3);
        Button button = activity.findViewById(R.id.Previewbutton);
        button.performClick();
        settle();
        assertFalse(new File(StorageUtils.getWallpaperDirectory(app), "Wallpaper3").exists());
        assertEquals("Download", button.getText().toString());
        // A second tap must start a new download.
        button.performClick();
        assertTrue(PreferenceHelper.getFlag(app, "3"));
        settle();

        // Replaces the handler for forest.mp4. A length of 0 means a chunked response; some bytes
        // go out, then the exchange fails, so the client sees a body cut short.
        server.createContext("/forest.mp4", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("the first part".getBytes());
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        try {
            previewActivity cut = open(1);
            cut.findViewById(R.id.Previewbutton).performClick();
            settle();
            // A partial body must leave no Wallpaper1 behind.
            assertFalse(new File(StorageUtils.getWallpaperDirectory(app), "Wallpaper1").exists());
            assertEquals("Download", ((Button) cut.findViewById(R.id.Previewbutton)).getText().toString());
        } finally {
            // The server is shared by the whole class, so the handler is removed even if an
            // assertion fails.
            server.removeContext("/forest.mp4");
        }
    }

    @Test
    public void setWallpaperStoresTheVideoAndOpensTheLiveWallpaperPicker() throws Exception {
        // Already downloaded, so the button offers Set wallpaper from the start.
        File file = downloaded(1);
        previewActivity activity = open(1);
        Button button = activity.findViewById(R.id.Previewbutton);
        assertEquals("Set wallpaper", button.getText().toString());
        button.performClick();
        assertEquals(file.getPath(), PreferenceHelper.getWallpaperVideo(app));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(app, CustomWallpaper.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void whenThisWallpaperIsActiveItCongratulatesAndOkShowsTheAd() throws Exception {
        // setWallpaperComponent needs this permission; with CustomWallpaper already active, the
        // tap shows a dialog instead of the picker.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, CustomWallpaper.class));
        downloaded(1);
        previewActivity activity = open(1);
        activity.findViewById(R.id.Previewbutton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Congratulations", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK showed the interstitial, which clears isLoaded in the stub, and the preview stays
        // open.
        assertFalse(activity.interstitialAd.isLoaded());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backShowsTheConfiguredAdAndClosesWhenItCloses() {
        WallpaperConfig config = new WallpaperConfig();
        previewActivity admob = open(0, config);
        // Back first shows the AdMob ad; the activity finishes only when the ad's closed callback,
        // posted to the main looper, runs.
        admob.onBackPressed();
        assertFalse(admob.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(admob.isFinishing());
        assertFalse(admob.interstitialAd.isLoaded());

        // Type 1 takes the Appnext path instead; the same config object is reused for each open.
        config.adType = 1;
        previewActivity appnext = open(0, config);
        appnext.onBackPressed();
        assertFalse(appnext.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(appnext.isFinishing());
        assertFalse(appnext.appnextAd.isAdLoaded());

        config.adType = 0;
        // Type 0 with useAdMob off shows no ad, so back finishes at once.
        config.useAdMob = false;
        previewActivity none = open(0, config);
        none.onBackPressed();
        assertTrue(none.isFinishing());
    }
}
