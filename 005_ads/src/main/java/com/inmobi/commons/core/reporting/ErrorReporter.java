package com.inmobi.commons.core.reporting;

import android.support.annotation.NonNull;

import com.inmobi.commons.core.utilities.Logger;

/** Reports the errors that the SDK ran into, to its log. */
public final class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    private ErrorReporter() {
    }

    @NonNull
    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(@NonNull ErrorEvent event) {
        Logger.log(Logger.InternalLogLevel.ERROR, "ErrorReporter", "SDK error: " + event);
    }
}
