package com.inmobi.rendering.webview;

import android.support.annotation.NonNull;

/** One page load: the request, and the loader that reports on it. */
final class PageLoadSession {
    @NonNull final PageLoader outer;
    @NonNull final PageLoadRequest request;

    PageLoadSession(@NonNull final PageLoader outer, @NonNull final PageLoadRequest request) {
        this.outer = outer;
        this.request = request;
    }
}
