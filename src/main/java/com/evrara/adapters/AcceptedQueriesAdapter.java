/*
 * Renders a list of AppliedTuition records as rows showing board, class, subjects, area and
 * application id, plus a status icon and label picked from each record's query status. getView
 * inflates or recycles a row and stores its view holder in the shared holder field. It then fills
 * the text and switches on the status. The two styling helpers read that field, so they act on
 * whichever row getView bound last. A "Closed" status gets underlined text in the child background
 * colour, and every other status gets the plain edit styling. Any exception while binding is
 * printed, and the row is returned as far as it was filled.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.fragments.QueriesAcceptedFragment;
import com.evrara.model.TuitionApplications.AppliedTuition;
import com.evrara.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AcceptedQueriesAdapter extends ArrayAdapter<AppliedTuition> {

	/**
	 * Context used for inflation, string and colour lookups, and image loading.
	 */
	private Context context;
	/**
	 * The same list object handed to ArrayAdapter; getCount and getView read it directly, so
	 * changes the caller makes to that list show up after notifyDataSetChanged.
	 */
	private List<AppliedTuition> queries;
	/**
	 * Holder of the row currently being bound. It is set at the start of each getView call and
	 * read by applyChildBackground and applyEditBackground, which may only run after it is
	 * assigned.
	 */
	private AcceptedQueryViewHolder holder;
	QueriesAcceptedFragment callback;
	/**
	 * Filled from the current record on every getView call; only queryStatus drives the switch
	 * below.
	 */
	private String queryType = "";
	private String queryGrade = "";
	private String queryStatus = "";
	public AcceptedQueriesAdapter(Context _context, List<AppliedTuition> _queries, QueriesAcceptedFragment _callback) {
		super(_context, 0, _queries);
		this.context = _context;
		this.queries = new ArrayList<>();
		this.queries =  _queries;
		this.callback = _callback;
    }

	/**
	 * Styling for closed queries: it underlines all five text fields and colours them with
	 * child_background.
	 */
	private void applyChildBackground() {
		AppUtils.setUnderline(holder.board);
		AppUtils.setUnderline(holder.boardClass);
		AppUtils.setUnderline(holder.subjects);
		AppUtils.setUnderline(holder.area);
		AppUtils.setUnderline(holder.queryId);

		AppUtils.setTextColor(holder.board, context.getResources().getColor(R.color.child_background));
		AppUtils.setTextColor(holder.boardClass, context.getResources().getColor(R.color.child_background));
		AppUtils.setTextColor(holder.subjects, context.getResources().getColor(R.color.child_background));
		AppUtils.setTextColor(holder.area, context.getResources().getColor(R.color.child_background));
		AppUtils.setTextColor(holder.queryId, context.getResources().getColor(R.color.child_background));
	}

	/**
	 * Styling for every status other than closed: it removes the underlines, gives board, class
	 * and id the edit text colour, and gives subjects and area the title colour. Every status
	 * branch calls one of the two helpers, so a recycled row that last showed a closed query is
	 * restyled.
	 */
	private void applyEditBackground() {
		AppUtils.removeUnderline(holder.board);
		AppUtils.removeUnderline(holder.boardClass);
		AppUtils.removeUnderline(holder.subjects);
		AppUtils.removeUnderline(holder.area);
		AppUtils.removeUnderline(holder.queryId);

		AppUtils.setTextColor(holder.board, context.getResources().getColor(R.color.edit_text_color));
		AppUtils.setTextColor(holder.boardClass, context.getResources().getColor(R.color.edit_text_color));
		AppUtils.setTextColor(holder.subjects, context.getResources().getColor(R.color.text_title_color));
		AppUtils.setTextColor(holder.area, context.getResources().getColor(R.color.text_title_color));
		AppUtils.setTextColor(holder.queryId, context.getResources().getColor(R.color.edit_text_color));
	}
	
	@Override
	public int getCount() {
		return queries.size();
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		// Dropdown entries reuse the same row layout and binding as the main list.
		return getView(position, convertView, parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    try {
	        if(convertView == null) {
				// First use of a row: inflate the layout, look up each child view once, and keep
				// them in a holder attached as the view's tag.
				convertView = LayoutInflater.from(context).inflate(R.layout.row_accepted_queries, null);
				holder = new AcceptedQueryViewHolder();
				holder.board = (TextView) convertView.findViewById(R.id.board);
				holder.boardClass = (TextView) convertView.findViewById(R.id.board_class);
				holder.subjects = (TextView) convertView.findViewById(R.id.subjects);
				holder.area = (TextView) convertView.findViewById(R.id.area);
				holder.queryId = (TextView) convertView.findViewById(R.id.query_id);

				holder.statusIcon = (ImageView) convertView.findViewById(R.id.action);
				holder.statusText = (TextView) convertView.findViewById(R.id.query_status);
				convertView.setTag(holder);
			} else {
				// Recycled row: the tag holds the holder created when it was inflated, so
				// findViewById is not repeated.
				holder = (AcceptedQueryViewHolder) convertView.getTag();
			}
			holder.board.setText(queries.get(position).getBoard());
			// The class label is a string resource, a space and the class name; for example, a
			// prefix P and class name 8 give "P 8".
			holder.boardClass.setText(context.getResources().getString(R.string.board_class)+" "+queries.get(position).getClassName());
			holder.subjects.setText(queries.get(position).getSubject());
			holder.area.setText(queries.get(position).getArea());
			// A middle dot (U+00B7) is appended after the application id; for example, id 1204
			// shows as "1204·".
			holder.queryId.setText(queries.get(position).getApplicationId()+"\u00b7");
			// Marks subjects as selected, which a TextView needs before it scrolls marquee text
			// when its layout sets ellipsize to marquee.
			holder.subjects.setSelected(true);

			queryType = queries.get(position).getClaim();
			queryGrade= queries.get(position).getStatus();
			queryStatus = queries.get(position).getQueryStatus();

			// A null or unknown queryStatus hides the status icon and label and restores the
			// normal styling, so a recycled row does not keep the previous row's status.
			switch (queryStatus == null ? "" : queryStatus) {
				// Applied, Closed and Allotted load their icon through Picasso resized to 50 by
				// 50, while On Hold and Connected go through AppUtils.loadImage. Each known status
				// makes both the icon and the label visible again, because a recycled row may have
				// hidden them.
				case "Applied":

					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusText.setVisibility(View.VISIBLE);
					com.squareup.picasso.Picasso.with(context).load(R.mipmap.applied).resize(50,50).into(holder.statusIcon);
					holder.statusIcon.setDrawingCacheEnabled(false);
					holder.statusText.setText(getContext().getResources().getString(R.string.applied_queries));
					applyEditBackground();
					break;
				case "On Hold":

					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusText.setVisibility(View.VISIBLE);
					holder.statusIcon.setDrawingCacheEnabled(false);
					AppUtils.loadImage(getContext(), holder.statusIcon, R.mipmap.on_hold);
					holder.statusText.setText(getContext().getResources().getString(R.string.onhold_queries));
					applyEditBackground();
					break;
				case "Connected":

					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusText.setVisibility(View.VISIBLE);
					holder.statusIcon.setDrawingCacheEnabled(false);
					AppUtils.loadImage(getContext(), holder.statusIcon, R.mipmap.connected);
					holder.statusText.setText(getContext().getResources().getString(R.string.connected_queries));
					applyEditBackground();
					break;
				// Closed is the only status that takes the underlined child-background styling.
				case "Closed":

					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusText.setVisibility(View.VISIBLE);
					holder.statusIcon.setDrawingCacheEnabled(false);
					com.squareup.picasso.Picasso.with(context).load(R.mipmap.closed_queries).resize(50,50).into(holder.statusIcon);
					holder.statusText.setText(getContext().getResources().getString(R.string.closed_queries));
					applyChildBackground();
					break;
				case "Allotted":

					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusText.setVisibility(View.VISIBLE);
					holder.statusIcon.setDrawingCacheEnabled(false);
					com.squareup.picasso.Picasso.with(context).load(R.mipmap.alloted).resize(50,50).into(holder.statusIcon);
					holder.statusText.setText(getContext().getResources().getString(R.string.alloted_queries));
					applyEditBackground();
					break;
				default:

					// INVISIBLE rather than GONE keeps the layout space of the icon and label in
					// the row.
					holder.statusIcon.setVisibility(View.INVISIBLE);
					holder.statusText.setVisibility(View.INVISIBLE);
					holder.statusText.setText("");
					applyEditBackground();
					break;
			}

	    } catch(Exception ex) {
	        // A failure while binding one row is only printed, and the partly filled view is still
	        // returned.
	        ex.printStackTrace();
	    }
				
		return convertView;
	}

	/**
	 * Child views of one row, found once at inflation and reused while the row is recycled.
	 */
	static class AcceptedQueryViewHolder {
		private TextView board;
		private TextView boardClass;
		private TextView subjects;
		private TextView area;
		private TextView queryId;
		private TextView statusText;
		private ImageView statusIcon;
	}
}
