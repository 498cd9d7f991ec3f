/*
 * Lists offers in RecyclerView rows, each showing a description and an image loaded through
 * Picasso. onCreateViewHolder and onBindViewHolder hand off to inflateViewHolder and bindOffer.
 * Tapping a row's layout saves the offer's non-empty link through AppPreferences and then opens
 * OffersActivity. The offer list is held by reference, so getItemCount follows its current size.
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

import com.squareup.picasso.Picasso;
import com.evrara.R;
import com.evrara.activities.OffersActivity;
import com.evrara.fragments.OffersFragment;
import com.evrara.model.OffersResponse2;
import com.evrara.utils.AppPreferences;

import java.util.ArrayList;

public class OffersAdapter extends RecyclerView.Adapter {

    /**
     * These are the same list object the caller passed in, so changes to it show after the adapter
     * is notified.
     */
    private final ArrayList<OffersResponse2.Offer> offers;
    private final Context context;
    AppPreferences session;

    private final OffersFragment listener;

    public OffersAdapter(Context mContext, ArrayList<OffersResponse2.Offer> modelData, OffersFragment listener) {
        context = mContext;
        offers = modelData;
        this.listener = listener;
        session= new AppPreferences(mContext);
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    public OfferViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Because there is no parent, the row root's XML layout_* attributes are not applied.
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_offers, null);
        OfferViewHolder viewHolder = new OfferViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOffer((OfferViewHolder) holder,position);

    }

    public void bindOffer(OfferViewHolder holder, final int position) {
        // Any exception while binding is printed and swallowed. The row then keeps whatever it
        // already showed, which on a recycled row may be an earlier offer's content.
        try {
            holder.descriptionText.setText(offers.get(position).getDescription());
            // fit() sizes the image to the ImageView, so Picasso waits until the view has been
            // measured before loading.
            Picasso.with(context).load(offers.get(position).getImageFile()).fit().into(holder.imageView);
            holder.offerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the row is bound, and the click reads the offer at
                    // that index when it happens. An empty link leaves the tap with no effect.
                    if(!offers.get(position).getLink().isEmpty()) {
                        // The URL is saved before the activity starts. It comes from the public
                        // link field.
                        session.setUrl(offers.get(position).link);
                        Intent intent = new Intent(context, OffersActivity.class);
                        context.startActivity(intent);
                    }
                }
            });

        }catch ( Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);

    }

    public class OfferViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionText;
        TextView knowMoreText;
        ImageView imageView;
        private final LinearLayout offerLayout;

        public OfferViewHolder(View v) {
            super(v);
            descriptionText = (TextView) v.findViewById(R.id.description);
            knowMoreText = (TextView) v.findViewById(R.id.knowmore);
            imageView = (ImageView) v.findViewById(R.id.imageView);
            // This layout, not the image or the text, is the row's click target.
            offerLayout = (LinearLayout) v.findViewById(R.id.offerlayout);


        }

    }

}
