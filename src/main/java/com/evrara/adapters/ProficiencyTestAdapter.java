/*
 * Binds each proficiency test to a row with its section name, a mandatory label and a status icon.
 * The icon of a pending test opens the benchmark rules screen when clicked. A click first stores
 * the test's section and time in preferences, then opens that screen. Rows reuse a ViewHolder kept
 * in the view's tag.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.activities.BenchmarkRulesActivity;
import com.evrara.model.TestTypesResponse.TestType;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;

import java.util.ArrayList;

public class ProficiencyTestAdapter extends ArrayAdapter<TestType> {
	/**
	 * Set when the first row is inflated, which happens before any row can be clicked, so
	 * openBenchmarkRules finds it ready.
	 */
	AppPreferences session;
	private Context context;
	private ArrayList<TestType> tests;
	private ViewHolder holder;

	public ProficiencyTestAdapter(Context context, ArrayList<TestType> tests) {
		super(context, 0, tests);
		this.context = context;
		this.tests = new ArrayList<>();
		// The field refers to the caller's list itself, so a click reads the test at that position
		// in the list as it stands at click time.
		this.tests = tests;
	}

	private void openBenchmarkRules(int pos, View v) {
		session.setTestName(tests.get(pos).getSection());
		session.setTestTime(tests.get(pos).getTime());
		AppUtils.openActivity(context,BenchmarkRulesActivity.class);
	}
	static class ViewHolder{
		public TextView subjectName;
		public TextView score;
		public TextView mandatory;
		public CharSequence mandatoryText;

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.row_proficiency_test, null);
			holder = new ViewHolder();
			session=new AppPreferences(context);
			holder.subjectName = (TextView) rowView.findViewById(R.id.txtSubjectName);
			holder.score = (TextView) rowView.findViewById(R.id.txtproficiencyScore);
			holder.mandatory = (TextView) rowView.findViewById(R.id.mandatory);
			// The label text is captured before any binding changes it, so it is the text the
			// layout defines and can be restored on recycled rows.
			holder.mandatoryText = holder.mandatory.getText();
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		holder.subjectName.setText(tests.get(position).getSection());
		holder.subjectName.setSelected(true);
		// "1" keeps the label text from the layout, and "0" keeps the view visible but blanks the
		// text. A recycled row that was "0" gets the layout text back for "1".
		if(tests.get(position).getMandatory().equalsIgnoreCase("1")){
			holder.mandatory.setVisibility(View.VISIBLE);
			holder.mandatory.setText(holder.mandatoryText);
		}else if(tests.get(position).getMandatory().equalsIgnoreCase("0")){
			holder.mandatory.setVisibility(View.VISIBLE);
			holder.mandatory.setText("");
		}
		// "played" shows the completed icon. "not-played" sets a click listener with this
		// position. A played test clears the listener, so a recycled row does not open the
		// rules.
		if(tests.get(position).getStatus().equalsIgnoreCase("played")){
			holder.score.setOnClickListener(null);
			holder.score.setBackgroundResource(R.mipmap.proficiency_test_completed);
			holder.score.setVisibility(View.VISIBLE);
		}else if(tests.get(position).getStatus().equalsIgnoreCase("not-played")){
			holder.score.setBackgroundResource(R.mipmap.proficiency_test_pending);
			// The lambda captures this call's position. Rebinding the row replaces the listener
			// with one for the new position.
			holder.score.setOnClickListener( v ->   openBenchmarkRules(position,v));
		}

		return rowView;
	}
}
