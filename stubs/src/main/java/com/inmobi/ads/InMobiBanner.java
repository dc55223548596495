/*
 * Stand-in for the ad network SDK's banner view (not the real SDK): it loads through AdServer and
 * keeps its settings for the host and the tests to read.
 */
package com.inmobi.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class InMobiBanner extends RelativeLayout implements AdServer.OnScreen {
    public enum AnimationType { ROTATE_HORIZONTAL_AXIS }

    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiBanner banner);

        void onAdDismissed(InMobiBanner banner);

        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);

        void onUserLeftApplication(InMobiBanner banner);

        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
    }

    private final long placementId;
    private BannerAdListener listener;
    private int refreshInterval;
    private Map<String, String> extras;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** Seconds between two banners. */
    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setAnimationType(AnimationType animationType) {
        // The stand-in draws no banner, so no animation.
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void load() {
        AdServer.request(placementId, content -> {
            AdServer.show(this);
            listener.onAdLoadSucceeded(this);
        }, status -> listener.onAdLoadFailed(this, status));
    }

    @Override
    public void tap() {
        listener.onAdInteraction(this, new HashMap<>());
        listener.onUserLeftApplication(this);
    }
}
