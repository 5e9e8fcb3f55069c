/*
 * Draws a stroked square with a short inward tick at the middle of each edge, and moves it by
 * translation so its centre sits on a point given in parent coordinates. startFocus resets the
 * colour to white, shrinks the mark from 1.3x to 1x over 300 ms and schedules it to hide after 3.5
 * s. onFocusSuccess and onFocusFailed recolour it and shorten the remaining time to 1 s. All calls
 * share one main-thread Handler and one hide Runnable, so each call cancels any pending hide
 * before posting its own, and the latest call decides when the mark disappears.
 */
package com.bravotro.module.standard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The tap-to-focus mark: a square drawn around the tapped point, white while focusing, green on
 * success and red on failure, then hidden.
 */
public class FocusImageView extends AppCompatImageView {
    private static final int FOCUSING = Color.WHITE;
    private static final int SUCCESS = Color.parseColor("#4CAF50");
    private static final int FAILED = Color.parseColor("#F44336");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the hide that is pending.
     */
    private final Runnable hide = () -> setVisibility(View.GONE);
    private int color = FOCUSING;

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp; at density 3 it is 6 px.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        setVisibility(View.GONE);
    }

    /**
     * Shows the mark centred on the point, given in the coordinates of this view's parent.
     */
    public void startFocus(Point point) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Falls back to 70 dp when the layout params give no positive width, as with wrap_content
        // or match_parent; the height then falls back to the width, so the mark is square.
        int w = lp != null && lp.width > 0 ? lp.width : (int) (70 * getResources().getDisplayMetrics().density);
        int h = lp != null && lp.height > 0 ? lp.height : w;
        // Translation is applied on top of the laid-out position, so getLeft is subtracted to land
        // the centre on point.x: with point.x 300, w 210 and left 0, translationX is 195.
        setTranslationX(point.x - w / 2f - getLeft());
        setTranslationY(point.y - h / 2f - getTop());
        color = FOCUSING;
        // Cancels the previous tap's timeout so it cannot hide this new mark early.
        handler.removeCallbacks(hide);
        setVisibility(View.VISIBLE);
        setScaleX(1.3f);
        setScaleY(1.3f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        invalidate();
        handler.postDelayed(hide, 3500);
    }

    public void onFocusSuccess() {
        finish(SUCCESS);
    }

    public void onFocusFailed() {
        finish(FAILED);
    }

    /**
     * Recolours the mark and replaces any pending hide with one that fires after 1 s; without a
     * prior startFocus, the mark stays hidden and is only redrawn.
     */
    private void finish(int result) {
        color = result;
        invalidate();
        handler.removeCallbacks(hide);
        handler.postDelayed(hide, 1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle is inset by half the stroke because the stroke is centred on the
        // rectangle's edge and would otherwise be clipped by the view bounds.
        float half = paint.getStrokeWidth() / 2;
        paint.setColor(color);
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Each tick is one eighth of the shorter side: 26.25 px on a 210 px mark.
        float tick = Math.min(getWidth(), getHeight()) / 8f;
        canvas.drawLine(cx, half, cx, half + tick, paint);
        canvas.drawLine(cx, getHeight() - half - tick, cx, getHeight() - half, paint);
        canvas.drawLine(half, cy, half + tick, cy, paint);
        canvas.drawLine(getWidth() - half - tick, cy, getWidth() - half, cy, paint);
    }
}
