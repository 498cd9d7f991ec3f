package com.evrara.adapters;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Utility class to manage height for a listview
 */
public class ListViewHeightUtils {
    /**
     * Sets the ListView's height to the sum of all row heights plus dividers so it can sit inside
     * a scrolling parent without scrolling itself.
     */
    public static void setListViewHeight(ListView listView) {
        // Get list adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) return;
        int totalHeight = 0;
        View view = null;
        int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Loop through the list items and work out the size of the list
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            // Measure at the list's content width so wrapping text is measured on all its lines;
            // height is UNSPECIFIED. Before layout the width is unknown and stays UNSPECIFIED.
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += view.getMeasuredHeight();
        }

        // Get the list layout parameters
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Work out the total height
        layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // Set the list layout parameters

        listView.setLayoutParams(layoutParams);

        // This logs the row total without the dividers.
        Log.i("height of listItem:", String.valueOf(totalHeight));
    }
}
