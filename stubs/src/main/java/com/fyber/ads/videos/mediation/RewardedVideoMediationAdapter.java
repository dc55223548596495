/*
 * Stand-in for the mediation host's rewarded video adapter base (not the real host): the host asks
 * whether videos are available and starts one; what the adapter reports is logged and kept in
 * reports.
 */
package com.fyber.ads.videos.mediation;

import android.app.Activity;
import android.content.Context;

import com.fyber.mediation.MediationAdapter;
import com.fyber.utils.FyberLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class RewardedVideoMediationAdapter<V extends MediationAdapter> {
    public final List<String> reports = new ArrayList<>();

    protected RewardedVideoMediationAdapter(V mediationAdapter) {
    }

    public abstract void videosAvailable(Context context);

    public abstract void startVideo(Activity activity);

    protected void sendValidationEvent(TPNVideoValidationResult result) {
        report("sendValidationEvent " + result);
    }

    protected void notifyVideoStarted() {
        report("notifyVideoStarted");
    }

    protected void notifyVideoError() {
        report("notifyVideoError");
    }

    protected void setVideoPlayed() {
        report("setVideoPlayed");
    }

    protected void notifyCloseEngagement() {
        report("notifyCloseEngagement");
    }

    private void report(String what) {
        FyberLogger.i("VideoHost", what);
        reports.add(what);
    }
}
