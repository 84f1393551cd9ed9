package com.bramerel.clubphoto.playApps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Where the apps feed lives, and whether a link can be opened now.
 */
public class ConnectionUtils {

    /**
     * The apps feed. A setting: the system property apps.url, else the feed server on this machine
     * (stubs/appsfeed).
     */
    public static String appsUrl = System.getProperty("apps.url", "http://localhost:8089/apps.json");

    /**
     * True only once a network is connected, not while it is still connecting.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
