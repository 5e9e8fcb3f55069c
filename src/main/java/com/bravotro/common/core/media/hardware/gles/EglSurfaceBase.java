package com.bravotro.common.core.media.hardware.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * One EGL surface made on an {@link EglCore}.
 */
public class EglSurfaceBase {
    protected EglCore eglCore;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    protected EglSurfaceBase(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    public void createWindowSurface(Object surface) {
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public void releaseEglSurface() {
        eglCore.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    /**
     * Time stamp of the next frame handed on by swapBuffers, in nanoseconds.
     */
    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }
}
