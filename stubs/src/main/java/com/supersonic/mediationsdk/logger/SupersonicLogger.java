/* Stand-in for the mediation host's logger (not the real host): it writes to Android's log. */
package com.supersonic.mediationsdk.logger;

import android.util.Log;

public class SupersonicLogger {
    public enum SupersonicTag { ADAPTER_API, INTERNAL }

    public void log(SupersonicTag tag, String message, int level) {
        Log.i("Supersonic", tag + " " + level + ": " + message);
    }
}
