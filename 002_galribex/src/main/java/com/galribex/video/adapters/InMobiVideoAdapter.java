/*
 * Plugs InMobi interstitial video into the ad framework as an adapter. load registers the class
 * only when the InMobi SDK class can be found. initAdapter must run before handle: it stores the
 * suffix key, looks up the activity and initializes the SDK with ration.key. handle then builds
 * and loads the interstitial. SDK callbacks pass the same activity, key and ration to the
 * superclass reporting methods, and a show asked for before loading ends is done in
 * onAdLoadSucceeded through the isShow flag.
 */
package com.galribex.video.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.galribex.AdViewAdRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.manager.AdViewManager;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.Ration;

import java.util.Map;

public class InMobiVideoAdapter extends AdViewAdapter implements InMobiInterstitial.InterstitialAdListener {

    private InMobiInterstitial mInterstitialAd;

    private Activity activity;
    private String key;

    /**
     * Number of this network; load combines it with "_video" to form the registry key "82_video".
     */
    private static int networkType() {
        return 82;
    }

    public static void load(AdViewAdRegistry registry) {
        try {
            // If the SDK class is absent, forName throws and the empty catch leaves the adapter
            // unregistered.
            if (null != Class.forName("com.inmobi.sdk.InMobiSdk")) {
                registry.registerClass(networkType() + "_video", InMobiVideoAdapter.class);
            }
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    public void handle() {

        // Create and load the interstitial after a one second delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // key2 is the placement id and must parse as a long, or Long.valueOf throws inside
                // the delayed runnable.
                mInterstitialAd = new InMobiInterstitial(activity, Long.valueOf(ration.key2), InMobiVideoAdapter.this);
                mInterstitialAd.load();
            }
        }, 1 * 1000);
    }

    @Override
    public void initAdapter(Context context, AdViewManager adViewManager, Ration ration) {
        super.initAdapter(context, adViewManager, ration);
        key = ration.suffixKey;
        // Assumes the context stored under the suffix key is an Activity, or the cast fails.
        activity = (Activity) AdViewManager.getAdRationContext(key);
        // The same activity is used later to build the interstitial in handle.
        InMobiSdk.init(activity, ration.key);
    }

    @Override
    public void showInstl(Context context) {
        // Shows right away only if already created and loaded; the superclass call runs either
        // way, so an ad asked for before that is shown when it loads.
        if (mInterstitialAd != null && mInterstitialAd.isReady()) {
            show();
        }
        super.showInstl(context);
    }

    /**
     * Needs mInterstitialAd to be built first, which happens only one second after handle.
     */
    public void show() {
        AdViewUtil.logInfo("is ready " + mInterstitialAd.isReady());
        mInterstitialAd.show();
    }

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        AdViewUtil.logInfo("onAdRewardActionCompleted");
        // A completed reward is reported as the end of play, with true passed to the superclass.
        super.onAdEndPlay(activity, key, ration, true);
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
        AdViewUtil.logInfo("onAdDisplayed");
        super.onAdStartPlay(activity, key, ration);
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        super.onAdClosed(activity, key, ration);
    }

    @Override
    public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        AdViewUtil.logInfo("onAdClick");
        super.onAdClick(activity, key, ration);
    }

    /**
     * Leaving the app is not reported to the framework.
     */
    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {

    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        AdViewUtil.logInfo("onAdLoadSucceeded" + inMobiInterstitial.isReady());
        super.onAdRecieved(activity, key, ration);
        if (isShow) {
            // The flag is cleared before showing, so one pending request gives one show.
            isShow = false;
            show();
        }
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        AdViewUtil.logInfo("InMobi failure, ErrorCode=" + inMobiAdRequestStatus.getMessage());
        super.onAdFailed(activity, key, ration);
    }

    public void clean() {
    }
}
