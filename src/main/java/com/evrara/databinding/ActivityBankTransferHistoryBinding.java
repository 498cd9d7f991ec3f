package com.evrara.databinding;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evrara.R;

/**
 * Binding of layout activity_bank_transfer_history;
 * the views are looked up once, when the binding is made.
 */
public abstract class ActivityBankTransferHistoryBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;

    public final TextView txtNoData;

    protected ActivityBankTransferHistoryBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        txtNoData = (TextView) root.findViewById(R.id.txt_no_data);
    }
}
