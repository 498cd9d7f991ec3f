// Stand-in for the data binding runtime's ViewDataBinding (androidx.databinding.ViewDataBinding): the base of a layout's binding class.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
    }
}
