package com.inmobi.rendering.webview;

import android.support.annotation.NonNull;

/** One page load: the request, and the loader that reports on it. */
final class PageLoadSession {
    @NonNull final PageLoader loader;
    @NonNull final PageLoadRequest request;

    PageLoadSession(@NonNull final PageLoader loader, @NonNull final PageLoadRequest request) {
        this.loader = loader;
        this.request = request;
    }
}
