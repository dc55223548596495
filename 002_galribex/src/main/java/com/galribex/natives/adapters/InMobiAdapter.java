/*
 * Provides an InMobi native-ad adapter and registers it under "27_native" when InMobiNative can be
 * loaded. initAdapter takes the Activity that AdViewManager holds for the ration's suffix key.
 * handle initializes the SDK, creates the native ad for the placement in ration.key2 with this
 * adapter as listener, adds extras and location, and calls load. On success the ad's content is
 * turned into NativeAdInfo objects and passed to onAdReturned. On failure onAdFailed is called.
 */
package com.galribex.natives.adapters;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;
import com.galribex.AdViewAdRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.manager.AdViewManager;
import com.galribex.natives.NativeAdInfo;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.Ration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiAdapter extends AdViewAdapter implements InMobiNative.NativeAdListener{

	private String key;
	private Activity activity;
	private InMobiNative imNative;
	/**
	 * Text form of the last loaded ad's content, set in onAdLoadSucceeded and then parsed.
	 */
	String nativeContent;
	
	private static int networkType() {
        return 27;
    }

	public static void load(AdViewAdRegistry registry) {
		// check to see if the SDK is available - if it is, register the adapter
		try {
			// A missing SDK raises ClassNotFoundException, which is printed, and the adapter stays
			// unregistered.
			if (Class.forName("com.inmobi.ads.InMobiNative") != null)
				registry.registerClass(networkType() + "_native", InMobiAdapter.class);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}	
	
	@Override
	public void initAdapter(Context context, AdViewManager adViewManager, Ration ration){
		super.initAdapter(context, adViewManager, ration);
		key = ration.suffixKey;
	    // The context stored for this key must be an Activity, or the cast throws
	    // ClassCastException.
	    this.activity = (Activity) AdViewManager.getAdRationContext(key);
	}
	
	@Override
	public void handle() {
		// The superclass handle runs before any InMobi setup.
		super.handle();
		InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);		
		// 初始化SDK.
		InMobiSdk.init(activity, ration.key);
		// 创建广告对象
		imNative = new InMobiNative(Long.parseLong(ration.key2), this);
		Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("tp", "c_adview");
        paramsMap.put("tp-ver", Integer.toString(com.kuaiyou.g.a.F));
		imNative.setExtras(paramsMap);
		//inform our sdk about location
		LocationManager locationManager =
		           (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The GPS fix is tried first and the network fix second; with neither, null goes to
		// setLocation.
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
		AdViewUtil.logInfo("native req：" + nativeContent);
		// 发起请求，检索广告的返回
		imNative.load();
	}

	/**
	 * Returns a list holding one item, or null if content is not a JSON object. Absent fields stay
	 * null, so {"title":"A","icon":{"url":"u"}} gives title "A" and icon URL "u", and leaves
	 * description, link and image null.
	 */
	private List<NativeAdInfo> toNativeInfoList(String content){
		try {
			List<NativeAdInfo> nativeAdInfoList = new ArrayList<>();
			JSONObject data = new JSONObject(content);
			NativeAdInfo nativeAdInfo = new NativeAdInfo();
			nativeAdInfo.setRation(ration);
			// The InMobiNative object itself is kept as the origin next to the parsed fields.
			nativeAdInfo.setOrigin(imNative);
			nativeAdInfo.setTitle(data.optString("title", null));
			nativeAdInfo.setDescription(data.optString("description", null));
			nativeAdInfo.setLink(data.optString("landingURL", null));
			if(null != data.optJSONObject("icon")){
				nativeAdInfo.setIconUrl(data.optJSONObject("icon").optString("url",null));
			}
			if(null != data.optJSONObject("screenshots")){
				nativeAdInfo.setImageUrl(data.optJSONObject("screenshots").optString("url",null));
			}
			nativeAdInfoList.add(nativeAdInfo);
			return nativeAdInfoList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onAdLoadSucceeded(InMobiNative nativeAd) {
		AdViewUtil.logInfo("onAdLoadSucceeded");
		nativeContent = imNative.getAdContent().toString();
		AdViewUtil.logInfo(nativeContent);
		// If parsing failed, null is passed here as the list.
		super.onAdReturned(this.activity, this.key, ration,toNativeInfoList(nativeContent));
	}

	@Override
	public void onAdLoadFailed(InMobiNative nativeAd, InMobiAdRequestStatus status) {
		// Exceptions from logging or reporting are printed, so they stop here and do not escape
		// the SDK callback.
		try {
			AdViewUtil.logInfo("InMobiNative failure, ErrorCode=" + status.getStatusCode());
			super.onAdFailed(this.activity, this.key, ration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAdDismissed(InMobiNative nativeAd) {
		AdViewUtil.logInfo("onAdDismissed");
	}

	@Override
	public void onAdDisplayed(InMobiNative nativeAd) {
		AdViewUtil.logInfo("onAdDisplayed");
	}

	@Override
	public void onUserLeftApplication(InMobiNative nativeAd) {
		AdViewUtil.logInfo("onUserLeftApplication");
	}

}
