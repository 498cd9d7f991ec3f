/*
 * Shows sections as expandable groups whose children are checkboxes, and records which child items
 * the user checks. checkedStates holds one Boolean per child; it is built from the groups at
 * construction and read whenever a child view is bound. A single shared listener decodes the
 * "group,child" tag set on each checkbox, updates checkedStates, and writes 1 or 0 for the item id
 * into pendingSelections. That map is stored in the static selectionCache under this adapter's
 * cacheKey, so other code can read the choices by key after the adapter is gone.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.SectionList.Section;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SubjectExpandableAdapter extends BaseExpandableListAdapter {

    private ArrayList<Section> groups;

    private Context context;
    /**
     * Maps an item id to 1 (checked) or 0 (unchecked). It holds only items whose box changed state
     * while this adapter was in use.
     */
    private HashMap<String,Integer> pendingSelections;
    /**
     * Static, so entries persist across adapter instances. The value is the live pendingSelections
     * map, so later changes show without another put.
     */
    public static HashMap<String, HashMap<String,Integer>> selectionCache = new HashMap<>();
    /**
     * Indexed as [group][child], with every entry starting false. The sizes are fixed from the
     * groups list at construction.
     */
    public ArrayList<ArrayList<Boolean>> checkedStates = new ArrayList<>();
    String cacheKey = "";

    public SubjectExpandableAdapter(Context context, ArrayList<Section> groups, String cacheKey) {
        this.context = context;
        pendingSelections = new HashMap<>();
        this.groups = groups;
        this.cacheKey = cacheKey;
        // initialize the checked state array
        for (int i = 0; i < getGroupCount(); i++) {
            int childCount = groups.get(i).getItems().size();
            ArrayList<Boolean> child = new ArrayList<Boolean>();
            for (int j = 0; j < childCount; j++) {
                child.add(false);
            }
            checkedStates.add(child);
        }
    }

    public ArrayList<ArrayList<Boolean>> getCheckedStates() {
        return checkedStates;
    }

    public Object getChild(int groupPosition, int childPosition) {
        // The child value is the item's name, which becomes the checkbox label.
        return groups.get(groupPosition).getItems().get(childPosition).getName();
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        String title = (String) getChild(groupPosition, childPosition);

        if(convertView == null){
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.row_profile_subsubject, null);
        }

        final CheckBox subSubject = (CheckBox) convertView.findViewById(R.id.txtSubSubjName);
        subSubject.setText(title);
        // The tag is set before the listener and the checked state. If setChecked fires the
        // listener on a recycled box, the listener then already reads this row's position. For
        // example, group 2, child 5 gives the tag "2,5".
        subSubject.setTag(groupPosition + "," + childPosition);
        subSubject.setOnCheckedChangeListener(checkListener);
        // On a recycled box whose previous state differs, this call fires checkListener. The
        // listener stores the same value back into checkedStates and puts 0 or 1 for this row's
        // item into pendingSelections.
        subSubject.setChecked(checkedStates.get(groupPosition).get(childPosition));

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getItems().size();
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition).getName();
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        String title = (String) getGroup(groupPosition);

        if(convertView == null){
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.row_profile_subject, null);
        }

        final ImageView imgVwPlus = (ImageView) convertView.findViewById(R.id.imgPlus);
        final TextView childheadericon = (TextView) convertView.findViewById(R.id.txtsubjName);
        final TextView headerName = (TextView) convertView.findViewById(R.id.subjName);
        LinearLayout headerLayout = (LinearLayout) convertView.findViewById(R.id.layout_header);
        LinearLayout childLayout = (LinearLayout) convertView.findViewById(R.id.layout_child);

        // A header value of 1 shows the name upper-cased in the header layout; any other value
        // shows it unchanged in the child layout. The fixed English locale keeps the case mapping
        // independent of the device language.
        if(groups.get(groupPosition).getHeader() == 1) {
            headerLayout.setVisibility(View.VISIBLE);
            childLayout.setVisibility(View.GONE);
            headerName.setText(title.toString().toUpperCase(Locale.ENGLISH));
        } else {
            headerLayout.setVisibility(View.GONE);
            childLayout.setVisibility(View.VISIBLE);
            childheadericon.setText(title);
        }

        // Groups with no children hide the expand icon but keep its space. Otherwise the icon
        // shows minus when the group is expanded and plus when it is collapsed.
        if (getChildrenCount(groupPosition) == 0) {
            imgVwPlus.setVisibility(View.INVISIBLE);
        } else {
            imgVwPlus.setVisibility(View.VISIBLE);
            if (isExpanded) {
                imgVwPlus.setImageResource(R.mipmap.minus);
            } else {
                imgVwPlus.setImageResource(R.mipmap.plus);
            }
        }
        return convertView;
    }

    // the tag holds "group,child"; each choice is stored by item id and published under cacheKey
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String str = buttonView.getTag().toString();
            // For example, the tag "2,5" splits into group 2 and child 5.
            int groupPosition = Integer.valueOf(str.split(",")[0]);
            int childPosition = Integer.valueOf(str.split(",")[1]);
            checkedStates.get(groupPosition).set(childPosition, isChecked);

            if(isChecked) {
                pendingSelections.put(groups.get(groupPosition).getItems().get(childPosition).getItemId(), 1);
            } else {
                pendingSelections.put(groups.get(groupPosition).getItems().get(childPosition).getItemId(), 0);
            }

            if(!pendingSelections.isEmpty()) {
                selectionCache.put(cacheKey, pendingSelections);
            }
        }
    };

    public boolean hasStableIds() {
        // Returns false because the ids are only positions and do not stay tied to the same data.
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
