/*
 * Static helper that colours a TextView's text with a horizontal gradient by putting a shader on
 * its paint.
 */
package com.bravotro.module.standard.utils;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

public final class TextViewFondUtils {

    private TextViewFondUtils() {
    }

    /**
     * Paints the text with a left-to-right gradient between two colours ("#RRGGBB").
     */
    public static void setTextViewStyles(TextView textView, String startColor, String endColor) {
        // The gradient spans the rendered width of the text at call time. Call again after the
        // text or text size changes.
        float width = textView.getPaint().measureText(textView.getText().toString());
        // CLAMP keeps the end colours past that width. Color.parseColor throws
        // IllegalArgumentException on an unparseable colour.
        LinearGradient gradient = new LinearGradient(0, 0, width, 0,
                Color.parseColor(startColor), Color.parseColor(endColor), Shader.TileMode.CLAMP);
        textView.getPaint().setShader(gradient);
        textView.invalidate();
    }
}
