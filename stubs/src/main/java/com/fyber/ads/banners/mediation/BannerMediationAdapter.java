/*
 * Stand-in for the mediation host's banner adapter base (not the real host): the host asks for a
 * banner; what the adapter reports is logged and kept in reports, and the wrapper it makes
 * available in getBannerWrapper.
 */
package com.fyber.ads.banners.mediation;

import android.content.Context;

import com.fyber.ads.banners.BannerSize;
import com.fyber.mediation.MediationAdapter;
import com.fyber.utils.FyberLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerMediationAdapter<V extends MediationAdapter> {
    public final List<String> reports = new ArrayList<>();
    private BannerWrapper bannerWrapper;

    protected BannerMediationAdapter(V mediationAdapter) {
    }

    protected abstract boolean checkForAds(Context context, List<BannerSize> bannerSizes);

    /** The host asks for a banner of one of the sizes. */
    public boolean requestBanner(Context context, List<BannerSize> bannerSizes) {
        return checkForAds(context, bannerSizes);
    }

    public BannerWrapper getBannerWrapper() {
        return bannerWrapper;
    }

    protected void setAdAvailable(BannerWrapper bannerWrapper) {
        this.bannerWrapper = bannerWrapper;
        report("setAdAvailable");
    }

    protected void setAdNotAvailable() {
        report("setAdNotAvailable");
    }

    protected void setAdError(String error) {
        report("setAdError " + error);
    }

    private void report(String what) {
        FyberLogger.i("BannerHost", what);
        reports.add(what);
    }
}
