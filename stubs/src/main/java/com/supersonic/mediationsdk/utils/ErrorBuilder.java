/* Stand-in for the mediation host's error builder (not the real host). */
package com.supersonic.mediationsdk.utils;

import com.supersonic.mediationsdk.logger.SupersonicError;

public final class ErrorBuilder {
    public static final int INVALID_KEY_VALUE = 506;
    public static final int NO_ADS_TO_SHOW = 509;
    public static final int LOAD_FAILED = 510;

    private ErrorBuilder() {
    }

    public static SupersonicError buildInvalidKeyValueError(String key, String providerName, String reason) {
        return new SupersonicError(INVALID_KEY_VALUE,
                providerName + ": bad value of " + key + (reason == null ? "" : ", " + reason));
    }

    public static SupersonicError buildNoAdsToShowError(String adUnit) {
        return new SupersonicError(NO_ADS_TO_SHOW, adUnit + ": no ads to show");
    }

    public static SupersonicError buildLoadFailedError(String message) {
        return new SupersonicError(LOAD_FAILED, "Load failed: " + message);
    }
}
