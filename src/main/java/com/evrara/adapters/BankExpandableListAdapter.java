/*
 * Shows bank sections as the groups of an expandable list and each section's branches as its
 * children. Group rows show the section title and child rows the branch name. getChild returns the
 * branch name and IFSC code joined by a colon, and getChildId turns the branch id into a number.
 * Every lookup reads groups by position, so the positions must lie inside the section and branch
 * lists.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.BankList.BankSection;
import com.evrara.model.BankList.BankSection.BankBranch;
import com.evrara.utils.AppPreferences;

import java.util.ArrayList;

public class BankExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Both fields start as the same list passed to the constructor.
	 */
	private ArrayList<BankSection> groups,originalGroups;

	AppPreferences sessionPrefs;

	public BankExpandableListAdapter(Context context,
			ArrayList<BankSection> sections) {
		this.context = context;
		this.groups = sections;
		originalGroups=sections;
		sessionPrefs = new AppPreferences(context);
	}

	public Object getChild(int groupPosition, int childPosition) {
		BankBranch bankBranch = groups.get(groupPosition).getBranches()
				.get(childPosition);

		// For example, a branch named "Main" with code "X1" gives "Main:X1".
		return bankBranch.getName() + ":" + bankBranch.getIfscCode();
	}

	public long getChildId(int groupPosition, int childPosition) {

		// Branch ids must be decimal strings or "other"; any other text makes Long.parseLong throw
		// NumberFormatException, and a null id throws NullPointerException at equals.
		String branchId = groups.get(groupPosition).getBranches()
				.get(childPosition).getBranchId();

		// a branch id of "other" maps to 0
		return Long.parseLong(branchId.equals("other") ? "0" : branchId);
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// A view is inflated only when none is recycled; the branch name is set in either case,
		// because a reused row still shows old text.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_bank_list, null);
		}

		// No holder is used here, so the text view is looked up on every bind.
		TextView bankName = (TextView) convertView.findViewById(R.id.bank_name);
		bankName.setText(groups.get(groupPosition).getBranches()
				.get(childPosition).getName());

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {

		return groups.get(groupPosition).getBranches().size();
	}

	public Object getGroup(int groupPosition) {
		// The group object is the section's branch list, not the section itself.
		return groups.get(groupPosition).getBranches();
	}

	public int getGroupCount() {
		// A null section list counts as zero groups, so the list shows nothing.
		return groups != null ? groups.size() : 0;
	}

	public long getGroupId(int groupPosition) {
		// The group id is its position, so the ids shift when sections are added or removed.
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_section_list, null);
		}

		TextView bankName = (TextView) convertView.findViewById(R.id.bank_name);
		bankName.setText(groups.get(groupPosition).getSection());

		return convertView;
	}

	public boolean hasStableIds() {
		// Ids are not declared stable, so the list does not rely on them to match views across
		// data changes.
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
