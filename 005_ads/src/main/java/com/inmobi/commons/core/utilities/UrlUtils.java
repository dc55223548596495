package com.inmobi.commons.core.utilities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.inmobi.commons.sdk.SdkContext;

public final class UrlUtils {
    private static final String TAG = UrlUtils.class.getSimpleName();

    private UrlUtils() {
    }

    /**
     * Opens the url in a viewer, or the fallback url when nothing opens the url. Returns the url it
     * opened, or null when it opened none.
     */
    @Nullable
    public static String openUrl(@NonNull Context context, @Nullable String url, @Nullable String fallbackUrl) {
        for (String candidate : new String[] {url, fallbackUrl}) {
            if (!TextUtils.isEmpty(candidate)) {
                try {
                    SdkContext.startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(candidate)));
                    return candidate;
                } catch (ActivityNotFoundException e) {
                    Logger.log(Logger.InternalLogLevel.DEBUG, TAG, "No viewer for " + candidate);
                }
            }
        }
        return null;
    }

    /** Whether the uri is an http or https one. */
    public static boolean isWebUri(@Nullable Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
