package com.evrara.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The default (layout) variant of ActivityBankTransferHistoryBinding.
 */
public class ActivityBankTransferHistoryBindingImpl extends ActivityBankTransferHistoryBinding {

    public ActivityBankTransferHistoryBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
