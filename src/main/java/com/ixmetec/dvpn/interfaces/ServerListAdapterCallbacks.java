package com.ixmetec.dvpn.interfaces;

import com.ixmetec.dvpn.model.Server;

public interface ServerListAdapterCallbacks {
    /**
     * Receives the server of the clicked list row.
     */
    void onServerClicked(Server server);
}
