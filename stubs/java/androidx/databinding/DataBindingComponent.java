// Stand-in for the data binding runtime's DataBindingComponent (androidx.databinding.DataBindingComponent).
package androidx.databinding;

public interface DataBindingComponent {
}
