package com.ixmetec.dvpn.interfaces;

public interface ProtocolClickListener {
    /**
     * Receives the clicked protocol as its plain string name.
     */
    void onProtocolClickedItem(String protocol);
}
