/*
 * Plays two taps on a native ad's download action against a local HTTP server that prints each
 * request it gets. The first tap is for an app already installed, which is expected to be opened.
 * The second is for an app not installed: its download service is run by hand until it stops
 * itself, and then an installer is started. The listener prints each status and progress change
 * that the download manager passes on.
 */
package com.inmobi.ads;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.inmobi.ads.NativeTracker.TrackerEventType;
import com.inmobi.commons.sdk.SdkContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Taps the download action of two native ads, an installed app and an app to download, and prints what happens. */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadExample {
    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            System.out.println("server got " + exchange.getRequestURI());
            // Paths ending in .apk get a 10 000-byte body; tracker pings get an empty one.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".apk") ? new byte[10_000] : new byte[0];
            // A length of -1 tells the server that no body follows.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        List<NativeTracker> trackers = new ArrayList<>();
        // One tracker per event type, with the type in its path, so the server's output shows
        // which events fired.
        for (TrackerEventType type : TrackerEventType.values()) {
            trackers.add(new NativeTracker(base + "/tracker/" + type, type));
        }

        Application app = RuntimeEnvironment.getApplication();
        // UrlUtils, NetworkUtils and the permission activity read the context kept here.
        SdkContext.setContext(app);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Grants storage writes and reports external storage as mounted, for the second tap's
        // download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ComponentName installed = new ComponentName("com.example.installed", "com.example.installed.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installed);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher activity is registered for the installed package so that the package manager
        // can find something to open for it.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installed, launcher);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAdContainer container = new ActivityAdContainer(activity, Map.of("ad", "example"));
        NativeDownloadManager.getInstance().setDownloadListener((status, progress) ->
                System.out.println("download status " + status + ", progress " + progress + "%"));

        System.out.println("tap 1: an installed app");
        // This asset's package is registered above, so the tap is expected to open the app rather
        // than download it; the next started activity shows which.
        NativeDownloadManager.getInstance().download(new NativeAsset(base + "/installed.apk", "com.example.installed", null, trackers), container);
        System.out.println("opened " + shadowOf(app).getNextStartedActivity());

        System.out.println("tap 2: an app to download");
        NativeDownloadManager.getInstance().download(new NativeAsset(base + "/example.apk", "com.example.app", null, trackers), container);
        // Runs what the tap posted to the main looper before the started service is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        System.out.println("started " + intent.getComponent().getShortClassName() + " for " + intent.getStringExtra("apk_url"));
        // Started services are not run by the test framework, so the example builds this one and
        // calls onStartCommand itself.
        ApkDownloader.ApkDownloadService service = Robolectric.buildService(ApkDownloader.ApkDownloadService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        // Idles the main looper while waiting, so that posted progress updates run and the
        // listener prints them.
        while (!shadowOf(service).isStoppedBySelf()) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(app).getNextStartedActivity();
        System.out.println("installer started for " + installer.getData() + " (" + installer.getType() + ")");
        // Waits half a second so that tracker pings on their own threads can reach the server
        // before it stops.
        Thread.sleep(500);
        server.stop(0);
    }
}
