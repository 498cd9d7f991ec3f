package com.evrara.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The large-screen (layout-large) variant of ActivityBankTransferBinding.
 */
public class ActivityBankTransferBindingLargeImpl extends ActivityBankTransferBinding {

    public ActivityBankTransferBindingLargeImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
