/*
 * Binds the welcome screen's accept button and sends its click to the inOnClick method of a
 * WelcomeActivity. This only happens once setActivityWelcome has supplied that activity; before
 * then the click goes nowhere.
 */
package com.ixmetec.dvpn.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.generated.callback.OnClickListener;
import com.ixmetec.dvpn.ui.WelcomeActivity;

/**
 * Binding of layout activity_welcome in the data-binding generator's form: views the code uses,
 * the activityWelcome variable and its click expressions.
 */
public class ActivityWelcomeBinding extends ViewDataBinding implements OnClickListener.Listener {
    public final Button btnWelcomeAccept;
    private WelcomeActivity mActivityWelcome;

    public ActivityWelcomeBinding(View root) {
        super(root);
        btnWelcomeAccept = root.findViewById(R.id.btn_welcome_accept);
        // Source id 1 is the only case the switch below handles. A second clickable view would
        // need its own id and its own case there.
        btnWelcomeAccept.setOnClickListener(new OnClickListener(this, 1));
    }

    public void setActivityWelcome(WelcomeActivity activityWelcome) {
        mActivityWelcome = activityWelcome;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        WelcomeActivity activityWelcome = mActivityWelcome;
        // Without an activity set, a tap on the accept button has no effect and throws nothing.
        if (activityWelcome == null) return;
        switch (sourceId) {
            case 1:
                activityWelcome.inOnClick();
                break;
        }
    }
}
