package com.valmebex.hotshots.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * This class deals with checking network connectivity
 *
 */
public final class ConnectionManager {
    /**
     * The ConnectivityManager is taken from the first Context passed in and then reused for every
     * later call.
     */
    private static ConnectivityManager connectivityManager = null;
    private static ConnectionManager instance = new ConnectionManager();

    // prevent instance variable instantiation
    private ConnectionManager() {
        // empty private constructor
    }

    private static ConnectionManager getInstance() {
        return instance;
    }

    /**
     * Checks for connectivity is active or not
     * 
     * @return boolean returns true if its online else returns false
     */
    public static boolean isOnline(Context mContext) {
        boolean netAvailable = false;

        // Cached lazily; the first call must pass a non-null Context.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // Counts a connection that is still being set up as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            netAvailable = true;
        }

        return netAvailable;
    }
}
