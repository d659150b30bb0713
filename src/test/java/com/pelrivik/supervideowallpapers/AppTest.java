/*
 * Base for the Robolectric app tests. Once per class it writes the sample videos to a temp folder
 * and starts host.Server on that folder at port 80. Before each test it installs host.Decoder for
 * the app over the same folder. Subclasses use settle to wait for background work, renderer to
 * reach a surface's VideoWallpaperRenderer, and downloaded to fake a finished download.
 */
package com.pelrivik.supervideowallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import host.Decoder;
import host.Server;

/** Runs the app against the stub server on a folder of three made-up videos (the list's fourth is missing). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static File videos;
    static HttpServer server;
    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        videos = Files.createTempDirectory("videos").toFile();
        for (String name : new String[] {"ocean.mp4", "forest.mp4", "city.mp4"}) {
            // Each file holds its own name, so a downloaded copy can be compared byte for byte
            // with its source.
            Files.write(new File(videos, name).toPath(), ("video " + name).getBytes());
        }
        server = Server.start(videos, 80);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void installDecoder() {
        Decoder.install(app, videos);
    }

    /** Runs the main looper and the background tasks until both are idle. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            // Pool tasks run on real threads; the sleep gives them time, and the results they post
            // to the main looper run on the next idle.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    static VideoWallpaperRenderer renderer(View surface) {
        // Two reflective reads: the view's mRenderer field, then that object's own mRenderer.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(surface, "mRenderer"), "mRenderer");
    }

    File downloaded(int position) throws Exception {
        // For position 1 this writes Wallpapers/Wallpaper1, with no extension.
        File file = new File(StorageUtils.getWallpaperDirectory(app), "Wallpaper" + position);
        Files.write(file.toPath(), "downloaded".getBytes());
        return file;
    }
}
