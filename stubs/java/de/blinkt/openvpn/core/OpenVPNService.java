/*
 * Stand-in for the OpenVPN library's service: only the members the app calls. It keeps the last
 * connection state and sends each new one as the local broadcast "connectionState" with the extra
 * "state", which is what the app's receiver listens for.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class OpenVPNService extends VpnService {
    private static String status = "";
    private static Context appContext;

    public static String getStatus() {
        return status;
    }

    public static void setDefaultStatus() {
        status = "";
    }

    public static void updateState(Context context, String state) {
        appContext = context.getApplicationContext();
        status = state;
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("connectionState").putExtra("state", state));
    }

    static void stop() {
        if (appContext != null && !status.isEmpty() && !"DISCONNECTED".equals(status)) {
            updateState(appContext, "DISCONNECTED");
        }
    }
}
