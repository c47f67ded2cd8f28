/*
 * Binds the drawer's content: two text views for the account's user name and expiry date, and
 * eight LinearLayout rows used as menu entries. ActivityMainBinding builds it on the included
 * drawer view, and DataBinderMapperImpl can build it too. The class sets no listeners, so the code
 * holding the binding must wire each row's click itself.
 */
package com.ixmetec.dvpn.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ixmetec.dvpn.R;

/**
 * Binding of layout drawer_layuot in the data-binding generator's form: views the code uses.
 */
public class DrawerLayuotBinding extends ViewDataBinding {
    public final TextView drawerUsername;
    public final TextView drawerExpireDate;
    /**
     * The rows are plain LinearLayouts with no listener from this class.
     */
    public final LinearLayout llSplit;
    public final LinearLayout llExtension;
    public final LinearLayout contactUs;
    public final LinearLayout llAboutMe;
    public final LinearLayout llInstagram;
    public final LinearLayout llTelegram;
    public final LinearLayout llSpeedTest;
    public final LinearLayout llLogOut;

    /**
     * A missing id leaves its field null, because findViewById returns null instead of throwing.
     */
    public DrawerLayuotBinding(View root) {
        super(root);
        drawerUsername = root.findViewById(R.id.drawer_username);
        drawerExpireDate = root.findViewById(R.id.drawer_expire_date);
        llSplit = root.findViewById(R.id.llSplit);
        llExtension = root.findViewById(R.id.llExtension);
        contactUs = root.findViewById(R.id.contactUs);
        llAboutMe = root.findViewById(R.id.llAboutMe);
        llInstagram = root.findViewById(R.id.llInstagram);
        llTelegram = root.findViewById(R.id.llTelegram);
        llSpeedTest = root.findViewById(R.id.llSpeedTest);
        llLogOut = root.findViewById(R.id.llLogOut);
    }
}
