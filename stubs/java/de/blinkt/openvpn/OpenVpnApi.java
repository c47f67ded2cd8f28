/*
 * Stand-in for the OpenVPN library (de.blinkt.openvpn), which no registry serves: only the
 * members the app calls. It tunnels nothing, that is the device's job; it checks the profile and
 * reports the connection states the way the library does (see OpenVPNService).
 */
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import java.util.List;

import de.blinkt.openvpn.core.OpenVPNService;

public class OpenVpnApi {

    /**
     * Refuses a profile without a "remote" line; otherwise reports WAIT, then CONNECTED.
     */
    public static void startVpn(Context context, String inlineConfig, String sCountry, String userName, String pw,
                                List<String> excludedApps) throws RemoteException {
        boolean hasRemote = false;
        for (String line : inlineConfig.split("\n")) {
            hasRemote |= line.trim().startsWith("remote ");
        }
        if (!hasRemote) {
            throw new RemoteException("The OpenVPN profile has no remote");
        }
        OpenVPNService.updateState(context, "WAIT");
        OpenVPNService.updateState(context, "CONNECTED");
    }
}
