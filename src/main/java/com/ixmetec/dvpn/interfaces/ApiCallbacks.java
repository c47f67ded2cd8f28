package com.ixmetec.dvpn.interfaces;

/**
 * Reports API state changes as an int and separately signals when a job finishes.
 */
public interface ApiCallbacks {
    void onApiStateChanged(int apiState);
    void onApiJobFinished();
}
