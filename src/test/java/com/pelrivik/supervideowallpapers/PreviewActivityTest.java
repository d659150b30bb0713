package com.pelrivik.supervideowallpapers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.pelrivik.supervideowallpapers.extendable.WallpaperConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.primitives.Plane;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import host.Decoder;
import host.GlThread;
import host.Server;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    static File videos;
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        videos = Files.createTempDirectory("videos").toFile();
        Files.write(new File(videos, "ocean.mp4").toPath(), "ocean video".getBytes());
        server = Server.start(videos, 80);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    ActivityController<previewActivity> open(int position) {
        Decoder.install(RuntimeEnvironment.getApplication(), videos);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), previewActivity.class)
                .putExtra("position", position).putExtra("name", "Wallpaper" + position)
                .putExtra("config", new WallpaperConfig());
        return Robolectric.buildActivity(previewActivity.class, intent).setup();
    }

    static VideoWallpaperRenderer renderer(previewActivity activity) {
        Object delegate = ReflectionHelpers.getField(activity.findViewById(R.id.rajwali_surface), "mRenderer");
        return ReflectionHelpers.getField(delegate, "mRenderer");
    }

    @Test
    public void playsTheUrlCroppedToTheScreen() {
        previewActivity activity = open(0).get();
        GlThread.render(activity.findViewById(R.id.rajwali_surface), 1);
        VideoWallpaperRenderer renderer = renderer(activity);
        assertEquals(DataSource.toDataSource("http://api.videowallpapers.example/ocean.mp4"), shadowOf(renderer.mediaPlayer).getDataSource());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingBar).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        GlThread.render(activity.findViewById(R.id.rajwali_surface), 2);
        assertEquals(View.GONE, activity.findViewById(R.id.loadingBar).getVisibility());
        Plane plane = (Plane) renderer.getCurrentScene().getChildrenCopy().get(0);
        ScreenMetrics screen = new ScreenMetrics(activity, 0);
        assertEquals(1920f / 1080f * screen.getHeight() / screen.getWidth(), (float) ReflectionHelpers.getField(plane, "mWidth"), 0.001f);
        assertEquals(1f, (float) ReflectionHelpers.getField(plane, "mHeight"), 0.001f);
    }
}
