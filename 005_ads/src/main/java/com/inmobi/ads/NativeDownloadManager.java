package com.inmobi.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Starts the download of a native ad's app, and hands its downloader's status and progress to
 * whoever watches downloads.
 */
public final class NativeDownloadManager implements Runnable {
    /** Hears each change of the download's status or progress. */
    public interface DownloadListener {
        void onDownloadChanged(int status, int progress);
    }

    private static final NativeDownloadManager INSTANCE = new NativeDownloadManager();
    @Nullable private NativeAsset asset;
    @Nullable private ApkDownloader downloader;
    @Nullable private DownloadListener listener;

    private NativeDownloadManager() {
    }

    @NonNull
    public static NativeDownloadManager getInstance() {
        return INSTANCE;
    }

    public void setDownloadListener(@Nullable DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the asset's app, as a tap on the ad's download action does. Taps on the same asset share
     * one downloader, which knows whether its download is under way.
     */
    public void download(@NonNull NativeAsset asset, @NonNull AdContainer container) {
        if (downloader == null || this.asset != asset) {
            this.asset = asset;
            downloader = new ApkDownloader();
            downloader.initialize(asset, container);
        }
        downloader.start();
    }

    @Override
    public void run() {
        if (downloader != null && listener != null) {
            listener.onDownloadChanged(downloader.downloadStatus, downloader.progress);
        }
    }
}
