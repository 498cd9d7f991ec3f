/*
 * Backs an expandable list in which each group is an area of mentees and each child is one mentee.
 * Group rows show the area name, the group's mentee count, and an arrow pointing up or down
 * depending on expansion. Child rows show the mentee's tutor name, area name and photo. Every
 * lookup indexes straight into the groups list passed in, so counts and views follow that list as
 * it stands when the list view asks. Rows are reused through convertView, but their views are
 * looked up on each call because no holder is stored.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrara.R;
import com.evrara.model.MenteesResponse.MenteeGroup;
import com.evrara.utils.AppPreferences;

import java.util.ArrayList;

public class MenteeListAdapter extends BaseExpandableListAdapter {

    AppPreferences session;
    private Context context;
    private ArrayList<MenteeGroup> groups;

    public MenteeListAdapter(Context context, ArrayList<MenteeGroup> menteeList) {

        this.context = context;
        this.groups = menteeList;

        session = new AppPreferences(this.context);

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // The child object is the mentee's tutor name, not the mentee itself; getChildView depends
        // on this when it casts the result to String.
        return groups.get(groupPosition).getMentees().get(childPosition).getTutorName();

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions and change when groups or children move; hasStableIds reports
        // false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        // Only a null convertView is inflated; a reused row keeps its layout and has every field
        // overwritten below.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.row_mentee_information,
                    null);
        }

        ImageView profileImage = (ImageView) convertView.findViewById(R.id.profile_image);
        TextView menteeName = (TextView) convertView.findViewById(R.id.mentee_name);
        TextView menteeArea = (TextView) convertView.findViewById(R.id.mentee_area);

        menteeName.setText(groups.get(groupPosition).getMentees().get(childPosition).getTutorName());
        menteeArea.setText(groups.get(groupPosition).getMentees().get(childPosition).getAreaName());

        // The photo loads only when it is non-null and non-empty. Otherwise any pending load is
        // cancelled and the image is cleared, so a recycled view shows no other child's photo.
        if(groups.get(groupPosition).getMentees().get(childPosition).getPhoto() != null && !groups.get(groupPosition).getMentees()
                .get(childPosition).getPhoto().equalsIgnoreCase("")) {
            // The photo is resized to 100 by 100 pixels, and loading into the reused image view
            // replaces any earlier Picasso request for that view.
            Picasso.with(context)
                    .load(groups.get(groupPosition).getMentees().get(childPosition).getPhoto())
                    .resize(100, 100).into(profileImage);

        } else {
            Picasso.with(context).cancelRequest(profileImage);
            profileImage.setImageDrawable(null);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the group's mentees list; getGroupView uses this to decide whether to show the
        // arrow.
        return groups.get(groupPosition).getMentees().size();

    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's whole mentee list rather than the group object.
        return groups.get(groupPosition).getMentees();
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.row_mentee_area, null);
        }

        TextView menteeArea = (TextView) convertView.findViewById(R.id.mentee_area);
        TextView menteeCount = (TextView) convertView.findViewById(R.id.mentee_count);
        ImageView arrow = (ImageView) convertView.findViewById(R.id.imgPlus);

        menteeArea.setText(groups.get(groupPosition).getName());
        // The count shown comes from the group's own count value, not from the size of its mentees
        // list.
        menteeCount.setText(groups.get(groupPosition).getMenteeCount());

        // A group with no mentees hides its arrow with INVISIBLE, which keeps its space in the
        // layout so the other views do not shift. Otherwise the arrow points up when the group is
        // expanded and down when it is collapsed.
        if (getChildrenCount(groupPosition) == 0) {

            arrow.setVisibility(View.INVISIBLE);
        } else {
            arrow.setVisibility(View.VISIBLE);
            arrow.setImageResource(isExpanded ? R.mipmap.up_arrow_blue : R.mipmap.down_arrow_blue);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child click listeners on the list receive taps.
        return true;
    }
}
