/*
 * Launches MainActivity from the package's launcher intent and checks the grid against the four
 * listed videos, of which the server has three. It expects a tile and a saved screenshot for each
 * served video and the preview intent for a tapped tile. It also expects no intent when no
 * screenshot exists, and the Hello post at start.
 */
package com.pelrivik.supervideowallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Locale;

public class MainActivityTest extends AppTest {
    MainActivity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Waits until every screenshot task and its main-thread result have run.
        settle();
        return main;
    }

    static View tile(MainActivity main, int position) {
        RecyclerView grid = main.findViewById(R.id.wallpaperGrid);
        // This is null for a position that is not laid out, so all four tiles must fit on the test
        // screen.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static ImageView screenshot(MainActivity main, int position) {
        return tile(main, position).findViewById(R.id.screenshotImageView);
    }

    @Test
    public void showsATileWithAScreenshotPerVideoAndOpensThePreviewOfTheOneTapped() throws Exception {
        MainActivity main = launch();
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.wallpaperGrid)).getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            // The progress bar is hidden even for the fourth tile, whose capture fails.
            assertEquals(View.GONE, tile(main, i).findViewById(R.id.ScreenshotProgressBar).getVisibility());
            File file = new File(StorageUtils.getScreenshotDirectory(app), "Wallpaper" + i + ".png");
            // The fourth video is not served: it gets no screenshot.
            assertEquals(i < 3, file.exists());
            assertEquals(i < 3, screenshot(main, i).getDrawable() != null);
        }
        screenshot(main, 2).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(previewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2, preview.getIntExtra("position", -1));
        assertEquals("Wallpaper2", preview.getStringExtra("name"));
        // Same object, not an equal copy: the extras Bundle keeps it unparceled.
        assertSame(main.config, preview.getSerializableExtra("config"));
    }

    @Test
    public void aTapBeforeAnyScreenshotExistsOpensNothing() throws Exception {
        MainActivity main = launch();
        // The files are removed after the tiles were bound, so only the tap is under test.
        for (File file : StorageUtils.listFiles(StorageUtils.getScreenshotDirectory(app))) {
            assertTrue(file.delete());
        }
        screenshot(main, 0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void postsHelloWhenItStartsAndLogsTheReply() throws Exception {
        launch();
        // The post finishes on another thread; up to 250 settle rounds of at least 20 ms each
        // allow about 5 s.
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("Hello").isEmpty(); i++) {
            settle();
        }
        String reply = ShadowLog.getLogsForTag("Hello").get(0).msg;
        // The logged reply must echo the package name as pkg and the country code as cc.
        assertTrue(reply, reply.contains("\"pkg\":\"com.pelrivik.supervideowallpapers\""));
        assertTrue(reply, reply.contains("\"cc\":\"" + Locale.getDefault().getCountry() + "\""));
    }
}
