/*
 * Draws an arc over the view's background. The arc fits the largest centred square and is inset by
 * half the 4 dp round-capped stroke so the ring stays inside the bounds. setTotal and setProcess
 * only store their value and invalidate, and onDraw turns the ratio into a sweep angle.
 */
package com.bravotro.module.standard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The capture button: its background, with a ring around the edge that fills clockwise from the
 * top as the recorded time (ms) goes towards the total.
 */
public class CircularProgressView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int total = 100;
    private int process;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(Color.parseColor("#26A0D6"));
        ringPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setTotal(int total) {
        this.total = total;
        invalidate();
    }

    public void setProcess(int process) {
        this.process = process;
        invalidate();
    }

    public int getProcess() {
        return process;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn for zero or negative progress or total, which also keeps the division
        // below from using 0.
        if (process <= 0 || total <= 0) {
            return;
        }
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        // Starts at -90° (twelve o'clock) and clamps progress to total, e.g. 250 of 1000 sweeps
        // 90°. Any value at or over total draws the full circle.
        canvas.drawArc(oval, -90, 360f * Math.min(process, total) / total, false, ringPaint);
    }
}
