/* Stand-in for the mediation host's settings of one provider (not the real host). */
package com.supersonic.mediationsdk.model;

import org.json.JSONObject;

public class ProviderSettings {
    private final JSONObject rewardedVideoSettings;
    private final JSONObject interstitialSettings;

    public ProviderSettings(JSONObject rewardedVideoSettings, JSONObject interstitialSettings) {
        this.rewardedVideoSettings = rewardedVideoSettings;
        this.interstitialSettings = interstitialSettings;
    }

    public JSONObject getRewardedVideoSettings() {
        return rewardedVideoSettings;
    }

    public JSONObject getInterstitialSettings() {
        return interstitialSettings;
    }
}
