/*
 * Stand-in for the V2ray library's proxy service; the app only names its type.
 */
package dev.dev7.lib.v2ray.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class V2rayProxyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
