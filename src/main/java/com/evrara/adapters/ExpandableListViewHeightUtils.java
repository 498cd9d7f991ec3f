/*
 * Sizes an ExpandableListView to the full height of its rows as if the given group had just
 * toggled. It measures every group view and the children of each group that will be open after the
 * toggle. The total is written into the list's layout height.
 */
package com.evrara.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Utility class to manage height for a listview
 */
public class ExpandableListViewHeightUtils {

    public static void setExpandableListViewHeight(ExpandableListView listView, int group) {

        try {
            ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
            // Width is fixed at the list's current width, which is 0 before layout.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
            int totalHeight = 0;
            View mView = null;

            // Loop through the list items and work out the size of the list
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {

                mView = listAdapter.getGroupView(i, false, null, listView);
                mView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += mView.getMeasuredHeight();

                // Counts the children of groups that will be open after the toggle. For another
                // group that is its current state; for `group` it is the opposite state. For
                // example, group 2 collapsed and passed as `group` has its children added.
                if (((listView.isGroupExpanded(i)) && (i != group)) || (!(listView.isGroupExpanded(i)) && (i == group))) {

                    for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                        mView = listAdapter.getChildView(i, j, false, null, listView);
                        mView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                        // Each child adds its own height plus one divider height.
                        totalHeight += mView.getMeasuredHeight() + listView.getDividerHeight();
                    }
                }
            }
            // Get the list layout parameters
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            // Work out the total height
            int value = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
            // A total under 10, as with no groups (0 + divider × −1), becomes 200.
            if (value < 10) {
                value = 200;
            }

            // Set the list layout parameters
            layoutParams.height = value;
            listView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
