package com.ixmetec.dvpn.interfaces;

import android.content.Context;

import com.ixmetec.dvpn.model.Server;

/**
 * Delivers a chosen server along with a context, and signals when loading finishes.
 */
public interface ChangeServer {
    void newServer(Server server, Context context);
    void onLoadingFinished();
}
