/*
 * Turns a layout resource id plus its inflated root view into the matching binding object for four
 * activity layouts. A static table maps each layout resource id to a small local code.
 * getDataBinder switches on that code, then on the root view's tag, to choose between the default
 * and the large-screen binding class where a layout has both. Ids missing from the table give
 * null. The list from collectDependencies adds the base adapters library's mapper beside this one.
 */
package com.evrara;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evrara.databinding.ActivityAddCommentBindingImpl;
import com.evrara.databinding.ActivityAddCommentBindingLargeImpl;
import com.evrara.databinding.ActivityBankTransferBindingImpl;
import com.evrara.databinding.ActivityBankTransferBindingLargeImpl;
import com.evrara.databinding.ActivityBankTransferHistoryBindingImpl;
import com.evrara.databinding.ActivityBankTransferHistoryBindingLargeImpl;
import com.evrara.databinding.ActivityReallowClassBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    private static final int LAYOUT_ACTIVITYADDCOMMENT = 1;

    private static final int LAYOUT_ACTIVITYBANKTRANSFER = 2;

    private static final int LAYOUT_ACTIVITYBANKTRANSFERHISTORY = 3;

    private static final int LAYOUT_ACTIVITYREALLOWCLASS = 4;

    /**
     * Sized for the four layouts. SparseIntArray.get returns 0 for an id that was never put, so
     * the local codes start at 1 and lookups treat a 0 as an unknown layout.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(4);

    static {
        layoutIds.put(R.layout.activity_add_comment, LAYOUT_ACTIVITYADDCOMMENT);
        layoutIds.put(R.layout.activity_bank_transfer, LAYOUT_ACTIVITYBANKTRANSFER);
        layoutIds.put(R.layout.activity_bank_transfer_history, LAYOUT_ACTIVITYBANKTRANSFERHISTORY);
        layoutIds.put(R.layout.activity_reallow_class, LAYOUT_ACTIVITYREALLOWCLASS);
    }

    /**
     * Returns one extra mapper, the binding library's base adapters one, in a list sized for
     * exactly that entry.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For example R.layout.activity_bank_transfer maps to 2, while any unregistered layout
        // maps to 0 and falls through to the null return below.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag names the resource folder the view was inflated from, so one layout id can
            // need different binding classes. A missing tag is therefore an error rather than a
            // null result.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYADDCOMMENT: {
                    if ("layout/activity_add_comment_0".equals(tag)) {
                        return new ActivityAddCommentBindingImpl(bindingComponent, view);
                    }
                    // Only these exact strings are accepted; any other tag reaches the
                    // IllegalArgumentException, which reports the tag it received.
                    if ("layout-large/activity_add_comment_0".equals(tag)) {
                        return new ActivityAddCommentBindingLargeImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_add_comment is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYBANKTRANSFER: {
                    if ("layout/activity_bank_transfer_0".equals(tag)) {
                        return new ActivityBankTransferBindingImpl(bindingComponent, view);
                    }
                    if ("layout-large/activity_bank_transfer_0".equals(tag)) {
                        return new ActivityBankTransferBindingLargeImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_bank_transfer is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYBANKTRANSFERHISTORY: {
                    // The large variant is tested first here, but both tests are exact string
                    // matches, so the order does not change which class is returned.
                    if ("layout-large/activity_bank_transfer_history_0".equals(tag)) {
                        return new ActivityBankTransferHistoryBindingLargeImpl(bindingComponent, view);
                    }
                    if ("layout/activity_bank_transfer_history_0".equals(tag)) {
                        return new ActivityBankTransferHistoryBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_bank_transfer_history is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYREALLOWCLASS: {
                    // This layout has only a default binding, so a large-screen tag is rejected
                    // like any other.
                    if ("layout/activity_reallow_class_0".equals(tag)) {
                        return new ActivityReallowClassBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_reallow_class is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Every path through this multi-view variant ends in null or an exception: it checks only
        // that the first view carries a tag and builds no binding for any of the four layouts.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
