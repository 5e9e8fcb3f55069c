/*
 * Turns an Android Surface into an EGL window surface through EglSurfaceBase and keeps the Surface
 * for later. recreate() can then rebuild the EGL surface for a new EglCore. release() frees the
 * EGL surface and, only if the constructor got releaseSurface true, the Surface too.
 */
package com.bravotro.common.core.media.hardware.video;

import android.view.Surface;

import com.bravotro.common.core.media.hardware.gles.EglCore;
import com.bravotro.common.core.media.hardware.gles.EglSurfaceBase;

public class VideoWindowSurface extends EglSurfaceBase {
    private Surface surface;
    private boolean ownsSurface;

    public VideoWindowSurface(EglCore egl, Surface surface, boolean releaseSurface) {
        super(egl);
        createWindowSurface(surface);
        this.surface = surface;
        ownsSurface = releaseSurface;
    }
    /**
     * Uses the stored Surface. After release() has cleared it, recreate throws instead of
     * rebuilding.
     */
    public void recreate(EglCore egl) {
        if (this.surface == null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        this.eglCore = egl;
        createWindowSurface(this.surface);
    }
    /**
     * Releases any resources associated with the EGL surface (and, if configured to do so, with the Surface as well).
     */
    public void release() {
        releaseEglSurface();

        if (surface != null) {
            if (ownsSurface) {
                surface.release();
            }
            surface = null;
        }
    }
}
