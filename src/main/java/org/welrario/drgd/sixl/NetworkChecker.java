/*
 * Asks ConnectivityManager, fetched once in the constructor, whether the active network is
 * connected; check gives the same answer, and having no active network at all counts as not
 * connected.
 */
package org.welrario.drgd.sixl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private final ConnectivityManager connectivityManager;

    public NetworkChecker(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean check() {
        return isConnected();
    }
}
