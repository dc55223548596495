/*
 * Drives a PageLoadClient's callbacks by hand and records what the listener hears in heard, one
 * entry per report. The tests check four things. A finished page is reported loaded once despite
 * its resources' errors. Each main-frame error reports failed and silences the finish. Redirects
 * are blocked unless followed, and a completed request reports nothing. The timeout gives up a
 * page not finished in time, but not one finished first.
 */
package com.inmobi.rendering.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageLoaderTest {
    private static final String URL = "https://example.com/";
    /**
     * Each entry is "loaded", or "failed " plus the error's toString, so a null error reads
     * "failed null".
     */
    private final List<String> heard = new ArrayList<>();
    private WebView webView;

    /**
     * Builds a new loader per call with the given timeout and keeps its web view in the field,
     * because every callback must be passed that web view.
     */
    private PageLoadClient load(PageLoadRequest request, long timeoutMillis) {
        webView = new PageLoader(RuntimeEnvironment.getApplication(), new PageLoader.Listener() {
            @Override
            public void onLoaded(PageLoadRequest loaded) {
                heard.add("loaded");
            }

            @Override
            public void onLoadFailed(PageLoadRequest failed, Throwable error) {
                heard.add("failed " + error);
            }
        }, timeoutMillis).load(request);
        return (PageLoadClient) shadowOf(webView).getWebViewClient();
    }

    /** A request for the page itself, or for one of its resources. */
    private static WebResourceRequest frame(boolean main) {
        // Every method call on the proxy returns main, so isForMainFrame answers with it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> main);
    }

    @Test
    public void finishedPageIsReportedLoadedOnceWhateverItsResourcesDo() {
        PageLoadClient client = load(new PageLoadRequest(URL, false), 60_000);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        client.onPageStarted(webView, URL, null);
        // These errors are for a resource, not the main frame, so they must not fail the page.
        client.onReceivedError(webView, frame(false), null);
        client.onReceivedHttpError(webView, frame(false), null);
        client.onPageFinished(webView, URL);
        assertEquals(List.of("loaded"), heard);
    }

    @Test
    public void eachErrorIsReportedFailedAndItsFinishIsNotLoaded() {
        // Three loads, one per error callback: the legacy code-and-description one, then the
        // request-based error and the HTTP error for the main frame.
        for (int error = 0; error < 3; error++) {
            PageLoadClient client = load(new PageLoadRequest(URL, false), 60_000);
            client.onPageStarted(webView, URL, null);
            if (error == 0) {
                client.onReceivedError(webView, -2, "host lookup", URL);
            } else if (error == 1) {
                client.onReceivedError(webView, frame(true), null);
            } else {
                client.onReceivedHttpError(webView, frame(true), null);
            }
            client.onPageFinished(webView, URL);
        }
        // Each failure is reported with a null error, and none of the three finishes adds
        // "loaded".
        assertEquals(List.of("failed null", "failed null", "failed null"), heard);
    }

    @Test
    public void redirectsAreBlockedUnlessFollowedAndCompletedRequestsReportNothing() {
        PageLoadRequest request = new PageLoadRequest(URL, false);
        PageLoadClient client = load(request, 60_000);
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/next"));
        assertFalse(client.shouldOverrideUrlLoading(webView, URL));
        // With followRedirects true, the same other url is let through.
        assertFalse(load(new PageLoadRequest(URL, true), 60_000).shouldOverrideUrlLoading(webView, "https://example.com/next"));

        // Marking the request completed by hand stands for a load given up, after which no
        // callback may report.
        request.completed.set(true);
        client.onPageStarted(webView, URL, null);
        client.onReceivedError(webView, frame(true), null);
        client.onReceivedHttpError(webView, frame(true), null);
        client.onPageFinished(webView, URL);
        assertEquals(List.of(), heard);
    }

    @Test
    public void pageNotFinishedInTimeIsGivenUpAndReportedFailedButOneFinishedBeforeTheWatchdogsPostRunsIsLoaded()
            throws InterruptedException {
        // A 10 ms timeout makes the watchdog's thread wake almost at once.
        PageLoadRequest request = new PageLoadRequest(URL, false);
        PageLoadClient client = load(request, 10);
        client.onPageStarted(webView, URL, null);
        // The watchdog sleeps on its own thread and then posts to the main looper, which runs
        // posts here only when idled. So the loop idles up to 500 times, 10 ms apart (about 5 s),
        // until a report arrives.
        for (int wait = 0; wait < 500 && heard.isEmpty(); wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The posted runnable completes the request before it reports the timeout, so the finish
        // below reports nothing.
        assertTrue(request.completed.get());
        client.onPageFinished(webView, URL);
        // The message carries the loader's 10 ms timeout.
        assertEquals(List.of("failed java.util.concurrent.TimeoutException: Page not loaded in 10 ms"), heard);

        heard.clear();
        PageLoadClient finishing = load(new PageLoadRequest(URL, false), 10);
        finishing.onPageStarted(webView, URL, null);
        // Waits only until the watchdog's runnable is queued (the looper no longer idle), without
        // running it, so the finish below comes first.
        for (int wait = 0; wait < 500 && shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
            Thread.sleep(10);
        }
        finishing.onPageFinished(webView, URL);
        // The queued runnable runs only now, after the finish, and must add nothing, which leaves
        // just "loaded".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loaded"), heard);
    }
}
