package com.evrara.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Base of the plain list adapters: each row shows a title and, when there is one, a second line,
 * in the platform's two-line list item.
 */
public abstract class TextRowAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> items;

    protected TextRowAdapter(List<T> items) {
        this.items = items;
    }

    protected abstract String getTitle(T item);

    /**
     * Null hides the second line.
     */
    protected String getSubtitle(T item) {
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RowHolder row = (RowHolder) holder;
        T item = items.get(position);
        row.title.setText(getTitle(item));
        String subtitle = getSubtitle(item);
        row.subtitle.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
        row.subtitle.setText(subtitle);
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        RowHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(android.R.id.text1);
            subtitle = (TextView) itemView.findViewById(android.R.id.text2);
        }
    }
}
