/*
 * Text view that shows one entry of a list of objects, drawn with String.valueOf, and paints a
 * down triangle in its right padding. attachDataSource replaces the entries and shows the first
 * one. A click builds a fresh modal ListPopupWindow anchored to the view. A pick updates the text,
 * dismisses the popup, then passes the same parent, view, position and id to the single listener.
 * The selection lives only in the shown text; no selected index is stored.
 */
package com.bravotro.module.standard.widget.spinner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down choice: it shows the selected entry with a down arrow; a tap opens the list of
 * entries under it, and picking one selects it and tells the item click listener.
 */
public class NiceSpinner extends AppCompatTextView {
    private final List<Object> items = new ArrayList<>();
    private AdapterView.OnItemClickListener listener;
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private ListPopupWindow popup;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = context.getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        setSingleLine(true);
        // Keeps at least 28 dp of right padding so the text never runs under the arrow, which
        // onDraw centres 14 dp from the right edge.
        setPadding(getPaddingLeft(), getPaddingTop(), Math.max(getPaddingRight(), (int) (28 * dp)), getPaddingBottom());
        arrowPaint.setColor(Color.parseColor("#666666"));
        // The drop-down depends on this click listener; a later setOnClickListener from a caller
        // replaces it and the list no longer opens.
        setOnClickListener(v -> showDropDown());
    }

    /**
     * The entries are copied, so later changes to the caller's list show only after another call.
     * An empty list leaves the text cleared.
     */
    public <T> void attachDataSource(List<T> list) {
        items.clear();
        items.addAll(list);
        setText(null);
        if (!items.isEmpty()) {
            setSelectedIndex(0);
        }
    }

    public void setSelectedIndex(int index) {
        // An index out of range is ignored and the shown text stays as it was.
        if (index >= 0 && index < items.size()) {
            setText(String.valueOf(items.get(index)));
        }
    }

    /**
     * Sets the one listener told of picks; a row rebound in a list replaces its earlier one.
     */
    public void addOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    private void showDropDown() {
        if (items.isEmpty()) {
            return;
        }
        // A new popup is built on each tap, so it always lists the current entries.
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            setSelectedIndex(position);
            popup.dismiss();
            if (listener != null) {
                listener.onItemClick(parent, view, position, id);
            }
        });
        popup.show();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        // Triangle centre: 14 dp in from the right edge and halfway down. With s at 5 dp the base
        // is 10 dp wide and the tip 5 dp lower; at density 2 on a 200 px wide view, cx is 172 and
        // the base runs from 162 to 182.
        float cx = getWidth() - 14 * dp;
        float cy = getHeight() / 2f;
        float s = 5 * dp;
        arrow.reset();
        arrow.moveTo(cx - s, cy - s / 2);
        arrow.lineTo(cx + s, cy - s / 2);
        arrow.lineTo(cx, cy + s / 2);
        arrow.close();
        canvas.drawPath(arrow, arrowPaint);
    }
}
