/*
 * Builds a rounded question dialog in code: the message on top, a divider, then a row with cancel,
 * a thin vertical separator and confirm. Both buttons have default labels and share one click
 * handler that dismisses first and then reports the button's fixed state. The setters return this,
 * so the message, labels, text size and one- or two-button mode can be chained before show().
 */
package com.bravotro.module.standard.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A question with a confirm button and, in double mode, a cancel button. The callback gets 1 for
 * confirm and 0 for cancel.
 */
public class ConfirmDialog extends Dialog {
    private final Callback callback;
    private final TextView contentView;
    private final TextView sureView;
    private final TextView cancelView;
    private final View divider;

    public ConfirmDialog(Context context, Callback callback) {
        super(context);
        this.callback = callback;
        // Must run before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * dp);
        root.setBackground(bg);

        contentView = new TextView(context);
        contentView.setTextColor(Color.parseColor("#333333"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.setGravity(Gravity.CENTER);
        int pad = (int) (20 * dp);
        contentView.setPadding(pad, pad, pad, pad);
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) dp)));

        LinearLayout buttons = new LinearLayout(context);
        // Cancel is bound to state 0 and confirm to 1; the callback receives only these numbers.
        cancelView = button(context, "取消", Color.parseColor("#999999"), 0);
        buttons.addView(cancelView, new LinearLayout.LayoutParams(0, (int) (48 * dp), 1));
        divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // Vertical separator at least one pixel wide between the weighted buttons. It is hidden
        // together with cancel in single mode.
        buttons.addView(divider, new LinearLayout.LayoutParams(Math.max(1, (int) dp), ViewGroup.LayoutParams.MATCH_PARENT));
        sureView = button(context, "确定", Color.parseColor("#26A0D6"), 1);
        buttons.addView(sureView, new LinearLayout.LayoutParams(0, (int) (48 * dp), 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // 80% of the screen width, e.g. 1080 px gives 864 px; the height attribute is left
            // unchanged.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setAttributes(lp);
        }
    }

    private TextView button(Context context, String text, int color, int state) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs. With a null callback a tap only
            // closes it.
            dismiss();
            if (callback != null) {
                callback.callback(state);
            }
        });
        return button;
    }

    public ConfirmDialog setContent(String content) {
        contentView.setText(content);
        return this;
    }

    /**
     * Sets the confirm button's label in both the one- and two-button modes.
     */
    public ConfirmDialog setSure_Double(String text) {
        sureView.setText(text);
        return this;
    }

    public ConfirmDialog setCancel(String text) {
        cancelView.setText(text);
        return this;
    }

    /**
     * true shows both buttons, false the confirm button alone.
     */
    public ConfirmDialog setVisibleDouble(boolean visible) {
        // With cancel GONE, confirm's weight of 1 gives it the whole row.
        cancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Replaces the 16 sp size set on the message in the constructor.
     */
    public ConfirmDialog setContentSize2(int sp) {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public interface Callback {
        void callback(int state);
    }
}
