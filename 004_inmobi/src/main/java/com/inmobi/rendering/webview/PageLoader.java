package com.inmobi.rendering.webview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebView;

/** Loads pages in web views and tells its listener whether each one loaded or failed. */
final class PageLoader {
    interface Listener {
        void onLoaded(@NonNull PageLoadRequest request);

        void onLoadFailed(@NonNull PageLoadRequest request, @Nullable Throwable error);
    }

    @NonNull final Listener listener;
    /** How long a page may take from its start to its finish. */
    final long timeoutMillis;
    @NonNull private final Context context;

    PageLoader(@NonNull final Context context, @NonNull final Listener listener, final long timeoutMillis) {
        this.context = context;
        this.listener = listener;
        this.timeoutMillis = timeoutMillis;
    }

    /** Loads the request's page in a new web view, which it returns. */
    @NonNull
    WebView load(@NonNull final PageLoadRequest request) {
        final WebView webView = new WebView(context);
        webView.setWebViewClient(new PageLoadClient(new PageLoadSession(this, request)));
        webView.loadUrl(request.url);
        return webView;
    }
}
