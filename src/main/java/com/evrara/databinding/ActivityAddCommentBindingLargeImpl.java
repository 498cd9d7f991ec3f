package com.evrara.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The large-screen (layout-large) variant of ActivityAddCommentBinding.
 */
public class ActivityAddCommentBindingLargeImpl extends ActivityAddCommentBinding {

    public ActivityAddCommentBindingLargeImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
