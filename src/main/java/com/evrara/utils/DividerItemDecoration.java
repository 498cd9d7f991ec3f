/*
 * Draws the line_divider drawable under each visible RecyclerView child, spanning the list's width
 * inside its left and right padding. onDrawOver runs after the children are drawn, so the line
 * paints over them.
 */
package com.evrara.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrara.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

   private Drawable divider;

   public DividerItemDecoration(Context context)
   {
        divider = context.getResources().getDrawable(R.drawable.line_divider);
   }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
       int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height: with bottom 200, margin 4 and height 2, it covers y 204
            // to 206.
            int top = child.getBottom() + params.bottomMargin;
           int bottom = top + divider.getIntrinsicHeight();

             divider.setBounds(left, top, right, bottom);
             divider.draw(c);
        }
    }
}
