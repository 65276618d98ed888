/*
 * Keeps one process-wide instance created by init. getInstance returns null until init has run, so
 * init must come first. The offline choice is a static flag that every init resets.
 */
package com.obrevik.client.android.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device has a connected network, and remembers when the user chose to stay
 * offline.
 */
public class NetworkManager {

    private static NetworkManager instance;
    private static boolean goneOffline;

    private final Context context;

    private NetworkManager(Context context) {
        this.context = context;
    }

    /**
     * A repeated init (a new Application in the same process) replaces the context.
     */
    public static void init(Context context) {
        // The application context is kept so the long-lived instance does not hold on to an
        // activity.
        instance = new NetworkManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        goneOffline = false;
    }

    public static NetworkManager getInstance() {
        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both count as offline.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Records the choice; returns false the first time and true afterwards.
     */
    public static boolean goneOffline() {
        if (!goneOffline) {
            goneOffline = true;
            return false;
        }
        return true;
    }
}
