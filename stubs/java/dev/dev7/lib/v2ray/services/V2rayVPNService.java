/*
 * Stand-in for the V2ray library's VPN service; the app only names its type.
 */
package dev.dev7.lib.v2ray.services;

import android.net.VpnService;

public class V2rayVPNService extends VpnService {
}
