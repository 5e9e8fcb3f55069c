/*
 * Draws a circular progress ring with centred text. update stores a clamped value and posts a
 * redraw, and onDraw paints a faint full ring, then the progress arc over it starting at the top,
 * then the text.
 */
package com.bravotro.module.standard.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100), with a text in its
 * middle.
 */
public class CircleProgressBar extends View {

    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private String text = "";

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both rings use the same 4 dp stroke, so the arc covers the track exactly.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#26A0D6"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /**
     * Shows progress (clamped to 0..100) and the text in the middle; may be called from any
     * thread.
     */
    public void update(int progress, String text) {
        // Out-of-range input is clamped: 130 shows as full, -5 as empty.
        this.progress = Math.max(0, Math.min(MAX, progress));
        this.text = text == null ? "" : text;
        // postInvalidate rather than invalidate is what makes calls from background threads work.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the ring's outer edge touches the square's
        // border instead of being clipped.
        float half = ringPaint.getStrokeWidth() / 2;
        // The ring sits in the largest centred square: for 200 x 100 px with an 8 px stroke, size
        // is 100, and the oval spans 54,4 to 146,96.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Angle 0 points right, so -90 starts at the top; progress 25 sweeps 90 degrees clockwise.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
        // Ascent is negative and descent positive, so subtracting their mean centres the text
        // vertically.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
    }
}
