/*
 * Draws everything itself in onDraw and starts hidden. show sets the state and makes the view
 * visible, setVoiceLevel clamps the level and redraws, and hide resets the level and hides the
 * view again.
 */
package com.bravotro.module.standard.widget.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay shown while a voice message records: a dark square in the middle with a microphone
 * and bars for the voice level (state 1), or a cancel mark when the finger has slid away to
 * cancel (state 0), and a hint line below.
 */
public class RecordingLayout extends View {
    /**
     * The number of voice-level bars; levels are clamped to the range 0 to 7.
     */
    private static final int MAX_LEVEL = 7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float dp;
    /**
     * 1 means recording, any other value the cancel look; 1 is used until show is called.
     */
    private int state = 1;
    private int voiceLevel;

    public RecordingLayout(Context context) {
        this(context, null);
    }

    public RecordingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dp = context.getResources().getDisplayMetrics().density;
        setVisibility(GONE);
    }

    /**
     * 1: recording; 0: release to cancel.
     */
    public void show(int state) {
        this.state = state;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        voiceLevel = 0;
        setVisibility(GONE);
    }

    public void setVoiceLevel(int level) {
        // Out-of-range levels are clamped: 9 becomes 7 and -2 becomes 0.
        voiceLevel = Math.max(0, Math.min(level, MAX_LEVEL));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A square 150dp on each side, centred in whatever size the view was given.
        float size = 150 * dp;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        rect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(0xB0, 0, 0, 0));
        canvas.drawRoundRect(rect, 10 * dp, 10 * dp, paint);

        paint.setColor(Color.WHITE);
        float top = rect.top + 28 * dp;
        if (state == 1) {
            float micLeft = cx - 30 * dp;
            canvas.drawRoundRect(new RectF(micLeft - 14 * dp, top, micLeft + 14 * dp, top + 52 * dp), 14 * dp, 14 * dp, paint);
            float barLeft = cx + 2 * dp;
            float barBottom = top + 58 * dp;
            // One bar per level, stacked upward 8dp apart and each 5dp wider than the one below:
            // level 3 draws bars 10, 15 and 20dp wide.
            for (int i = 0; i < voiceLevel; i++) {
                float y = barBottom - i * 8 * dp;
                canvas.drawRect(barLeft, y - 4 * dp, barLeft + (10 + i * 5) * dp, y, paint);
            }
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5 * dp);
            float r = 24 * dp;
            float my = top + 30 * dp;
            canvas.drawCircle(cx, my, r, paint);
            canvas.drawLine(cx - r * 0.5f, my - r * 0.5f, cx + r * 0.5f, my + r * 0.5f, paint);
            canvas.drawLine(cx - r * 0.5f, my + r * 0.5f, cx + r * 0.5f, my - r * 0.5f, paint);
            // Back to fill so the hint background and text that follow are filled, not outlined.
            paint.setStyle(Paint.Style.FILL);
        }

        String hint = state == 1 ? "手指上滑，取消发送" : "松开手指，取消发送";
        paint.setTextSize(13 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        float textY = rect.bottom - 22 * dp;
        if (state != 1) {
            // The red label is half the text width plus 6dp padding on each side of the centre.
            float w = paint.measureText(hint) / 2 + 6 * dp;
            paint.setColor(Color.parseColor("#C0392B"));
            canvas.drawRoundRect(new RectF(cx - w, textY - 17 * dp, cx + w, textY + 6 * dp), 3 * dp, 3 * dp, paint);
            paint.setColor(Color.WHITE);
        }
        canvas.drawText(hint, cx, textY, paint);
    }
}
