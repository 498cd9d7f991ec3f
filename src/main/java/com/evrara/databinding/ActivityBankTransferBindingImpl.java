package com.evrara.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The default (layout) variant of ActivityBankTransferBinding.
 */
public class ActivityBankTransferBindingImpl extends ActivityBankTransferBinding {

    public ActivityBankTransferBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
