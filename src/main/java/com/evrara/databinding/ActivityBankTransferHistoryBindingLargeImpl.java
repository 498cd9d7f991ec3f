package com.evrara.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The large-screen (layout-large) variant of ActivityBankTransferHistoryBinding.
 */
public class ActivityBankTransferHistoryBindingLargeImpl extends ActivityBankTransferHistoryBinding {

    public ActivityBankTransferHistoryBindingLargeImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
