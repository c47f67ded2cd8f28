/*
 * Handles the notification's disconnect button: it cancels notification id 1, stops the VPN
 * through HomeFragment, then stops NetworkSpeedService.
 */
package com.ixmetec.dvpn.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored.
        if (intent == null || !"STOP_VPN".equals(intent.getAction())) return;
        Log.e("NOT", "RECEIVED");
        // بستن نوتیفیکیشن
        NotificationManagerCompat.from(context).cancel(1);

        HomeFragment.stopVpn(context);

        // متوقف کردن سرویس
        context.stopService(new Intent(context, NetworkSpeedService.class));
    }
}
