/*
 * Puts an eye icon in the end slot at construction and keeps a visible flag that an ACTION_UP
 * within the icon's width of the end padding edge toggles. applyVisibility switches between the
 * plain and the dotted transformation. It also exposes the flag as the view's activated state,
 * which drawables and styles can key on. After each switch it puts the cursor at the end of the
 * text.
 */
package com.bravotro.module.standard.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.bravotro.module.standard.R;

/**
 * A password box with an eye at its end: a tap on the eye shows or hides the password.
 */
public class PasswordEditText extends AppCompatEditText {
    private final Drawable eye;
    private boolean visible;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Setting the input type in code overrides whatever the layout gives.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        eye = ContextCompat.getDrawable(context, R.drawable.ic_password_eye);
        eye.setBounds(0, 0, size, size);
        Drawable[] d = getCompoundDrawablesRelative();
        // Replaces any end drawable from the layout; the start, top and bottom drawables are kept.
        setCompoundDrawablesRelative(d[0], d[1], eye, d[3]);
        applyVisibility();
    }

    private void applyVisibility() {
        setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        setActivated(visible);
        if (getText() != null) {
            setSelection(getText().length());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            // This is the edge of the hit zone. In left-to-right, with width 600, paddingRight 24
            // and a 60 px eye, it is 516 and taps at x of 516 or more toggle. In right-to-left
            // with paddingLeft 24 it is 84, and taps at x of 84 or less toggle.
            int start = rtl ? getPaddingLeft() + eye.getBounds().width() : getWidth() - getPaddingRight() - eye.getBounds().width();
            if (rtl ? event.getX() <= start : event.getX() >= start) {
                visible = !visible;
                applyVisibility();
                // Consumes the tap so it does not also reach the EditText's cursor handling.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
