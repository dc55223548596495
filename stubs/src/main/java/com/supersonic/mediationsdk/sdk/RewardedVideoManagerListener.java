/* Stand-in for the mediation host's rewarded video listener (not the real host); the host implements it. */
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public interface RewardedVideoManagerListener {
    void onVideoAvailabilityChanged(boolean available, AbstractAdapter adapter);

    void onRewardedVideoAdOpened(AbstractAdapter adapter);

    void onRewardedVideoAdRewarded(Placement placement, AbstractAdapter adapter);

    void onRewardedVideoAdClosed(AbstractAdapter adapter);

    void onRewardedVideoShowFail(SupersonicError error, AbstractAdapter adapter);
}
