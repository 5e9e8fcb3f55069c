/*
 * Builds the bar in code from three pieces, all 48 dp high. A left row holds the back icon and a
 * text, and a right row holds a text and an image. A centred title sits between them. Once the
 * views exist, attributes are found by scanning the AttributeSet for a matching name. Texts that
 * come out empty are hidden, and the right image stays hidden until a resource is given. Every tap
 * goes through notifyClick, which passes the view, its action code and, for text views, their text
 * to the single registered listener.
 */
package com.bravotro.module.standard.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravotro.module.standard.R;

/**
 * Title bar: a back button and a text on the left, the title in the centre, a text and an image
 * button on the right. The left button closes the activity unless a caller sets its own click
 * listener; every tap is also reported to the bar's listener with its action code.
 * Layout attributes, read by name from the app namespace: centerText, leftText (string or
 * reference), leftImage, rightImage (reference), showLeft (boolean, default true), rightText.
 */
public class CommonTitleBar extends RelativeLayout {
    public static final int ACTION_LEFT_TEXT = 1;
    public static final int ACTION_LEFT_BUTTON = 2;
    public static final int ACTION_RIGHT_TEXT = 3;
    public static final int ACTION_RIGHT_BUTTON = 4;

    private final ImageButton leftImageButton;
    private final TextView leftTextView;
    private final TextView centerTextView;
    private final TextView rightTextView;
    private final ImageButton rightImageButton;
    private OnTitleBarClickListener listener;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = context.getResources().getDisplayMetrics().density;
        // 48 dp in pixels, e.g. density 3 gives 144 px. It is reused for the minimum height,
        // square button size and row heights.
        int barHeight = (int) (48 * dp);
        setMinimumHeight(barHeight);

        LinearLayout left = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        leftImageButton = new ImageButton(context);
        leftImageButton.setBackgroundColor(Color.TRANSPARENT);
        leftImageButton.setImageResource(R.mipmap.ic_common_back_black);
        // getContext() may be a wrapper, so the activity is unwrapped first. finish() runs before
        // the listener hears of the tap.
        leftImageButton.setOnClickListener(v -> {
            Activity activity = findActivity(getContext());
            if (activity != null) {
                activity.finish();
            }
            notifyClick(v, ACTION_LEFT_BUTTON);
        });
        left.addView(leftImageButton, new LinearLayout.LayoutParams(barHeight, barHeight));
        leftTextView = textView(context, 15);
        leftTextView.setOnClickListener(v -> notifyClick(v, ACTION_LEFT_TEXT));
        left.addView(leftTextView);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        // START and END rules swap the two rows in right-to-left layouts.
        leftParams.addRule(ALIGN_PARENT_START);
        leftParams.addRule(CENTER_VERTICAL);
        addView(left, leftParams);

        LinearLayout right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        rightTextView = textView(context, 15);
        int pad = (int) (12 * dp);
        rightTextView.setPadding(pad, 0, pad, 0);
        rightTextView.setOnClickListener(v -> notifyClick(v, ACTION_RIGHT_TEXT));
        right.addView(rightTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, barHeight));
        rightImageButton = new ImageButton(context);
        rightImageButton.setBackgroundColor(Color.TRANSPARENT);
        rightImageButton.setOnClickListener(v -> notifyClick(v, ACTION_RIGHT_BUTTON));
        right.addView(rightImageButton, new LinearLayout.LayoutParams(barHeight, barHeight));
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        rightParams.addRule(ALIGN_PARENT_END);
        rightParams.addRule(CENTER_VERTICAL);
        addView(right, rightParams);

        centerTextView = textView(context, 17);
        centerTextView.setSingleLine(true);
        centerTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Limits the title to 60% of the screen width and ends longer text with an ellipsis.
        centerTextView.setMaxWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.6f));
        LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerParams.addRule(CENTER_IN_PARENT);
        // Added last, so it draws above the side rows wherever they overlap.
        addView(centerTextView, centerParams);

        centerTextView.setText(textAttr(attrs, "centerText"));
        setText(leftTextView, textAttr(attrs, "leftText"));
        setText(rightTextView, textAttr(attrs, "rightText"));
        int leftImage = resourceAttr(attrs, "leftImage");
        if (leftImage != 0) {
            leftImageButton.setImageResource(leftImage);
        }
        // Only the literal string "false" hides the back button; a missing or any other value
        // keeps it visible.
        String showLeft = attrs == null ? null : attrValue(attrs, "showLeft");
        leftImageButton.setVisibility("false".equals(showLeft) ? GONE : VISIBLE);
        int rightImage = resourceAttr(attrs, "rightImage");
        if (rightImage != 0) {
            rightImageButton.setImageResource(rightImage);
        }
        // Hidden unless the layout named a resource; setRightImageResource shows it later.
        rightImageButton.setVisibility(rightImage == 0 ? GONE : VISIBLE);
    }

    /**
     * Linear scan by attribute name that returns the raw string of the first match, or null. The
     * caller must pass non-null attrs.
     */
    private static String attrValue(AttributeSet attrs, String name) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeValue(i);
            }
        }
        return null;
    }

    /**
     * Returns 0 when attrs is null, the name is absent, or the value is not a resource reference.
     */
    private static int resourceAttr(AttributeSet attrs, String name) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if (name.equals(attrs.getAttributeName(i))) {
                    return attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        return 0;
    }

    /**
     * A resource reference is resolved to its string first. Otherwise the raw value is used, or
     * null when the attribute is absent.
     */
    private String textAttr(AttributeSet attrs, String name) {
        int res = resourceAttr(attrs, name);
        if (res != 0) {
            return getContext().getString(res);
        }
        return attrs == null ? null : attrValue(attrs, name);
    }

    private static TextView textView(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(Color.parseColor("#333333"));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the view so that side takes no space.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private void notifyClick(View v, int action) {
        if (listener != null) {
            // ImageButtons are not TextViews, so button actions report a null extra.
            CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
            listener.onTitleClicked(v, action, text == null ? null : text.toString());
        }
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }

    public TextView getLeftTextView() {
        // Fetching the left text makes it visible even if it was hidden for being empty, ready for
        // the caller to fill.
        leftTextView.setVisibility(VISIBLE);
        return leftTextView;
    }

    public ImageButton getLeftImageButton() {
        return leftImageButton;
    }

    public void setRightImageResource(int resId) {
        rightImageButton.setImageResource(resId);
        rightImageButton.setVisibility(VISIBLE);
    }

    public void setListener(OnTitleBarClickListener listener) {
        this.listener = listener;
    }

    private static Activity findActivity(Context context) {
        // Steps through base contexts until an Activity turns up. A context that is neither ends
        // the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public interface OnTitleBarClickListener {
        void onTitleClicked(View v, int action, String extra);
    }
}
