package com.bravotro.module.standard.widget;

import android.view.View;

/**
 * The press animation of {@link BamButton}: the view shrinks a little while held. In superb mode
 * it also tilts towards the pressed edge; the returned pivot says which edge so the release can
 * undo the same tilt.
 */
class BamUI {
    static final int PIVOT_CENTER = 0;
    static final int PIVOT_LEFT = 1;
    static final int PIVOT_RIGHT = 2;
    static final int PIVOT_TOP = 3;
    static final int PIVOT_BOTTOM = 4;

    private static final float SCALE = 0.95f;
    private static final float TILT = 8f;
    private static final long DURATION = 100;

    static int startAnimDown(View v, boolean superb, float x, float y) {
        int pivot = PIVOT_CENTER;
        float w = v.getWidth();
        float h = v.getHeight();
        if (superb && w > 0 && h > 0) {
            if (x < w / 3) {
                pivot = PIVOT_LEFT;
            } else if (x > w * 2 / 3) {
                pivot = PIVOT_RIGHT;
            } else if (y < h / 3) {
                pivot = PIVOT_TOP;
            } else if (y > h * 2 / 3) {
                pivot = PIVOT_BOTTOM;
            }
        }
        v.setPivotX(w / 2);
        v.setPivotY(h / 2);
        float rotationX = pivot == PIVOT_TOP ? TILT : pivot == PIVOT_BOTTOM ? -TILT : 0;
        float rotationY = pivot == PIVOT_LEFT ? -TILT : pivot == PIVOT_RIGHT ? TILT : 0;
        v.animate().cancel();
        v.animate().scaleX(SCALE).scaleY(SCALE).rotationX(rotationX).rotationY(rotationY)
                .setDuration(DURATION).start();
        return pivot;
    }

    static void startAnimUp(View v, int pivot) {
        v.animate().cancel();
        if (pivot == PIVOT_CENTER) {
            v.animate().scaleX(1f).scaleY(1f).rotationX(0).rotationY(0).setDuration(DURATION).start();
        } else {
            v.animate().scaleX(1f).scaleY(1f).rotationX(0).rotationY(0).setDuration(DURATION).start();
        }
    }
}
