package com.ixmetec.dvpn.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Started service that downloads an APK from the stored PopupLink, hands it to the system
 * installer, then stops itself.
 */
public class DownloadService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
Log.e("333","1");
        // The network and file work runs on its own thread because onCreate runs on the main
        // thread.
        Thread mThread = new Thread(() -> {
            try {
                Log.e("ServiceStarted",getExternalCacheDir()+"");
                try {
                    SharedPreferences sharedPreferences = getSharedPreferences("popupSettings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    URL url = new URL(sharedPreferences.getString("PopupLink", "PopupLink"));
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.connect();
                    File oldApk = new File(getExternalCacheDir(), "app.apk");
                    // Up to three delete attempts in turn; each later attempt runs only if the
                    // file still exists.
                    if (oldApk.exists()) {
                        Log.e("DeletingOldApk", oldApk.getPath());
                        oldApk.delete();
                        if (oldApk.exists()) {
                            oldApk.getCanonicalFile().delete();
                            if (oldApk.exists()) {
                                getApplicationContext().deleteFile(oldApk.getName());
                            }
                        }
                    }

                    try (InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                         OutputStream outputStream = new FileOutputStream(getExternalCacheDir() + "/app.apk")) {
                        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                        byte[] data = new byte[1024];
                        int count = 0;
                        while ((count = inputStream.read(data)) != -1) {
                            outputStream.write(data, 0, count);
                        }
                        Log.e("Conut", count + "");
                        outputStream.flush();
                    }
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    // The file is passed as a FileProvider content URI with a read grant, so the
                    // installer can open the cache file.
                    installIntent.setDataAndType(FileProvider.getUriForFile(DownloadService.this, "pw.iPing.android.fileprovider", new File(getExternalCacheDir() + "/app.apk")), "application/vnd.android.package-archive");
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(installIntent);
                    // Appends the last popup ID to the shown list. For example, the stored "0"
                    // plus ID 7 becomes "0 - 7".
                    editor.putString("ShowedPopupIDs", sharedPreferences.getString("ShowedPopupIDs", "0") + " - " + sharedPreferences.getString("LastPopID", "0")).apply();
                    // Success stops the service here; each catch below also calls stopSelf, so
                    // every path ends the service.
                    stopSelf();
                } catch (IOException e) {
                    e.printStackTrace();
                    stopSelf();
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
            }


        });
        mThread.start();

    }
}
