/*
 * Stand-in for the ad network SDK's full-screen ad (not the real SDK): it loads through AdServer,
 * is ready from a successful load until it is shown, and reports what the user does on it.
 */
package com.inmobi.ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial implements AdServer.OnScreen {
    public interface InterstitialAdListener {
        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdDismissed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onUserLeftApplication(InMobiInterstitial ad);
    }

    /** The listener that also hears of an ad received, about to display, or failing to display. */
    public interface InterstitialAdListener2 extends InterstitialAdListener {
        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdReceived(InMobiInterstitial ad);
    }

    private final long placementId;
    private final InterstitialAdListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
        // The stand-in's server answers by placement alone.
    }

    public void load() {
        AdServer.request(placementId, content -> {
            ready = true;
            if (listener instanceof InterstitialAdListener2) {
                ((InterstitialAdListener2) listener).onAdReceived(this);
            }
            listener.onAdLoadSucceeded(this);
        }, status -> listener.onAdLoadFailed(this, status));
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        boolean shown = ready;
        ready = false;
        AdServer.later(() -> {
            if (!shown) {
                if (listener instanceof InterstitialAdListener2) {
                    ((InterstitialAdListener2) listener).onAdDisplayFailed(this);
                }
                return;
            }
            if (listener instanceof InterstitialAdListener2) {
                ((InterstitialAdListener2) listener).onAdWillDisplay(this);
            }
            AdServer.show(this);
            listener.onAdDisplayed(this);
        });
    }

    @Override
    public void tap() {
        listener.onAdInteraction(this, new HashMap<>());
        listener.onUserLeftApplication(this);
    }

    @Override
    public void reward() {
        listener.onAdRewardActionCompleted(this, new HashMap<>());
    }

    @Override
    public void close() {
        listener.onAdDismissed(this);
    }
}
