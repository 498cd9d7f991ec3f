package com.evrara.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evrara.R;

/**
 * Binding of layout activity_add_comment;
 * the views are looked up once, when the binding is made.
 */
public abstract class ActivityAddCommentBinding extends ViewDataBinding {

    public final EditText edtComment;

    public final Button btnSubmit;

    protected ActivityAddCommentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        edtComment = (EditText) root.findViewById(R.id.edt_comment);
        btnSubmit = (Button) root.findViewById(R.id.btn_submit);
    }
}
