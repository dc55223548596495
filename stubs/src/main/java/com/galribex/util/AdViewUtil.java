/* Stand-in for the mediation host's log helper (not the real host): it writes to Android's log. */
package com.galribex.util;

import android.util.Log;

public final class AdViewUtil {
    private AdViewUtil() {
    }

    public static void logInfo(String message) {
        Log.i("AdView", message);
    }
}
