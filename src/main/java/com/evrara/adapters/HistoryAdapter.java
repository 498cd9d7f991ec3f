package com.evrara.adapters;

import android.app.Activity;

import com.evrara.R;
import com.evrara.models.TransferHistoryResponse;

import java.util.ArrayList;

/**
 * Bank transfers: amount and status, then date and reference.
 */
public class HistoryAdapter extends TextRowAdapter<TransferHistoryResponse.HistoryItem> {

    private final String currency;

    public HistoryAdapter(Activity activity, ArrayList<TransferHistoryResponse.HistoryItem> history) {
        super(history);
        currency = activity.getString(R.string.rupees);
    }

    @Override
    protected String getTitle(TransferHistoryResponse.HistoryItem item) {
        return currency + item.getAmount() + "  " + item.getStatus();
    }

    @Override
    protected String getSubtitle(TransferHistoryResponse.HistoryItem item) {
        return item.getTransferDate() + "  " + item.getReferenceId();
    }
}
