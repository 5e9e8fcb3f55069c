/*
 * Replaces a plain colour background with a GradientDrawable of the same colour. On every size
 * change it sets that drawable's corner radius to half the shorter side, so the ends become half
 * circles.
 */
package com.bravotro.module.standard.widget.round;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text whose plain colour background is drawn with fully rounded ends.
 */
public class RTextView extends AppCompatTextView {

    public RTextView(Context context) {
        this(context, null);
    }

    public RTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Drawable background = getBackground();
        // Only a ColorDrawable is converted; any other background is kept, and onSizeChanged
        // touches it only if it is already a GradientDrawable.
        if (background instanceof ColorDrawable) {
            GradientDrawable round = new GradientDrawable();
            round.setColor(((ColorDrawable) background).getColor());
            setBackground(round);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) getBackground()).setCornerRadius(Math.min(w, h) / 2f);
        }
    }
}
