/*
 * Stand-in for the platform's EGLContext, whose real EGL (gles_jni.EGLImpl) needs native code that a
 * host without a device (Robolectric) lacks. getEGL() answers the display checks libGDX's Android
 * graphics makes: one config is found and initialisation succeeds; no surface is ever made.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[]{EGL10.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglChooseConfig":
                        int[] count = (int[]) args[4];
                        // Only the count is set; the configs array in args[2] is left as the
                        // caller passed it.
                        if (count != null && count.length > 0) count[0] = 1;
                        return true;
                    case "eglInitialize":
                    case "eglTerminate":
                        return true;
                    case "eglGetDisplay":
                    case "eglGetCurrentDisplay":
                        return EGL10.EGL_NO_DISPLAY;
                    case "eglGetCurrentContext":
                        return EGL10.EGL_NO_CONTEXT;
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    case "toString":
                        return "StandInEGL";
                    default:
                        Class<?> r = method.getReturnType();
                        if (r == boolean.class) return false;
                        if (r == int.class) return 0;
                        return null;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract javax.microedition.khronos.opengles.GL getGL();
}
