/*
 * Stand-in for the mediation host's interstitial adapter base (not the real host): the host asks
 * for an ad with its context data and shows it; what the adapter reports is logged and kept in
 * reports.
 */
package com.fyber.ads.interstitials.mediation;

import android.app.Activity;
import android.content.Context;

import com.fyber.mediation.MediationAdapter;
import com.fyber.utils.FyberLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class InterstitialMediationAdapter<V extends MediationAdapter> {
    public final List<String> reports = new ArrayList<>();
    private Map<String, String> contextData = new HashMap<>();

    protected InterstitialMediationAdapter(V mediationAdapter) {
    }

    protected abstract void checkForAds(Context context);

    protected abstract void show(Activity activity);

    /** The host asks for an ad, with the context data of this request. */
    public void requestAd(Context context, Map<String, String> contextData) {
        this.contextData = contextData;
        checkForAds(context);
    }

    /** The host shows the ad. */
    public void showAd(Activity activity) {
        show(activity);
    }

    protected Map<String, String> getContextData() {
        return contextData;
    }

    protected void setAdAvailable() {
        report("setAdAvailable");
    }

    protected void setAdNotAvailable() {
        report("setAdNotAvailable");
    }

    protected void setAdError(String error) {
        report("setAdError " + error);
    }

    protected void interstitialShown() {
        report("interstitialShown");
    }

    protected void interstitialClicked() {
        report("interstitialClicked");
    }

    protected void interstitialClosed() {
        report("interstitialClosed");
    }

    protected void interstitialError(String error) {
        report("interstitialError " + error);
    }

    private void report(String what) {
        FyberLogger.i("InterstitialHost", what);
        reports.add(what);
    }
}
