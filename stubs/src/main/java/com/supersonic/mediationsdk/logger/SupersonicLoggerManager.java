/* Stand-in for the mediation host's logger access (not the real host). */
package com.supersonic.mediationsdk.logger;

public final class SupersonicLoggerManager {
    private static final SupersonicLogger LOGGER = new SupersonicLogger();

    private SupersonicLoggerManager() {
    }

    public static SupersonicLogger getLogger() {
        return LOGGER;
    }
}
