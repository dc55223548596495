/*
 * Adapts the rewarded-video mediation contract to one InMobiInterstitial held in mRewardedAd.
 * Construction and each dismissal post an availability check to the main thread, which reports
 * Success for a ready ad or else builds a new interstitial from the config and loads it. Load
 * outcomes become validation events, and display, reward and dismissal callbacks become video
 * started, played, error and close notifications. mRewardedAd is replaced only inside that posted
 * check, while startVideo and the callbacks read it.
 */
package com.fyber.mediation.inmobi.rv;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;
import com.fyber.ads.videos.mediation.TPNVideoValidationResult;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.inmobi.InMobiMediationAdapter;
import com.fyber.utils.FyberLogger;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.HashMap;
import java.util.Map;

public class InMobiVideoMediationAdapter extends RewardedVideoMediationAdapter<InMobiMediationAdapter> implements InMobiInterstitial.InterstitialAdListener2 {

    private static final String TAG = InMobiVideoMediationAdapter.class.getSimpleName();
    private final Activity mActivity;
    /**
     * Bound to the main looper, so ad creation and loading run on the UI thread whatever thread
     * calls videosAvailable.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> configs;

    private InMobiInterstitial mRewardedAd;

    public InMobiVideoMediationAdapter(InMobiMediationAdapter mediationAdapter,
                                       Activity activity,
                                       final Map<String, Object> configs) {
        super(mediationAdapter);

        mActivity = activity;
        this.configs = configs;

        // Begins the first check at construction, so an ad can already be ready when startVideo is
        // called.
        videosAvailable(mActivity);
    }

    private void initVideo() {
        // The placement id must be a numeric string; a missing or other value is reported as an
        // Error result, and no ad is made.
        final long rvPlacementId;
        try {
            // The configured value is cast to String before parsing, so "1234" gives 1234L while
            // "12a4" throws and ends the method.
            rvPlacementId = Long.parseLong((String) MediationAdapter.getConfiguration(this.configs, "inmobi-rv-placement-id", String.class));
        } catch (NumberFormatException e) {
            sendValidationEvent(TPNVideoValidationResult.Error);
            return;
        }
        // Each call makes a new instance that replaces any earlier one, with this adapter as its
        // listener.
        mRewardedAd = new InMobiInterstitial(mActivity, rvPlacementId, this);

        // These extras go with every request made by this instance and tag it with an integration
        // name and the SDK release version.
        final Map<String, String> params =  new HashMap<>();
        params.put("tp", "c_sponsorpay");
        params.put("tp-ver", Fyber.RELEASE_VERSION_STRING);

        mRewardedAd.setExtras(params);
    }

    private void loadVideo() {
        // Null only when initVideo stopped on a bad placement id; that case has already sent an
        // Error result, so it is just logged here.
        if (mRewardedAd == null) {
            FyberLogger.w(TAG, "mRewardedAd is null.");
            return;
        }
        mRewardedAd.load();
    }

    /**
     * Left empty because loading is driven by videosAvailable.
     */
    public void startPrecaching() {
    }

    public void startVideo(final Activity currentActivity) {
        // If there is no ready ad, nothing is shown and a video error is sent.
        if (mRewardedAd != null && mRewardedAd.isReady()) {
            mRewardedAd.show();
        } else {
            notifyVideoError();
        }
    }

    public void videosAvailable(final Context context) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A ready ad is reused as is; an ad that is not yet ready, even one still loading,
                // is replaced by a new one and loaded again.
                if (mRewardedAd == null || !mRewardedAd.isReady()) {
                    initVideo();
                    loadVideo();
                } else {
                    sendValidationEvent(TPNVideoValidationResult.Success);
                }
            }
        });
    }

    @Override
    public void onAdRewardActionCompleted(final InMobiInterstitial inMobiInterstitial, final Map<Object, Object> map) {
        // Only the reward callback marks the video as played; display alone counts as a start.
        setVideoPlayed();
    }

    @Override
    public void onAdDisplayFailed(final InMobiInterstitial inMobiInterstitial) {
        notifyVideoError();
    }

    @Override
    public void onAdWillDisplay(final InMobiInterstitial inMobiInterstitial) {
    }

    @Override
    public void onAdDisplayed(final InMobiInterstitial inMobiInterstitial) {
        notifyVideoStarted();
    }

    @Override
    public void onAdDismissed(final InMobiInterstitial inMobiInterstitial) {
        //called once the ad is dismissed
        notifyCloseEngagement();
        // The shown ad is spent once dismissed, so the availability check runs again to prepare
        // the next one.
        videosAvailable(mActivity);
    }

    @Override
    public void onAdInteraction(final InMobiInterstitial inMobiInterstitial, final Map<Object, Object> map) {
        // called when the user interacts with the ad
    }

    @Override
    public void onAdLoadSucceeded(final InMobiInterstitial inMobiInterstitial) {
        sendValidationEvent(TPNVideoValidationResult.Success);
    }

    @Override
    public void onAdLoadFailed(final InMobiInterstitial inMobiInterstitial, final InMobiAdRequestStatus inMobiAdRequestStatus) {
        final InMobiAdRequestStatus.StatusCode errorCode = inMobiAdRequestStatus.getStatusCode();
        FyberLogger.e(TAG, "onAdLoadFailed() : errorCode = " + errorCode);
        // Both NETWORK_UNREACHABLE and SERVER_ERROR map to NetworkError; any status not listed
        // falls to Error.
        switch (errorCode) {
            case REQUEST_TIMED_OUT: {
                sendValidationEvent(TPNVideoValidationResult.Timeout);
                break;
            }
            case NETWORK_UNREACHABLE: {
                sendValidationEvent(TPNVideoValidationResult.NetworkError);
                break;
            }
            case SERVER_ERROR: {
                sendValidationEvent(TPNVideoValidationResult.NetworkError);
                break;
            }
            case NO_FILL: {
                sendValidationEvent(TPNVideoValidationResult.NoVideoAvailable);
                break;
            }
            default: {
                sendValidationEvent(TPNVideoValidationResult.Error);
            }
        }
    }

    @Override
    public void onAdReceived(final InMobiInterstitial inMobiInterstitial) {
    // ignore
    }

    @Override
    public void onUserLeftApplication(final InMobiInterstitial inMobiInterstitial) {
                    /*
                    called if the user presses the ad and is being redirected to the
		            landing page
		            */
    }

}
