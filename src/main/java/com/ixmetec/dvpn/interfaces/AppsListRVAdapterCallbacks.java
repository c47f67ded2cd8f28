package com.ixmetec.dvpn.interfaces;

import com.ixmetec.dvpn.model.AppItemModel;

public interface AppsListRVAdapterCallbacks {
    /**
     * Reports the clicked row's adapter position together with its app item.
     */
    void onAppClicked(int position, AppItemModel appItem);
}
