/*
 * Stand-in for the mediation host's banner wrapper base (not the real host): the host shows its
 * view; what the banner reports is logged and kept in reports.
 */
package com.fyber.ads.banners.mediation;

import android.view.View;

import com.fyber.utils.FyberLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerWrapper {
    public final List<String> reports = new ArrayList<>();

    public abstract View getView();

    public abstract void destroy();

    protected void onBannerLoaded() {
        report("onBannerLoaded");
    }

    protected void onBannerError(String error) {
        report("onBannerError " + error);
    }

    protected void onBannerClick() {
        report("onBannerClick");
    }

    protected void onBannerLeftApplication() {
        report("onBannerLeftApplication");
    }

    private void report(String what) {
        FyberLogger.i("BannerHost", what);
        reports.add(what);
    }
}
