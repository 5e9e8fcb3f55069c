package com.bravotro.module.standard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A password box with an eye at its end: a tap on the eye shows or hides the password.
 */
public class PasswordEditText extends AppCompatEditText {
    private final EyeDrawable eye;
    private boolean visible;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        eye = new EyeDrawable();
        eye.setBounds(0, 0, size, size);
        Drawable[] d = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(d[0], d[1], eye, d[3]);
        applyVisibility();
    }

    private void applyVisibility() {
        setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        eye.open = visible;
        eye.invalidateSelf();
        if (getText() != null) {
            setSelection(getText().length());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int start = getWidth() - getPaddingRight() - eye.getBounds().width();
            if (event.getX() >= start) {
                visible = !visible;
                applyVisibility();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * An eye outline; struck through while the password is hidden.
     */
    private static class EyeDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boolean open;

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float w = b.width();
            float h = b.height();
            paint.setColor(Color.parseColor("#999999"));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(w / 12);
            canvas.drawOval(new RectF(b.left + w * 0.05f, b.top + h * 0.25f, b.right - w * 0.05f, b.bottom - h * 0.25f), paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), w * 0.13f, paint);
            if (!open) {
                canvas.drawLine(b.left + w * 0.1f, b.bottom - h * 0.1f, b.right - w * 0.1f, b.top + h * 0.1f, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
