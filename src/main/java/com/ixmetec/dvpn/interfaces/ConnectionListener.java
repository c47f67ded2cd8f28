package com.ixmetec.dvpn.interfaces;

public interface ConnectionListener {
    /**
     * Reports connection progress as a plain int, and asks for confirmation before a disconnect.
     */
    void onVPNConnectionChanged(int connectionProgress);
    void onDisconnectNeedConfirm();
}
