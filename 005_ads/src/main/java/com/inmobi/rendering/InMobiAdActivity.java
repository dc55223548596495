/*
 * Runs permission requests through an activity. requestPermissions starts it from the SDK's
 * application context, with the permissions and a ResultReceiver in its intent. onCreate asks the
 * system for them. The result callback sends RESULT_OK only when every permission was granted, and
 * then finishes.
 */
package com.inmobi.rendering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.inmobi.commons.sdk.SdkContext;

/**
 * Asks the user for permissions on the SDK's behalf, sends RESULT_OK when all are granted and
 * RESULT_CANCELED otherwise to the receiver, and finishes.
 */
public class InMobiAdActivity extends Activity {
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_RECEIVER = "receiver";
    private static final int PERMISSION_REQUEST = 1;
    @Nullable private ResultReceiver receiver;

    @NonNull
    public static Intent getPermissionRequestIntent(@NonNull String[] permissions, @NonNull ResultReceiver receiver) {
        // The intent is built on SdkContext's context, which is null until setContext is called.
        return new Intent(SdkContext.getContext(), InMobiAdActivity.class)
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .putExtra(EXTRA_RECEIVER, receiver);
    }

    public static void requestPermissions(@NonNull String[] permissions, @NonNull ResultReceiver receiver) {
        Context context = SdkContext.getContext();
        // Without a kept context nothing is started, and the receiver never hears back.
        if (context != null) {
            // The application context is not an activity, so SdkContext adds
            // FLAG_ACTIVITY_NEW_TASK.
            SdkContext.startActivity(context, getPermissionRequestIntent(permissions, receiver));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = getIntent().getParcelableExtra(EXTRA_RECEIVER);
        // This two-argument call with a request code is Activity's own method, not the static one
        // above.
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as not granted;
        // {GRANTED, DENIED} gives false as well.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (receiver != null) {
            receiver.send(granted ? RESULT_OK : RESULT_CANCELED, null);
        }
        // Finishes whether or not the permissions were granted.
        finish();
    }
}
