/*
 * Treats each item as a YouTube video id, builds that video's thumbnail URL and has Picasso load
 * the image into the row's image view. The image view is cached in a ViewHolder in the row's tag,
 * and a load is started on every bind.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.squareup.picasso.Picasso;
import com.evrara.R;

import java.util.ArrayList;

public class VideoAdapter extends ArrayAdapter<String> {

	private Context context;
	private ArrayList<String> items = new ArrayList<String>();
	private ViewHolder holder;

	public VideoAdapter(Context context, ArrayList<String> dataArray) {
		super(context, 0, dataArray);
		this.context = context;
		items = dataArray;
	}


	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.row_video,
					null);
			holder = new ViewHolder();
			// NetworkImageView is a Volley ImageView subclass, so Picasso can load into it like
			// any ImageView.
			holder.thumbnail = (NetworkImageView) view.findViewById(R.id.imgVideoThumb);
			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();
		}

		// load the thumbnail for every row, also for recycled views
		String url="http://img.youtube.com/vi/" + items.get(position)
				+ "/0.jpg";

		// Picasso loads in the background, and a new request into the same view replaces any
		// pending one, so a recycled row ends up with its current thumbnail.
		Picasso.with(context).load(url).into(holder.thumbnail);

		return view;
	}





	static class ViewHolder {
		public NetworkImageView thumbnail;
		

	}

}
