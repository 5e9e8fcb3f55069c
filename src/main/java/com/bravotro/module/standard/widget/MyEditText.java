/*
 * Keeps a clear icon in the end compound-drawable slot only while the box has focus and holds
 * text, and recomputes this after every text change and focus change. On an ACTION_UP, touch
 * handling first checks that the end slot holds the icon right now. It then checks whether the tap
 * fell within the icon's width of the end padding edge, mirrored for right-to-left layouts. Such a
 * tap empties the text, which fires the watcher and removes the icon again.
 */
package com.bravotro.module.standard.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.bravotro.module.standard.R;

/**
 * An edit box with a clear button at its end, shown while it has focus and text; a tap on the
 * button empties the box.
 */
public class MyEditText extends AppCompatEditText {
    private final Drawable clearIcon;

    public MyEditText(Context context) {
        this(context, null);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int size = (int) (18 * context.getResources().getDisplayMetrics().density);
        clearIcon = ContextCompat.getDrawable(context, R.drawable.ic_edit_clear);
        // Explicit bounds are needed because setCompoundDrawablesRelative draws a drawable at the
        // bounds it already has; here the icon is an 18 dp square.
        clearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // Sets the first state; at construction the box has no focus, so the icon starts hidden.
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    private void updateClearIcon() {
        if (clearIcon == null) {
            return;
        }
        // The relative order is start, top, end, bottom; only index 2 is replaced, so other
        // drawables from the layout stay in place.
        Drawable[] d = getCompoundDrawablesRelative();
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        setCompoundDrawablesRelative(d[0], d[1], show ? clearIcon : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The identity check on slot 2 means taps in that area do nothing special while the icon
        // is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] == clearIcon) {
            int iconWidth = clearIcon.getBounds().width();
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            // With width 600, paddingRight 24 and a 54 px icon, taps at x of 522 or more clear the
            // box; the zone runs on through the padding to the view edge.
            if (rtl ? event.getX() <= getPaddingLeft() + iconWidth
                    : event.getX() >= getWidth() - getPaddingRight() - iconWidth) {
                setText("");
                // Returning true consumes the up event, so the EditText's own handling does not
                // act on it.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
