package com.fyber.mediation.inmobi;

import android.app.Activity;

import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.inmobi.banner.InMobiBannerMediationAdapter;
import com.fyber.mediation.inmobi.interstitial.InMobiInterstitialMediationAdapter;
import com.fyber.mediation.inmobi.rv.InMobiVideoMediationAdapter;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

/**
 * The network adapter that the host starts: it initialises the InMobi SDK with the account id from
 * the configs and creates the banner, interstitial and rewarded video adapters for the host.
 */
public class InMobiMediationAdapter extends MediationAdapter {

    private InMobiBannerMediationAdapter bannerAdapter;
    private InMobiInterstitialMediationAdapter interstitialAdapter;
    private InMobiVideoMediationAdapter videoAdapter;

    @Override
    public boolean startAdapter(Activity activity, Map<String, Object> configs) {
        InMobiSdk.init(activity, (String) getConfiguration(configs, "inmobi-account-id", String.class));
        bannerAdapter = new InMobiBannerMediationAdapter(this, activity, configs);
        interstitialAdapter = new InMobiInterstitialMediationAdapter(this, activity, configs);
        videoAdapter = new InMobiVideoMediationAdapter(this, activity, configs);
        return true;
    }

    @Override
    public InMobiBannerMediationAdapter getBannerMediationAdapter() {
        return bannerAdapter;
    }

    @Override
    public InMobiInterstitialMediationAdapter getInterstitialMediationAdapter() {
        return interstitialAdapter;
    }

    @Override
    public InMobiVideoMediationAdapter getVideoMediationAdapter() {
        return videoAdapter;
    }
}
