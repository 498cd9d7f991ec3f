/*
 * Turns touches on a RecyclerView into item taps and long presses for an ItemClickListener,
 * passing the child view under the finger and its adapter position. A GestureDetector classifies
 * the events: taps are reported from onInterceptTouchEvent, and long presses from the detector's
 * own callback.
 */
package com.evrara.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private ItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerTouchListener(final Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true on a tap's up
                // event, which is the test onInterceptTouchEvent relies on.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                final View lChildView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (lChildView != null && listener != null) {
                    listener.onItemLongClick(lChildView, recyclerView.getChildAdapterPosition(lChildView));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView pRecyclerView, MotionEvent pEvent) {
        final View lChildView = pRecyclerView.findChildViewUnder(pEvent.getX(), pEvent.getY());
        // Because && short-circuits, the detector receives only events that land on a child while
        // a listener is set.
        if (lChildView != null && listener != null && gestureDetector.onTouchEvent(pEvent)) {
            listener.onItemClick(lChildView, pRecyclerView.getChildAdapterPosition(lChildView));
        }
        // Never intercepting leaves scrolling and the children's own clicks working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView pRecyclerView, MotionEvent pMotionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean pIsEnabled) {
    }
}
