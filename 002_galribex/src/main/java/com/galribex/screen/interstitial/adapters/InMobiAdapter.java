/*
 * Provides an InMobi interstitial adapter and registers it under "82_instl" when InMobiSdk can be
 * loaded. The request starts in initAdapter, which initializes the SDK, creates the interstitial
 * for the placement in ration.key2, adds extras and location, and loads; handle is empty. Showing
 * works as a handshake between showInstl and onAdLoadSucceeded, using isRecieved and the inherited
 * isShow flag. Whichever of the two runs second calls show. Dismissal is reported as closed,
 * interaction as a click, and load failure as failed.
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

    /**
     * 未使用的 Placement ID 占位值
     */
    private static final long YOUR_PLACEMENT_ID = 0;
    
    /**
     * InMobi 的 Interstitial 对象
     */
    private InMobiInterstitial mInterstitialAd;
            
	private String key;
	private Activity activity;
	/**
	 * Set when a load succeeds and cleared when a show uses it, so each loaded ad is shown at most
	 * once.
	 */
	private boolean isRecieved = false;

	private static int networkType() {
		return 82;
	}

	public static void load(AdViewAdRegistry registry) {
		// check to see if the SDK is available - if it is, register the adapter
		try {
			if (Class.forName("com.inmobi.sdk.InMobiSdk") != null)
				registry.registerClass(networkType() + "_instl", InMobiAdapter.class);
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	public void handle() {
	}
	
/* =============================初始化和sdk配置相关=================================================================================  */
    @Override
	public void initAdapter(Context context, AdViewManager adViewManager, Ration ration) {
		super.initAdapter(context, adViewManager, ration);
		this.key = ration.suffixKey;
		activity = (Activity)AdViewManager.getAdRationContext(key);
		// The SDK is initialized with ration.key on every initAdapter call, before the
		// interstitial is built.
		InMobiSdk.init(activity, ration.key);
		
		// ration.key2 must parse as a long placement id, or NumberFormatException is thrown.
		mInterstitialAd = new InMobiInterstitial(activity, Long.parseLong(ration.key2), this);

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("tp", "c_adview");
        paramsMap.put("tp-ver", Integer.toString(com.kuaiyou.g.a.F));
        mInterstitialAd.setExtras(paramsMap);
           
        LocationManager locationManager =
        (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (null == location) {
			    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// No location permission: the ad is requested without a location.
		}
		InMobiSdk.setLocation(location);

		// Loading starts here, during initialization, not in handle.
		mInterstitialAd.load();
    }

	public void clean() {

	}
	
/* =============================执行具体展示行为=============================================================================  */	
    /**
     * 显示插屏广告
     */
	@Override
	public void showInstl(Context context) {
		// If the ad has loaded, it is shown now and the flag is cleared first. Otherwise
		// onAdLoadSucceeded shows it later if isShow is set by then.
		if (isRecieved) {
			isRecieved = false;
			show();
		}

		super.showInstl(context);
	}
	
    public void show() {
    	
        mInterstitialAd.show();
        // Display is reported right after show() is called; onAdDisplayed only logs.
        super.onAdDisplyed(activity, key, ration);
    }


/* =============================实现InterstitialAdListener接口=============================================================================  */		
	@Override
	public void onAdRewardActionCompleted(InMobiInterstitial interstitial,
			Map<Object, Object> params) {
		AdViewUtil.logInfo("onAdRewardActionCompleted");
	}

	@Override
	public void onAdDisplayed(InMobiInterstitial interstitial) {
		AdViewUtil.logInfo("onAdDisplayed");
 
	}

	@Override
	public void onAdDismissed(InMobiInterstitial interstitial) {
        super.onAdClosed(activity, key, ration);
	}

	@Override
	public void onAdInteraction(InMobiInterstitial interstitial, Map<Object, Object> params) {
		AdViewUtil.logInfo("onAdClick");
        super.onAdClick(activity, key, ration);	
	}



	@Override
	public void onAdLoadSucceeded(InMobiInterstitial interstitial) {
        isRecieved = true;
        // Receipt is reported before any immediate show, so "received" always comes before
        // "displayed".
        onAdRecieved(activity, key, ration);

        // isShow is inherited. When it is set, a show was requested before the load finished, so
        // the ad is shown now. Both flags are cleared so showInstl cannot show it again.
        if (isShow) {
            isRecieved = false;
            isShow = false;
            show();
        }
	}

	@Override
	public void onAdLoadFailed(InMobiInterstitial interstitial,
			InMobiAdRequestStatus status) {
		AdViewUtil.logInfo("InMobi failure, ErrorCode=" + status.getMessage());
		super.onAdFailed(activity, key, ration);
	}

	@Override
	public void onUserLeftApplication(InMobiInterstitial interstitial) {
		AdViewUtil.logInfo("onUserLeftApplication");
		
	}

}
