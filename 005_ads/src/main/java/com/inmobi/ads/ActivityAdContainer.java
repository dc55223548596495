package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/** An ad shown in an activity, which can launch what the ad opens from that activity. */
public class ActivityAdContainer implements AdContainer {
    @NonNull private final Activity activity;
    @NonNull private final Map<String, String> trackerParams;
    /** Set when what the ad opens is launched through this container, by launchPendingIntent. */
    boolean deferLaunch;
    @Nullable Intent pendingLaunchIntent;

    public ActivityAdContainer(@NonNull Activity activity, @NonNull Map<String, String> trackerParams) {
        this.activity = activity;
        this.trackerParams = trackerParams;
    }

    @NonNull
    @Override
    public Context getContainerContext() {
        return activity;
    }

    /** Starts the pending intent from the container's activity, and clears it. */
    void launchPendingIntent() {
        if (pendingLaunchIntent != null) {
            Intent intent = pendingLaunchIntent;
            pendingLaunchIntent = null;
            activity.startActivity(intent);
        }
    }

    /** The params that this container's ad adds to the asset's tracker urls. */
    @NonNull
    Map<String, String> getTrackerParams(@NonNull NativeAsset asset) {
        return new HashMap<>(trackerParams);
    }
}
