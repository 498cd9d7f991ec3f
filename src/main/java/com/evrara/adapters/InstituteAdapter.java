package com.evrara.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.Filterable;

import com.evrara.models.InstituteListResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Institutes by name, narrowed by the search text; a tap hands the institute to the listener.
 */
public class InstituteAdapter extends TextRowAdapter<InstituteListResponse.Institute> implements Filterable {

    private final List<InstituteListResponse.Institute> allInstitutes;
    private final OnInstituteSelectedListener listener;

    public InstituteAdapter(Activity activity, ArrayList<InstituteListResponse.Institute> institutes, OnInstituteSelectedListener listener) {
        super(institutes);
        this.allInstitutes = institutes == null ? new ArrayList<>() : institutes;
        this.listener = listener;
    }

    @Override
    protected String getTitle(InstituteListResponse.Institute item) {
        return item.getInstituteName();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setOnClickListener(view -> listener.onItemSelected(items.get(holder.getAdapterPosition())));
    }

    /**
     * Keeps the institutes whose name contains the text, ignoring case; empty text keeps all.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                String query = text == null ? "" : text.toString().toLowerCase(Locale.getDefault());
                List<InstituteListResponse.Institute> matches = new ArrayList<>();
                for (InstituteListResponse.Institute institute : allInstitutes) {
                    String name = institute.getInstituteName();
                    if (name != null && name.toLowerCase(Locale.getDefault()).contains(query)) {
                        matches.add(institute);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                items = (List<InstituteListResponse.Institute>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface OnInstituteSelectedListener {
        void onItemSelected(InstituteListResponse.Institute institute);
    }
}
