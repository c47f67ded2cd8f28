package com.ixmetec.dvpn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {
    // Pieces of the query key that carries the request name: p + p2 + p3 + p1 is "Req=".
    public static final String p = "R";
    public static final String p1 = "=";
    public static final String p2 = "e";
    public static final String p3 = "q";

    /**
     * A URL of one of the app's drawables, for Glide and for comparing servers' images.
     */
    public static String getImgURL(int drawableId) {
        return "android.resource://pw.iPing.android/" + drawableId;
    }

    public static class CheckInternetConnection {
        public boolean netCheck(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No connectivity service and no active network are both treated as offline.
            NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
            return network != null && network.isConnected();
        }
    }
}
