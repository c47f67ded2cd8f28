package com.ixmetec.dvpn.interfaces;

import com.ixmetec.dvpn.model.Server;

public interface NavItemClickListener {
    /**
     * Receives the server behind the clicked navigation item.
     */
    void onNavClickedItem(Server server);
}
