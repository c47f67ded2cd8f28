/*
 * Stand-in for the data-binding runtime: the hook by which DataBindingUtil finds the binding
 * class of a layout. The app's generated DataBinderMapperImpl fills it.
 */
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /**
     * The library's getDataBinder also takes a DataBindingComponent first; this one does not.
     */
    public abstract ViewDataBinding getDataBinder(View view, int layoutId);
}
