/*
 * Feeds an expandable list with subject groups and their chapters, showing each chapter's name
 * with its average as a percentage. Group rows show the subject name and an arrow that points up
 * when expanded and down when collapsed, and the arrow is hidden when the subject has no chapters.
 * Every view method reads by indexing into the same list of subject trees. Ids are plain
 * positions, so the adapter reports them as unstable.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.ChapterList.SubjectTree;

import java.util.ArrayList;

public class ChapterListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<SubjectTree> groups;

    public ChapterListAdapter(Context context, ArrayList<SubjectTree> parents) {
        this.context = context;
        this.groups = parents;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child object is the chapter's name only, not the chapter itself.
        return groups.get(groupPosition).getChild().get(childPosition).getName();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView child_subject, percent;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so root layout params in the row XML are not applied.
            convertView = inflater.inflate(R.layout.row_chapter_analytics, null);
        }

        child_subject = (TextView) convertView.findViewById(R.id.child_subject);
        percent = (TextView) convertView.findViewById(R.id.percent);

        child_subject.setText(groups.get(groupPosition).getChild().get(childPosition).getName());
        // The average has a percent sign appended, so an average of 72 shows as "72%".
        percent.setText(groups.get(groupPosition).getChild().get(childPosition).getAvg()+ "%");
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChild().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object is the subject's chapter list, not the subject tree.
        return groups.get(groupPosition).getChild();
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
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_sub_subj, null);
        }
        ImageView image;
        TextView text;
        image = (ImageView) convertView.findViewById(R.id.imgPlus);
        text = (TextView) convertView.findViewById(R.id.parent_subject);
        text.setText(groups.get(groupPosition).getName());

        // INVISIBLE rather than GONE keeps the arrow's space, so subject names line up whether or
        // not a subject has chapters.
        if (getChildrenCount(groupPosition) == 0) {
            image.setVisibility(View.INVISIBLE);
        } else {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(isExpanded ? R.mipmap.up_arrow : R.mipmap.down_arrow);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the list changes, so they cannot be declared stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
