/*
 * Its children are one view per adapter item plus an optional centre view. buildItems throws away
 * every item view and creates fresh ones from the adapter, with no view to reuse, whenever the
 * adapter is set or reports a change. onMeasure offers each item a quarter of the smaller side and
 * the centre view a third. onLayout centres the centre view and places the items clockwise from
 * the top on a circle whose radius is three eighths of that side. The items' order among the
 * children follows the adapter, and itemAt relies on this to map positions for the badge methods.
 * Badges and item text are read through a CircleMenuAdapter.MyViewHolder tag on each item view.
 */
package com.bravotro.module.standard.widget.circle;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * A round menu: the adapter's items spread evenly on a circle starting at the top, with an optional
 * centre view in the middle. A tap on an item reports its view, its text and its position.
 */
public class CircleMenuGroup extends ViewGroup {
    private ListAdapter adapter;
    private View centerView;
    private OnMenuItemClickListener listener;
    /**
     * Both callbacks rebuild every item view, so any badge shown earlier is lost after a data
     * change.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildItems();
        }

        @Override
        public void onInvalidated() {
            buildItems();
        }
    };

    public CircleMenuGroup(Context context) {
        this(context, null);
    }

    public CircleMenuGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleMenuGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering stops the old adapter's changes from rebuilding this menu.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        buildItems();
    }

    public void setCenterView(View view) {
        if (centerView != null) {
            removeView(centerView);
        }
        centerView = view;
        if (view != null) {
            // The centre view is added after the item views and survives buildItems, which removes
            // every other child.
            addView(view);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the item's unread mark with the count (the item layout's im_message_read view).
     */
    public void showBadge(int index, int count) {
        // The index counts menu items only, skipping the centre view. An index out of range, or an
        // item without the holder tag, does nothing.
        View badge = badgeOf(index);
        if (badge != null) {
            if (badge instanceof TextView) {
                ((TextView) badge).setText(String.valueOf(count));
            }
            badge.setVisibility(VISIBLE);
        }
    }

    public void hideBadge(int index) {
        View badge = badgeOf(index);
        if (badge != null) {
            badge.setVisibility(GONE);
        }
    }

    private View badgeOf(int index) {
        View item = itemAt(index);
        // This works only when the adapter stores a MyViewHolder as each item view's tag.
        if (item != null && item.getTag() instanceof CircleMenuAdapter.MyViewHolder) {
            return ((CircleMenuAdapter.MyViewHolder) item.getTag()).imMessageRead;
        }
        return null;
    }

    private View itemAt(int index) {
        int position = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == centerView) {
                continue;
            }
            if (position == index) {
                return child;
            }
            position++;
        }
        return null;
    }

    private void buildItems() {
        int count = adapter == null ? 0 : adapter.getCount();
        // Removing from the end keeps the indices still to be visited from shifting.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != centerView) {
                removeViewAt(i);
            }
        }
        for (int i = 0; i < count; i++) {
            final int position = i;
            // Passing null as convertView means nothing is reused; each rebuild creates new views.
            final View item = adapter.getView(i, null, this);
            // Each listener captures its own position; v is the item view itself.
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.itemClick(v, menuText(v), position);
                }
            });
            addView(item);
        }
        requestLayout();
    }

    private static String menuText(View item) {
        if (item.getTag() instanceof CircleMenuAdapter.MyViewHolder) {
            CharSequence text = ((CircleMenuAdapter.MyViewHolder) item.getTag()).marqueTextView.getText();
            return text == null ? null : text.toString();
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // An unspecified height takes the width, making the menu square, and an unspecified width
        // likewise takes the height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = height;
        }
        int diameter = Math.min(width, height);
        // An 800 by 600 menu has a diameter of 600, which gives 150 px items and a 200 px centre.
        // The specs are AT_MOST, so children may come out smaller.
        int itemSize = diameter / 4;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int size = child == centerView ? diameter / 3 : itemSize;
            measureChild(child, MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cx = (r - l) / 2;
        int cy = (b - t) / 2;
        // The centre view is left out of the count only while it is attached to this group.
        int items = getChildCount() - (centerView != null && centerView.getParent() == this ? 1 : 0);
        int diameter = Math.min(r - l, b - t);
        // The radius is d/2 - d/8 = 3d/8. For d = 600 it is 225, so a 150 px item centred on the
        // circle just reaches the 300 px edge.
        double radius = diameter / 2.0 - diameter / 8.0;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (child == centerView) {
                // Adding w % 2 and h % 2 restores the pixel lost by halving an odd size, so the
                // laid-out size equals the measured size.
                child.layout(cx - w / 2, cy - h / 2, cx + w / 2 + w % 2, cy + h / 2 + h % 2);
                continue;
            }
            // With 4 items the angles are -90°, 0°, 90° and 180°, which places them top, right,
            // bottom and left, since y grows downward.
            double angle = -Math.PI / 2 + 2 * Math.PI * index / Math.max(1, items);
            int x = cx + (int) Math.round(radius * Math.cos(angle));
            int y = cy + (int) Math.round(radius * Math.sin(angle));
            // Right and bottom are computed as left + w and top + h, so each item keeps exactly
            // its measured size.
            child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
            index++;
        }
    }

    public interface OnMenuItemClickListener {
        void itemClick(View subView, String menuTxt, int position);
    }
}
