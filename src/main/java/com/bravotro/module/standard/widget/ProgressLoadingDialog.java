/*
 * Builds its content in code: a centred vertical column holding a default ProgressBar above a
 * white TextView. The column has 16 dp padding, a minimum width of 120 dp, and a rounded black
 * background at alpha 0xCC, about 80% opaque. The window background is made transparent so only
 * the rounded panel shows. setmProgress sets the text line, which stays empty until it is called.
 */
package com.bravotro.module.standard.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinning progress wheel with a line of text below it.
 */
public class ProgressLoadingDialog extends Dialog {
    private final TextView progressText;

    public ProgressLoadingDialog(Context context) {
        super(context);
        // This must come before setContentView, because a window feature cannot be requested once
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = (int) (16 * dp);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth((int) (120 * dp));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(0xCC, 0, 0, 0));
        bg.setCornerRadius(8 * dp);
        root.setBackground(bg);
        root.addView(new ProgressBar(context));
        progressText = new TextView(context);
        progressText.setTextColor(Color.WHITE);
        progressText.setGravity(Gravity.CENTER);
        progressText.setPadding(0, (int) (8 * dp), 0, 0);
        root.addView(progressText);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setmProgress(String text) {
        progressText.setText(text);
    }
}
