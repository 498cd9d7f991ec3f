/*
 * Binds each profile section to a row that is marked complete with a green tick or incomplete with
 * a prompt, and makes incomplete rows open the screen where that section is edited. A click reads
 * the section's page label, sets the matching edit flag in preferences for the sections that have
 * one, and then opens the activity. Rows reuse a ViewHolder kept in the view's tag. The
 * preferences object is rebuilt on every getView call, so clicks use the latest one.
 */
package com.evrara.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.activities.BankDetailsActivity;
import com.evrara.activities.DocUploadActivity;
import com.evrara.activities.EditStepAreaActivity;
import com.evrara.activities.EditStepExpectedFeesActivity;
import com.evrara.activities.StepAboutActivity;
import com.evrara.activities.StepAvailabilityActivity;
import com.evrara.activities.StepBasicDetailsActivity;
import com.evrara.activities.StepQualificationActivity;
import com.evrara.activities.StepResidenceDetailsActivity;
import com.evrara.activities.StepSubjectSelectActivity;
import com.evrara.model.CityInfoResponse.CityInfo;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileMeterAdapter extends ArrayAdapter<CityInfo> {

	private Context context;
	private List<CityInfo> items;
	private ViewHolder holder;
	/**
	 * Read by the click listeners when they fire, not when they were set.
	 */
	AppPreferences session;

	public ProfileMeterAdapter(Context context, List<CityInfo> items) {
		super(context, 0, items);
		this.context = context;
		this.items = new ArrayList<>();
		// The field refers to the caller's list itself, so rows and clicks read its current
		// contents.
		this.items = items;
	}

	static class ViewHolder {
		public TextView name;
		public ImageView complete;
		public TextView incomplete;
		public LinearLayout row;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		session = new AppPreferences(context);
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating against the parent without attaching to it gives the row layout params
			// from the list, while the list itself adds the view.
			rowView = inflater.inflate(R.layout.row_profilemeter_list, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) rowView.findViewById(R.id.name);
			holder.complete = (ImageView) rowView.findViewById(R.id.complete);
			holder.incomplete = (TextView) rowView.findViewById(R.id.incomplete);
			holder.row = (LinearLayout) rowView.findViewById(R.id.layout);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		holder.name.setText(items.get(position).getName());
		// The status is compared as text ignoring case, so only "true" or "false" in any case is
		// matched. Other values change neither the icons nor the listener.
		if (items.get(position).getStatus().equalsIgnoreCase("true")) {
			holder.complete.setVisibility(View.VISIBLE);
			holder.incomplete.setVisibility(View.GONE);
			AppUtils.loadImage(context, holder.complete, R.drawable.tick_green);
			holder.name.setTextColor(rowView.getResources().getColor(R.color.Black));
			// The mask removes only the underline bit and keeps the other paint flags the view
			// already had.
			holder.name.setPaintFlags(holder.name.getPaintFlags() & ~android.graphics.Paint.UNDERLINE_TEXT_FLAG);
			// Removing the listener stops a recycled row that was incomplete from still opening
			// its old screen.
			holder.row.setOnClickListener(null);
		} else if (items.get(position).getStatus().equalsIgnoreCase("false")) {
			Fragment[] fragments = new Fragment[1];
			fragments[0] = null;
			holder.complete.setVisibility(View.GONE);
			holder.incomplete.setVisibility(View.VISIBLE);
			holder.name.setTextColor(rowView.getResources().getColor(R.color.Black));
			// The listener captures position, and the page is looked up when clicked. A row that
			// later turns complete loses this listener, because the complete branch clears it.
			holder.row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ProfileMeterAdapter.this.items.get(position).getPage().equalsIgnoreCase("Profile Picture")) {
						// Profile Picture and Personal Details both set the basic edit flag and
						// open the same basic details screen.
						ProfileMeterAdapter.this.session.setEditBasic(true);
						AppUtils.openActivity(ProfileMeterAdapter.this.context, StepBasicDetailsActivity.class);
					}
					if (ProfileMeterAdapter.this.items.get(position).getPage().equalsIgnoreCase("Personal Details")) {
						ProfileMeterAdapter.this.session.setEditBasic(true);
						AppUtils.openActivity(ProfileMeterAdapter.this.context, StepBasicDetailsActivity.class);
					}
					if (ProfileMeterAdapter.this.items.get(position).getPage().equalsIgnoreCase("Tutoring Experience")) {
						ProfileMeterAdapter.this.session.setEditAbout(true);
						AppUtils.openActivity(ProfileMeterAdapter.this.context, StepAboutActivity.class);
					}
					if (ProfileMeterAdapter.this.items.get(position).getPage().equalsIgnoreCase("Education Details")) {
						ProfileMeterAdapter.this.session.setEditQualification(true);
						AppUtils.openActivity(ProfileMeterAdapter.this.context, StepQualificationActivity.class);
					}
					if(ProfileMeterAdapter.this.items.get(position).getPage().equalsIgnoreCase("Contact Details")){
						ProfileMeterAdapter.this.session.setEditAddress(true);
						AppUtils.openActivity(ProfileMeterAdapter.this.context, StepResidenceDetailsActivity.class);
					}
					// Fee Structure, Bank Details, Documents and Areas open their screens without
					// setting an edit flag.
					if (ProfileMeterAdapter.this.items.get(position).getPage().equalsIgnoreCase("Fee Structure")) {
						AppUtils.openActivity(ProfileMeterAdapter.this.context, EditStepExpectedFeesActivity.class);
					}
					if (ProfileMeterAdapter.this.items.get(position).getPage().equalsIgnoreCase("Bank Details")) {
						AppUtils.openActivity(ProfileMeterAdapter.this.context, BankDetailsActivity.class);
					}
					if (ProfileMeterAdapter.this.items.get(position).getPage().equalsIgnoreCase("Documents")) {
						AppUtils.openActivity(ProfileMeterAdapter.this.context, DocUploadActivity.class);
					}
					if (ProfileMeterAdapter.this.items.get(position).getPage().equalsIgnoreCase("Slots")) {
						ProfileMeterAdapter.this.session.setEditAvailability(true);
						AppUtils.openActivity(ProfileMeterAdapter.this.context, StepAvailabilityActivity.class);
					}
					if (ProfileMeterAdapter.this.items.get(position).getPage().equalsIgnoreCase("Areas")) {
						AppUtils.openActivity(ProfileMeterAdapter.this.context, EditStepAreaActivity.class);
					}
					if (ProfileMeterAdapter.this.items.get(position).getPage().equalsIgnoreCase("Subjects")) {
						ProfileMeterAdapter.this.session.setEditSubject(true);
						AppUtils.openActivity(ProfileMeterAdapter.this.context, StepSubjectSelectActivity.class);
					}
				}
			});
		}
		return rowView;
	}


}
