/*
 * Stand-in for the mediation host's network adapter base (not the real host): the host starts a
 * network's adapter with its activity and configs, then takes the ad adapters it made.
 */
package com.fyber.mediation;

import android.app.Activity;

import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;

import java.util.Map;

public abstract class MediationAdapter {
    /** Starts the network with the host's activity and configs; false when it can't start. */
    public abstract boolean startAdapter(Activity activity, Map<String, Object> configs);

    public abstract BannerMediationAdapter<? extends MediationAdapter> getBannerMediationAdapter();

    public abstract InterstitialMediationAdapter<? extends MediationAdapter> getInterstitialMediationAdapter();

    public abstract RewardedVideoMediationAdapter<? extends MediationAdapter> getVideoMediationAdapter();

    /** The config under key when it is of the given type, else null. */
    public static Object getConfiguration(Map<String, Object> configs, String key, Class<?> type) {
        Object value = configs == null ? null : configs.get(key);
        return type.isInstance(value) ? value : null;
    }
}
