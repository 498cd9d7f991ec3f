package com.evrara.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout activity_bank_transfer; the layout has no views with ids.
 */
public abstract class ActivityBankTransferBinding extends ViewDataBinding {

    protected ActivityBankTransferBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
