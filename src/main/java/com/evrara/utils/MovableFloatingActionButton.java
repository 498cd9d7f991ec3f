package com.evrara.utils;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user drag this button around inside its parent view. A press that moves less than 10
 * pixels on both axes still counts as a click.
 */
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {

    private float offsetX, offsetY;
    /**
     * offsetX and offsetY hold the gap between the view's corner and the finger. Keeping that gap
     * constant stops the button jumping so its corner sits under the touch point.
     */
    private float downRawX, downRawY; // Track the down event position for click vs drag

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener();
    }

    private void setupTouchListener() {
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            // Raw coordinates are screen-based, so this offset mixes screen and parent
            // coordinates. That only works while the parent stays put during the drag. Example: if
            // the view is at x=200 and the touch is at raw 250, then offsetX is -50.
            offsetX = view.getX() - downRawX;
            offsetY = view.getY() - downRawY;
            // Returning true on ACTION_DOWN is needed; without it the listener would not receive
            // the later MOVE and UP events.
            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();

            View viewParent = (View) view.getParent();
            int parentWidth = viewParent.getWidth();
            int parentHeight = viewParent.getHeight();

            float newX = event.getRawX() + offsetX;
            newX = Math.max(0, newX); // Don't allow the FAB past the left hand side of the parent
            // The max is applied before the min. If the parent is narrower than the button, the
            // min wins and newX goes negative.
            newX = Math.min(parentWidth - viewWidth, newX); // Don't allow the FAB past the right hand side of the parent

            float newY = event.getRawY() + offsetY;
            newY = Math.max(0, newY); // Don't allow the FAB past the top of the parent
            newY = Math.min(parentHeight - viewHeight, newY); // Don't allow the FAB past the bottom of the parent

            view.animate()
                    .x(newX)
                    .y(newY)
                    .setDuration(0)
                    .start();

            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            float upRawX = event.getRawX();
            float upRawY = event.getRawY();

            float upDownDeltaX = upRawX - downRawX;
            float upDownDeltaY = upRawY - downRawY;

            // If the movement is small, treat it as a click
            if (Math.abs(upDownDeltaX) < 10 && Math.abs(upDownDeltaY) < 10) {
                return performClick();
            } else {
                return true;
            }
        } else {
            // Other actions, such as ACTION_CANCEL, fall through to the button's normal touch
            // handling.
            return super.onTouchEvent(event);
        }
    }
}
