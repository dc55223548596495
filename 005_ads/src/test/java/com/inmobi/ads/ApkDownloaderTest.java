/*
 * Drives NativeDownloadManager end to end under Robolectric against a local HttpServer that serves
 * the APK, the tracker pings and an error status. Each test taps an asset through tap, which calls
 * download and drains the main looper. Download service intents are then run by hand through
 * startDownloadService. Results are read from three places: the status/progress strings the
 * download listener appends to changes, the tracker paths the server appends to hits, and the
 * activities and services Robolectric records as started. responsesHeld lets a test freeze every
 * server response to observe a download in flight, and it must be released before the server
 * stops.
 */
package com.inmobi.ads;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.inmobi.ads.NativeTracker.TrackerEventType;
import com.inmobi.commons.sdk.SdkContext;
import com.inmobi.rendering.InMobiAdActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {
    /**
     * Synchronized because the server's handler threads append to it while the test thread reads
     * and copies it in assertHits.
     */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    private final List<String> changes = new ArrayList<>();
    /**
     * Starts as an already-open latch (count 0), so responses go out at once. A test that assigns
     * a latch of 1 blocks every request, tracker pings included, after the ping is recorded and
     * until countDown. The field is volatile so handler threads see the new latch.
     */
    private volatile CountDownLatch responsesHeld = new CountDownLatch(0);
    private HttpServer server;
    private Application app;
    private Activity activity;
    private ActivityAdContainer container;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only tracker pings are recorded. substring(3) drops "/t/" but keeps the query, so a
            // request for /t/DOWNLOADER_INIT?ad=7 is kept as DOWNLOADER_INIT?ad=7.
            if (path.startsWith("/t/")) {
                hits.add(exchange.getRequestURI().toString().substring(3));
            }
            try {
                responsesHeld.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Only /app.apk has a body, 5000 zero bytes; every other path, /other.apk included,
            // answers with none, which lets the two-download test tell the files apart by their
            // length.
            byte[] body = path.equals("/app.apk") ? new byte[5000] : new byte[0];
            // /bad.apk alone gets status 500; a length of -1 tells HttpServer that no body
            // follows.
            exchange.sendResponseHeaders(path.equals("/bad.apk") ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        SdkContext.setContext(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The container's pair "ad"→"7" is the ?ad=7 that ends every hit asserted below.
        container = new ActivityAdContainer(activity, Map.of("ad", "7"));
        // Each callback is kept as "status/progress", for example "1/100", and tests compare only
        // these strings.
        NativeDownloadManager.getInstance().setDownloadListener((status, progress) -> changes.add(status + "/" + progress));
        // Defaults are permission granted and storage mounted, so a download can go ahead unless a
        // test changes one of them.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test has its own files folder, which FileProvider would keep from the first install.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void tearDown() {
        // Releases any handler still waiting on a held latch before the server is stopped.
        responsesHeld.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private NativeAsset asset(String downloadUrl, String appPackage, String fallbackUrl) {
        List<NativeTracker> trackers = new ArrayList<>();
        for (TrackerEventType type : TrackerEventType.values()) {
            // substring(19) strips the first 19 characters of the constant's name, leaving the
            // short names such as DOWNLOADER_INIT and FALLBACK_URL that tests expect in hits. Each
            // event type gets its own tracker path.
            trackers.add(new NativeTracker(url("/t/" + type.name().substring(19)), type));
        }
        return new NativeAsset(downloadUrl, appPackage, fallbackUrl, trackers);
    }

    private void tap(NativeAsset asset) {
        NativeDownloadManager.getInstance().download(asset, container);
        idle();
    }

    private void tap(String downloadUrl, String appPackage, String fallbackUrl) {
        tap(asset(downloadUrl, appPackage, fallbackUrl));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, idling the main looper each round so
        // callbacks posted from other threads get delivered. On timeout it returns quietly and the
        // next assertion fails instead.
        for (int wait = 0; wait < 500 && !done.getAsBoolean(); wait++) {
            Thread.sleep(10);
            idle();
        }
    }

    private ApkDownloader.ApkDownloadService startDownloadService() {
        // Robolectric only records startService, so the service is built here and given its intent
        // by hand, with start id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        ApkDownloader.ApkDownloadService service = Robolectric.buildService(ApkDownloader.ApkDownloadService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    private void runDownloadService() throws InterruptedException {
        ApkDownloader.ApkDownloadService service = startDownloadService();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    private void assertHits(String... expected) throws InterruptedException {
        // Waits for at least the expected count, then sorts both sides because pings are separate
        // requests in no fixed order. Comparing whole lists makes an extra hit fail too.
        waitFor(() -> hits.size() >= expected.length);
        List<String> got = new ArrayList<>(hits);
        Collections.sort(got);
        assertEquals(Stream.of(expected).sorted().toList(), got);
    }

    @Test
    public void permissionIsAskedThenTheApkIsDownloadedOnceAndInstalledAndOnTheNextTapInstalledAtOnce() throws Exception {
        // With permission denied, the tap starts InMobiAdActivity to ask for it instead of
        // starting the service.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        NativeAsset asset = asset(url("/app.apk"), "com.example.app", null);
        tap(asset);
        Intent ask = shadowOf(app).getNextStartedActivity();
        InMobiAdActivity asking = Robolectric.buildActivity(InMobiAdActivity.class, ask).setup().get();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        asking.onRequestPermissionsResult(1, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(asking.isFinishing());

        // Holding responses keeps the download in flight; "0/0" shows it has begun, and the tap
        // made during it must not start a second service.
        responsesHeld = new CountDownLatch(1);
        ApkDownloader.ApkDownloadService service = startDownloadService();
        waitFor(() -> changes.contains("0/0"));
        tap(asset);
        assertNull(shadowOf(app).getNextStartedService());
        responsesHeld.countDown();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // The first change is "-1/0" and the last "1/100", and exactly one installer activity
        // opens on the FileProvider content URI with the APK MIME type.
        assertEquals("-1/0", changes.get(0));
        assertEquals("1/100", changes.get(changes.size() - 1));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("content://com.inmobi.ads.fileprovider/downloads/app.apk", installer.getData().toString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertHits("DOWNLOADER_INIT?ad=7", "DOWNLOADER_DOWNLOADING?ad=7", "DOWNLOADER_DOWNLOADED?ad=7");

        changes.clear();
        // A tap after the download reports only "1/0" and reopens the installer on the same URI.
        tap(url("/app.apk"), "com.example.app", null);
        assertEquals(List.of("1/0"), changes);
        assertEquals(installer.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void twoDownloadsStartedTogetherEachGetTheirOwnFile() throws Exception {
        responsesHeld = new CountDownLatch(1);
        tap(url("/app.apk"), null, null);
        tap(url("/other.apk"), null, null);
        // Both taps queued a service intent. The first runs with start id 1, and the second is
        // delivered to the same service with start id 2 while responses are still held.
        startDownloadService().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        responsesHeld.countDown();
        File downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        waitFor(() -> new File(downloads, "other.apk").exists() && !ApkDownloader.ApkDownloadService.isDownloading());
        // /other.apk answers with no body, so app.apk still holding 5000 bytes shows the second
        // download did not write over the first file.
        assertEquals(5000, new File(downloads, "app.apk").length());
    }

    @Test
    public void installedAppIsOpenedThroughADeferringContainerAndNothingIsDownloaded() {
        ComponentName main = new ComponentName("com.example.app", "com.example.app.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity makes the package count as installed.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        container.deferLaunch = true;
        tap(url("/app.apk"), "com.example.app", null);
        assertEquals("com.example.app", shadowOf(activity).getNextStartedActivity().getPackage());
        // Even with deferLaunch set, the launch goes straight through the activity:
        // pendingLaunchIntent stays null, and no service or listener change follows.
        assertNull(container.pendingLaunchIntent);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(List.of(), changes);
    }

    @Test
    public void deniedPermissionWithoutRationaleOpensTheFallback() throws Exception {
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        tap(url("/app.apk"), null, "https://example.com/app");
        InMobiAdActivity asking = Robolectric.buildActivity(InMobiAdActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(app).clearNextStartedActivities();
        asking.onRequestPermissionsResult(1, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        // A denied result opens only the fallback URL, once, with its FALLBACK_URL ping.
        assertEquals("https://example.com/app", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertHits("FALLBACK_URL?ad=7");
    }

    @Test
    public void serverErrorReportsAnErrorAndOpensTheFallback() throws Exception {
        tap(url("/bad.apk"), null, "https://example.com/app");
        runDownloadService();
        // Only the first and last changes are compared, so the changes in between are left open.
        assertEquals(List.of("-1/0", "2/0"), List.of(changes.get(0), changes.get(changes.size() - 1)));
        assertEquals("https://example.com/app", shadowOf(app).getNextStartedActivity().getDataString());
        assertHits("DOWNLOADER_INIT?ad=7", "DOWNLOADER_DOWNLOADING?ad=7", "DOWNLOADER_ERROR?ad=7", "FALLBACK_URL?ad=7");
    }

    @Test
    public void unmountedStorageOrAnUrlThatIsNeitherApkNorWebIsAnErrorUnlessTheFallbackOpens() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap(url("/app.apk"), null, "https://example.com/app");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap("market://details?id=com.example.app", null, null);
        tap("market://details?id=com.example.app", null, "https://example.com/app");
        assertEquals(List.of("2/0", "2/0"), changes);
        assertEquals("https://example.com/app", shadowOf(app).getNextStartedActivity().getDataString());
        assertHits("DOWNLOADER_ERROR?ad=7", "DOWNLOADER_ERROR?ad=7", "FALLBACK_URL?ad=7");
    }

    @Test
    public void webUrlWhosePageNeverFinishesFallsBack() throws Exception {
        tap(url("/landing"), null, "https://example.com/app");
        // Moves the main looper's clock 60 seconds ahead so pending timed work runs; /landing
        // answers 200 with no body, and the outcome is one "-1/0" change plus the fallback.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(List.of("-1/0"), changes);
        assertEquals("https://example.com/app", shadowOf(app).getNextStartedActivity().getDataString());
        assertHits("DOWNLOADER_INIT?ad=7", "FALLBACK_URL?ad=7");
    }
}
