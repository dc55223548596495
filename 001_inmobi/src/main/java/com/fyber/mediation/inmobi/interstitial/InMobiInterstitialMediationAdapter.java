/*
 * Loads and shows InMobi interstitials for the mediation layer and passes the SDK's events back to
 * it. checkForAds posts getNewInterstitial to the main thread. That method resolves a numeric
 * placement id, builds a new InMobiInterstitial with this object as its listener, attaches extras
 * and calls load. The load result returns through onAdLoadSucceeded or onAdLoadFailed as
 * setAdAvailable, setAdNotAvailable or setAdError. show then plays the stored ad, and the display,
 * dismiss, click and display-failure callbacks become the matching interstitial events; show
 * depends on checkForAds having created the interstitial first.
 */
package com.fyber.mediation.inmobi.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.inmobi.InMobiMediationAdapter;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitialMediationAdapter
        extends InterstitialMediationAdapter<InMobiMediationAdapter>
        implements InMobiInterstitial.InterstitialAdListener2 {

    private static final String TAG = InMobiInterstitialMediationAdapter.class.getSimpleName();

    // Used to check for ads from the main thread
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Map<String, Object> configs;
    /**
     * Replaced on each checkForAds, and null until the first one has run on the main thread.
     */
    private InMobiInterstitial mInterstitial = null;
    /**
     * The Context used to create each InMobiInterstitial.
     */
    private Activity mActivity;

    public InMobiInterstitialMediationAdapter(
            final InMobiMediationAdapter mediationAdapter,
            final Activity parentActivity,
            final Map<String, Object> configs) {

        super(mediationAdapter);
        this.configs = configs;
        this.mActivity = parentActivity;
    }

    @Override
    protected void show(final Activity parentActivity) {
        // An ad whose load has not finished, or has failed, is not shown. That case is reported as
        // an interstitial error instead.
        if (mInterstitial.isReady()) {
            mInterstitial.show();
        } else {
            interstitialError("Ad is not ready yet");
        }
    }

    @Override
    protected void checkForAds(final Context context) {

        FyberLogger.d(TAG, "checkForAds");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getNewInterstitial();
            }
        });
    }

    /**
     * Picks the placement id. The "tpn_placement_id" context value comes first, and
     * "inmobi-int-placement-id" from configs is used when the context value is null or empty. Zero
     * doubles as the failure result. If neither source is set, or the text is not a long (such as
     * "abc"), the method calls setAdError and returns 0.
     */
    private long getPlacementId() {

        String intPlacementId   = getContextData().get("tpn_placement_id");
        String configIntPlacementId = (String) MediationAdapter.getConfiguration(this.configs, "inmobi-int-placement-id", String.class);

        FyberLogger.d(TAG, "Context placement id: " + intPlacementId);
        FyberLogger.d(TAG, "Config placement id: " + configIntPlacementId);

        if (StringUtils.nullOrEmpty(intPlacementId)) {
            if (StringUtils.notNullNorEmpty(configIntPlacementId)) {
                FyberLogger.w(TAG, "No placement id found in context data, falling back to configs.");

                intPlacementId = configIntPlacementId;
            } else {
                FyberLogger.w(TAG, "no_placement_id");
                setAdError("no_placement_id");
                return 0;
            }
        }

        FyberLogger.d(TAG, "Using placement id: " + intPlacementId);

        // Starts at 0, so a parse failure returns the failure value.
        long result = 0;
        try {
             result = Long.parseLong(intPlacementId);

        } catch(NumberFormatException exception) {

            FyberLogger.w(TAG, "Incorrect placement id. Long value required.");
            this.setAdError("Incorrect placement id. Long value required.");
        }

        return result;
    }

    private void getNewInterstitial() {
        long placementId = this.getPlacementId();

        // Zero is the failure value from getPlacementId, and no ad object is built for it.
        if (placementId == 0) {
            return;
        }

        // This adapter is the listener, so the callbacks below report on the most recently created
        // interstitial.
        mInterstitial = new InMobiInterstitial(mActivity, placementId, this);

        // The extras are set on the interstitial before load, so they go out with the ad request.
        Map<String, String> params = new HashMap<>();
        params.put("tp", "c_sponsorpay");
        params.put("tp-ver", Fyber.RELEASE_VERSION_STRING);

        mInterstitial.setExtras(params);

        if (mInterstitial != null) {
            FyberLogger.i(TAG, "Loading ad.");
            mInterstitial.load();
        } else {
            interstitialError("Interstitial is null.");
        }
    }

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        // Not used
    }

    @Override
    public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
        // A show that the SDK could not complete is reported as an interstitial error, not as a
        // load error.
        interstitialError("Ad display attempt failed");
    }

    @Override
    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
        // Not used
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
        interstitialShown();
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        interstitialClosed();
    }

    @Override
    public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        interstitialClicked();
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        setAdAvailable();
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        // Only NO_FILL counts as no ad available. Every other status, a timeout included, is an
        // error that carries the status code and the SDK's message.
        InMobiAdRequestStatus.StatusCode errorCode = inMobiAdRequestStatus.getStatusCode();

        FyberLogger.e(TAG, "onAdLoadFailed() : errorCode = " + errorCode);

        if (errorCode.equals(InMobiAdRequestStatus.StatusCode.NO_FILL)) {
            setAdNotAvailable();
        } else {
            setAdError("Interstitial failed to load with errorCode = " + inMobiAdRequestStatus.getStatusCode() + " and error message: " + inMobiAdRequestStatus.getMessage());
        }
    }

    @Override
    public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
        // Not used
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
        // Not used
    }
}
