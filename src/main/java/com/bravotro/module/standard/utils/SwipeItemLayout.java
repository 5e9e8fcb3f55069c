/*
 * Swipe-to-reveal rows for a RecyclerView. Each row scrolls its own content: scrollX 0 is closed,
 * and scrollX equal to menuWidth is fully open. menuWidth is recomputed at every layout as the
 * summed width of the visible menu children. OnSwipeItemTouchListener follows one gesture at a
 * time: it moves the captured row with dragBy and, on release, animates it with the Scroller to
 * open or closed. It also remembers the single open row, so the next touch elsewhere only closes
 * it. Detaching a row resets it to closed.
 */
package com.bravotro.module.standard.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that slides left to reveal menu views. The first child is the row's content and fills
 * the row; the other children are the menu, laid out to its right. OnSwipeItemTouchListener on
 * the RecyclerView does the dragging.
 */
public class SwipeItemLayout extends ViewGroup {

    /**
     * Length in milliseconds of each open or close animation.
     */
    private static final int SETTLE_DURATION = 250;

    private final Scroller scroller;
    /**
     * Total width of the visible menu children, set in onLayout; it is the upper bound for
     * scrollX.
     */
    private int menuWidth;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The content child sets the row height, and every visible menu child is forced to that
        // height. A menu child takes its layout width when that is a positive pixel value, and
        // otherwise its own preferred width.
        View main = getChildAt(0);
        measureChild(main, widthMeasureSpec, heightMeasureSpec);
        int height = main.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = menu.getLayoutParams();
            int widthSpec = lp.width > 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            menu.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // Only the content's width counts toward the row's width; the menus lie outside it and are
        // reached by scrolling.
        setMeasuredDimension(resolveSize(main.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        int width = r - l;
        int height = b - t;
        // The content fills the row, and the menus are placed to its right, past the visible
        // bounds. For example, a 1080 px row with menus of 200 and 160 px puts them at 1080–1280
        // and 1280–1440, which gives menuWidth 360.
        getChildAt(0).layout(0, 0, width, height);
        int left = width;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            menu.layout(left, 0, left + menu.getMeasuredWidth(), height);
            left += menu.getMeasuredWidth();
        }
        menuWidth = left - width;
        // If a menu shrank or was hidden while the row was open, the scroll is clamped so that no
        // empty space shows past the last menu.
        if (getScrollX() > menuWidth) {
            scrollTo(menuWidth, 0);
        }
    }

    public int getMenuWidth() {
        return menuWidth;
    }

    public boolean isOpen() {
        // A partly revealed menu also counts as open.
        return getScrollX() > 0;
    }

    public void open() {
        smoothScrollTo(menuWidth);
    }

    public void close() {
        smoothScrollTo(0);
    }

    /**
     * Moves the content by dx pixels (negative: to the left, opening the menu).
     */
    void dragBy(int dx) {
        // The scroll grows as the finger moves left: scrollX 100 with dx -50 becomes 150. The
        // result is clamped to 0..menuWidth, so the content never moves right of its place or past
        // the menus.
        int x = Math.max(0, Math.min(menuWidth, getScrollX() - dx));
        scrollTo(x, 0);
    }

    private void smoothScrollTo(int x) {
        // Stopping any running animation first makes the new one start from the current position.
        // startScroll takes a distance, hence x - getScrollX().
        scroller.abortAnimation();
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, SETTLE_DURATION);
        // This leads to computeScroll, which steps the Scroller every frame until it finishes.
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A recycled row comes back closed.
        scroller.abortAnimation();
        scrollTo(0, 0);
    }

    /**
     * Lets the rows of a RecyclerView be swiped open. At most one row stays open; touching
     * anywhere else closes it.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        /**
         * captured is the row under the current gesture, and opened is the single row left open,
         * if any.
         */
        private final int touchSlop;
        private SwipeItemLayout captured;
        private SwipeItemLayout opened;
        private boolean dragging;
        /**
         * closing marks a gesture that was used up closing another row; its later events are taken
         * but ignored.
         */
        private boolean closing;
        private float downX;
        private float downY;
        private float lastX;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    closing = false;
                    // findChildViewUnder gives the list item, which is null between items. The
                    // swipe row is that item or one of its direct children.
                    captured = findSwipeItem(rv.findChildViewUnder(e.getX(), e.getY()));
                    if (opened != null && opened != captured) {
                        // This gesture only closes the open row.
                        opened.close();
                        opened = null;
                        closing = true;
                        // Returning true takes the whole gesture, so the list and the touched row
                        // do not react to it.
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (captured == null) {
                        return false;
                    }
                    float dx = e.getX() - downX;
                    float dy = e.getY() - downY;
                    // A drag starts only after the finger passes the touch slop and moves more
                    // sideways than vertically, so vertical list scrolling still works. With a
                    // slop of 24, dx 30 and dy 10 start a drag, while dx 30 and dy 40 do not.
                    if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        // Resetting lastX drops the slop distance, so the row does not jump by it
                        // when the drag begins.
                        lastX = e.getX();
                        if (rv.getParent() != null) {
                            // Keeps the ancestors of the RecyclerView from taking over the
                            // horizontal gesture.
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            // There is nothing to move for a closing gesture, or for a touch that began outside
            // any swipe row.
            if (closing || captured == null) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        // dx is the movement since the last event, negative when moving left;
                        // dragBy turns it into scroll.
                        captured.dragBy((int) (e.getX() - lastX));
                        lastX = e.getX();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Past half the menu it opens, otherwise it falls back.
                    if (captured.getScrollX() > captured.getMenuWidth() / 2) {
                        // With menuWidth 360, a release at scrollX 200 opens the row, while one at
                        // 180 falls back, because 180 is not greater than 360 / 2.
                        captured.open();
                        opened = captured;
                    } else {
                        captured.close();
                        // Dragging the open row shut also clears the record of it.
                        if (opened == captured) {
                            opened = null;
                        }
                    }
                    dragging = false;
                    captured = null;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        /**
         * Only the item view and its direct children are checked, so a row nested deeper is not
         * found.
         */
        private static SwipeItemLayout findSwipeItem(View view) {
            if (view instanceof SwipeItemLayout) {
                return (SwipeItemLayout) view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i) instanceof SwipeItemLayout) {
                        return (SwipeItemLayout) group.getChildAt(i);
                    }
                }
            }
            return null;
        }
    }
}
