/*
 * Plugs the InMobi banner SDK into the ad manager as one network adapter. initAdapter stores the
 * placement's suffix key and context; handle then initialises the SDK, builds an InMobiBanner from
 * the ration's two keys, attaches the last known device location, pushes the banner into the
 * manager's view for that key and starts the load. The SDK calls back into this class as its
 * listener, and only the load-success and load-failure callbacks report to the base adapter; the
 * rest just log. The static load method registers the class under a banner key when the InMobi
 * banner class can be loaded.
 */
package com.galribex.adapters;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;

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
	private InMobiBanner mBannerAd;
	private String key;
	private Context activity;

	@Override
	public void initAdapter(Context context, AdViewManager viewmanager, Ration ration) {
		super.initAdapter(context, viewmanager, ration);
		// suffixKey names the placement view in the manager, and the same key goes into every
		// report made back to the base adapter.
		key = ration.suffixKey;
		activity = context;
	}

	@Override
	public void handle() {
		AdViewUtil.logInfo("Into Inmobi");
		AdViewManager viewManager = adViewManagerReference.get();
		if (null == viewManager) {
			return;
		}

		// The banner is created against the Context of the placement's own view, cast to Activity,
		// so that view must belong to an Activity or the cast throws.
		Activity activity = (Activity) viewManager.getView(viewManager, key).getContext();

		if (null == activity) {
			return;
		}

		InMobiSdk.init(activity.getApplicationContext(), ration.key);
		// key2 is parsed as the numeric placement id; a non-numeric value throws
		// NumberFormatException before any view is pushed or any load starts.
		mBannerAd = new InMobiBanner(activity, Long.parseLong(ration.key2));
		mBannerAd.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
		mBannerAd.setGravity(Gravity.CENTER_HORIZONTAL);

		Map<String, String> map = new HashMap<String, String>();
		map.put("tp", "c_adview");
		map.put("tp-ver", String.valueOf(com.kuaiyou.g.a.F));
		mBannerAd.setExtras(map);

		LocationManager locManger = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		// A GPS fix is preferred; the network provider is asked only when GPS has none, and loc
		// may still be null, as it is when the app holds no location permission.
		Location loc = null;
		try {
			loc = locManger.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) {
				loc = locManger.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// No location permission: the banner is requested without a location.
		}

		InMobiSdk.setLocation(loc);
		// init listener
		mBannerAd.setListener(this);
		// The listener is attached before the banner is pushed and loaded, so the load result
		// reaches this adapter.
		viewManager.pushSubView(viewManager.getView(viewManager, key), mBannerAd, ration);
		mBannerAd.load();
	}

	@Override
	public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
		AdViewUtil.logInfo("InMobi onAdRewardActionCompleted");
	}

	@Override
	public void onAdDismissed(InMobiBanner inMobiBanner) {
		AdViewUtil.logInfo("InMobi onAdDismissed");
	}

	@Override
	public void onAdDisplayed(InMobiBanner inMobiBanner) {
		AdViewUtil.logInfo("onAdDisplayed");
		// Only logs: onAdLoadSucceeded has already reported received and displayed.
	}

	@Override
	public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
		AdViewUtil.logInfo("InMobi onAdInteraction");
	}

	@Override
	public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
		AdViewUtil.logInfo("Banner ad failed to load with error: " + inMobiAdRequestStatus.getMessage() + ",StatusCode:" + inMobiAdRequestStatus.getStatusCode());

		super.onAdFailed(activity, key, ration);

	}

	@Override
	public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
		AdViewUtil.logInfo("InMobi success");
		AdViewManager viewManager = adViewManagerReference.get();
		if (null == viewManager) {
			return;
		}
		// The banner is already in the view hierarchy by the time it loads, so received and
		// displayed are reported together, in that order.
		super.onAdRecieved(activity, key, ration);
		super.onAdDisplyed(activity, key, ration);

	}

	@Override
	public void onUserLeftApplication(InMobiBanner inMobiBanner) {
		AdViewUtil.logInfo("InMobi onUserLeftApplication");
	}

	private static int networkType() {
		return 3;
	}

	public static void load(AdViewAdRegistry registry) {
		try {
			if (null != Class.forName("com.inmobi.ads.InMobiBanner")) {
				// With networkType() returning 3 the key is "3_banner"; when the SDK class is
				// absent Class.forName throws and nothing is registered.
				registry.registerClass("" + networkType() + "_banner", InmobiAdapter.class);
			}
		} catch (ClassNotFoundException e) {
			return;
		}

	}
}
