package com.evrara.adapters;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Utility class to manage height for a listview
 */
public class ListViewPaddedHeightUtils {
    /**
     * Like setListViewHeight, but adds extra space after the rows: 350 px for 13 to 19 rows and
     * 800 px for any other count.
     */
    public static void setListViewHeightWithPadding(ListView listView) {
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
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += view.getMeasuredHeight();
        }
        // For example, 15 rows of 60 px with 1 px dividers give 900 + 350 + 14 = 1264 px.
        if (listAdapter.getCount() > 12 && listAdapter.getCount() < 20) {
            totalHeight += 350;
        } else {
            totalHeight += 800;
        }
        // Get the list layout parameters
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Work out the total height
        layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // Set the list layout parameters

        listView.setLayoutParams(layoutParams);

        Log.i("height of listItem:", String.valueOf(totalHeight));
    }
}
