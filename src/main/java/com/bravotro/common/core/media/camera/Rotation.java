package com.bravotro.common.core.media.camera;

/**
 * Clockwise rotations in quarter turns, as camera and display orientations are given.
 */
public enum Rotation {
    NORMAL(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270);

    private final int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }

    public int asInt() {
        return degrees;
    }
}
