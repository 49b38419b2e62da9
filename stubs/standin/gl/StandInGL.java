/*
 * Stand-in for the GPU (a renderer, not rebuilt): a GL20 for libGDX and the GL10 that the Android
 * backend's surface callbacks receive, for running the game on a host without OpenGL (Robolectric).
 * It hands out object ids, reports shaders compiled and programs linked, answers the queries libGDX
 * makes, and draws nothing.
 */
package standin.gl;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInGL {
    private StandInGL() {
    }

    /** A GL20 that libGDX's Android graphics can use (AndroidGraphics.setGL20). */
    public static GL20 gl20() {
        return (GL20) create(GL20.class);
    }

    /** The GL10 handed to onSurfaceCreated/onSurfaceChanged/onDrawFrame. */
    public static javax.microedition.khronos.opengles.GL10 gl10() {
        return (javax.microedition.khronos.opengles.GL10) create(javax.microedition.khronos.opengles.GL10.class);
    }

    private static Object create(Class<?> type) {
        AtomicInteger ids = new AtomicInteger(1);
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String name = method.getName();
            switch (name) {
                case "glGetString":
                    switch ((Integer) args[0]) {
                        case GL20.GL_VERSION: return "OpenGL ES 2.0";
                        case GL20.GL_VENDOR: return "stand-in";
                        case GL20.GL_RENDERER: return "stand-in renderer";
                        default: return "";
                    }
                case "glGenTexture": case "glGenBuffer": case "glGenFramebuffer": case "glGenRenderbuffer":
                case "glCreateShader": case "glCreateProgram": case "glGetUniformLocation": case "glGetAttribLocation":
                    // Every call yields a fresh number, so asking for the same uniform or
                    // attribute twice gives different locations, unlike real GL.
                    return ids.getAndIncrement();
                case "glGenTextures": case "glGenBuffers": case "glGenFramebuffers": case "glGenRenderbuffers": {
                    IntBuffer out = (IntBuffer) args[1];
                    // Absolute puts: the buffer's position is not moved.
                    for (int i = 0; i < (Integer) args[0]; i++) out.put(out.position() + i, ids.getAndIncrement());
                    return null;
                }
                case "glGetShaderiv": case "glGetProgramiv": {
                    // Only compile and link status read 1; any other parameter, such as the
                    // info-log length, reads 0.
                    int pname = (Integer) args[1];
                    ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                    return null;
                }
                case "glGetIntegerv": {
                    IntBuffer out = (IntBuffer) args[1];
                    // Every integer query except GL_MAX_TEXTURE_SIZE reads 0.
                    out.put(0, (Integer) args[0] == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
                    return null;
                }
                case "glCheckFramebufferStatus":
                    return GL20.GL_FRAMEBUFFER_COMPLETE;
                case "glGetShaderInfoLog": case "glGetProgramInfoLog":
                    return "";
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "StandInGL";
                default:
                    Class<?> r = method.getReturnType();
                    if (r == boolean.class) return false;
                    if (r == int.class) return 0;
                    if (r == long.class) return 0L;
                    if (r == float.class) return 0f;
                    return null;
            }
        });
    }
}
