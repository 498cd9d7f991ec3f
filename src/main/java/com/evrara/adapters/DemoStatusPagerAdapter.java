/*
 * Feeds a ViewPager one page per offer item, each showing the item's photo loaded through Picasso.
 * instantiateItem inflates the page, adds it to the container and returns the page view itself as
 * the page key. destroyItem and isViewFromObject rely on that key. Tapping a photo whose item has
 * a non-empty link saves that link through AppPreferences and then starts OffersActivity. The list
 * is kept by reference, so getCount follows its current size.
 */
package com.evrara.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.evrara.R;
import com.evrara.activities.OffersActivity;
import com.evrara.model.OffersResponse;
import com.evrara.utils.AppPreferences;

import java.util.ArrayList;

public class DemoStatusPagerAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;
    private ArrayList<OffersResponse.OfferItem> demoStatuses;
    AppPreferences session;

    public DemoStatusPagerAdapter(Context context, ArrayList<OffersResponse.OfferItem> demoStatuses) {
        this.context = context;
        this.demoStatuses = demoStatuses;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        session= new AppPreferences(context);

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Passing false keeps the inflater from attaching the page; the explicit addView below
        // attaches it.
        View itemView = inflater.inflate(R.layout.demo_status_slider, container,
                false);

        String offerImage = String.valueOf(demoStatuses.get(position).getPhoto());
        ImageView offer = (ImageView) itemView.findViewById(R.id.imageView);
        Picasso.with(context).load(offerImage).fit().into(offer);

        // The pager expects instantiateItem to attach the page to the container itself.
        container.addView(itemView);
        offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per page, so each listener reads its own item at tap time.
                // An empty link makes the tap do nothing.
                if(!demoStatuses.get(position).getLink().isEmpty()) {
                    // The link is saved before the activity starts. The saved value is read from
                    // the public link field, not from getLink().
                    session.setUrl(demoStatuses.get(position).link);
                    Intent intent = new Intent(context, OffersActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the slider layout's root is a LinearLayout, the same object
        // instantiateItem returned.
        container.removeView((LinearLayout) object);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page belongs to a key only when both are the same view, because instantiateItem
        // returns the view as its own key.
        return view == ((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return demoStatuses.size();
    }

}
