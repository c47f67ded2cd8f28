/*
 * Holds the main screen's drawer layout and bottom navigation bar, plus a nested binding for the
 * included drawer content, all found by id in the constructor.
 */
package com.ixmetec.dvpn.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixmetec.dvpn.R;

/**
 * Binding of layout activity_main in the data-binding generator's form: views the code uses.
 */
public class ActivityMainBinding extends ViewDataBinding {
    public final DrawerLayout drawerLayout;
    public final BottomNavigationView bottomAppBarNavigation;
    public final DrawerLayuotBinding incDrawer;

    public ActivityMainBinding(View root) {
        super(root);
        drawerLayout = root.findViewById(R.id.drawer_layout);
        bottomAppBarNavigation = root.findViewById(R.id.bottomAppBarNavigation);
        // The included drawer gets its own binding, built on the view with id inc_drawer. Its
        // children are reached through incDrawer, not through fields of this class.
        incDrawer = new DrawerLayuotBinding(root.findViewById(R.id.inc_drawer));
    }
}
