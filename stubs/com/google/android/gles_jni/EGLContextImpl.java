/*
 * Stand-in for the platform's EGLContextImpl without its native GLImpl, so that EGL10's constant
 * EGL_NO_CONTEXT can be made on a host without a device (Robolectric).
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
