/*
 * Binds a list of TextHolder items to a RecyclerView, one text row for each item.
 * onCreateViewHolder and onBindViewHolder only delegate to inflateViewHolder and bindQualityRow.
 * Those two inflate the row layout and copy an item's text into its single TextView.
 */
package com.evrara.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.TextHolder;

import java.util.List;

public class QualityAdapter extends RecyclerView.Adapter<QualityAdapter.QualityViewHolder> {
    private List<TextHolder> qualities;
    Context context;

    public QualityAdapter(List<TextHolder> qualities, Context context) {
        this.qualities = qualities;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // RecyclerView asks for this count to know how many rows to bind; an empty list shows no
        // rows.
        return this.qualities.size();
    }

    @Override
    public void onBindViewHolder(QualityViewHolder qualityViewHolder, int i) {
        bindQualityRow(qualityViewHolder, i);
    }

    /**
     * The view type argument is ignored, so every row uses the same layout.
     */
    public QualityViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_quality, viewGroup, false);
        QualityViewHolder pvh = new QualityViewHolder(itemView);
        return pvh;
    }

    public void bindQualityRow(final QualityViewHolder qualityViewHolder, final int position) {
        qualityViewHolder.qualityText.setText(qualities.get(position).getText());
    }

    @Override
    public QualityViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    public class QualityViewHolder extends RecyclerView.ViewHolder {
        TextView qualityText;

        public QualityViewHolder(View itemView) {
            super(itemView);
            qualityText = (TextView)itemView.findViewById(R.id.quality);
        }
    }

}
