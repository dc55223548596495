/* Stand-in for the mediation host's logger (not the real host): it writes to Android's log. */
package com.fyber.utils;

import android.util.Log;

public final class FyberLogger {
    private FyberLogger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
