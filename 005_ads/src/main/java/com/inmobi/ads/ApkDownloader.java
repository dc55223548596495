/*
 * Gets a native ad's app onto the device: it opens the app if it is already installed, otherwise
 * downloads the APK and opens the system installer. start checks for an installed package and then
 * the storage write permission, requesting it through the ad activity with a ResultReceiver that
 * runs start again. startDownload then picks between a file already on disk, the background
 * ApkDownloadService, a CallbackWebView that resolves a web URL to an .apk URL, and the fallback
 * URL. updateStatus sets the status on the main thread and fires the matching tracker, while
 * progress is written by the service thread. The service reaches the current downloader only
 * through a static weak reference that startDownload sets before each attempt.
 */
package com.inmobi.ads;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.inmobi.commons.core.reporting.ErrorEvent;
import com.inmobi.commons.core.reporting.ErrorReporter;
import com.inmobi.commons.core.utilities.Logger;
import com.inmobi.commons.core.utilities.NetworkUtils;
import com.inmobi.commons.core.utilities.UrlUtils;
import com.inmobi.commons.sdk.SdkContext;
import com.inmobi.rendering.InMobiAdActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One instance serves one native asset; initialize must run before start, since start and every
 * later step read nativeAsset, downloadUrl and container.
 */
public class ApkDownloader {
    static final String TAG = ApkDownloader.class.getSimpleName();
    private NativeAsset nativeAsset;
    String downloadUrl;
    /**
     * Written only on the main thread by updateStatus; values follow the trackers fired for them:
     * -1 init, 0 downloading, 1 downloaded, 2 error, and -2 until the first update.
     */
    public int downloadStatus = -2;
    /**
     * Percent from 0 to 100, written by the service's download thread and followed by a
     * notifyStatusChanged call.
     */
    public int progress = 0;
    /**
     * Set when a permission request comes back RESULT_CANCELED; together with no rationale to
     * show, it makes start stop asking and fire the fallback tracker.
     */
    boolean permissionDenied;
    /**
     * Routes launches and trackers: an ActivityAdContainer with deferLaunch receives intents to
     * launch itself, and trackers fire only for an ActivityAdContainer.
     */
    AdContainer container;

    public final void initialize(@NonNull NativeAsset nativeAsset, @NonNull AdContainer container) {
        this.nativeAsset = nativeAsset;
        // Kept apart from the asset because loadInWebView replaces it with the resolved .apk URL.
        this.downloadUrl = nativeAsset.getDownloadUrl();
        this.container = container;
    }

    /**
     * Entry point, and run again by the permission ResultReceiver after each request returns.
     */
    public final void start() {
        // Without an SDK context nothing can be launched or downloaded, so it returns with no
        // status change.
        Context context = SdkContext.getContext();
        if (context == null) {
            return;
        }

        // Opens the app directly when it is already installed
        String packageName = nativeAsset.getAppPackage();
        if (!TextUtils.isEmpty(packageName)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                // A deferring activity container takes the intent and launches it itself; the
                // permission request and the installer intent follow the same routing.
                if (container instanceof ActivityAdContainer && ((ActivityAdContainer) container).deferLaunch) {
                    ((ActivityAdContainer) container).pendingLaunchIntent = intent;
                    ((ActivityAdContainer) container).launchPendingIntent();
                } else {
                    SdkContext.startActivity(context, intent);
                }
                return;
            }
        }

        // Below API 23 the permission is granted at install time, so only newer devices need the
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context
                .checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (this.container.getContainerContext() != null) {
                Context containerContext = this.container.getContainerContext();

                // shouldShowRequestPermissionRationale returns false after a denial when the user
                // chose not to be asked again, so a new request would show no dialog.
                if (containerContext instanceof Activity && permissionDenied && !ActivityCompat
                        .shouldShowRequestPermissionRationale((Activity) containerContext,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Logger.log(Logger.InternalLogLevel.ERROR, "AdsSdk",
                            "WRITE_EXTERNAL_STORAGE permission denied. Cannot start the APK download process");
                    fireFallbackTracker();
                    return;
                }
            }
            // new Handler() binds to the calling thread's looper, so start must run on a thread
            // that has one for the result to arrive.
            ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
                @Override
                public final void onReceiveResult(int resultCode, @Nullable Bundle resultData) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // A cancel marks the denial; either way start runs again and then
                        // downloads, reaches the denied branch above, or asks again when a
                        // rationale can still be shown.
                        if (resultCode == Activity.RESULT_CANCELED) {
                            permissionDenied = true;
                        }
                        start();
                    }
                }
            };

            if (container instanceof ActivityAdContainer && ((ActivityAdContainer) container).deferLaunch) {
                ((ActivityAdContainer) container).pendingLaunchIntent = InMobiAdActivity.getPermissionRequestIntent(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, resultReceiver);
                ((ActivityAdContainer) container).launchPendingIntent();
            } else {
                InMobiAdActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, resultReceiver);
            }
            return;
        }

        // Any exception thrown while starting the download is reported as status 2.
        try {
            startDownload();
        } catch (Exception e) {
            updateStatus(2);
        }

    }

    /**
     * Fires the fallback tracker when the fallback URL could be opened, otherwise reports a download error.
     */
    private void handleFallback(@NonNull Context context) {
        // Unlike fireFallbackTracker this also reports failure: the tracker fires only when
        // openUrl returned the fallback URL itself and the container is an ActivityAdContainer,
        // and every other outcome, an empty fallback URL included, sets status 2.
        String fallbackUrl = nativeAsset.getFallbackUrl();
        if (!TextUtils.isEmpty(fallbackUrl)) {
            String followUrl = UrlUtils.openUrl(context, fallbackUrl, null);
            if (fallbackUrl.equals(followUrl) && container instanceof ActivityAdContainer) {
                nativeAsset.fireTrackers(NativeTracker.TrackerEventType.TRACKER_EVENT_TYPE_FALLBACK_URL,
                        ((ActivityAdContainer) container).getTrackerParams(nativeAsset));
            } else {
                updateStatus(2);
            }
        } else {
            updateStatus(2);
        }
    }

    /**
     * Fires the fallback tracker when the fallback URL could be opened.
     */
    final void fireFallbackTracker() {
        // Used where no error status should be set here: after a final permission denial and after
        // a failed service download, which already sent status 2.
        final Context context = SdkContext.getContext();
        if (context == null) {
            return;
        }
        final String fallbackUrl = nativeAsset.getFallbackUrl();
        if (!TextUtils.isEmpty(fallbackUrl)) {
            String redirectedUrl = UrlUtils.openUrl(context, fallbackUrl, null);
            if (fallbackUrl.equals(redirectedUrl) && container instanceof ActivityAdContainer) {
                nativeAsset.fireTrackers(NativeTracker.TrackerEventType.TRACKER_EVENT_TYPE_FALLBACK_URL, ((ActivityAdContainer)container).getTrackerParams(nativeAsset));
            }
        }
    }

    final void startDownload() {
        // Null means external storage is not mounted or the path could not be built.
        File apkFile = getDestinationFile();
        if (apkFile == null) {
            updateStatus(2);
            return;
        }

        // The weak reference is repointed before any check, so updates from a running download
        // reach the downloader that called last.
        ApkDownloadService.setDownloader(this);
        // While the service is mid-download this downloader only reports downloading; the status
        // check keeps repeated calls from firing the downloading tracker again.
        if (ApkDownloadService.isDownloading() && downloadStatus != 0) {
            // The status is set later on the main thread, so it can't be read back here.
            updateStatus(0);
            return;
        }

        if (downloadStatus == 0) {
            return;
        }

        // A file at the destination counts as finished and goes straight to the installer; the
        // service only creates it by renaming a completed .tmp file.
        if (apkFile.exists()) {
            updateStatus(1);
            launchInstaller();
            return;
        }

        // Without a network it returns and leaves the status unchanged.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        Context context = SdkContext.getContext();
        // Only a URL ending in .apk goes to the service; status -1 fires the init tracker first,
        // and the URL and file travel as intent extras.
        if (downloadUrl != null && downloadUrl.endsWith(".apk") && context != null) {
            updateStatus(-1);
            Intent intent = new Intent(context, ApkDownloadService.class);
            intent.putExtra("apk_url", downloadUrl);
            intent.putExtra("apk_destination", apkFile);
            context.startService(intent);
        } else {
            // Any other URL: a web URL is followed in a web view that may resolve to an .apk, and
            // anything else goes to the fallback.
            final Context fallbackContext = SdkContext.getContext();
            if (fallbackContext == null) {
                return;
            }
            if (downloadUrl != null && UrlUtils.isWebUri(Uri.parse(downloadUrl))) {
                updateStatus(-1);
                // Posted to the main looper so the web view is created on the main thread,
                // whichever thread startDownload runs on.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInWebView(fallbackContext);
                    }
                }, 100);
            } else {
                handleFallback(fallbackContext);
            }
        }
    }

    // Follows the download URL in a web view to find the final URL
    private void loadInWebView(final Context context) {
        // An .apk result replaces downloadUrl and re-enters startDownload, which recomputes the
        // file name from it and takes the service path; an empty result, a null from the timeout
        // or a non-.apk page goes to handleFallback.
        new CallbackWebView(context, new CallbackWebView.ResultCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result) && result.endsWith(".apk")) {
                    downloadUrl = result;
                    startDownload();
                } else {
                    handleFallback(context);
                }
            }
        }).loadUrl(downloadUrl);
    }

    private File getDestinationFile() {
        String filename;
        try {
            // Unmounted storage returns null at once, which startDownload reports as status 2.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return null;
            }
            // With no SDK context the NullPointerException lands in the outer catch and the method
            // returns null.
            File directory = SdkContext.getContext().getExternalFilesDir(
                    Environment.DIRECTORY_DOWNLOADS);

            try {
                String[] parts = downloadUrl.split("/");
                filename = parts[parts.length - 1];
            } catch (Exception e) {
                filename = downloadUrl;
            }

            // File joins parent and child, so the leading slash does not make the path absolute
            // and the file stays in the app's external Downloads directory.
            return new File(directory, "/" + filename);

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Finds the file the same way it was handed to the service, from the current downloadUrl.
     */
    private void launchInstaller() {
        File file = getDestinationFile();
        Context context = SdkContext.getContext();
        if (file != null && context != null) {
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.parse("file://" + file);
            } else {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                // Read access is granted to these two installer packages directly, since the
                // intent carries only FLAG_ACTIVITY_CLEAR_TOP and no grant flag.
                context.grantUriPermission("com.android.packageinstaller", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.grantUriPermission("com.google.android.packageinstaller", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            if (container instanceof ActivityAdContainer && ((ActivityAdContainer) container).deferLaunch) {
                ((ActivityAdContainer) container).pendingLaunchIntent = intent;
                ((ActivityAdContainer) container).launchPendingIntent();
            } else {
                SdkContext.startActivity(context, intent);
            }
        }
    }

    /**
     * Callable from any thread: the field write and notification are posted to the main thread, so
     * a read right after the call still sees the old value, while the tracker fires at once on the
     * caller's thread. -2 and unknown values fire nothing, and tracker failures are reported, not
     * thrown.
     */
    private void updateStatus(final int status) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                downloadStatus = status;
                // This already runs on the main thread, and notifyStatusChanged posts once more,
                // so the manager runs one message later.
                notifyStatusChanged();
            }
        });
        try {
            if (container instanceof ActivityAdContainer) {
                ActivityAdContainer activityAdContainer = (ActivityAdContainer) container;
                switch (status) {
                    case -2:
                        break;
                    case -1:
                        nativeAsset.fireTrackers(NativeTracker.TrackerEventType.TRACKER_EVENT_TYPE_DOWNLOADER_INIT,
                                activityAdContainer.getTrackerParams(nativeAsset));
                        break;
                    case 0:
                        nativeAsset.fireTrackers(NativeTracker.TrackerEventType.TRACKER_EVENT_TYPE_DOWNLOADER_DOWNLOADING,
                                activityAdContainer.getTrackerParams(nativeAsset));
                        break;
                    case 1:
                        nativeAsset.fireTrackers(NativeTracker.TrackerEventType.TRACKER_EVENT_TYPE_DOWNLOADER_DOWNLOADED,
                                activityAdContainer.getTrackerParams(nativeAsset));
                        break;
                    case 2:
                        nativeAsset.fireTrackers(NativeTracker.TrackerEventType.TRACKER_EVENT_TYPE_DOWNLOADER_ERROR,
                                activityAdContainer.getTrackerParams(nativeAsset));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(new ErrorEvent(e));
        }
    }

    // Posts a status or progress change to the main thread
    private void notifyStatusChanged() {
        // No value is passed along; the manager's run is only called after the fields have been
        // written.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NativeDownloadManager.getInstance().run();
            }
        });
    }

    /**
     * Started service that downloads one APK per start command on its own HandlerThread; the
     * static downloaderRef and downloading flag link it to whichever ApkDownloader registered
     * last.
     */
    public static class ApkDownloadService extends Service {
        /**
         * Weak so the service does not keep an ad's downloader alive; once it is collected, status
         * and progress updates are dropped.
         */
        private static WeakReference<ApkDownloader> downloaderRef;
        private String apkUrl;
        private File destFile;
        /**
         * True only while handleMessage is transferring; startDownload reads it to avoid starting
         * a second download.
         */
        private static boolean downloading;
        private Looper looper;
        private DownloadHandler handler;

        public static void setDownloader(ApkDownloader downloader) {
            downloaderRef = new WeakReference<>(downloader);
        }

        public static boolean isDownloading() {
            return downloading;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // A single thread per service instance, so queued downloads run off the main thread
            // one at a time in arrival order.
            HandlerThread thread = new HandlerThread("ApkDownloaderThread");
            thread.start();
            looper = thread.getLooper();
            handler = new DownloadHandler(looper);
        }

        @Override
        public void onDestroy() {
            // Downloads already queued still run; then the thread ends.
            looper.quitSafely();
            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            super.onStartCommand(intent, flags, startId);
            // Without an intent there is nothing to download.
            if (intent == null) {
                return START_NOT_STICKY;
            }
            apkUrl = intent.getStringExtra("apk_url");
            if (apkUrl == null) {
                notifyStatus(2);
                return START_NOT_STICKY;
            }
            // destFile is an instance field, so a start without this extra reuses the file from an
            // earlier start of the same instance.
            if (intent.hasExtra("apk_destination")) {
                destFile = (File) intent.getSerializableExtra("apk_destination");
            }
            if (destFile == null) {
                notifyStatus(2);
                return START_NOT_STICKY;
            }
            Message message = handler.obtainMessage();
            message.arg1 = startId;
            message.obj = Pair.create(apkUrl, destFile);
            handler.sendMessage(message);
            // START_REDELIVER_INTENT asks the system to restart the service with this intent if
            // its process dies before the start is stopped.
            return START_REDELIVER_INTENT;

        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Drops the status when no downloader is registered or it has been collected.
         */
        private static void notifyStatus(int status) {
            ApkDownloader downloader = getDownloader();
            if (downloader != null) {
                downloader.updateStatus(status);
            }
        }

        private static ApkDownloader getDownloader() {
            if (downloaderRef == null) {
                return null;
            }
            return downloaderRef.get();
        }

        private final class DownloadHandler extends Handler {
            DownloadHandler(Looper looper) {
                super(looper);
            }

            @Override
            public final void handleMessage(Message msg) {
                // This start's url and file come with its message; the fields already hold those
                // of any later start.
                @SuppressWarnings("unchecked")
                Pair<String, File> start = (Pair<String, File>) msg.obj;
                String apkUrl = start.first;
                File destFile = start.second;
                // Clears the old file and any partial .tmp first, so startDownload's exists check
                // cannot see a stale copy during this transfer.
                deleteFiles(destFile);
                // Status 0 is sent before the flag is set, so startDownload can briefly see status
                // 0 with isDownloading false and returns on its status check.
                ApkDownloadService.notifyStatus(0);
                downloading = true;
                try {
                    URL url = new URL(apkUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Only the connect timeout is set; getResponseCode already opens the
                    // connection, so the later connect call changes nothing.
                    connection.setConnectTimeout(10000);
                    int responseCode = connection.getResponseCode();
                    // Any code but 200, including redirects HttpURLConnection does not follow,
                    // ends in the catch as an error.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        throw new Exception();
                    }
                    // getContentLength gives -1 when the server sends no length or the length does
                    // not fit an int.
                    int totalLength = connection.getContentLength();
                    connection.connect();
                    // Bytes go to the destination name plus .tmp and are renamed only after the
                    // stream ends.
                    File tempFile = new File(destFile.toString() + ".tmp");
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    InputStream is = connection.getInputStream();
                    try {
                        byte[] buffer = new byte[1024];
                        int downloadedLength = 0;
                        int lastProgress = -1;
                        int count = 0;
                        while ((count = is.read(buffer)) > 0) {
                            downloadedLength += count;
                            fos.write(buffer, 0, count);
                            // Without a content length the progress can't be told, so it stays 0.
                            int newProgress = totalLength > 0 ? (int) (downloadedLength * 1.0 * 100.0 / totalLength) : 0;
                            // The 1.0 factor makes the math double, so downloadedLength times 100
                            // cannot overflow int; for example 512000 of 2048000 bytes gives 25,
                            // and notifications go out only when the whole percent changes.
                            if (lastProgress != newProgress) {
                                ApkDownloader downloader = getDownloader();
                                if (downloader != null) {
                                    downloader.progress = newProgress;
                                }
                                downloader = getDownloader();
                                if (downloader != null) {
                                    downloader.notifyStatusChanged();
                                }
                            }
                            lastProgress = newProgress;
                        }
                    } finally {
                        fos.close();
                        is.close();
                        connection.disconnect();
                    }
                    // The destination is removed before the rename because renameTo may fail when
                    // the target exists on some file systems.
                    destFile.delete();
                    tempFile.renameTo(destFile);
                    ApkDownloadService.notifyStatus(1);
                    ApkDownloader downloader = getDownloader();
                    if (downloader != null) {
                        downloader.launchInstaller();
                    }
                } catch (Exception e) {
                    // A bad URL, a non-200 response or an I/O error all send status 2, fire the
                    // fallback tracker and remove both files.
                    ApkDownloadService.notifyStatus(2);
                    ApkDownloader downloader = getDownloader();
                    if (downloader != null) {
                        downloader.fireFallbackTracker();
                    }
                    deleteFiles(destFile);
                } finally {
                    // Cleared in finally so a later start can begin a new transfer whether this
                    // one succeeded or failed.
                    downloading = false;
                }
                stopSelf();
            }
        }

        /**
         * Removes the destination and its .tmp sibling; delete results are ignored, so missing
         * files cause no error.
         */
        private void deleteFiles(File destFile) {
            File tempFile = new File(destFile.toString() + ".tmp");
            destFile.delete();
            tempFile.delete();
        }
    }

    /**
     * Loads a URL and reports the URL of the finished page, or null when loading times out.
     */
    @SuppressLint("ViewConstructor")
    static final class CallbackWebView extends WebView {
        private boolean pageLoaded;
        @NonNull
        private final ResultCallback callback;
        private final WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The first finished page wins: its URL goes to the callback, which loadInWebView
                // checks for an .apk ending, and the view then destroys itself.
                pageLoaded = true;
                callback.onResult(url);
                destroy();
            }
        };

        public CallbackWebView(@NonNull Context context, @NonNull ResultCallback callback) {
            super(context);
            this.callback = callback;
            setWebViewClient(webViewClient);
        }

        @Override
        public void loadUrl(String url) {
            // Reset for each load so the timeout only acts when this load has not finished.
            pageLoaded = false;
            super.loadUrl(url);
            long timeout = 50000;
            // new Handler() needs a looper on this thread; loadInWebView is reached from a
            // main-looper post, so the 50-second timer runs there and reports null, which
            // loadInWebView treats as a fallback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!pageLoaded) {
                        callback.onResult(null);
                        stopLoading();
                        destroy();
                    }
                }
            }, timeout);
        }

        interface ResultCallback {
            void onResult(String result);
        }
    }
}
