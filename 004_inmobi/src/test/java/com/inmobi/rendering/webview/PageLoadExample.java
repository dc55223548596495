/*
 * Loads two pages through one PageLoader. No real page loads, so the example calls the client's
 * callbacks itself: a start, a redirect check and a finish, with an error before the finish for
 * the second page. The listener prints what it hears.
 */
package com.inmobi.rendering.webview;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Loads two pages, one finishing and one failing; the example plays the web view's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class PageLoadExample {
    @Test
    public void run() {
        PageLoader loader = new PageLoader(RuntimeEnvironment.getApplication(), new PageLoader.Listener() {
            @Override
            public void onLoaded(PageLoadRequest request) {
                System.out.println("listener heard: loaded " + request.url);
            }

            @Override
            public void onLoadFailed(PageLoadRequest request, Throwable error) {
                System.out.println("listener heard: failed " + request.url);
            }
        }, 15_000);
        play(loader, new PageLoadRequest("https://example.com/", false), false);
        play(loader, new PageLoadRequest("https://example.com/missing", false), true);
    }

    private static void play(PageLoader loader, PageLoadRequest request, boolean fail) {
        WebView webView = loader.load(request);
        System.out.println("loading " + shadowOf(webView).getLastLoadedUrl());
        // The shadow returns the client that load set on the web view, cast here so that its
        // callbacks can be driven.
        PageLoadClient client = (PageLoadClient) shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, request.url, null);
        // Neither request follows redirects, so a url other than its own is expected to be
        // overridden, and true is printed.
        System.out.println("redirect to another url blocked: " + client.shouldOverrideUrlLoading(webView, "https://example.org/"));
        if (fail) {
            // The legacy error callback marks this load failed, so the finish that follows is
            // expected to report nothing more.
            client.onReceivedError(webView, 404, "Not found", request.url);
        }
        client.onPageFinished(webView, request.url);
    }
}
