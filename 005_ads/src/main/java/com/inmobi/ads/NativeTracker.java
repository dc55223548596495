package com.inmobi.ads;

import android.support.annotation.NonNull;

/** A url of a native ad that is pinged when its event happens. */
public final class NativeTracker {
    public enum TrackerEventType {
        TRACKER_EVENT_TYPE_FALLBACK_URL,
        TRACKER_EVENT_TYPE_DOWNLOADER_INIT,
        TRACKER_EVENT_TYPE_DOWNLOADER_DOWNLOADING,
        TRACKER_EVENT_TYPE_DOWNLOADER_DOWNLOADED,
        TRACKER_EVENT_TYPE_DOWNLOADER_ERROR
    }

    @NonNull final String url;
    @NonNull final TrackerEventType eventType;

    public NativeTracker(@NonNull String url, @NonNull TrackerEventType eventType) {
        this.url = url;
        this.eventType = eventType;
    }
}
