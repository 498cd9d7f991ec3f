package com.evrara.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The default (layout) variant of ActivityAddCommentBinding.
 */
public class ActivityAddCommentBindingImpl extends ActivityAddCommentBinding {

    public ActivityAddCommentBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
