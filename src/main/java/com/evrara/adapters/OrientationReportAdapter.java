/*
 * Binds each quiz answer in a list to a row that shows its 1-based question number, the question
 * text rendered from HTML, and a thumbs-up or thumbs-down image. Rows are reused through a
 * ViewHolder kept in the view's tag, so a recycled row only has its contents replaced.
 */
package com.evrara.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.ReportResponse.ReportQuestion;
import com.evrara.utils.AppUtils;

import java.util.ArrayList;

public class OrientationReportAdapter extends ArrayAdapter<ReportQuestion> {

	private Context context;
	private ArrayList<ReportQuestion> answers;
	private ViewHolder holder;

	public OrientationReportAdapter(Context context, ArrayList<ReportQuestion> answers) {
		super(context, 0, answers);
		this.context = context;
		this.answers = new ArrayList<>();
		// The field refers to the caller's list itself, the same one given to the superclass, so
		// rows read its current contents.
		this.answers = answers;
	}
	static class ViewHolder {
		public TextView position;
		public TextView questions;
		private ImageView thumb;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are numbered from 1, so index 0 shows "Q.1 ".
		int i=position+1;
		View rowView = convertView;
		try {
			if (rowView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				rowView = inflater.inflate(R.layout.row_orientation_report, null);
				holder = new ViewHolder();
				holder.thumb=(ImageView)rowView.findViewById(R.id.image);
				holder.questions=(TextView)rowView.findViewById(R.id.questions);
				holder.position=(TextView)rowView.findViewById(R.id.txt_position);
				rowView.setTag(holder);
			} else {

				holder = (ViewHolder) rowView.getTag();
			}
			holder.position.setText("Q."+String.valueOf(i)+" ");
			holder.questions.setText(Html.fromHtml(answers.get(position).getQuestion()));
			holder.questions.setSelected(true);
			// Only an isCorrect of exactly 1 gets the thumbs-up, and any other value, including 0,
			// shows thumbs-down.
			if(answers.get(position).getIsCorrect()==1){
				AppUtils.loadImage(getContext(),holder.thumb,R.drawable.thumbs_up);
			}else{
				AppUtils.loadImage(getContext(),holder.thumb,R.drawable.thumbs_down);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}
}
