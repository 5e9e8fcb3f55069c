package com.bravotro.module.standard.widget.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A popup drawn over the current activity on a dimmed backdrop. Its content is built and
 * {@link #initPopupContent()} runs once, on the first show. In view mode it is laid over the
 * activity's own content view (so fragments of the activity can live in it); otherwise it is
 * shown in a full-screen translucent dialog. A tap on the backdrop or the back key dismisses it.
 */
public abstract class BasePopupView extends FrameLayout {
    int maxHeight;
    boolean viewMode;
    private boolean created;
    private Dialog dialog;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        setOnClickListener(v -> dismiss());
        setFocusableInTouchMode(true);
    }

    /**
     * Adds the popup's own content to this view.
     */
    protected abstract void onCreatePopup();

    protected void initPopupContent() {
    }

    /**
     * The builder's settings: the content's max height (0 for none) and view mode.
     */
    public void setPopupInfo(int maxHeight, boolean viewMode) {
        this.maxHeight = maxHeight;
        this.viewMode = viewMode;
    }

    public BasePopupView show() {
        if (isShow()) {
            return this;
        }
        if (!created) {
            created = true;
            onCreatePopup();
            initPopupContent();
        }
        Activity activity = findActivity(getContext());
        if (viewMode && activity != null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            requestFocus();
        } else {
            dialog = new Dialog(activity != null ? activity : getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.setOnDismissListener(d -> {
                if (dialog == d) {
                    dialog = null;
                    detachSelf();
                }
            });
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            Dialog shown = dialog;
            dialog = null;
            shown.dismiss();
        }
        detachSelf();
    }

    private void detachSelf() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean isShow() {
        return dialog != null || getParent() != null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isShow()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
