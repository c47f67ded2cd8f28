/*
 * Stand-in for the OpenVPN library's tunnel thread: stopping it ends the session that
 * OpenVpnApi started and reports DISCONNECTED.
 */
package de.blinkt.openvpn.core;

public class OpenVPNThread {
    public static void stop() {
        OpenVPNService.stop();
    }
}
