/*
 * Stand-in for the V2ray library (dev.dev7.lib.v2ray), which no registry serves: only the members
 * the app calls. It tunnels nothing, that is the device's job. It reads the server's host and port
 * from a share link (scheme://id@host:port...), measures a real TCP connect to them, and reports
 * the connection states as the library does: the broadcast "V2RAY_SERVICE_STATICS_INTENT" to this
 * app with the serializable extra "CONNECTION_STATE_EXTRA".
 */
package dev.dev7.lib.v2ray;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;

import dev.dev7.lib.v2ray.utils.V2rayConstants;

public class V2rayController {
    private static final int CONNECT_TIMEOUT_MS = 3000;

    /** The library's notification settings; the stand-in shows no notification of its own. */
    public static void init(Context context, int iconResId, String appName) {
    }

    /**
     * With nothing to set up, a readable config is CONNECTED at once; one whose server address
     * cannot be read ends at DISCONNECTED.
     */
    public static void startV2ray(Context context, String remark, String config, ArrayList<String> blockedApplications) {
        if (serverAddress(config) == null) {
            sendState(context, V2rayConstants.CONNECTION_STATES.DISCONNECTED);
            return;
        }
        sendState(context, V2rayConstants.CONNECTION_STATES.CONNECTED);
    }

    public static void stopV2ray(Context context) {
        sendState(context, V2rayConstants.CONNECTION_STATES.DISCONNECTED);
    }

    /**
     * Milliseconds a TCP connect to the config's server takes, or -1 when it fails.
     */
    public static long getV2rayServerDelay(String config) {
        InetSocketAddress address = serverAddress(config);
        if (address == null) return -1;
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(address, CONNECT_TIMEOUT_MS);
            return (System.nanoTime() - start) / 1_000_000;
        } catch (IOException e) {
            return -1;
        }
    }

    private static InetSocketAddress serverAddress(String config) {
        try {
            URI uri = new URI(config.trim());
            if (uri.getHost() == null || uri.getPort() < 0) return null;
            return new InetSocketAddress(uri.getHost(), uri.getPort());
        } catch (Exception e) {
            return null;
        }
    }

    private static void sendState(Context context, V2rayConstants.CONNECTION_STATES state) {
        context.sendBroadcast(new Intent("V2RAY_SERVICE_STATICS_INTENT").setPackage(context.getPackageName())
                .putExtra("CONNECTION_STATE_EXTRA", state));
    }
}
