/*
 * Binds each learning module to a row showing its title, duration, a numbered badge and an action
 * icon, and draws open and locked modules in different colours. Rows reuse a ViewHolder stored in
 * the view's tag. The shared holder and position fields are overwritten on each getView call
 * before they are used.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.ModulesResponse.Module;
import com.evrara.utils.AppUtils;

import java.util.ArrayList;

public class OrientationVideoAdapter extends ArrayAdapter<Module> {

	private Context context;
	private ArrayList<Module> videos;
	private ViewHolder holder;
	/**
	 * Holds the 1-based number of the row bound last. getView sets it before the badge reads it,
	 * so index 2 shows "3".
	 */
	int position;

	public OrientationVideoAdapter(Context context, ArrayList<Module> videos) {
		super(context, 0, videos);
		this.context = context;
		this.videos = new ArrayList<>();
		// The field refers to the caller's list itself, so rows read its current contents.
		this.videos = videos;
	}
	static class ViewHolder {
		private LinearLayout titleBackground;
		private TextView title;
		private TextView seconds;
		private TextView badge;
		private ImageView action;
	}
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		position=index+1;
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.row_orientation_video, null);
			holder = new ViewHolder();
			holder.title = (TextView)rowView.findViewById(R.id.orientation_title);
			// The title is selected once, when the row is inflated, so it can scroll if the layout
			// gives it a marquee, and it stays selected as the row is recycled.
			holder.title.setSelected(true);
			holder.seconds=(TextView)rowView.findViewById(R.id.seconds);
			holder.titleBackground = (LinearLayout)rowView.findViewById(R.id.title_background);
			holder.badge = (TextView)rowView.findViewById(R.id.video_img);
			holder.action = (ImageView)rowView.findViewById(R.id.action);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// An empty title or seconds value clears the text from the earlier row in a recycled view.
		// A null value throws, and nothing here catches it.
		if(!videos.get(index).getTitle().equalsIgnoreCase("")){
			holder.title.setText(videos.get(index).getTitle());
		}else{
			holder.title.setText("");
		}
		if(!videos.get(index).getSeconds().equalsIgnoreCase("")){
			// The duration text is the time label, then a space, then the seconds string as given.
			holder.seconds.setText(getContext().getString(R.string.time)+" "+videos.get(index).getSeconds());
		}else{
			holder.seconds.setText("");
		}
		// A moduleStatus of 1 marks a module as open. Only an isCompleted of 2 shows the tick. The
		// locked branch hides the action image, so a recycled row does not show its old icon.
		if(videos.get(index).getModuleStatus()==1){
			holder.title.setTextColor(getContext().getResources().getColor(R.color.edit_text_color));
			holder.badge.setBackgroundResource(R.drawable.circle_theme);
			// Open and locked modules both show the row number in the badge, and only the circle
			// background differs.
			holder.badge.setText(""+position);
			holder.action.setVisibility(View.VISIBLE);
			if(videos.get(index).getIsCompleted()==2){
				AppUtils.loadImage(getContext(),holder.action,R.drawable.tick_green);
			}else{
				AppUtils.loadImage(getContext(),holder.action,R.drawable.ic_arrow_right);
			}
		}else{
			holder.title.setTextColor(getContext().getResources().getColor(R.color.group_divider));
			holder.badge.setBackgroundResource(R.drawable.circle_grey);
			holder.badge.setText(""+position);
			holder.action.setVisibility(View.INVISIBLE);
		}

		return rowView;
	}
}
