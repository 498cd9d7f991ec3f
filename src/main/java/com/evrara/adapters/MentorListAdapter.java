/*
 * Shows tutor cards in a RecyclerView, each row with the tutor's name, group, city, picture and a
 * call button. onCreateViewHolder goes through createRowHolder to inflate the row and find its
 * views once. onBindViewHolder casts the holder and calls bindRow, which fills the fields and
 * wires the call button to dialPhone for that row's position.
 */
package com.evrara.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrara.R;
import com.evrara.model.TutorListResponse.TutorCard;

import java.util.ArrayList;

public class MentorListAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<TutorCard> items;

    public MentorListAdapter(Context context, ArrayList<TutorCard> tutorCards) {

        this.context = context;
        this.items = tutorCards;
    }

    /**
     * ACTION_DIAL opens the phone dialer with the number filled in and places no call itself. An
     * empty number does nothing.
     */
    private void dialPhone(int position, View v) {
        String mobile = items.get(position).getTutorMobile();
        if (!mobile.equalsIgnoreCase("")) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // A mobile of 9876543210 gives the intent data tel:9876543210.
            callIntent.setData(Uri.parse("tel:" + mobile));
            context.startActivity(callIntent);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public MentorViewHolder createRowHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_mentor_information, null);
        MentorViewHolder viewHolder = new MentorViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        final MentorViewHolder holder = (MentorViewHolder) viewHolder;

        bindRow(holder, i);
    }

    public void bindRow(MentorViewHolder holder, int position) {

        // Any exception while binding is printed, and the fields not yet set keep what the row
        // showed at its previous binding.
        try {

            // An empty name, group or city is shown as '-' instead of a blank.
            holder.mentorName.setText(items.get(position).getTutorName().isEmpty() ? "-" : items.get(position).getTutorName());

            holder.groupName.setText(items.get(position).getGroupName().isEmpty() ? "-" : items.get(position).getGroupName());

            holder.mentorCity.setText(items.get(position).getCity().isEmpty() ? "-" : items.get(position).getCity());

            // The picture loads only when non-null and non-empty. Otherwise the picture is cleared.
            if (items.get(position).getPic() != null && !items.get(position).getPic().equalsIgnoreCase("")) {

                // The picture is resized to 150 by 150 pixels before it is set on the row's image
                // view.
                Picasso.with(context).load(items.get(position).getPic()).resize(150, 150).into(holder.profileImage);

            } else {
                Picasso.with(context).cancelRequest(holder.profileImage);
                holder.profileImage.setImageDrawable(null);
            }

            // The listener keeps the position as it was at bind time, so the adapter must be
            // notified of list changes for a tap to reach the right tutor.
            holder.callButton.setOnClickListener(v -> dialPhone(position, v));

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createRowHolder(viewGroup, i);
    }


    class MentorViewHolder extends RecyclerView.ViewHolder {
        public TextView mentorName;
        public TextView groupName;
        public TextView mentorCity;
        public ImageView callButton;
        public ImageView profileImage;

        public MentorViewHolder(View v) {
            super(v);

            mentorName = (TextView) v.findViewById(R.id.mentor_name);
            groupName = (TextView) v.findViewById(R.id.group_name);
            mentorCity = (TextView) v.findViewById(R.id.mentor_city);
            callButton = (ImageView) v.findViewById(R.id.call);
            profileImage = (ImageView) v.findViewById(R.id.profile_image);

        }
    }
}
