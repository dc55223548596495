/*
 * Stand-in for the mediation host's adapter base (not the real host): the host inits an adapter,
 * asks it to handle a request and to show a full-screen ad; the adapter's reports go to the
 * manager.
 */
package com.galribex.adapters;

import android.content.Context;

import com.galribex.manager.AdViewManager;
import com.galribex.natives.NativeAdInfo;
import com.galribex.util.obj.Ration;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AdViewAdapter {
    protected WeakReference<AdViewManager> adViewManagerReference;
    protected Ration ration;
    /** Set when the host asked for the full-screen ad. */
    protected boolean isShow;

    public void initAdapter(Context context, AdViewManager adViewManager, Ration ration) {
        adViewManagerReference = new WeakReference<>(adViewManager);
        this.ration = ration;
    }

    public void handle() {
    }

    public void showInstl(Context context) {
        isShow = true;
    }

    protected void onAdRecieved(Context context, String key, Ration ration) {
        report(key, "onAdRecieved");
    }

    protected void onAdDisplyed(Context context, String key, Ration ration) {
        report(key, "onAdDisplyed");
    }

    protected void onAdFailed(Context context, String key, Ration ration) {
        report(key, "onAdFailed");
    }

    protected void onAdClosed(Context context, String key, Ration ration) {
        report(key, "onAdClosed");
    }

    protected void onAdClick(Context context, String key, Ration ration) {
        report(key, "onAdClick");
    }

    protected void onAdStartPlay(Context context, String key, Ration ration) {
        report(key, "onAdStartPlay");
    }

    protected void onAdEndPlay(Context context, String key, Ration ration, boolean rewarded) {
        report(key, "onAdEndPlay " + rewarded);
    }

    protected void onAdReturned(Context context, String key, Ration ration, List<NativeAdInfo> nativeAds) {
        AdViewManager manager = adViewManagerReference.get();
        if (manager != null) {
            manager.nativeAds = nativeAds;
            manager.report(key, "onAdReturned");
        }
    }

    private void report(String key, String what) {
        AdViewManager manager = adViewManagerReference.get();
        if (manager != null) {
            manager.report(key, what);
        }
    }
}
