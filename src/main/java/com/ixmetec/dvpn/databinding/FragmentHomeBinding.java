/*
 * Binds the home page: the connect button and its label, the protocol and server rows with their
 * name and icon views, a timer text and the two navigation-bar icons. The constructor finds ten
 * views by id and gives five of them listeners tagged 1 to 5. _internalCallbackOnClick switches on
 * that tag to call the matching HomeFragment method. The fragment is kept in mFragmentHome and
 * must be supplied through setFragmentHome before any click has an effect.
 */
package com.ixmetec.dvpn.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.generated.callback.OnClickListener;
import com.ixmetec.dvpn.ui.HomeFragment;

/**
 * Binding of layout fragment_home in the data-binding generator's form: views the code uses,
 * the fragmentHome variable and its click expressions.
 */
public class FragmentHomeBinding extends ViewDataBinding implements OnClickListener.Listener {
    public final ImageView btnConnection;
    /**
     * The label, protocol name, server name, location icon and timer get no listener here.
     */
    public final TextView tvConnectionToogle;
    public final LinearLayout fmLlProtocols;
    public final TextView fmTvProtocolName;
    public final LinearLayout cdServers;
    public final ImageView fmIvLocationIcon;
    public final TextView fmTvServerName;
    public final TextView timerTextView;
    public final ImageView navbarLeft;
    public final ImageView navbarRight;
    private HomeFragment mFragmentHome;

    public FragmentHomeBinding(View root) {
        super(root);
        btnConnection = root.findViewById(R.id.btn_connection);
        tvConnectionToogle = root.findViewById(R.id.tv_connection_toogle);
        fmLlProtocols = root.findViewById(R.id.fm_ll_protocols);
        fmTvProtocolName = root.findViewById(R.id.fm_tv_protocol_name);
        cdServers = root.findViewById(R.id.cdServers);
        fmIvLocationIcon = root.findViewById(R.id.fm_iv_location_icon);
        fmTvServerName = root.findViewById(R.id.fm_tv_server_name);
        timerTextView = root.findViewById(R.id.timer_text_view);
        navbarLeft = root.findViewById(R.id.navbar_left);
        navbarRight = root.findViewById(R.id.navbar_right);
        // Tags: 1 connect button, 2 protocol row, 3 server row, 4 left icon, 5 right icon. Each
        // tag must keep its case in the switch below.
        btnConnection.setOnClickListener(new OnClickListener(this, 1));
        fmLlProtocols.setOnClickListener(new OnClickListener(this, 2));
        cdServers.setOnClickListener(new OnClickListener(this, 3));
        navbarLeft.setOnClickListener(new OnClickListener(this, 4));
        navbarRight.setOnClickListener(new OnClickListener(this, 5));
    }

    /**
     * Replacing the fragment takes effect on the next click, since the callback reads this field
     * each time.
     */
    public void setFragmentHome(HomeFragment fragmentHome) {
        mFragmentHome = fragmentHome;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        HomeFragment fragmentHome = mFragmentHome;
        // The field is read once into a local, so one click always uses a single fragment. If that
        // fragment is null, the click is dropped.
        if (fragmentHome == null) return;
        switch (sourceId) {
            case 1:
                fragmentHome.connectOnClick();
                break;
            case 2:
                fragmentHome.protocolOnClick();
                break;
            case 3:
                fragmentHome.serversOnClick();
                break;
            // Tags 4 and 5 call openDrawer and accountOnClick, the same method names the help and
            // setting bindings call for their navigation icons.
            case 4:
                fragmentHome.openDrawer();
                break;
            case 5:
                fragmentHome.accountOnClick();
                break;
        }
    }
}
