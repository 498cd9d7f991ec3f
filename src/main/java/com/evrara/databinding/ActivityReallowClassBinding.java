package com.evrara.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evrara.R;

/**
 * Binding of layout activity_reallow_class;
 * the views are looked up once, when the binding is made.
 */
public abstract class ActivityReallowClassBinding extends ViewDataBinding {

    public final Spinner connectSpinner;

    public final Button btnReset;

    protected ActivityReallowClassBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        connectSpinner = (Spinner) root.findViewById(R.id.connect_spinner);
        btnReset = (Button) root.findViewById(R.id.btn_reset);
    }
}
