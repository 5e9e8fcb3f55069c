/*
 * Builds a centered Dialog whose content is an inflated layout, sized in pixels, with an optional
 * style and an optional cancel on outside touch. Builder collects the settings, and build() copies
 * them into the dialog. The content view, window size and cancel flag are only applied in
 * onCreate, which runs when the dialog is first created. A CircleProgressBar found in the inflated
 * layout is exposed through getCircleProgress so that callers can drive it.
 */
package com.bravotro.module.standard.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravotro.module.standard.R;
import com.bravotro.module.standard.widget.round.RTextView;

/**
 * 自定义UI 对话框
 */
public class CustomDialog extends Dialog {

    private CircleProgressBar progressBar;


    private int width;
    private int height;

    private boolean cancelOnTouchOutside;
    private View contentView;

    private CustomDialog(Builder builder) {
        super(builder.context);
        this.context = builder.context;
        this.progressBar = builder.progressBar;
        this.width = builder.widthPx;
        this.height = builder.heightPx;
        this.cancelOnTouchOutside = builder.cancelOnTouchOutside;
        this.contentView = builder.contentView;
    }

    /**
     * Both constructors copy the same Builder fields and differ only in whether a theme is passed
     * to Dialog.
     */
    private CustomDialog(Builder builder, int styleId) {
        super(builder.context, styleId);
        this.context = builder.context;
        this.progressBar = builder.progressBar;
        this.width = builder.widthPx;
        this.height = builder.heightPx;
        this.cancelOnTouchOutside = builder.cancelOnTouchOutside;
        this.contentView = builder.contentView;
    }


    private Context context;


    public CircleProgressBar getCircleProgress() {
        return progressBar;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        setCanceledOnTouchOutside(cancelOnTouchOutside); // 外部点击取消
        // 设置窗口居中及宽高
        Window w = getWindow();
        // height and width are the pixel values from the Builder; they stay 0 when no size setter
        // was called.
        WindowManager.LayoutParams wl = w.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.height = height;
        wl.width = width;
        w.setAttributes(wl);
    }


    public static final class Builder {
        private Context context;
        private CircleProgressBar progressBar;
        private int widthPx;
        private int heightPx;
        /**
         * -1 means no style: build() then uses the constructor without a theme, so style(-1) has
         * the same effect as never calling style.
         */
        private int styleRes = -1;
        private boolean cancelOnTouchOutside;
        private View contentView;
        private RTextView progressText;

        public Builder(final Context context) {
            this.context = context;
        }

        /**
         * Requires view(int) to have been called first, because the id is looked up in the
         * inflated content view that the dialog later uses.
         */
        public Builder addViewOnclick(int id, View.OnClickListener listener) {
            contentView.findViewById(id).setOnClickListener(listener);
            return this;
        }

        public CustomDialog build() {
            if (styleRes != -1) {
                return new CustomDialog(this, styleRes);
            } else { // 无style
                return new CustomDialog(this);
            }
        }


        public Builder cancelTouchout(boolean val) {
            cancelOnTouchOutside = val;
            return this;
        }

        /**
         * Set the dialog height with a dimension resource value. 设置对话框高度
         */
        public Builder heightDimenRes(int dimenRes) {
            // getDimensionPixelOffset truncates the scaled dimension to whole pixels. The dp and
            // px setters write the same field, so the last height call wins.
            heightPx = context.getResources().getDimensionPixelOffset(dimenRes);
            return this;
        }

        /**
         * Set the dialog height with a dimension. Unit Dp 设置对话框高度DP
         */
        public Builder heightdp(int dp) {
            heightPx = dip2px(context, (float) dp);
            return this;
        }

        /**
         * Set the dialog height in pixel. 设置对话框高度px
         */
        public Builder heightpx(int heightPixel) {
            heightPx = heightPixel;
            return this;
        }

        /**
         * Set a custom style for this dialog. 设置style
         */
        public Builder style(int styleRes) {
            this.styleRes = styleRes;
            return this;
        }


        public Builder view(int id) {
            // Inflated without a parent. The progress views are null when the layout lacks those
            // ids, and getCircleProgress then returns null.
            contentView = LayoutInflater.from(context).inflate(id, null);
            progressBar = (CircleProgressBar) contentView.findViewById(R.id.circleProgressBar);
            progressText = (RTextView) contentView.findViewById(R.id.progress);
            return this;
        }

        /**
         * As with height, all the width setters share widthPx, so the last one called wins.
         */
        public Builder widthDimenRes(int dimenRes) {
            widthPx = context.getResources().getDimensionPixelOffset(dimenRes);
            return this;
        }


        /**
         * Set the width with a dimension value. Unit Dp 设置对话框宽度DP
         */
        public Builder widthdp(int dp) {
            widthPx = dip2px(context, (float) dp);
            return this;
        }

        /**
         * Set the width in pixel. 设置对话框宽度PX
         */
        public Builder widthpx(int widthPixel) {
            widthPx = widthPixel;
            return this;
        }
    }

    /**
     * 传进去你需要转化的dip值，然后获得px值。
     */
    public static int dip2px(Context context, float dip) {
        // Scales by display density and adds 0.5 so that the int cast rounds to the nearest pixel.
        // For example, 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
}
