/* Stand-in for the ad network SDK's native ad (not the real SDK): it loads its content through AdServer. */
package com.inmobi.ads;

import java.util.Map;

public class InMobiNative {
    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdDismissed(InMobiNative ad);

        void onAdDisplayed(InMobiNative ad);

        void onUserLeftApplication(InMobiNative ad);
    }

    private final long placementId;
    private final NativeAdListener listener;
    private Object adContent;

    public InMobiNative(long placementId, NativeAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
        // The stand-in's server answers by placement alone.
    }

    public void load() {
        AdServer.request(placementId, content -> {
            adContent = content;
            listener.onAdLoadSucceeded(this);
        }, status -> listener.onAdLoadFailed(this, status));
    }

    /** The ad's content as the server sent it. */
    public Object getAdContent() {
        return adContent;
    }
}
