/*
 * Binds notice items to RecyclerView rows that show the notice text and an icon chosen by the
 * notice type. onCreateViewHolder hands off to inflateViewHolder. onBindViewHolder casts the
 * holder to NotificationViewHolder and hands off to bindNotification, so every holder it receives
 * must come from this adapter. Icons are loaded through Picasso from drawable or mipmap resources.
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
import com.evrara.model.NoticesResponse;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter {

    private ArrayList<NoticesResponse.NoticeItem> items;
    Context context;

    public NotificationAdapter(Context context, ArrayList<NoticesResponse.NoticeItem> items) {
        this.context = context;
        this.items = items;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public NotificationViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the inflater does not apply the row root's XML layout_* attributes;
        // the RecyclerView's layout manager supplies the row's layout params instead.
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_notification_centre, null);
        NotificationViewHolder viewHolder = new NotificationViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNotification((NotificationViewHolder) holder, position);

    }

    public void bindNotification(NotificationViewHolder holder, int position) {
        // The text is set on every bind, so a recycled row never shows an earlier notice.
        holder.messageText.setText(items.get(position).getNotice());
        // Type matching is exact and case-sensitive; an unknown or missing type clears the icon.
        String type = items.get(position).getType();
        // A switch on a null String throws a NullPointerException, so null is turned into ""
        // first. The empty string then falls to the default case.
        switch (type == null ? "" : type)
        {
            case "Query":
                Picasso.with(context).load(R.drawable.queries_selected).into(holder.iconView);
                break;
            case "Demo":
                Picasso.with(context).load(R.drawable.demos_selected).into(holder.iconView);
                break;
            case "Connect":
                Picasso.with(context).load(R.drawable.student_selected).into(holder.iconView);
                break;
            case "Reward":
                Picasso.with(context).load(R.drawable.reward_selected).into(holder.iconView);
                break;
            case "TutorAdv":
                Picasso.with(context).load(R.mipmap.cash_min).into(holder.iconView);
                break;
            case "NetHours":
                Picasso.with(context).load(R.mipmap.watch_icon).into(holder.iconView);
                break;
            case "EventFeedback":
                Picasso.with(context).load(R.mipmap.event_notification).into(holder.iconView);
                break;
            default:
                // A recycled holder may still have a load pending from its earlier row. Cancelling
                // it stops that icon from arriving after the view has been cleared.
                Picasso.with(context).cancelRequest(holder.iconView);
                holder.iconView.setImageDrawable(null);
                break;

        }

    }


    /**
     * The holder looks up the two views once when the row is created, so binding does not repeat
     * findViewById.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder{

        public TextView messageText;
        public ImageView iconView;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            messageText = (TextView)itemView.findViewById(R.id.textView);
            iconView = (ImageView)itemView.findViewById(R.id.imageView);
        }

    }
    /**
     * RecyclerView calls this to create each row.
     */
    @Override
         public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
 {
        return inflateViewHolder(parent,viewType);

 }
}
