package com.evrara.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The default (layout) variant of ActivityReallowClassBinding.
 */
public class ActivityReallowClassBindingImpl extends ActivityReallowClassBinding {

    public ActivityReallowClassBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
