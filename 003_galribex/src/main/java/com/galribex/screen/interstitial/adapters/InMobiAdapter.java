/*
 * Adapts InMobi interstitials to the manager's interstitial flow. Unlike the banner and native
 * adapters, the whole request happens in initAdapter: SDK init, creating the InMobiInterstitial
 * for key2, extras, location and load, so handle has nothing to do. A loaded ad is shown either at
 * once from onAdLoadSucceeded when the inherited isShow flag is set, or later from showInstl when
 * isRecieved is set; each path clears the flags it checks. Dismissal and interaction are reported
 * to the base adapter as close and click.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.galribex.AdViewAdRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.manager.AdViewManager;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.Ration;

import java.util.HashMap;
import java.util.Map;

public class InMobiAdapter extends AdViewAdapter implements InMobiInterstitial.InterstitialAdListener {
    private static final long YOUR_PLACEMENT_ID = 0;
    private InMobiInterstitial mInterstitialAd;
    private String key;
    /**
     * Set when a load succeeds and cleared once the ad is shown, so one loaded ad is not shown
     * twice through showInstl.
     */
    private boolean isRecieved = false;
    private Activity activity;

    @Override
    public void initAdapter(Context context, AdViewManager viewManager, Ration ration) {
        super.initAdapter(context, viewManager, ration);
        key = ration.suffixKey;
        // The Activity comes from the manager's registry for the suffix key, and the SDK is
        // initialised before the interstitial is built from it.
        activity = (Activity) AdViewManager.getAdRationContext(key);
        InMobiSdk.init(activity, ration.key);
        mInterstitialAd = new InMobiInterstitial(activity, Long.parseLong(ration.key2), this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("tp", "c_adview");
        map.put("tp-ver", String.valueOf(com.kuaiyou.g.a.F));
        mInterstitialAd.setExtras(map);
        LocationManager locManger = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        Location loc = null;
        try {
            loc = locManger.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc == null) {
                loc = locManger.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // No location permission: the ad is requested without a location.
        }

        InMobiSdk.setLocation(loc);
        mInterstitialAd.load();
    }

    @Override
    public void handle() {

    }

    public void clean() {

    }

    @Override
    public void showInstl(Context context) {
        // Shows only when a load has already succeeded; the base showInstl is called either way.
        if (isRecieved) {
            isRecieved = false;
            show();
        }
        super.showInstl(context);
    }

    public void show() {
        mInterstitialAd.show();
        // Displayed is reported right after show() is called, not from the SDK's onAdDisplayed,
        // which only logs.
        super.onAdDisplyed(activity, key, ration);
    }

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        AdViewUtil.logInfo("onAdRewardActionCompleted");
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
        AdViewUtil.logInfo("onAdDisplayed");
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

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        isRecieved = true;
        onAdRecieved(activity, key, ration);
        // When the inherited isShow flag is set, both flags are cleared and the ad is shown now
        // instead of waiting for showInstl.
        if (this.isShow) {
            isRecieved = false;
            isShow = false;
            show();
        }
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        AdViewUtil.logInfo("InMobi failure, ErrorCode=" + inMobiAdRequestStatus.getMessage());
        super.onAdFailed(activity, key, ration);
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
        AdViewUtil.logInfo("onUserLeftApplication");
    }

    private static int networkType() {
        return 82;
    }

    public static void load(AdViewAdRegistry registry) {
        try {
            if (null != Class.forName("com.inmobi.sdk.InMobiSdk")) {
                // The presence check is on the core InMobiSdk class, and the key becomes
                // "82_instl".
                registry.registerClass("" + networkType() + "_instl", InMobiAdapter.class);
            }
        } catch (ClassNotFoundException e) {
            return;
        }

    }

}
