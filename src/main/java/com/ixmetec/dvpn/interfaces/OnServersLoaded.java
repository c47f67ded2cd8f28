package com.ixmetec.dvpn.interfaces;

public interface OnServersLoaded {
    /**
     * Receives the server list response as a raw string; the receiver does any parsing.
     */
    public void onServersLoaded(String response);
}
