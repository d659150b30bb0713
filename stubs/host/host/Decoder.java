// The device's video decoder under Robolectric (not the app's): Robolectric's MediaPlayer and
// MediaMetadataRetriever shadows are told a size for every video, and a frame for each video of the
// app's list that the served folder holds.
package host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelrivik.supervideowallpapers.R;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

/**
 * Unlike a real decoder, every video reports 1920x1080 and 10000 ms, and each listed file present
 * yields only a flat-colored tenth-size frame at time 0.
 */
public class Decoder {
    public static final int WIDTH = 1920;
    public static final int HEIGHT = 1080;

    public static void install(Context context, File folder) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", WIDTH);
            ReflectionHelpers.setField(shadow, "videoHeight", HEIGHT);
        });
        for (String url : context.getResources().getStringArray(R.array.wallpaper_urls)) {
            String name = url.substring(url.lastIndexOf('/') + 1);
            if (new File(folder, name).isFile()) {
                Bitmap frame = Bitmap.createBitmap(WIDTH / 10, HEIGHT / 10, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.rgb(name.hashCode() & 255, 128, 64));
                ShadowMediaMetadataRetriever.addFrame(url, new HashMap<>(), 0, frame);
            }
        }
    }
}
