/*
 * Stand-in for the mediation host's network adapter base (not the real host). The host gives the
 * listeners, the placements and (through the adapter's config) the provider settings, then drives
 * the adapter. Its timers fire on the main looper unless cancelled: the rewarded video timer
 * reports no availability, the interstitial timers an init or load failure.
 */
package com.supersonic.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.config.AbstractAdapterConfig;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.logger.SupersonicLogger.SupersonicTag;
import com.supersonic.mediationsdk.logger.SupersonicLoggerManager;
import com.supersonic.mediationsdk.model.RewardedVideoConfigurations;
import com.supersonic.mediationsdk.sdk.InterstitialManagerListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoManagerListener;

public abstract class AbstractAdapter {
    /** How long a network may take to answer before a timer reports that it didn't. */
    public static final long TIMEOUT_MILLIS = 60_000;
    private static final int TIMEOUT_ERROR = 520;

    protected RewardedVideoConfigurations mRewardedVideoConfig = new RewardedVideoConfigurations();
    private final String providerName;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable rvTimer;
    private Runnable isInitTimer;
    private Runnable isLoadTimer;

    /** The provider's url is not used by this stand-in. */
    protected AbstractAdapter(String providerName, String providerUrl) {
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }

    /** The host gives the rewarded video placements. */
    public void setRewardedVideoConfigurations(RewardedVideoConfigurations config) {
        mRewardedVideoConfig = config;
    }

    public abstract String getVersion();

    public abstract String getCoreSDKVersion();

    public abstract void release(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void setAge(int age);

    public abstract void setGender(String gender);

    public abstract void setMediationSegment(String segment);

    public abstract void setRewardedVideoListener(RewardedVideoManagerListener listener);

    public abstract void initRewardedVideo(Activity activity, String appKey, String userId);

    public abstract void showRewardedVideo();

    public abstract void showRewardedVideo(String placementName);

    public abstract boolean isRewardedVideoAvailable();

    public abstract void setInterstitialListener(InterstitialManagerListener listener);

    public abstract void initInterstitial(Activity activity, String appKey, String userId);

    public abstract void loadInterstitial();

    public abstract void showInterstitial();

    public abstract void showInterstitial(String placementName);

    public abstract boolean isInterstitialReady();

    protected void log(SupersonicTag tag, String message, int level) {
        SupersonicLoggerManager.getLogger().log(tag, message, level);
    }

    protected void startRVTimer(final RewardedVideoManagerListener listener) {
        rvTimer = startTimer(rvTimer, () -> {
            if (listener != null) {
                listener.onVideoAvailabilityChanged(false, this);
            }
        });
    }

    protected void cancelRVTimer() {
        cancel(rvTimer);
    }

    protected void startISInitTimer(final InterstitialManagerListener listener) {
        isInitTimer = startTimer(isInitTimer, () -> {
            if (listener != null) {
                listener.onInterstitialInitFailed(timeout("init"), this);
            }
        });
    }

    protected void cancelISInitTimer() {
        cancel(isInitTimer);
    }

    protected void startISLoadTimer(final InterstitialManagerListener listener) {
        isLoadTimer = startTimer(isLoadTimer, () -> {
            if (listener != null) {
                listener.onInterstitialLoadFailed(timeout("load"), this);
            }
        });
    }

    protected void cancelISLoadTimer() {
        cancel(isLoadTimer);
    }

    /** Validates the rewarded video settings; an invalid config is reported as no availability. */
    protected ConfigValidationResult validateConfigBeforeInitAndCallAvailabilityChangedForInvalid(
            AbstractAdapterConfig config, RewardedVideoManagerListener listener) {
        ConfigValidationResult result = config.isRVConfigValid();
        if (!result.isValid()) {
            logInvalid(result);
            cancelRVTimer();
            if (listener != null) {
                listener.onVideoAvailabilityChanged(false, this);
            }
        }
        return result;
    }

    /** Validates the interstitial settings; an invalid config is reported as an init failure. */
    protected ConfigValidationResult validateConfigBeforeInitAndCallInitFailForInvalid(
            AbstractAdapterConfig config, InterstitialManagerListener listener) {
        ConfigValidationResult result = config.isISConfigValid();
        if (!result.isValid()) {
            logInvalid(result);
            cancelISInitTimer();
            if (listener != null) {
                listener.onInterstitialInitFailed(result.getSupersonicError(), this);
            }
        }
        return result;
    }

    private void logInvalid(ConfigValidationResult result) {
        log(SupersonicTag.ADAPTER_API, providerName + " - " + result.getSupersonicError().getErrorMessage(), 2);
    }

    private SupersonicError timeout(String what) {
        return new SupersonicError(TIMEOUT_ERROR, providerName + " " + what + " timed out");
    }

    private Runnable startTimer(Runnable running, Runnable timer) {
        cancel(running);
        handler.postDelayed(timer, TIMEOUT_MILLIS);
        return timer;
    }

    private void cancel(Runnable timer) {
        if (timer != null) {
            handler.removeCallbacks(timer);
        }
    }
}
