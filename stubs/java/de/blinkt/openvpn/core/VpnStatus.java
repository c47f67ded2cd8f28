/*
 * Stand-in for the OpenVPN library's status log: the stand-in tunnels nothing, so it keeps no log.
 */
package de.blinkt.openvpn.core;

import java.io.File;

public class VpnStatus {
    /**
     * Does nothing, unlike the library, which sets up its log file in cacheDir.
     */
    public static void initLogCache(File cacheDir) {
    }
}
