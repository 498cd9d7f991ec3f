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
        // Loop through the list items and work out the size of the list
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            // measure(0, 0) is UNSPECIFIED for both width and height, so text that would wrap at
            // the real width gets measured on one line.
            view.measure(0, 0);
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
