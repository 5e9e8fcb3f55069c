package com.bravotro.common.core.media.hardware.gles;

import android.opengl.Matrix;

/**
 * Helpers on 4x4 column-major matrices (float[16]) as android.opengl.Matrix uses them.
 */
public final class MatrixUtils {

    private MatrixUtils() {
    }

    /**
     * Mirrors the matrix in place along x and/or y and returns it.
     */
    public static float[] flip(float[] m, boolean x, boolean y) {
        if (x || y) {
            Matrix.scaleM(m, 0, x ? -1 : 1, y ? -1 : 1, 1);
        }
        return m;
    }
}
