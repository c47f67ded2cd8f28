/*
 * Binds the settings page: two switches, three info icons, a logout row and the two navigation-bar
 * icons. The constructor gives six views listeners tagged 1 to 6. _internalCallbackOnClick turns
 * each tag into a SettingFragment call and sends all three info icons to one method with a
 * different number. No click has an effect until setFragmentSetting has supplied the fragment.
 */
package com.ixmetec.dvpn.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.generated.callback.OnClickListener;
import com.ixmetec.dvpn.ui.SettingFragment;

/**
 * Binding of layout fragment_setting in the data-binding generator's form: views the code uses,
 * the fragmentSetting variable and its click expressions.
 */
public class FragmentSettingBinding extends ViewDataBinding implements OnClickListener.Listener {
    /**
     * The switches get no listener from this class, so their changes do not pass through
     * _internalCallbackOnClick.
     */
    public final SwitchCompat sKillswitch;
    public final SwitchCompat sAutoreconnect;
    public final ImageView imgDisConnectInfo;
    public final ImageView imgAutoInfo;
    public final ImageView imgKilInfo;
    public final LinearLayout llLogout;
    public final ImageView navbarLeft;
    public final ImageView navbarRight;
    private SettingFragment mFragmentSetting;

    public FragmentSettingBinding(View root) {
        super(root);
        sKillswitch = root.findViewById(R.id.s_killswitch);
        sAutoreconnect = root.findViewById(R.id.s_autoreconnect);
        imgDisConnectInfo = root.findViewById(R.id.imgDisConnectInfo);
        imgAutoInfo = root.findViewById(R.id.imgAutoInfo);
        imgKilInfo = root.findViewById(R.id.imgKilInfo);
        llLogout = root.findViewById(R.id.ll_logout);
        navbarLeft = root.findViewById(R.id.navbar_left);
        navbarRight = root.findViewById(R.id.navbar_right);
        // Tags 1 and 2 are the navigation icons, matching the first two cases of the switch.
        navbarLeft.setOnClickListener(new OnClickListener(this, 1));
        navbarRight.setOnClickListener(new OnClickListener(this, 2));
        // Three icons share infoOnClick and are told apart by its argument: disconnect info 1,
        // auto-reconnect info 2, kill-switch info 3. For example, a tap on imgAutoInfo carries tag
        // 4 and so calls infoOnClick(2).
        imgDisConnectInfo.setOnClickListener(new OnClickListener(this, 3));
        imgAutoInfo.setOnClickListener(new OnClickListener(this, 4));
        imgKilInfo.setOnClickListener(new OnClickListener(this, 5));
        llLogout.setOnClickListener(new OnClickListener(this, 6));
    }

    public void setFragmentSetting(SettingFragment fragmentSetting) {
        mFragmentSetting = fragmentSetting;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        SettingFragment fragmentSetting = mFragmentSetting;
        // A click with no fragment set is dropped.
        if (fragmentSetting == null) return;
        switch (sourceId) {
            case 1:
                fragmentSetting.openDrawer();
                break;
            case 2:
                fragmentSetting.accountOnClick();
                break;
            case 3:
                fragmentSetting.infoOnClick(1);
                break;
            case 4:
                fragmentSetting.infoOnClick(2);
                break;
            case 5:
                fragmentSetting.infoOnClick(3);
                break;
            // Tag 6 belongs to llLogout. A tag with no case leaves the switch without any call.
            case 6:
                fragmentSetting.logoutOnClick();
                break;
        }
    }
}
