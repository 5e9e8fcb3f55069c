/*
 * Draws through a matrix built from two parts: baseMatrix fits the drawable centred inside the
 * view, and userMatrix holds the zoom and pan on top of that. Pinches and double taps scale
 * userMatrix, and drags move it while it is zoomed. Every change goes through apply, which
 * composes the two and then shifts both userMatrix and the drawing matrix so the edges stay
 * covered. fit rebuilds the base when the drawable or the size changes, and a new drawable also
 * resets userMatrix. Every touch goes to both gesture detectors and is consumed.
 */
package com.bravotro.module.standard.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image fitted to the view that can be pinched to zoom (1x to 4x), dragged while zoomed and
 * double-tapped to zoom in or back out. A single tap is a click.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * A scratch array for getValues, reused instead of allocating one on each event.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX is needed for setImageMatrix to take effect; other scale types ignore the matrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                // Clamps the step so the total scale stays within 1 to 4. At scale 3, a factor of
                // 1.5 would reach 4.5, so it is capped at 4/3. At scale 1, a shrink to 0.8 is
                // raised to 1. Reading MSCALE_X as the scale holds because only uniform scales and
                // translations are ever applied.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At 1x a drag does nothing; apply would centre the image again in any case.
                if (currentScale() > 1f) {
                    userMatrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1x goes straight back to the fit. At 1x the image doubles around
                // the tapped point, which stays within the 4x limit.
                if (currentScale() > 1f) {
                    userMatrix.reset();
                } else {
                    userMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only once the double-tap timeout has passed without a second tap.
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // fit is skipped in this case too; onSizeChanged fits the image once the view has a size.
        if (userMatrix == null) {
            // Called from the super constructor, before this view's fields exist.
            return;
        }
        userMatrix.reset();
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the fit. userMatrix is kept, and apply clamps the result again.
        fit();
    }

    private float currentScale() {
        userMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void fit() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        // With no view size or no intrinsic size (a drawable can report -1), the base stays
        // identity.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /**
     * Keeps the zoomed image covering the view where it can: no gap opens at an edge while the
     * image is larger than the view along that axis, and a smaller image stays centred.
     */
    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(r);
            float dx = 0;
            float dy = 0;
            // In a 1000 px wide view, an image mapped to 800 px at left 50 gets dx = 100 - 50 =
            // 50, centring it at 100..900. A 2000 px wide image at left 30 gets dx = -30, which
            // closes the gap at the left.
            if (r.width() <= getWidth()) {
                dx = (getWidth() - r.width()) / 2 - r.left;
            } else if (r.left > 0) {
                dx = -r.left;
            } else if (r.right < getWidth()) {
                dx = getWidth() - r.right;
            }
            if (r.height() <= getHeight()) {
                dy = (getHeight() - r.height()) / 2 - r.top;
            } else if (r.top > 0) {
                dy = -r.top;
            } else if (r.bottom < getHeight()) {
                dy = getHeight() - r.bottom;
            }
            // The correction is folded into userMatrix so the next gesture starts from the clamped
            // position, not the raw one.
            userMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always returning true keeps this view receiving the rest of each gesture.
        return true;
    }
}
