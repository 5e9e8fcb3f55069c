/*
 * Reads android:maxHeight once, when the view is built. When that value is positive, onMeasure
 * rewrites the parent's height spec to AT_MOST the cap before RecyclerView measures. The list then
 * wraps short content and stops growing at the cap.
 */
package com.bravotro.module.standard.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that grows with its content up to android:maxHeight and scrolls beyond it.
 */
public class MaxHeightRecyclerView extends RecyclerView {
    private int maxHeight;

    public MaxHeightRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxHeight});
        // This is 0 when the attribute is absent, and 0 turns the cap off.
        maxHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightSpec);
            // An UNSPECIFIED spec, as inside a ScrollView, has no usable size, so the cap alone
            // sets the limit. Otherwise the smaller value wins: a parent offer of 800 px with a
            // 500 px cap gives AT_MOST 500, and an offer of 300 gives AT_MOST 300. An EXACTLY spec
            // also becomes AT_MOST, so a fixed or match_parent height can shrink to fit the
            // content.
            int limit = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight);
            heightSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
