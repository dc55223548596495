/* Stand-in for the mediation host's config validation result (not the real host). */
package com.supersonic.mediationsdk.config;

import com.supersonic.mediationsdk.logger.SupersonicError;

public class ConfigValidationResult {
    private SupersonicError error;

    public boolean isValid() {
        return error == null;
    }

    public void setInvalid(SupersonicError error) {
        this.error = error;
    }

    /** Why the config is invalid, or null. */
    public SupersonicError getSupersonicError() {
        return error;
    }
}
