/*
 * Binds the help page's question list and its two navigation-bar icons, routing icon clicks to a
 * HelpFragment. The left icon's click, source id 1, calls openDrawer, and the right icon's, id 2,
 * calls accountOnClick. Both take effect only once setFragmentHelp has supplied the fragment.
 */
package com.ixmetec.dvpn.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.generated.callback.OnClickListener;
import com.ixmetec.dvpn.ui.HelpFragment;

/**
 * Binding of layout fragment_help in the data-binding generator's form: views the code uses,
 * the fragmentHelp variable and its click expressions.
 */
public class FragmentHelpBinding extends ViewDataBinding implements OnClickListener.Listener {
    public final RecyclerView helpRv;
    public final ImageView navbarLeft;
    public final ImageView navbarRight;
    private HelpFragment mFragmentHelp;

    public FragmentHelpBinding(View root) {
        super(root);
        helpRv = root.findViewById(R.id.helpRv);
        navbarLeft = root.findViewById(R.id.navbar_left);
        navbarRight = root.findViewById(R.id.navbar_right);
        // The ids 1 and 2 given here must match the cases in _internalCallbackOnClick. helpRv gets
        // no listener from this class.
        navbarLeft.setOnClickListener(new OnClickListener(this, 1));
        navbarRight.setOnClickListener(new OnClickListener(this, 2));
    }

    public void setFragmentHelp(HelpFragment fragmentHelp) {
        mFragmentHelp = fragmentHelp;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        HelpFragment fragmentHelp = mFragmentHelp;
        // Clicks that come before setFragmentHelp are ignored.
        if (fragmentHelp == null) return;
        switch (sourceId) {
            case 1:
                fragmentHelp.openDrawer();
                break;
            case 2:
                fragmentHelp.accountOnClick();
                break;
        }
    }
}
