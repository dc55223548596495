package com.inmobi.rendering.webview;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import java.util.concurrent.TimeoutException;

/**
 * The watchdog of a page load: it waits out the timeout on its own thread, then, on the main
 * thread in order with the web view's callbacks, a load not finished by then is given up (its
 * request completed), stopped and reported failed.
 */
final class PageLoadTimer implements Runnable {
    @NonNull private final PageLoadClient client;
    @NonNull private final WebView webView;

    PageLoadTimer(@NonNull final PageLoadClient client, @NonNull final WebView webView) {
        this.client = client;
        this.webView = webView;
    }

    @Override
    public void run() {
        final PageLoadSession session = client.session;
        try {
            Thread.sleep(session.loader.timeoutMillis);
        } catch (InterruptedException e) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (client.finished.get() || !session.request.completed.compareAndSet(false, true)) {
                    return;
                }
                webView.stopLoading();
                session.loader.listener.onLoadFailed(session.request,
                        new TimeoutException("Page not loaded in " + session.loader.timeoutMillis + " ms"));
            }
        });
    }
}
