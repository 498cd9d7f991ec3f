/*
 * Supplies a two-level navigation menu to an ExpandableListView. The groups list gives the
 * top-level labels in order, and childrenMap, keyed by each label, gives that group's sub-entries.
 * Group rows get an icon chosen by position, plus an up or down arrow when the group has children;
 * child rows show only text. Child lookups go from group position to label to map entry, so the
 * labels in groups and the map keys must be the same strings.
 */
package com.evrara.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrara.R;
import com.evrara.utils.ErrorLogger;

import java.util.HashMap;
import java.util.List;

public class MenuExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Public and reassigned in every getGroupView call, so it refers to the arrow of the group row
     * bound most recently.
     */
    public ImageView indicatorIcon;
    private Activity activity;
    private List<String> groups;
    private HashMap<String, List<String>> childrenMap;

    public MenuExpandableAdapter(Activity activity, List<String> groups, HashMap<String, List<String>> childrenMap) {
        this.activity = activity;
        this.childrenMap = childrenMap;
        this.groups = groups;
    }

    /**
     * Hides the row's separator and loads the icon for positions 0 to 11. Any other position loads
     * nothing, so the view keeps whatever image it held. Exceptions and out-of-memory errors are
     * printed, not thrown.
     */
    private void setGroupIcon(View group, int position, ImageView groupIcon) {
        try {
            View separation = group.findViewById(R.id.sep);
            separation.setVisibility(View.GONE);
            switch (position) {
                case 0:
                    loadIcon(groupIcon, R.drawable.home_unselected);
                    break;
                case 1:
                    loadIcon(groupIcon, R.drawable.queries_grey);
                    break;
                case 2:
                    loadIcon(groupIcon, R.drawable.demos_unselected);
                    break;
                case 3:
                    loadIcon(groupIcon, R.drawable.students_grey);
                    break;
                case 4:
                    loadIcon(groupIcon, R.drawable.attendance_grey);
                    break;
                case 5:
                    loadIcon(groupIcon, R.mipmap.mentorship);
                    break;
                case 6:
                    loadIcon(groupIcon, R.drawable.reward_unselected);
                    break;
                case 7:
                    loadIcon(groupIcon, R.drawable.payments_unselected);
                    break;

                case 8:
                    loadIcon(groupIcon, R.drawable.refer_n_earn_unselected);
                    break;
                case 9:
                    loadIcon(groupIcon, R.drawable.concern);
                    break;
                case 10:
                    loadIcon(groupIcon, R.drawable.settings);
                    break;
                case 11:
                    loadIcon(groupIcon, R.drawable.logout);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        }
    }

    /**
     * Turns off the view's drawing cache, then loads the resource through Picasso resized to 50x50
     * pixels.
     */
    private void loadIcon(ImageView icon, int resourceId) {
        icon.setDrawingCacheEnabled(false);
        Picasso.with(activity).load(resourceId).resize(50, 50).into(icon);
        icon.invalidate();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A label with no map entry makes this throw, unlike getChildrenCount, which catches that
        // case.
        return childrenMap.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions within their group, and because hasStableIds returns true the
        // list treats them as stable.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String childText = (String) getChild(groupPosition, childPosition);

        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.child_item, null);
        }

        ImageView iconView = (ImageView) convertView.findViewById(R.id.child_icon);

        TextView textView = (TextView) convertView.findViewById(R.id.subMenuOptions);
        textView.setText(childText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childrenCount = 0;
        try {
            // A missing key or bad position throws here. The error is logged and the count stays
            // 0, which getGroupView shows as a hidden arrow.
            childrenCount = childrenMap.get(groups.get(groupPosition)).size();
        } catch (Exception e) {
            ErrorLogger.logError("Error in getChildrenCount method in " + getClass().getName(), e);
        }
        return childrenCount;

    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupText = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_item, null);
        }
        ImageView groupIcon = (ImageView) convertView.findViewById(R.id.group_icon);
        indicatorIcon = (ImageView) convertView.findViewById(R.id.indicator_icon);
        setGroupIcon(convertView, groupPosition, groupIcon);
        TextView textView = null;
        // The arrow shows only for groups with children, pointing up when expanded and down when
        // collapsed.
        if (getChildrenCount(groupPosition) == 0) {
            indicatorIcon.setVisibility(View.GONE);
        } else {
            indicatorIcon.setVisibility(View.VISIBLE);
            indicatorIcon.setImageResource(isExpanded ? R.mipmap.up_arrow : R.mipmap.down_arrow);
        }
        textView = (TextView) convertView.findViewById(R.id.menuOptions);
        textView.setText(groupText);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
