/*
 * Shows event attendees by name in a RecyclerView and puts a blue tick on those whose user id is
 * in the current selection. The selection is a separate list of user ids. setSelected swaps that
 * list and redraws every row. Each bind checks membership again, so the tick follows the latest
 * list. getItem returns the attendee at a position.
 */
package com.evrara.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.EventList;
import com.evrara.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class AttendeesAdapter extends RecyclerView.Adapter {
    private ArrayList<EventList.Event.EventAttendee> attendees;
    /**
     * Starts empty, so any bind before the first setSelected shows no ticks.
     */
    private List<String> selected = new ArrayList<>();
    private Context context;
    private AppPreferences session;

    public AttendeesAdapter(Context context, ArrayList<EventList.Event.EventAttendee> attendees) {

        this.context = context;

        this.attendees = attendees;

    }


    @Override
    public int getItemCount() {
        return attendees.size();
    }


    public AttendeeViewHolder createHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_attendees, parent, false);

        this.context = parent.getContext();

        session = new AppPreferences(context);

        return new AttendeeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAttendee((AttendeeViewHolder) holder, position);
    }


    /**
     * Both branches set the tick's visibility, so a recycled row never keeps a tick from the
     * attendee it showed before.
     */
    public void bindAttendee(final AttendeeViewHolder holder, int position) {

        try {

            holder.name.setText(attendees.get(position).getName());
            String userId = attendees.get(position).getUserId();

            // contains compares with equals, so an id must match exactly, case included.
            if (selected.contains(userId)) {
                holder.blueTick.setVisibility(View.VISIBLE);

            } else {
                holder.blueTick.setVisibility(View.GONE);


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public EventList.Event.EventAttendee getItem(int position) {
        return attendees.get(position);
    }

    public void setSelected(List<String> selected) {

        // The list is stored by reference; changes made to it later appear only after another
        // notify.
        this.selected = selected;
        notifyDataSetChanged();
    }

    public class AttendeeViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final ImageView blueTick;

        public AttendeeViewHolder(View view) {
            super(view);

            blueTick = (ImageView) view.findViewById(R.id.blue_tick);
            name = (TextView) view.findViewById(R.id.attendees);

        }


    }
}
