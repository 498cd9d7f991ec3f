/*
 * Lists content rules as numbered rows. Each row shows its 1-based position beside the rule text,
 * which is parsed as HTML before display.
 */
package com.evrara.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.ContentSection;

import java.util.ArrayList;

public class RewardChapterAdapter extends ArrayAdapter<ContentSection.ContentRule> {
    private Context context;
    private ArrayList<ContentSection.ContentRule> items = new ArrayList<>();
    /**
     * Shared holder field, set on each getView to the holder of the row being bound.
     */
    private RewardViewHolder viewHolder;

    public RewardChapterAdapter(Context context, ArrayList<ContentSection.ContentRule> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Numbering starts at 1, so position 0 shows "1".
        int rowNum = position + 1;
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.row_reward_manual, null);
                viewHolder = new RewardViewHolder();
                viewHolder.chapterName = (TextView) convertView.findViewById(R.id.txtChapterName);
                viewHolder.position = (TextView) convertView.findViewById(R.id.txt_position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RewardViewHolder) convertView.getTag();
            }
            // Html.fromHtml turns markup in the rule text into styled text, so tags such as <b>
            // show as formatting instead of literal text.
            viewHolder.chapterName.setText(Html.fromHtml(items.get(position).getRules()));
            viewHolder.position.setText(String.valueOf(rowNum));
            viewHolder.chapterName.setSelected(true);

        } catch (Exception e) {
            // Binding errors are printed and the row is returned as far as it was filled. If
            // inflation itself threw, convertView is still null and null is returned.
            e.printStackTrace();
        }

        return convertView;
    }

    static class RewardViewHolder {
        public TextView chapterName, position;

    }
}
