package com.ixmetec.dvpn.interfaces;

import android.content.Context;

public interface DisconnectDialogListener {

    /**
     * Called once disconnecting is confirmed; the context is passed along for the follow-up work.
     */
    void onConfirmDisconnect(Context context);

}
