/*
 * Follows one WebView page load for a PageLoadSession and reports the outcome to the session
 * loader's listener. onPageStarted resets the load state and starts a PageLoadTimer thread. The
 * error callbacks set errored and report failure. onPageFinished sets finished and reports success
 * only if no error was seen and the request is not yet completed.
 */
package com.inmobi.rendering.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.atomic.AtomicBoolean;

class PageLoadClient extends WebViewClient {
    @NonNull final PageLoadSession session;
    boolean errored;
    AtomicBoolean finished;

    PageLoadClient(@NonNull final PageLoadSession session) {
        this.session = session;
    }

    /**
     * Resets the load state and starts a watchdog thread for this page load.
     */
    @Override
    public void onPageStarted(@NonNull final WebView webView, final String url, final Bitmap favicon) {
        finished = new AtomicBoolean(false);
        errored = false;
        new Thread(new PageLoadTimer(this, webView)).start();
    }

    @Override
    public void onPageFinished(@NonNull final WebView webView, final String url) {
        finished.set(true);
        // The errored flag and the completed check keep a failed or already completed request from
        // also being reported as loaded.
        if (!errored && !session.request.completed.get()) {
            session.loader.listener.onLoaded(session.request);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void onReceivedError(@NonNull final WebView view, final int errorCode, final String description, final String failingUrl) {
        // Unlike the newer overloads, this callback reports failure without checking whether the
        // request has already completed.
        errored = true;
        session.loader.listener.onLoadFailed(session.request, null);
    }

    // These two are called for every resource of the page; only the page itself failing, before
    // the request is completed, fails the load.
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(@NonNull final WebView view, @NonNull final WebResourceRequest request, @NonNull final WebResourceError error) {
        if (request.isForMainFrame() && !session.request.completed.get()) {
            errored = true;
            session.loader.listener.onLoadFailed(session.request, null);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(@NonNull final WebView view, @NonNull final WebResourceRequest request, @NonNull final WebResourceResponse errorResponse) {
        if (request.isForMainFrame() && !session.request.completed.get()) {
            errored = true;
            session.loader.listener.onLoadFailed(session.request, null);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(@SuppressWarnings("NullableProblems") final WebView view, final String url) {
        // Returning true cancels the navigation. When followRedirects is false, a redirect from
        // the request url to any other url is blocked, and loading the request url itself goes
        // ahead.
        return !session.request.followRedirects && !url.equals(session.request.url);
    }
}
