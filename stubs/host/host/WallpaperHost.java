// The system's side of a live wallpaper under Robolectric (the host's part, not the app's): creates
// the wallpaper service, attaches its engine as Android does, and makes it visible.
package host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.android.internal.os.HandlerCaller;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class WallpaperHost {
    public static WallpaperService.Engine attach(Context context, ComponentName component) throws ClassNotFoundException {
        Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
        WallpaperService.Engine engine = ((WallpaperService) Robolectric.buildService(type).create().get()).onCreateEngine();
        // The engine's messages to the system are not needed here.
        ReflectionHelpers.setField(engine, "mCaller", new HandlerCaller(context, Looper.getMainLooper(), message -> { }, true));
        // Unlike the system, no window is attached and no surface created or changed callbacks
        // follow.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        return engine;
    }
}
