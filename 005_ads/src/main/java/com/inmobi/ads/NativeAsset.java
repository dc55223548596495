/*
 * Holds what a native ad's app asset needs and fires its trackers. fireTrackers picks each tracker
 * whose event type matches, appends the given params to its url's query and hands the url to ping.
 * ping requests the url on a new thread and only logs a failure, so callers never wait on the
 * network or hear of its errors.
 */
package com.inmobi.ads;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.inmobi.commons.core.utilities.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The asset of a native ad that gets its app: where the app is downloaded from, the app's package,
 * the page opened instead, and the asset's trackers.
 */
public class NativeAsset {
    private static final String TAG = NativeAsset.class.getSimpleName();
    @Nullable private final String downloadUrl;
    @Nullable private final String appPackage;
    @Nullable private final String fallbackUrl;
    /**
     * Trackers of every event type together; fireTrackers filters them on each call.
     */
    @NonNull private final List<NativeTracker> trackers;

    public NativeAsset(@Nullable String downloadUrl, @Nullable String appPackage, @Nullable String fallbackUrl,
                       @NonNull List<NativeTracker> trackers) {
        this.downloadUrl = downloadUrl;
        this.appPackage = appPackage;
        this.fallbackUrl = fallbackUrl;
        this.trackers = trackers;
    }

    @Nullable
    String getDownloadUrl() {
        return downloadUrl;
    }

    @Nullable
    String getAppPackage() {
        return appPackage;
    }

    @Nullable
    String getFallbackUrl() {
        return fallbackUrl;
    }

    /** Pings, off the main thread, each tracker url of the event type, with the params added to its query. */
    void fireTrackers(@NonNull NativeTracker.TrackerEventType eventType, @Nullable Map<String, String> params) {
        for (NativeTracker tracker : trackers) {
            // Several trackers may share an event type: each match is pinged once per call, and
            // nothing is pinged when none matches.
            if (tracker.eventType == eventType) {
                Uri.Builder url = Uri.parse(tracker.url).buildUpon();
                // With null params, the tracker url is pinged with only the query it already had.
                if (params != null) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // appendQueryParameter adds a pair even when the key is already in the
                        // query, so a url with a=1 and params a=2 is pinged with both a=1 and a=2.
                        url.appendQueryParameter(param.getKey(), param.getValue());
                    }
                }
                ping(url.build().toString());
            }
        }
    }

    private static void ping(@NonNull final String url) {
        // A new thread is started for each ping, so fireTrackers returns before any request is
        // made.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // A 10 000 ms connect timeout; no read timeout is set here.
                    connection.setConnectTimeout(10000);
                    // Reading the response code sends the request and waits for the status line.
                    // The status is not checked, so any HTTP status counts as reached.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    // Only IOException is caught, and the failure is just logged with the url and
                    // message.
                    Logger.log(Logger.InternalLogLevel.ERROR, TAG, "Tracker not reached: " + url + " ; " + e.getMessage());
                }
            }
        }).start();
    }
}
