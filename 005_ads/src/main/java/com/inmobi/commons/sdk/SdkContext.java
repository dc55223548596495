package com.inmobi.commons.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** The application context that the SDK was started with. */
public final class SdkContext {
    @Nullable private static Context context;

    private SdkContext() {
    }

    /** Keeps the application context of the app that starts the SDK. */
    public static void setContext(@NonNull Context appContext) {
        context = appContext.getApplicationContext();
    }

    @Nullable
    public static Context getContext() {
        return context;
    }

    /** Starts an activity from the context, in a new task when the context is not an activity. */
    public static void startActivity(@NonNull Context context, @NonNull Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
