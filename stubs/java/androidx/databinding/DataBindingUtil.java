// Stand-in for the data binding runtime's DataBindingUtil (androidx.databinding.DataBindingUtil): sets the layout, tags its root
// as the data binding compiler would ("layout/<name>_0") and asks the app's DataBinderMapperImpl, then its dependencies, for the binding.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        // Only the first child is bound, while the real library binds an array of views when a
        // layout adds several.
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (root.getTag() == null) {
            // The real library sets no tag here, because the compiler writes it into the layout.
            root.setTag("layout/" + activity.getResources().getResourceEntryName(layoutId) + "_0");
        }
        Deque<DataBinderMapper> mappers = new ArrayDeque<>();
        mappers.add(appMapper(activity));
        while (!mappers.isEmpty()) {
            DataBinderMapper mapper = mappers.poll();
            ViewDataBinding binding = mapper.getDataBinder(null, root, layoutId);
            if (binding != null) {
                return (T) binding;
            }
            mappers.addAll(mapper.collectDependencies());
        }
        throw new IllegalStateException("No binding for layout " + activity.getResources().getResourceEntryName(layoutId));
    }

    private static DataBinderMapper appMapper(Activity activity) {
        try {
            return (DataBinderMapper) Class.forName(activity.getPackageName() + ".DataBinderMapperImpl").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No DataBinderMapperImpl in " + activity.getPackageName(), e);
        }
    }
}
