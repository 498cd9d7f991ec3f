/*
 * Lists concern categories in a RecyclerView and sends a tap to RaiseFeedbackActivity after
 * storing the chosen category in AppPreferences. The row's position, not its data, picks the
 * category: 0 is Connect, 1 is Demo and 2 is General. Only the title text comes from the item. For
 * the Connect and Demo rows, status flags in the session decide two things: whether the title is
 * greyed, and whether a tap opens the screen or only shows a toast. The concern type, header and
 * route are handed on only through the session, not through the Intent.
 */
package com.evrara.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.activities.RaiseFeedbackActivity;
import com.evrara.fragments.RaiseConcernFragment;
import com.evrara.model.AuthToken;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ConcernTypeAdapter extends RecyclerView.Adapter {
    private List<AuthToken> concerns;
    private Context context;
    AppPreferences session;

    public ConcernTypeAdapter(ArrayList concerns) {
        this.concerns = concerns;
    }


    @Override
    public int getItemCount() {
        return concerns.size();
    }


    public void onConcernEvent(RaiseConcernFragment event) {


    }

    /**
     * Sets the context and session that bindConcern and its click handler use, so a holder must be
     * created before any bind.
     */
    public ConcernTypeViewHolder createHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_concern_type, parent, false);
        this.context = parent.getContext();

        session = new AppPreferences(context);
        return new ConcernTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindConcern((ConcernTypeViewHolder) holder, position);
    }


    public void bindConcern(final ConcernTypeViewHolder holder, final int position) {
        AuthToken concern = concerns.get(position);
        holder.title.setText(concern.getToken());
        // Subtitles and arrows are set only for positions 0 to 2; a row at any later position gets
        // neither here.
        switch (position) {
            case 0:
                holder.subtitle.setText("Raise concern regarding Attendance, Content, Tutor behavior, Payments, etc.");

                // The title is greyed only when the Connect status is the string "false"; the
                // comparison is exact and case sensitive.
                if (session.getStatus().equals("false")) {
                    holder.title.setTextColor(context.getResources().getColor(R.color.group_divider));
                    holder.arrow.setBackgroundResource(R.drawable.ic_arrow_right);
                } else {
                    holder.arrow.setBackgroundResource(R.drawable.ic_arrow_right);
                }

                break;

            case 1:
                holder.subtitle.setText("Raise concern regarding Attendance, Tests, Tutor behavior, etc.");

                // Greying needs exactly "false", while opening the screen needs exactly "true".
                // Any other value, such as an empty string, leaves the title normal and still
                // answers a tap with a toast.
                if (session.getDemoStatus().equals("false")) {
                    holder.title.setTextColor(context.getResources().getColor(R.color.group_divider));
                    holder.arrow.setBackgroundResource(R.drawable.ic_arrow_right);
                } else {
                    holder.arrow.setBackgroundResource(R.drawable.ic_arrow_right);
                }


                break;

            case 2:
                holder.arrow.setBackgroundResource(R.drawable.ic_arrow_right);
                holder.subtitle.setText("Any other concerns.");

                break;


        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The route is written on every tap, before the status check, so it changes even
                // when only a toast follows.
                session.setRoute("centralised");

                switch (position) {
                    case 0:
                        if (session.getStatus().equals("true")) {
                            // Concern type codes do not follow row order: Connect stores "2", Demo
                            // "1" and General "3".
                            session.setConcernType("2");
                            session.setHeader("Connect");
                            Intent intent = new Intent(context, RaiseFeedbackActivity.class);
                            context.startActivity(intent);
                        } else {


                            AppUtils.showToast(context, "You don't have any active Connect");


                        }

                        break;

                    case 1:
                        if (session.getDemoStatus().equals("true")) {
                            session.setConcernType("1");
                            session.setHeader("Demo");
                            Intent intent = new Intent(context, RaiseFeedbackActivity.class);
                            context.startActivity(intent);
                        } else {


                            AppUtils.showToast(context, "You don't have any Demos");


                        }
                        break;

                    case 2:
                        // The General row has no status check and always opens the feedback
                        // screen.
                        session.setConcernType("3");
                        session.setHeader("General");
                        Intent intent = new Intent(context, RaiseFeedbackActivity.class);
                        context.startActivity(intent);
                        break;
                }

            }
        });


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Holds the row's title, subtitle, arrow and clickable layout; taps are handled on the layout
     * by bindConcern, not by this holder's onClick.
     */
    public class ConcernTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView title;
        LinearLayout layout;
        private final TextView subtitle;
        ImageView arrow;


        public ConcernTypeViewHolder(View view) {
            super(view);


            title = (TextView) view.findViewById(R.id.payment);
            layout = (LinearLayout) view.findViewById(R.id.payment_layout);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            arrow = (ImageView) view.findViewById(R.id.arrow);

        }

        @Override
        public void onClick(View v) {

        }
    }


}
