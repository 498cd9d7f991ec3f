package com.evrara.adapters;

import android.app.Activity;

import com.evrara.R;
import com.evrara.models.PaymentListResponse;

import java.util.ArrayList;

/**
 * Event payments: the event, then amount, date and status.
 */
public class PaymentAdapter extends TextRowAdapter<PaymentListResponse.PaymentItem> {

    private final String currency;

    public PaymentAdapter(Activity activity, ArrayList<PaymentListResponse.PaymentItem> payments) {
        super(payments);
        currency = activity.getString(R.string.rupees);
    }

    @Override
    protected String getTitle(PaymentListResponse.PaymentItem item) {
        return item.getEventName();
    }

    @Override
    protected String getSubtitle(PaymentListResponse.PaymentItem item) {
        return currency + item.getAmount() + "  " + item.getPaymentDate() + "  " + item.getStatus();
    }
}
