/*
 * Connects the mediation SDK's rewarded video and interstitial calls to InMobi, using one
 * InMobiInterstitial object per ad type, with both objects reporting back to this adapter as their
 * listener. Each init entry point reads InMobiConfig, validates it, and stops early when the
 * placement id is 0. Otherwise it hands off to init, which runs on the UI thread, calls
 * InMobiSdk.init on the first pass only, and creates the ad object. Rewarded video loads at once,
 * while interstitial reports init success and then waits for loadInterstitial. InMobi callbacks
 * find the ad type by comparing the passed object with the two fields, cancel the matching timer,
 * and forward the event; rewarded availability changes reach the manager only when the helper's
 * return value says so.
 */
package com.supersonic.adapters.inmobi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.logger.SupersonicLogger.SupersonicTag;
import com.supersonic.mediationsdk.logger.SupersonicLoggerManager;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialManagerListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoManagerListener;
import com.supersonic.mediationsdk.utils.ErrorBuilder;
import com.supersonic.mediationsdk.utils.RewardedVideoHelper;

import java.util.HashMap;
import java.util.Map;

public class InMobiAdapter extends AbstractAdapter implements InMobiInterstitial.InterstitialAdListener {

    // ***************** ADAPTER DATA - VERSION ****************** //
    private final String VERSION = "2.0.2";                             //
    private final String CORE_SDK_VERSION = "5.2.1";                    //
    // *********************************************** //


    private static InMobiAdapter mInstance = null;

    private InterstitialManagerListener mInterstitialManager;
    /**
     * Interstitial ad object, created by init for type "IS"; only loadInterstitial loads it.
     */
    private InMobiInterstitial mInMobiInterstitial;

    /**
     * Rewarded video is also an InMobiInterstitial, so each callback tells the two apart with
     * equals against this field and mInMobiInterstitial.
     */
    private InMobiInterstitial mInMobiRewardedVideo;
    private RewardedVideoManagerListener mRewardedVideoManager;
    /**
     * Tracks rewarded video availability, the per-session video count and the placement name of
     * the last show.
     */
    private RewardedVideoHelper mRewardedVideoHelper;

    /**
     * One flag for both ad types, so InMobiSdk.init runs only on the first init of this instance.
     * It is also the object the init block synchronizes on.
     */
    private Boolean mAlreadyInitiated = false;

    /**
     * The provider name and URL are used only when the instance is created; later calls return the
     * existing adapter whatever they pass.
     */
    public static InMobiAdapter getInstance(String providerName, String providerUrl) {
        if (mInstance == null) {
            mInstance = new InMobiAdapter(providerName, providerUrl);
        }
        return mInstance;
    }

    // ***************** ADAPTER BASE METHODS ******************* //

    private InMobiAdapter(String providerName, String providerUrl) {
        super(providerName, providerUrl);
        mRewardedVideoHelper = new RewardedVideoHelper();
    }

    //rewarded video - limited to MAX_RV ads per iteration
    public int getMaxRVAdsPerIteration() {
        return InMobiConfig.getConfigObj().getMaxRVAdsPerIteration();
    }

    //interstitial - limited to MAX_IS ads per iteration
    public int getMaxISAdsPerIteration() {
        return InMobiConfig.getConfigObj().getMaxISAdsPerIteration();
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getCoreSDKVersion() {
        return CORE_SDK_VERSION;
    }

    @Override
    public void release(Activity activity) {
        log(SupersonicTag.ADAPTER_API, getProviderName() + ":release()", 1);

        mRewardedVideoManager = null;

        // Clears the singleton so the next getInstance builds a new adapter with a fresh helper
        // and a false mAlreadyInitiated. That new adapter calls InMobiSdk.init again.
        mInstance = null;
    }

    @Override
    public void onResume(Activity activity) {
        log(SupersonicTag.ADAPTER_API, getProviderName() + ":onResume()", 1);
    }

    @Override
    public void onPause(Activity activity) {
        log(SupersonicTag.ADAPTER_API, getProviderName() + ":onPause()", 1);
    }


    @Override
    public void setAge(int age) {
        InMobiSdk.setAge(age);
    }

    @Override
    public void setGender(String gender) {

        // Comparing against the literal means a null gender matches neither branch; any value
        // other than male or female leaves InMobi's gender setting unchanged.
        if ("male".equalsIgnoreCase(gender)) {
            InMobiSdk.setGender(InMobiSdk.Gender.MALE);
        } else if ("female".equalsIgnoreCase(gender)) {
            InMobiSdk.setGender(InMobiSdk.Gender.FEMALE);
        }
    }

    @Override
    public void setMediationSegment(String segment) {
    }


    /**
     * type is "RV" or "IS". Callers pass 0 for the placement id of the other type, which this
     * method does not read.
     */
    private synchronized void init(final Activity activity, final String type, final String account_id, final long rv_placement_id, final long is_placement_id) {

        // must be run on UI thread
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The flag check and set sit together in this block, so SDK init is paired with
                // marking it done before either ad object is created.
                synchronized (mAlreadyInitiated) {
                    // if init was not executed yet we need to init InMobiSDK, otherwise it is already init.
                    if (!mAlreadyInitiated) {

                        //if init wasn't previously called on other Adapter instance, need to init InMobi SDK
                        InMobiSdk.init(activity.getApplicationContext(), account_id);
                        mAlreadyInitiated = true;
                    }
                    // Attached as extras to each ad object, tagging its requests with the
                    // mediation partner and this adapter's version.
                    Map<String, String> map = new HashMap<String, String>();
                    // Supersonic associate tag
                    map.put("tp", "c_supersonic");
                    // Supersonic tag version
                    map.put("tp-ver", getVersion());

                    // Rewarded video loads right away. The result arrives in onAdLoadSucceeded or
                    // onAdLoadFailed, which cancel the RV timer started in initRewardedVideo.
                    if ("RV".equals(type)) {
                        mInMobiRewardedVideo = new InMobiInterstitial(activity, rv_placement_id, InMobiAdapter.this);
                        mInMobiRewardedVideo.setExtras(map);
                        mInMobiRewardedVideo.load();
                    } else if (type.equals("IS")) {
                        cancelISInitTimer();
                        mInMobiInterstitial = new InMobiInterstitial(activity, is_placement_id, InMobiAdapter.this);
                        mInMobiInterstitial.setExtras(map);
                        if (mInterstitialManager != null) {
                            mInterstitialManager.onInterstitialInitSuccess(InMobiAdapter.this);
                        }
                    }
                }
            }
        });
    }

    // **** Base Rewarded Video Methods ************** //

    @Override
    public void setRewardedVideoListener(RewardedVideoManagerListener manager) {
        mRewardedVideoManager = manager;
    }

    @Override
    public void initRewardedVideo(final Activity activity, String appKey, String userId) {
        // Clears helper state and sets the per-session cap from getMaxVideos before each init, so
        // counts from an earlier init do not carry over.
        mRewardedVideoHelper.reset();
        mRewardedVideoHelper.setMaxVideo(InMobiConfig.getConfigObj().getMaxVideos());
        // Started before validation; the zero-id branch below cancels it, and so does the first RV
        // load callback.
        startRVTimer(mRewardedVideoManager);

        ConfigValidationResult validationRVResult = validateConfigBeforeInitAndCallAvailabilityChangedForInvalid(InMobiConfig.getConfigObj(), mRewardedVideoManager);
        if (!validationRVResult.isValid()) {
            // Clearing the flag makes the next init that passes validation call InMobiSdk.init
            // again.
            mAlreadyInitiated = false;
            return;
        }

        final String account_id = InMobiConfig.getConfigObj().getAccountId();
        final long rv_placement_id = InMobiConfig.getConfigObj().getRVPlacementId();

        // getRVPlacementId returns 0 for a missing, empty or non-digit value, so "abc" or "-5"
        // ends up here. The RV timer is cancelled and the 505 error is only logged. The manager
        // hears only of an availability change, and only if the helper says it changed.
        if (rv_placement_id == 0) {
            cancelRVTimer();
            SupersonicError sse = new SupersonicError(505, "placementId value must be numeric");
            log(SupersonicTag.ADAPTER_API, getProviderName() + " - " + sse.getErrorMessage(), 2);

            boolean shouldNotify = mRewardedVideoHelper.setVideoAvailability(false);
            if (shouldNotify && mRewardedVideoManager != null)
                mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), InMobiAdapter.this);

            return;
        }
        log(SupersonicTag.ADAPTER_API, getProviderName() + ":init(accountId:" + account_id + ", rvPlacementId:" + rv_placement_id, 1);

        // 0 fills the interstitial placement slot, which the RV branch of init ignores.
        init(activity, "RV", account_id, rv_placement_id, 0);
    }

    @Override
    public void showRewardedVideo() {
    }

    @Override
    public boolean isRewardedVideoAvailable() {
        // InMobi's readiness is pushed into the helper on every query, but the value returned is
        // what the helper then reports, not the raw isReady result.
        boolean inMobiStatus = mInMobiRewardedVideo != null && mInMobiRewardedVideo.isReady();
        mRewardedVideoHelper.setVideoAvailability(inMobiStatus);
        boolean result = mRewardedVideoHelper.isVideoAvailable();
        log(SupersonicTag.ADAPTER_API, getProviderName() + ":isRewardedVideoAvailable(): " + result, 1);
        return result;
    }

    @Override
    public void showRewardedVideo(String placementName) {
        // Stored so onAdRewardActionCompleted can look up the Placement for this show when
        // granting the reward.
        mRewardedVideoHelper.setPlacementName(placementName);
        log(SupersonicTag.ADAPTER_API, getProviderName() + ":showRewardedVideo(placement:" + placementName + ")", 1);

        boolean shouldNotify;
        if (mInMobiRewardedVideo != null && mInMobiRewardedVideo.isReady()) {
            mInMobiRewardedVideo.show();
            // Counts one shown video; its return value decides whether the manager hears of an
            // availability change below.
            shouldNotify = mRewardedVideoHelper.increaseCurrentVideo();
        } else {
            // When not ready, availability is set false and the show failure is always reported;
            // the availability change is reported only if the helper's return asks for it.
            shouldNotify = mRewardedVideoHelper.setVideoAvailability(false);
            if (mRewardedVideoManager != null)
                mRewardedVideoManager.onRewardedVideoShowFail(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"), InMobiAdapter.this);
        }


        if (shouldNotify && mRewardedVideoManager != null)
            mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), InMobiAdapter.this);
    }


    // **** Base Interstitial Methods **************** //

    @Override
    public void setInterstitialListener(InterstitialManagerListener manager) {
        mInterstitialManager = manager;
    }

    @Override
    public void initInterstitial(final Activity activity, String appKey, String userId) {
        // Cancelled inside init once the interstitial object exists, or in the zero-id branch
        // below.
        startISInitTimer(mInterstitialManager);

        ConfigValidationResult validationISResult = validateConfigBeforeInitAndCallInitFailForInvalid(InMobiConfig.getConfigObj(), mInterstitialManager);
        if (!validationISResult.isValid()) {
            // Same reset as the rewarded path, so a later valid init calls InMobiSdk.init again.
            mAlreadyInitiated = false;
            return;
        }

        // Reads the interstitial settings' account id, which can differ from the rewarded video
        // one used in initRewardedVideo.
        final String account_id = InMobiConfig.getConfigObj().getISAccountId();
        final long is_placement_id = InMobiConfig.getConfigObj().getISPlacementId();

        if (is_placement_id == 0) {
            // The init failure is reported here, so the init timer must not report it again.
            cancelISInitTimer();
            SupersonicError sse = new SupersonicError(505, "placementId value must be numeric");
            log(SupersonicTag.ADAPTER_API, getProviderName() + " - " + sse.getErrorMessage(), 2);

            // Unlike the rewarded path, the bad placement id reaches the manager as an init
            // failure carrying the 505 error.
            if (mInterstitialManager != null)
                mInterstitialManager.onInterstitialInitFailed(sse, InMobiAdapter.this);

            return;
        }
        log(SupersonicTag.ADAPTER_API, getProviderName() + ":init(accountId:" + account_id + ", isPlacementId:" + is_placement_id, 1);

        // 0 fills the rewarded video placement slot, which the IS branch of init ignores.
        init(activity, "IS", account_id, 0, is_placement_id);
    }

    @Override
    public void loadInterstitial() {
        // Cancelled by onAdLoadSucceeded or onAdLoadFailed when the callback is for the
        // interstitial object.
        startISLoadTimer(mInterstitialManager);

        //loadInterstitial must run on UI thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                mInMobiInterstitial.load();
            }
        });
    }

    @Override
    public void showInterstitial() {
    }

    @Override
    public void showInterstitial(String placementName) {
        // A successful show is reported to the manager later, through onAdDisplayed, not here.
        if (mInMobiInterstitial != null && mInMobiInterstitial.isReady()) {
            log(SupersonicTag.ADAPTER_API, getProviderName() + ":showInterstitial(placement:" + placementName + ")", 1);
            mInMobiInterstitial.show();
        } else {
            log(SupersonicTag.ADAPTER_API, getProviderName() + ":showInterstitial(placement:" + placementName + ") : failed", 0);
            mInterstitialManager.onInterstitialShowFailed(ErrorBuilder.buildNoAdsToShowError("Interstitial"), InMobiAdapter.this);
        }
    }


    // ************** InMobi Listeners ******************* //
    @Override
    public boolean isInterstitialReady() {
        // Readiness comes straight from InMobi; interstitials do not go through the rewarded video
        // helper.
        return mInMobiInterstitial != null && mInMobiInterstitial.isReady();
    }

    //Indicates that the requested ad has failed to load and caches the failure status
    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, "onAdLoadFailed ; error: " + inMobiAdRequestStatus.getMessage(), 1);
        // An ad object that matches neither field is only logged.
        if (inMobiInterstitial.equals(mInMobiRewardedVideo)) { // RV load listener
            cancelRVTimer();
            boolean shouldTriggerCallback = mRewardedVideoHelper.setVideoAvailability(false);
            if (shouldTriggerCallback && mRewardedVideoManager != null)
                mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), InMobiAdapter.this);

        } else if (inMobiInterstitial.equals(mInMobiInterstitial)) { // IS load listener
            cancelISLoadTimer();
            if (mInterstitialManager != null)
                mInterstitialManager.onInterstitialLoadFailed(ErrorBuilder.buildLoadFailedError(inMobiAdRequestStatus.getMessage()), InMobiAdapter.this);
        }
    }

    //Indicates that user has completed watching the ad
    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, "onAdRewardActionCompleted", 1);
        if (inMobiInterstitial.equals(mInMobiRewardedVideo)) {
            if (mRewardedVideoManager != null) {
                // The placement is looked up in the inherited rewarded video config by the name
                // saved in showRewardedVideo.
                Placement currentPlacement = mRewardedVideoConfig.getRewardedVideoPlacement(mRewardedVideoHelper.getPlacementName());
                mRewardedVideoManager.onRewardedVideoAdRewarded(currentPlacement, InMobiAdapter.this);
            }
        }
    }

    //Indicates that the ad has been displayed to the user.
    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
        SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, "onAdDisplayed", 1);
        if (inMobiInterstitial.equals(mInMobiRewardedVideo)) { // RV show listener
            if (mRewardedVideoManager != null) {
                mRewardedVideoManager.onRewardedVideoAdOpened(InMobiAdapter.this);
            }

        } else if (inMobiInterstitial.equals(mInMobiInterstitial)) { // IS show listener
            if (mInterstitialManager != null) {
                mInterstitialManager.onInterstitialOpen(InMobiAdapter.this);
                // Open and show success are both reported when the ad is displayed.
                mInterstitialManager.onInterstitialShowSuccess(InMobiAdapter.this);
            }
        }
    }

    //Indicates that the ad has been dismissed
    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, "onAdDismissed", 1);
        if (inMobiInterstitial.equals(mInMobiRewardedVideo)) {
            // Availability is cleared on close, and the manager hears closed before any
            // availability change.
            boolean shouldTriggerCallback = mRewardedVideoHelper.setVideoAvailability(false);
            if (mRewardedVideoManager != null) {
                mRewardedVideoManager.onRewardedVideoAdClosed(InMobiAdapter.this);
                if (shouldTriggerCallback) {
                    mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), InMobiAdapter.this);
                }
            }

            // Reloads at once. The result comes back through onAdLoadSucceeded or onAdLoadFailed,
            // which set availability again.
            mInMobiRewardedVideo.load();

        } else if (inMobiInterstitial.equals(mInMobiInterstitial)) { //interstitial
            if (mInterstitialManager != null)
                mInterstitialManager.onInterstitialClose(InMobiAdapter.this);
        }
    }

    //Indicates that an ad has received a user interaction
    @Override
    public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, "onAdInteraction", 1);

        // Only interstitial interactions are forwarded as clicks; rewarded video interactions are
        // just logged.
        if (inMobiInterstitial.equals(mInMobiInterstitial)) {
            if (mInterstitialManager != null)
                mInterstitialManager.onInterstitialClick(InMobiAdapter.this);
        }
    }

    //Indicates that the user will leave the application
    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
        // No manager is told; the event is only logged.
        SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, "onUserLeftApplication", 1);
    }

    //Indicates that the ad has successfully loaded and is ready to be displayed.
    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, "onAdLoadSucceeded", 1);
        if (inMobiInterstitial.equals(mInMobiRewardedVideo)) {
            cancelRVTimer();
            // Marks the video available; the manager is notified only when the helper's return
            // says the state changed.
            boolean shouldTriggerCallback = mRewardedVideoHelper.setVideoAvailability(true);
            if (shouldTriggerCallback && mRewardedVideoManager != null)
                mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), InMobiAdapter.this);

        } else if (inMobiInterstitial.equals(mInMobiInterstitial)) {
            cancelISLoadTimer();
            if (mInterstitialManager != null) {
                // Interstitial readiness is reported on each successful load, including loads
                // after the first.
                mInterstitialManager.onInterstitialReady(InMobiAdapter.this);
            }
        }
    }
}
