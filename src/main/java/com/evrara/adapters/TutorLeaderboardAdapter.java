/*
 * Shows leaderboard rows of tutors, each with a photo, a name, a time with an optional city, a
 * rank number and net hours. onCreateViewHolder goes through createRowHolder to inflate the row
 * and find its views once, and onBindViewHolder casts the holder and calls bindRow. Both time
 * values arrive as 'H:M' strings and are split on the colon into hours and minutes for display.
 */
package com.evrara.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrara.R;
import com.evrara.model.OffersResponse.TutorTimeEntry;
import com.evrara.utils.AppPreferences;

import java.util.ArrayList;

public class TutorLeaderboardAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<TutorTimeEntry> items;
    /**
     * An empty userType makes each row append the tutor's city in brackets; any other value leaves
     * the city out.
     */
    private String userType;
    AppPreferences session;

    public TutorLeaderboardAdapter(Context context, ArrayList<TutorTimeEntry> items, String userType) {
        this.context = context;
        this.items = items;
        this.userType = userType;
        session = new AppPreferences(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public LeaderboardViewHolder createRowHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_leaderbord, null);
        LeaderboardViewHolder viewHolder = new LeaderboardViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        final LeaderboardViewHolder holder = (LeaderboardViewHolder) viewHolder;
        bindRow(holder, i);

    }

    public void bindRow(LeaderboardViewHolder holder, int position) {
        // Any exception while binding is printed, and the fields not yet set keep the text they
        // had before.
        try {

            String[] attendanceArr;

            // The photo is loaded on every bind without a check for an empty value, and it is
            // cropped to fill 50 by 50 pixels.
            Picasso.with(context).load(items.get(position).getPhoto()).resize(50, 50).centerCrop().into(holder.profileImage);

            holder.tutorName.setText(items.get(position).getTutorName().isEmpty() ? "-" : items.get(position).getTutorName());

            // A time of '7:05' gives '7 Hrs 05 Min', followed by the city in brackets when
            // userType is empty. A value without a colon has no second part, so indexing it throws
            // and the catch prints the exception.
            attendanceArr = items.get(position).getTime().split(":");
            String city = "";
            if (userType.equals("")) {
                city = "(" + items.get(position).getCity() + ")";
            }
            String attendance = attendanceArr[0] + " Hrs " + attendanceArr[1] + " Min " + city;
            holder.cityAttendance.setText(attendance);

            // The rank shown is the position plus two, so the first row reads 2 and the tenth
            // reads 11.
            holder.type.setText(String.valueOf(position + 2));

            attendanceArr = items.get(position).getOverallTime().split(":");
            // An overall time of '120:45' gives 'Net hours - 120 Hrs 45 Min'.
            holder.netHours.setText("Net hours - " + attendanceArr[0] + " Hrs " + attendanceArr[1] + " Min");

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createRowHolder(viewGroup, i);
    }


    class LeaderboardViewHolder extends RecyclerView.ViewHolder {
        public TextView tutorName;
        public TextView cityAttendance;
        public ImageView profileImage;
        public TextView type;
        public TextView netHours;

        public LeaderboardViewHolder(View itemView) {
            super(itemView);

            tutorName = (TextView) itemView.findViewById(R.id.tutor_name);
            cityAttendance = (TextView) itemView.findViewById(R.id.city_attendance);
            profileImage = (ImageView) itemView.findViewById(R.id.action);
            type = (TextView) itemView.findViewById(R.id.type);
            netHours = (TextView) itemView.findViewById(R.id.net_hours);

        }
    }
}
