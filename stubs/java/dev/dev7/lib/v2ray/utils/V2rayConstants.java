/*
 * Stand-in for the V2ray library's constants: the connection states it reports.
 */
package dev.dev7.lib.v2ray.utils;

public class V2rayConstants {
    public enum CONNECTION_STATES {
        CONNECTED, CONNECTING, DISCONNECTED
    }
}
