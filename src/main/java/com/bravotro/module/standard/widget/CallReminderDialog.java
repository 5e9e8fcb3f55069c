/*
 * Builds a small rounded dialog in code: a centred title, a thin divider and a row of up to two
 * equally wide buttons, each present only when its text was given. The Builder collects the title,
 * button texts and listeners, window gravity and stay duration, and build() hands itself to the
 * private constructor. show() arms a main-thread timer that calls cancel(), and dismiss() disarms
 * it. Both therefore share the single timeout Runnable.
 */
package com.bravotro.module.standard.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Reminder of an incoming call or talk-group invite: a title and two buttons. After the stay
 * duration (seconds, when above 0) it cancels itself as if the user had backed out of it.
 */
public class CallReminderDialog extends Dialog {
    public static final int POSITION_CENTER = Gravity.CENTER;

    /**
     * Bound to the main looper so the timed cancel runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One fixed Runnable instance, so removeCallbacks can find and drop exactly the pending
     * timeout.
     */
    private final Runnable timeout = this::cancel;
    private final int stayDuration;

    private CallReminderDialog(Context context, Builder builder) {
        super(context);
        this.stayDuration = builder.stayDuration;
        // Has to come before setContentView; Dialog rejects window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * dp);
        root.setBackground(bg);

        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setGravity(Gravity.CENTER);
        int pad = (int) (20 * dp);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // The divider is one dp high but never under one pixel, e.g. density 0.75 would otherwise
        // truncate to 0.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) dp)));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // A null text leaves that button out, and the remaining one takes the whole row through
        // its weight of 1.
        if (builder.cancelText != null) {
            buttons.addView(button(context, builder.cancelText, Color.parseColor("#999999"), builder.cancelListener, dp),
                    new LinearLayout.LayoutParams(0, (int) (48 * dp), 1));
        }
        if (builder.sureText != null) {
            buttons.addView(button(context, builder.sureText, Color.parseColor("#26A0D6"), builder.sureListener, dp),
                    new LinearLayout.LayoutParams(0, (int) (48 * dp), 1));
        }
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the white root's rounded corners show instead
            // of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(builder.gravity);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is 85% of the screen width, e.g. 1080 px gives 918 px; height follows the
            // content.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    private TextView button(Context context, String text, int color, OnButtonClickListener listener, float dp) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        // With no listener a tap simply dismisses. With a listener the dialog stays open unless
        // the listener closes it.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this);
            } else {
                dismiss();
            }
        });
        return button;
    }

    @Override
    public void show() {
        super.show();
        // Any earlier timer is cleared first, so showing again restarts the countdown instead of
        // adding a second one.
        handler.removeCallbacks(timeout);
        if (stayDuration > 0) {
            // Seconds become milliseconds in long arithmetic, e.g. 30 gives 30000 ms. A value of 0
            // or below leaves the dialog up until it is closed.
            handler.postDelayed(timeout, stayDuration * 1000L);
        }
    }

    @Override
    public void dismiss() {
        // Clearing the timer stops a later cancel() on a dialog already gone. Dialog.cancel() also
        // reaches dismiss(), so the timeout path clears itself.
        handler.removeCallbacks(timeout);
        super.dismiss();
    }

    public static Builder builder() {
        return new Builder();
    }

    public interface OnButtonClickListener {
        void onClick(CallReminderDialog dialog);
    }

    public static class Builder {
        private CharSequence title;
        private int stayDuration;
        /**
         * Defaults to the top of the screen; POSITION_CENTER is the public alternative.
         */
        private int gravity = Gravity.TOP;
        private String cancelText;
        private String sureText;
        private OnButtonClickListener cancelListener;
        private OnButtonClickListener sureListener;

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Given in seconds; 0 or below turns off the automatic cancel.
         */
        public Builder stayDuration(int seconds) {
            this.stayDuration = seconds;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder btnCancel(String text, OnButtonClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public Builder btnSure(String text, OnButtonClickListener listener) {
            this.sureText = text;
            this.sureListener = listener;
            return this;
        }

        public CallReminderDialog build(Context context) {
            return new CallReminderDialog(context, this);
        }
    }
}
