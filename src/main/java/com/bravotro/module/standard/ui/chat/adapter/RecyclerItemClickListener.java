/*
 * Turns touches on a RecyclerView into tap and long-press callbacks that receive the touched child
 * view and its adapter position. The touches themselves are not consumed.
 */
package com.bravotro.module.standard.ui.chat.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView的Listener实现
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    GestureDetector gestureDetector;
    private OnItemClickListener listener;
    private boolean disabled = false;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
        this.listener = listener;
        // The detector signals a tap through its onTouchEvent return value and a long press
        // through onLongPress below.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true for the finger-up
                // of a tap, which is when onInterceptTouchEvent fires onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The child under the press point is looked up when the long press fires; a press
                // over empty space reports nothing.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null && !isTouchDisabled()) {
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    /**
     * 是否禁用触摸事件处理
     *
     * @return true 禁止
     */
    public boolean isTouchDisabled() {
        return disabled;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        View childView = view.findChildViewUnder(event.getX(), event.getY());
        // Because the conditions short-circuit, the detector only sees events that land on a child
        // while a listener is set.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(event) && !isTouchDisabled()) {
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }
        // Returning false leaves scrolling and child clicks to the RecyclerView.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
