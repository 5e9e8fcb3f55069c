/*
 * Forces a single line with marquee ellipsizing that repeats without limit (-1). Because the view
 * always reports itself focused, the marquee scrolls whenever the text is too long, even though
 * the view never takes real input focus.
 */
package com.bravotro.module.standard.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that scrolls when too long: it always reports focus so the marquee runs.
 */
public class MarqueTextView extends AppCompatTextView {

    public MarqueTextView(Context context) {
        this(context, null);
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        // Uses textViewStyle as the default so the theme's text style still applies, which passing
        // 0 would lose.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MarqueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
