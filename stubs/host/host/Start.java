// The start, the host's part under Robolectric (not the app's): starts the stub server on the folder
// given, launches the app from its launcher intent as Android would, does the GL thread's and the
// video decoder's part, and prints what the screen shows. Then it reads a user's actions, one a line:
// tap N, button, seek N, up, down, icon, ok, back (the app's screens), hide, show (the live
// wallpaper), adtype N true|false (the ad settings of the launcher's config), quit.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.pelrivik.supervideowallpapers.R;
import com.pelrivik.supervideowallpapers.VideoWallpaperRenderer;
import com.pelrivik.supervideowallpapers.extendable.WallpaperConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.rajawali3d.Object3D;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class Start {
    public static void main(String[] args) {
        // The session runs in Robolectric's class loader: the folder reaches it as a property.
        System.setProperty("videos", args[0]);
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        static final List<String> appLogTags = Arrays.asList("Hello", "VideoTest", "Screenshot");
        final Application app = RuntimeEnvironment.getApplication();
        final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        WallpaperService.Engine wallpaper;
        boolean wallpaperVisible;
        int logsShown;

        @Test
        public void run() throws Exception {
            File videos = new File(System.getProperty("videos"));
            HttpServer server = Server.start(videos, 80);
            Decoder.install(app, videos);
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line = ""; line != null && !line.trim().equals("quit") && !screens.isEmpty(); line = in.readLine()) {
                if (!line.trim().isEmpty()) {
                    System.out.println("> " + line.trim());
                    try {
                        act(line.trim().split("\\s+"));
                    } catch (NullPointerException e) {
                        System.out.println("nothing to do that on, on this screen");
                    }
                }
                settle();
                print();
            }
            server.stop(0);
        }

        void act(String[] words) throws Exception {
            Activity top = screens.peek().get();
            switch (words[0]) {
                case "tap":
                    RecyclerView grid = top.findViewById(R.id.wallpaperGrid);
                    // A click, not the touch events a real tap delivers.
                    grid.findViewHolderForAdapterPosition(Integer.parseInt(words[1])).itemView
                            .findViewById(R.id.screenshotImageView).performClick();
                    break;
                case "button":
                    top.findViewById(R.id.Previewbutton).performClick();
                    break;
                case "icon":
                    top.findViewById(R.id.volumeIcon).performClick();
                    break;
                case "seek":
                    ((SeekBar) top.findViewById(R.id.SeekBar)).setProgress(Integer.parseInt(words[1]));
                    break;
                case "up":
                case "down":
                    // Only a key-down is sent, while a real press also sends the matching
                    // ACTION_UP.
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                            words[0].equals("up") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN));
                    break;
                case "ok":
                    ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    break;
                case "back":
                    top.onBackPressed();
                    break;
                case "hide":
                case "show":
                    wallpaperVisible = words[0].equals("show");
                    wallpaper.onVisibilityChanged(wallpaperVisible);
                    break;
                case "adtype":
                    WallpaperConfig config = ReflectionHelpers.getField(screens.getLast().get(), "config");
                    config.adType = Integer.parseInt(words[1]);
                    config.useAdMob = Boolean.parseBoolean(words[2]);
                    break;
                default:
                    System.out.println("unknown action: " + words[0]);
            }
        }

        /** Runs the main looper, background tasks and the GL thread's part until all is quiet. */
        void settle() throws Exception {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // Time is stepped here: up to 200 rounds of 50 ms, each idling the main looper and
            // drawing one GL frame per surface, until five quiet rounds in a row, whereas on a
            // device these run on their own.
            for (int quiet = 0, round = 0; quiet < 5 && round < 200; round++) {
                Thread.sleep(50);
                boolean busy = pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
                shadowOf(Looper.getMainLooper()).idle();
                follow();
                if (!screens.isEmpty() && screens.peek().get().findViewById(R.id.rajwali_surface) != null) {
                    GlThread.render(screens.peek().get().findViewById(R.id.rajwali_surface), 1);
                }
                if (wallpaperVisible) {
                    GlThread.render(ReflectionHelpers.getField(wallpaper, "mSurfaceView"), 1);
                }
                quiet = busy ? 0 : quiet + 1;
            }
        }

        /** Opens the activities the app started and closes the ones it finished. */
        void follow() throws Exception {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER.equals(next.getAction())) {
                    setWallpaper(next.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
                } else {
                    launch(next);
                }
            }
            while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
                System.out.println("closed: " + screens.peek().get().getLocalClassName());
                // The finishing activity is destroyed before the one below restarts, whereas
                // Android resumes the one below first and only then stops and destroys the
                // finishing one.
                screens.pop().pause().stop().destroy();
                if (!screens.isEmpty()) {
                    screens.peek().restart().resume();
                }
            }
        }

        void launch(Intent intent) throws Exception {
            if (!screens.isEmpty()) {
                // The current activity is stopped before the new one is created, whereas Android
                // stops it only after the new one has resumed.
                screens.peek().pause().stop();
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.push(Robolectric.buildActivity(type, intent).setup());
            System.out.println("opened: " + screens.peek().get().getLocalClassName() + " " + intent.getExtras());
        }

        /** The system's live wallpaper picker, as the user sets the wallpaper in it. */
        void setWallpaper(ComponentName component) throws Exception {
            // Sets the wallpaper at once, with no preview or user choice in between as the real
            // picker has.
            System.out.println("live wallpaper picker: " + component.flattenToShortString() + ", set");
            shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
            // The app itself is granted this permission, which on a device only the system's
            // picker holds.
            WallpaperManager.getInstance(app).setWallpaperComponent(component);
            if (wallpaper != null) {
                // The old engine gets no onSurfaceDestroyed here, unlike on a device.
                wallpaper.onVisibilityChanged(false);
                wallpaper.onDestroy();
            }
            wallpaper = WallpaperHost.attach(app, component);
            wallpaperVisible = true;
        }

        void print() {
            System.out.println("---- screen ----");
            Activity top = screens.isEmpty() ? null : screens.peek().get();
            if (top == null) {
                System.out.println("app closed");
            } else if (top.findViewById(R.id.wallpaperGrid) != null) {
                RecyclerView grid = top.findViewById(R.id.wallpaperGrid);
                for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
                    RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
                    if (holder == null) {
                        System.out.println("tile " + i + ": off screen");
                    } else {
                        ImageView image = holder.itemView.findViewById(R.id.screenshotImageView);
                        System.out.println("tile " + i + ": " + (image.getDrawable() != null ? "screenshot" : "no screenshot")
                                + ", progress bar " + shown(holder.itemView.findViewById(R.id.ScreenshotProgressBar)));
                    }
                }
            } else {
                System.out.println("preview: " + player(top.findViewById(R.id.rajwali_surface))
                        + ", loading bar " + shown(top.findViewById(R.id.loadingBar)));
                ImageView icon = top.findViewById(R.id.volumeIcon);
                SeekBar bar = top.findViewById(R.id.SeekBar);
                System.out.println("volume icon " + (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.volume_off ? "volume_off" : "volume_on")
                        + ", seek bar " + bar.getProgress() + "/" + bar.getMax() + (bar.isEnabled() ? "" : " disabled"));
                Button button = top.findViewById(R.id.Previewbutton);
                System.out.println("button \"" + button.getText() + "\" " + shown(button)
                        + ", download progress " + shown(top.findViewById(R.id.mProgressBar)));
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage() + " [OK]");
                }
            }
            if (wallpaper != null) {
                System.out.println("live wallpaper " + (wallpaperVisible ? "visible" : "hidden") + ": "
                        + player(ReflectionHelpers.getField(wallpaper, "mSurfaceView")));
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (; logsShown < logs.size(); logsShown++) {
                if (appLogTags.contains(logs.get(logsShown).tag)) {
                    System.out.println("log " + logs.get(logsShown).tag + ": " + logs.get(logsShown).msg + (logs.get(logsShown).throwable != null ? " " + logs.get(logsShown).throwable : ""));
                }
            }
        }

        static String shown(View view) {
            return view.getVisibility() == View.VISIBLE ? "showing" : "gone";
        }

        static String player(GLSurfaceView view) {
            VideoWallpaperRenderer renderer = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mRenderer"), "mRenderer");
            MediaPlayer player = renderer.mediaPlayer;
            if (player == null || shadowOf(player).getDataSource() == null) {
                return "no video";
            }
            String text = ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource") + " ("
                    + shadowOf(player).getState().toString().toLowerCase() + ", gain " + shadowOf(player).getLeftVolume() + ")";
            for (Object3D child : renderer.getCurrentScene().getChildrenCopy()) {
                text += ", plane " + ReflectionHelpers.getField(child, "mWidth") + " x " + ReflectionHelpers.getField(child, "mHeight");
            }
            return text;
        }
    }
}
