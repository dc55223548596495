/*
 * Tells whether the device has a connected network, through the context kept by SdkContext.
 */
package com.inmobi.commons.core.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.inmobi.commons.sdk.SdkContext;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** Whether the device is connected to a network. */
    public static boolean isNetworkAvailable() {
        Context context = SdkContext.getContext();
        // Before SdkContext.setContext is called there is no context, and the answer is false.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as not connected.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
