/*
 * Writes SDK messages to Android's log, at error priority for ERROR and at debug priority for
 * every other level.
 */
package com.inmobi.commons.core.utilities;

import android.support.annotation.NonNull;
import android.util.Log;

/** The SDK's log. */
public final class Logger {
    public enum InternalLogLevel { ERROR, DEBUG }

    private Logger() {
    }

    public static void log(@NonNull InternalLogLevel level, @NonNull String tag, @NonNull String message) {
        Log.println(level == InternalLogLevel.ERROR ? Log.ERROR : Log.DEBUG, tag, message);
    }
}
