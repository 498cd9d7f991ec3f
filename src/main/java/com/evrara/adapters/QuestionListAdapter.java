/*
 * Shows question strings numbered from 1, one per row, as "Q.n) " followed by the text.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;

public class QuestionListAdapter extends ArrayAdapter<String> {

	private Context context;
	private String[] questions = new String[50];
	private ViewHolder holder;

	public QuestionListAdapter(Context context, String[] dataArray) {
		super(context, 0, dataArray);
		this.context = context;
		questions = dataArray;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// The number is 1-based, so position 0 shows as "Q.1) " followed by the first question.
		final int posi = position + 1;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.row_test_detail, null);
			holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.text);
			view.setTag(holder);
		} else {
			// Recycled rows reuse their cached text view and only get new text.
			holder = (ViewHolder) view.getTag();
		}

		// A null question shows as "null" through string concatenation.
		holder.text.setText("Q." + posi + ") " + questions[position]);

		return view;
	}

	static class ViewHolder {
		public TextView text;

	}

}
