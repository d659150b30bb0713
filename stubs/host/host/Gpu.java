// GPU stand-in under Robolectric (the device's part, not the app's): answers the GL version and GLES20
// queries that Rajawali makes where Robolectric gives nothing. Registered in robolectric.properties.
package host;

import android.opengl.GLES20;

import org.rajawali3d.renderer.Renderer;
import org.rajawali3d.util.Capabilities;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.util.ReflectionHelpers;


public class Gpu {
    @Implements(GLES20.class)
    public static class Gles20 extends ShadowGLES20 {
        @Implementation
        protected static String glGetString(int name) {
            switch (name) {
                case GLES20.GL_VERSION:
                    // Fixed answers, where a device reports its driver's strings.
                    return "OpenGL ES 2.0";
                case GLES20.GL_EXTENSIONS:
                    return "";
                default:
                    return "Robolectric";
            }
        }
    }

    /**
     * The EGL check: Robolectric leaves EGLContext to the class loader that holds no shadows, so
     * the answers the device gives are set here: GLES 2.
     */
    @Implements(Capabilities.class)
    public static class GlesVersion {
        @Implementation
        protected static void checkGLVersion() {
            // Fixed at GLES 2 instead of asking EGL.
            ReflectionHelpers.setStaticField(Capabilities.class, "mGLESMajorVersion", 2);
            ReflectionHelpers.setStaticField(Capabilities.class, "sGLChecked", true);
        }
    }

    /** Surfaces are destroyed off the GL thread, where no EGL context is current. */
    @Implements(Renderer.class)
    public static class GlContext {
        @Implementation
        protected static boolean hasGLContext() {
            // Always false instead of checking EGL's current context.
            return false;
        }
    }
}
