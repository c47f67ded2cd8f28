package com.ixmetec.dvpn.model;

import android.graphics.drawable.Drawable;

/**
 * Display data for one app. Only the excluded flag can change after construction; the blocked flag
 * stays as built.
 */
public class AppItemModel {
    private final String Name;
    private final String PackageName;
    private final Drawable Icon;
    private boolean IsExcluded;
    private final boolean IsBlocked;

    public AppItemModel(String name, String packageName, Drawable icon, boolean isExcluded, boolean isBlocked) {
        Name = name;
        PackageName = packageName;
        Icon = icon;
        IsExcluded = isExcluded;
        IsBlocked = isBlocked;
    }

    public String getName() {
        return Name;
    }

    public String getPackageName() {
        return PackageName;
    }

    public Drawable getIcon() {
        return Icon;
    }

    public boolean isExcluded() {
        return IsExcluded;
    }

    public void setExcluded(boolean excluded) {
        IsExcluded = excluded;
    }

    public boolean isBlocked() {
        return IsBlocked;
    }
}
