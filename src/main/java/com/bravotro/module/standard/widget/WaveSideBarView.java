/*
 * Splits the padded height equally among the index strings and draws them centred in a 24 dp strip
 * at the right edge. A touch that starts in that strip, and each move after it, turns the finger's
 * y into an item index and stores that y. When the index changes, the string at that index goes to
 * the listener. While an item is selected, onDraw adds a translucent bulge centred on the finger's
 * y, a solid disc to its left, and the selected string in white inside the disc. Lifting or
 * cancelling the touch clears the selection.
 */
package com.bravotro.module.standard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A column of index letters. Touching or sliding over it picks the letter under the finger,
 * reports it to the listener, and draws a wave bulging out of the bar with the letter in a disc.
 */
public class WaveSideBarView extends View {
    /**
     * Empty until setIndexItems is called, so nothing is drawn and no touch selects anything.
     */
    private List<String> indexItems = Collections.emptyList();
    private OnSelectIndexItemListener listener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final float density;
    /**
     * -1 means no selection; comparing against it lets each item report only once while the finger
     * stays on it.
     */
    private int selected = -1;
    private float touchY;

    public WaveSideBarView(Context context) {
        this(context, null);
    }

    public WaveSideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveSideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        wavePaint.setColor(Color.parseColor("#26A0D6"));
    }

    public void setIndexItems(String... items) {
        // Arrays.asList gives a fixed-size list backed by the varargs array. The selection is
        // cleared because the old index may not fit the new list.
        indexItems = Arrays.asList(items);
        selected = -1;
        invalidate();
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    private float barWidth() {
        return 24 * density;
    }

    private float itemHeight() {
        // Math.max(1, ...) prevents division by zero with no items. A height of 520 with 10 px
        // padding top and bottom and 26 items gives 19.23 px per item.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) Math.max(1, indexItems.size());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on a down event outside the strip means this view gets no
                // further events from that gesture, so the touch is left to other views.
                if (event.getX() < getWidth() - barWidth()) {
                    return false;
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                touchY = event.getY();
                // With touchY 100, paddingTop 10 and itemHeight 20, the index is 4. The cast
                // truncates toward zero, so a y up to one item above the padding still maps to 0,
                // and anything higher gives a negative index, which is ignored.
                int index = (int) ((touchY - getPaddingTop()) / itemHeight());
                if (index >= 0 && index < indexItems.size() && index != selected) {
                    selected = index;
                    if (listener != null) {
                        listener.onSelectIndexItem(indexItems.get(index));
                    }
                }
                // The view redraws on every move, even when the index stays the same, so the wave
                // follows the finger.
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float x = getWidth() - barWidth() / 2;
        // The text size is 70% of the row height, capped at 12 dp.
        textPaint.setTextSize(Math.min(itemHeight * 0.7f, 12 * density));
        for (int i = 0; i < indexItems.size(); i++) {
            textPaint.setColor(i == selected ? Color.parseColor("#26A0D6") : Color.parseColor("#666666"));
            textPaint.setFakeBoldText(i == selected);
            // Ascent is negative, so subtracting half of descent plus ascent centres the glyphs
            // vertically in the row.
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(indexItems.get(i), x, y, textPaint);
        }
        if (selected >= 0) {
            float edge = getWidth() - barWidth();
            float waveHeight = 60 * density;
            float bulge = 20 * density;
            wavePath.reset();
            // The outline starts at the right edge 60 dp above the finger, curves out to 20 dp
            // beyond the strip at the finger's height, and returns to the right edge 60 dp below.
            wavePath.moveTo(getWidth(), touchY - waveHeight);
            wavePath.cubicTo(getWidth(), touchY - waveHeight / 2, edge - bulge, touchY - waveHeight / 2, edge - bulge, touchY);
            wavePath.cubicTo(edge - bulge, touchY + waveHeight / 2, getWidth(), touchY + waveHeight / 2, getWidth(), touchY + waveHeight);
            wavePath.close();
            wavePaint.setAlpha(0x40);
            canvas.drawPath(wavePath, wavePaint);
            float radius = 24 * density;
            // The disc centre lies 1.5 radii beyond the tip of the bulge, which leaves a 12 dp gap
            // between the disc and the bulge.
            float cx = edge - bulge - radius * 1.5f;
            wavePaint.setAlpha(0xFF);
            canvas.drawCircle(cx, touchY, radius, wavePaint);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(radius);
            canvas.drawText(indexItems.get(selected), cx, touchY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }
}
