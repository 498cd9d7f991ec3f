/*
 * Shows a test result as a list of questions, each with its number, its question text and four
 * option texts, all parsed from HTML. Rows are reused through ReportRowHolder tags. All four
 * options are first reset to a black background. The correct option is then painted green, and the
 * attempted option is painted red or green according to the item's status. Because the attempt is
 * painted last, it overrides the correct-answer colour when both refer to the same option.
 */
package com.evrara.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.TestResult;

import java.util.ArrayList;

public class QuestionReportAdapter extends ArrayAdapter<TestResult.ResultQuestion> {

	private Context context;
	private ArrayList<TestResult.ResultQuestion> items = new ArrayList<>();
	/**
	 * This one holder field is shared by every call and holds the holder of the row being bound.
	 */
	private ReportRowHolder currentHolder;
	
	public QuestionReportAdapter(Context context, ArrayList<TestResult.ResultQuestion> items) {
		super(context, 0 , items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Positions start at 0 but are shown from 1, so position 0 reads "1. ".
		int pos = position + 1;
		if (convertView == null) {
			// The row is inflated without a parent, so its root's XML layout_* attributes are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.row_nabu_report, null);
			currentHolder = new ReportRowHolder();
			currentHolder.questionNumber = (TextView) convertView.findViewById(R.id.questNo);
			currentHolder.questionText = (TextView) convertView.findViewById(R.id.question);
			currentHolder.optionA = (TextView) convertView.findViewById(R.id.radA);
			currentHolder.optionB = (TextView) convertView.findViewById(R.id.radB);
			currentHolder.optionC = (TextView) convertView.findViewById(R.id.radC);
			currentHolder.optionD = (TextView) convertView.findViewById(R.id.radD);
			convertView.setTag(currentHolder);
		}
		else {
			currentHolder = (ReportRowHolder) convertView.getTag();
		}
		
		currentHolder.questionNumber.setText(pos + ". ");
		// Html.fromHtml turns tags in the question and option strings into styled text instead of
		// showing them as written.
		currentHolder.questionText.setText(Html.fromHtml(items.get(position).getQuestion()));
		currentHolder.optionA.setText(Html.fromHtml(items.get(position).getOpt1()));
		currentHolder.optionB.setText(Html.fromHtml(items.get(position).getOpt2()));
		currentHolder.optionC.setText(Html.fromHtml(items.get(position).getOpt3()));
		currentHolder.optionD.setText(Html.fromHtml(items.get(position).getOpt4()));
		
		// All four are reset because a recycled row would otherwise keep the colours of an earlier
		// question.
		currentHolder.optionA.setBackgroundResource(R.drawable.custom_black_edittext);
		currentHolder.optionB.setBackgroundResource(R.drawable.custom_black_edittext);
		currentHolder.optionC.setBackgroundResource(R.drawable.custom_black_edittext);
		currentHolder.optionD.setBackgroundResource(R.drawable.custom_black_edittext);
		
		// Values 1 to 4 stand for options A to D. Any other value leaves all four options black.
		switch (items.get(position).getCorrect()) {
		case 1:
			currentHolder.optionA.setBackgroundResource(R.drawable.custom_green_edittext);
			break;

		case 2:
			currentHolder.optionB.setBackgroundResource(R.drawable.custom_green_edittext);
			break;

		case 3:
			currentHolder.optionC.setBackgroundResource(R.drawable.custom_green_edittext);
			break;

		case 4:
			currentHolder.optionD.setBackgroundResource(R.drawable.custom_green_edittext);
			break;

		default:
			break;
		}
		
		// Applied after the correct answer, so it wins on the same option. Example: correct 2,
		// attempt 3, status "incorrect" gives B green and C red. Only "incorrect" and "correct"
		// change a colour; any other status leaves the earlier colour. A null status throws,
		// because a String switch needs a non-null value.
		switch (items.get(position).getAttempt()) {
		case 1:
			switch (items.get(position).getStatus()) {
			case "incorrect":
				currentHolder.optionA.setBackgroundResource(R.drawable.custom_red_edittext);
				break;

			case "correct":
				currentHolder.optionA.setBackgroundResource(R.drawable.custom_green_edittext);
				break;
			}
			break;

		case 2:
			switch (items.get(position).getStatus()) {
			case "incorrect":
				currentHolder.optionB.setBackgroundResource(R.drawable.custom_red_edittext);
				break;

			case "correct":
				currentHolder.optionB.setBackgroundResource(R.drawable.custom_green_edittext);
				break;
			}
			break;

		case 3:
			switch (items.get(position).getStatus()) {
			case "incorrect":
				currentHolder.optionC.setBackgroundResource(R.drawable.custom_red_edittext);
				break;

			case "correct":
				currentHolder.optionC.setBackgroundResource(R.drawable.custom_green_edittext);
				break;
			}

			break;

		case 4:
			switch (items.get(position).getStatus()) {
			case "incorrect":
				currentHolder.optionD.setBackgroundResource(R.drawable.custom_red_edittext);
				break;

			case "correct":
				currentHolder.optionD.setBackgroundResource(R.drawable.custom_green_edittext);
				break;
			}

			break;
		}
		return convertView;
	}
	
	static class ReportRowHolder {
		private TextView questionNumber, questionText, optionA, optionB, optionC, optionD;
	}
}
