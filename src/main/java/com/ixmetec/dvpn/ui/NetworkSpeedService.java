/*
 * Keeps a foreground notification showing upload and download rates, measured once a second as the
 * change in TrafficStats' device-wide byte counters. Each tick also adds the bytes moved since the
 * previous tick to AppData.Amount. The notification uses id 1 and carries a disconnect button that
 * broadcasts "STOP_VPN" to NotificationReceiver, which cancels that id and stops this service.
 * onDestroy stops the timer and removes the notification.
 */
package com.ixmetec.dvpn.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.utils.AppData;

import java.util.Timer;
import java.util.TimerTask;

public class NetworkSpeedService extends Service {

    private static final String CHANNEL_ID = "NetworkSpeedChannel";
    private static final String ACTION_DISCONNECT_VPN = "com.example.test.DISCONNECT_VPN";
    private static final String ACTION_SHOW_TOAST = "com.example.test.SHOW_TOAST";
    public static final String ACTION_STOP_VPN = "com.example.test.STOP_VPN";

    private Timer timer;
    /**
     * These hold the previous tick's counter readings. Each tick reports the difference and then
     * stores the new reading.
     */
    private long previousRxBytes = 0;
    private long previousTxBytes = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        // startForeground runs at once in onCreate, which a service started through
        // startForegroundService must do within a short time limit.
        startForeground(1, createNotification("0 KB", "0 KB"));

        // The baselines are read before the timer starts, and the first tick runs with no delay,
        // so it reports only bytes moved since the service was created.
        previousRxBytes = TrafficStats.getTotalRxBytes();
        previousTxBytes = TrafficStats.getTotalTxBytes();

        startSpeedMonitoring();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Network Speed Service Channel",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    private Notification createNotification(String uploadSpeed, String downloadSpeed) {

        // اطمینان از ایجاد کانال
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel("example_channel",
                            "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // نوتیفیکیشن اصلی
        Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
        // Tapping the notification clears the app's task and starts again from the splash screen.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Recent Android versions require FLAG_IMMUTABLE or FLAG_MUTABLE on PendingIntents. The
        // activity and broadcast intents share request code 0, but they are different kinds, so
        // neither replaces the other.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // PendingIntent قطع VPN
        Intent stopVpnIntent = new Intent(this, NotificationReceiver.class);
        stopVpnIntent.setAction("STOP_VPN");
        PendingIntent stopVpnPendingIntent = PendingIntent.getBroadcast(
                this, 0, stopVpnIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("اتصال برقرار شد.")
                .setContentText("Upload: " + uploadSpeed + " Download: " + downloadSpeed)
                .setContentIntent(pendingIntent)
                // دکمه برای قطع اتصال
                .addAction(R.drawable.ic_launcher, "قطع اتصال", stopVpnPendingIntent)
                // سایر تنظیمات
                .setOngoing(true)
                .setSilent(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    private void startSpeedMonitoring() {
        timer = new Timer();
        // The TimerTask runs on the Timer's own thread, not the main thread, so the previous-byte
        // fields and AppData.Amount are written from that thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long currentRxBytes = TrafficStats.getTotalRxBytes();
                long currentTxBytes = TrafficStats.getTotalTxBytes();

                long download = currentRxBytes - previousRxBytes;
                long upload = currentTxBytes - previousTxBytes;

                previousRxBytes = currentRxBytes;
                previousTxBytes = currentTxBytes;

                String uploadSpeed = formatSpeed(upload);
                String downloadSpeed = formatSpeed(download);

                // TrafficStats totals cover every interface, so this running total counts all
                // device traffic each second, not only VPN traffic.
                AppData.Amount = AppData.Amount + upload + download;

                // Calling startForeground again with id 1 replaces the shown notification with the
                // new rates.
                startForeground(1, createNotification(uploadSpeed, downloadSpeed));
            }
        }, 0, 1000);
    }

    private String formatSpeed(long bytes) {
        // Integer division truncates: 1536 bytes gives "1 KB/s" and 5,000,000 gives "4 MB/s".
        // Negative deltas fall into this first branch and print as B/s.
        if (bytes < 1024) return bytes + " B/s";
        if (bytes < 1024 * 1024) return (bytes / 1024) + " KB/s";
        if (bytes < 1024 * 1024 * 1024) return (bytes / (1024 * 1024)) + " MB/s";
        return (bytes / (1024 * 1024 * 1024)) + " GB/s";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // متوقف کردن تایمر
        if (timer != null) {
            // Cancelling stops any further ticks, so no later tick reposts the notification after
            // it is removed below.
            timer.cancel();
            timer = null;
        }

        // حذف نوتیفیکیشن
        stopForeground(true);

        Log.d("NetworkSpeedService", "Service stopped and notification cleared.");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void startService(Context context) {
        Intent serviceIntent = new Intent(context, NetworkSpeedService.class);
        // On Android O and later this goes through startForegroundService, which is why onCreate
        // calls startForeground right away.
        ContextCompat.startForegroundService(context, serviceIntent);
    }
}
