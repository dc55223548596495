package com.inmobi.commons.core.reporting;

import android.support.annotation.NonNull;

/** An error that the SDK ran into. */
public class ErrorEvent {
    @NonNull private final Throwable error;

    public ErrorEvent(@NonNull Throwable error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return error.toString();
    }
}
