/*
 * Records every rewarded-video and interstitial callback from the adapter as a short string in
 * events, in arrival order, so a test can check the whole sequence with one assertEquals. Rewards
 * and failures are written with the string form of Placement and SupersonicError, so texts in the
 * tests such as "level-end (10 coins)" or "509 Rewarded Video: no ads to show" come from those
 * classes.
 */
package com.supersonic.adapters.inmobi;

import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialManagerListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoManagerListener;

import java.util.ArrayList;
import java.util.List;

/** Plays the mediation host's managers: keeps each callback of the adapter, in order. */
class RecordingHost implements RewardedVideoManagerListener, InterstitialManagerListener {
    /**
     * Nothing here ever clears the list; callers read it and clear it themselves, as
     * SupersonicHostExample does after each step.
     */
    final List<String> events = new ArrayList<>();

    @Override
    public void onVideoAvailabilityChanged(boolean available, AbstractAdapter adapter) {
        // Reported both when an ad is gained and when it is lost, so a reload shows as "available
        // false" followed by "available true".
        events.add("available " + available);
    }

    @Override
    public void onRewardedVideoAdOpened(AbstractAdapter adapter) {
        events.add("rv opened");
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement, AbstractAdapter adapter) {
        events.add("rewarded " + placement);
    }

    @Override
    public void onRewardedVideoAdClosed(AbstractAdapter adapter) {
        events.add("rv closed");
    }

    @Override
    public void onRewardedVideoShowFail(SupersonicError error, AbstractAdapter adapter) {
        // Error's string form puts the numeric code first, then the message.
        events.add("rv show failed " + error);
    }

    @Override
    public void onInterstitialInitSuccess(AbstractAdapter adapter) {
        events.add("is init");
    }

    @Override
    public void onInterstitialInitFailed(SupersonicError error, AbstractAdapter adapter) {
        events.add("is init failed " + error);
    }

    @Override
    public void onInterstitialReady(AbstractAdapter adapter) {
        events.add("is ready");
    }

    @Override
    public void onInterstitialLoadFailed(SupersonicError error, AbstractAdapter adapter) {
        events.add("is load failed " + error);
    }

    @Override
    public void onInterstitialOpen(AbstractAdapter adapter) {
        events.add("is open");
    }

    @Override
    public void onInterstitialShowSuccess(AbstractAdapter adapter) {
        events.add("is shown");
    }

    @Override
    public void onInterstitialShowFailed(SupersonicError error, AbstractAdapter adapter) {
        events.add("is show failed " + error);
    }

    @Override
    public void onInterstitialClick(AbstractAdapter adapter) {
        events.add("is click");
    }

    @Override
    public void onInterstitialClose(AbstractAdapter adapter) {
        events.add("is close");
    }
}
