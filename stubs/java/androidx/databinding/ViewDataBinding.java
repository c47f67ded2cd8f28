/*
 * Stand-in for the data-binding runtime: the base of the app's generated binding classes. Those
 * apply their views and click expressions as soon as they are built or a variable is set, so no
 * binding is ever left pending.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View mRoot;

    protected ViewDataBinding(View root) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    /**
     * Does nothing, unlike the library's, which runs pending bindings at once.
     */
    public void executePendingBindings() {
    }
}
