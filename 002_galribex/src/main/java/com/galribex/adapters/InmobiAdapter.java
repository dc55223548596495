/*
 * Provides an InMobi banner adapter and registers it under "3_banner" (network type 3) when the
 * InMobi banner class can be loaded. initAdapter stores the ration's suffix key and context.
 * handle initializes the SDK with ration.key and builds a banner for the placement in ration.key2,
 * with extras and the last known location. It attaches the banner to the manager's view for the
 * key and then starts the load. Of the listener callbacks, only load success and failure report
 * back through the superclass; the rest only log.
 */
package com.galribex.adapters;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.View;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;
import com.galribex.AdViewAdRegistry;
import com.galribex.manager.AdViewManager;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.Ration;

import java.util.HashMap;
import java.util.Map;

public class InmobiAdapter extends AdViewAdapter implements InMobiBanner.BannerAdListener {
	/**
	 * Suffix key that picks the manager view for the banner; every success or failure report
	 * passes it.
	 */
	private String key;
	/**
	 * Context from initAdapter, used only in the callback reports; handle takes its Activity from
	 * the host view instead.
	 */
	private Context activity;
	private InMobiBanner mBannerAd; 
	
	private static int networkType() {
		return 3;
	}
	
	public static void load(AdViewAdRegistry registry) {
		try {
			// Class.forName throws instead of returning null when the class is missing, so the
			// empty catch is the path that skips registration.
			if (Class.forName("com.inmobi.ads.InMobiBanner") != null)
				registry.registerClass(networkType() + "_" + "banner", InmobiAdapter.class);
		} catch (ClassNotFoundException e) {
		}
	}

	
	@Override
	public void initAdapter(Context context, AdViewManager adViewManager, Ration ration) {
		super.initAdapter(context, adViewManager, ration);
		this.key = ration.suffixKey;
		activity = context;
	}
	
	@Override
	public void handle() {
		AdViewUtil.logInfo("Into Inmobi");
		// The manager is held through a reference that can come back empty; in that case no
		// request is made.
		AdViewManager adViewManager = adViewManagerReference.get();
		if(adViewManager == null) {
			return;
		}
		
		// The host view's context is cast to Activity, so the view must belong to an Activity.
		View adView = adViewManager.getView(adViewManager, key);
		Context context = adView.getContext();
		
		Activity activity = (Activity)context;
		if(null == activity){
			return ;
		}
		
		//初始化
		InMobiSdk.init(activity.getApplicationContext(), ration.key);
				
		// ration.key2 must be a decimal placement id, for example "1234" gives 1234L; any other
		// text makes parseLong throw NumberFormatException.
		mBannerAd = new InMobiBanner(activity, Long.parseLong(ration.key2));
		mBannerAd.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
		mBannerAd.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// Extras tag the request with a fixed "tp" value and a numeric "tp-ver" value converted to
		// text.
		Map<String,String> paramsMap = new HashMap<String,String>();
		paramsMap.put("tp", "c_adview");
        paramsMap.put("tp-ver", Integer.toString(com.kuaiyou.g.a.F));
        mBannerAd.setExtras(paramsMap);
        
        
        LocationManager locationManager =
                (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The last GPS fix is preferred and the network fix is the fallback; if both are absent,
        // or the app holds no location permission, null is passed to setLocation.
        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (null == location) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // No location permission: the banner is requested without a location.
        }
        InMobiSdk.setLocation(location);
       
		mBannerAd.setListener(this); 

        // The banner joins the manager's view for this key before load() starts the request.
        adViewManager.pushSubView(adViewManager.getView(adViewManager, key), mBannerAd, ration);
		
		mBannerAd.load();
	}

	
	@Override
	public void onAdLoadSucceeded(InMobiBanner banner) {
		AdViewUtil.logInfo("InMobi success");
		AdViewManager adViewManager = adViewManagerReference.get();
        if (adViewManager == null) {
            return;
        }
        // Received and displayed are reported together here, once for each banner that loads;
        // onAdDisplayed only logs.
        super.onAdRecieved(activity, key, ration);
        super.onAdDisplyed(activity, key, ration);
	}

	@Override
	public void onAdLoadFailed(InMobiBanner banner,
			InMobiAdRequestStatus status) {
		AdViewUtil.logInfo("Banner ad failed to load with error: " +
                status.getMessage() + ",StatusCode:" +  status.getStatusCode());
		// Failure is reported with the same context, key and ration that success uses.
		super.onAdFailed(activity, key, ration);
	}

	@Override
	public void onAdDisplayed(InMobiBanner banner) {
		AdViewUtil.logInfo("onAdDisplayed");
	}

	@Override
	public void onAdDismissed(InMobiBanner banner) {
		AdViewUtil.logInfo("InMobi onAdDismissed");
		
	}

	@Override
	public void onAdInteraction(InMobiBanner banner,
			Map<Object, Object> params) {
		AdViewUtil.logInfo("InMobi onAdInteraction");
	}

	@Override
	public void onUserLeftApplication(InMobiBanner banner) {
		AdViewUtil.logInfo("InMobi onUserLeftApplication");
		
	}

	@Override
	public void onAdRewardActionCompleted(InMobiBanner banner,
			Map<Object, Object> params) {
		AdViewUtil.logInfo("InMobi onAdRewardActionCompleted");
		
	}

}
