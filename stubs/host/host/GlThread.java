// The host's part under Robolectric (not the app's): the GL thread never runs there, so this does its
// part on the renderer that a GLSurfaceView was given: the surface's set-up, then frames.
package host;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class GlThread {
    private static final Set<GLSurfaceView.Renderer> created = Collections.newSetFromMap(new WeakHashMap<>());

    public static void render(GLSurfaceView view, int frames) {
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        if (created.add(renderer)) {
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            // Null GL10 and EGLConfig, unlike a real GL thread, and set-up never repeats after a
            // context loss.
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, metrics.widthPixels, metrics.heightPixels);
        }
        for (int i = 0; i < frames; i++) {
            renderer.onDrawFrame(null);
        }
    }
}
