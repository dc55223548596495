package com.inmobi.rendering.webview;

import android.support.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

/** A page to load: its url, and whether a redirect to another url is followed. */
final class PageLoadRequest {
    @NonNull final String url;
    final boolean followRedirects;
    /** Set once the load has been given up; a finish after that reports nothing. */
    @NonNull final AtomicBoolean completed = new AtomicBoolean(false);

    PageLoadRequest(@NonNull final String url, final boolean followRedirects) {
        this.url = url;
        this.followRedirects = followRedirects;
    }
}
