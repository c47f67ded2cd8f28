/*
 * Forwards each call unchanged to the object it is given: notification-channel creation, receiver
 * registration with a flag, system-service lookup and the lockdown query. Each method returns
 * exactly what the wrapped call returns. The API-level annotations only mark which Android version
 * each call needs, so every caller must check Build.VERSION.SDK_INT first, as HomeFragment does
 * before it registers its V2ray receiver.
 */
package com.ixmetec.dvpn.ui;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import de.blinkt.openvpn.core.OpenVPNService;

import dev.dev7.lib.v2ray.services.V2rayProxyService;
import dev.dev7.lib.v2ray.services.V2rayVPNService;

// Class to handle API compatibility checks for various versions
public final class ApiCompatHelper {
    /**
     * NotificationChannel exists only from API 26, so calling this on an older device fails at
     * runtime.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    // Receiver registration helpers for different APIs and Android versions
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static android.content.Intent registerReceiver(FragmentActivity object ,
                                                          BroadcastReceiver receiver,
                                                          IntentFilter filter,
                                                          int flag) {
        // The registerReceiver overload that takes a flag exists from API 26. The flag, such as
        // Context.RECEIVER_NOT_EXPORTED, decides whether broadcasts from other apps can reach the
        // receiver.
        return object.registerReceiver(receiver,filter, flag);
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    public static android.content.Intent registerReceiver(V2rayProxyService object,
                                                          BroadcastReceiver receiver,
                                                          IntentFilter filter,
                                                          int flag) {
        return object.registerReceiver(receiver,filter, flag);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static android.content.Intent registerReceiver(V2rayVPNService object,
                                                          BroadcastReceiver receiver,
                                                          IntentFilter filter,
                                                          int flag) {
        return object.registerReceiver(receiver,filter, flag);
    }

    /**
     * The result is the service instance, or null when the class names no system service, so
     * callers must check it and cast it.
     */
    public static <T> Object getSystemService(NetworkSpeedService object, Class<T> clazz) {
        return object.getSystemService(clazz);
    }
    public static <T> Object getSystemService(OpenVPNService object, Class<T> clazz) {
        return object.getSystemService(clazz);
    }

    // Lockdown checker
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static boolean isLockdownEnabled(@NonNull OpenVPNService service) {
        // VpnService.isLockdownEnabled exists from API 29 and reports whether always-on lockdown
        // is set for this VPN.
        return service.isLockdownEnabled();
    }

    public static void noOp() {
        // No operation
    }
}
