/*
 * Fetches InMobi native ads and hands them to the manager as NativeAdInfo records rather than as a
 * view. initAdapter resolves the Activity registered for the ration's suffix key; handle
 * initialises the SDK with it, creates an InMobiNative for the placement id in key2 with this
 * class as listener, sets extras and the last known location, and loads. On success the ad's JSON
 * content becomes a one-item list returned through onAdReturned; on failure the base adapter is
 * told.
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

public class InMobiAdapter extends AdViewAdapter implements InMobiNative.NativeAdListener {
    /**
     * Raw JSON of the last loaded ad, set in onAdLoadSucceeded; it stays null until the first
     * success.
     */
    String nativeContent;
    private Activity activity;
    private String key;
    private InMobiNative imNative;

    @Override
    public void initAdapter(Context context, AdViewManager viewManager, Ration ration) {
        super.initAdapter(context, viewManager, ration);
        key = ration.suffixKey;
        // The Activity comes from the manager's registry for this key rather than from the context
        // argument.
        activity = (Activity) AdViewManager.getAdRationContext(key);
    }

    @Override
    public void handle() {
        super.handle();
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        InMobiSdk.init(activity, ration.key);
        // key2 must parse as a long placement id; this adapter is passed as the listener at
        // construction.
        imNative = new InMobiNative(Long.parseLong(ration.key2), this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("tp", "c_adview");
        map.put("tp-ver", String.valueOf(com.kuaiyou.g.a.F));
        imNative.setExtras(map);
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
        AdViewUtil.logInfo("native req：" + nativeContent);
        imNative.load();
    }

    /**
     * Maps the ad JSON onto a single NativeAdInfo that also carries the ration and the
     * InMobiNative as origin. Missing fields become null through the null fallbacks, and icon or
     * screenshot URLs are read only when that key holds an object; for example
     * {"title":"T","icon":{"url":"u"}} gives title T, icon URL u, and null description, link and
     * image. Malformed JSON is printed and null is returned.
     */
    private List<NativeAdInfo> toNativeInfoList(String nativeContent) {
        try {
            List<NativeAdInfo> nativeAdInfoList = new ArrayList<NativeAdInfo>();
            JSONObject jsonObject = new JSONObject(nativeContent);
            NativeAdInfo nativeAdInfo = new NativeAdInfo();
            nativeAdInfo.setRation(ration);
            nativeAdInfo.setOrigin(imNative);
            nativeAdInfo.setTitle(jsonObject.optString("title", null));
            nativeAdInfo.setDescription(jsonObject.optString("description", null));
            nativeAdInfo.setLink(jsonObject.optString("landingURL",null));
            if(null != jsonObject.optJSONObject("icon")){
                JSONObject icon = jsonObject.optJSONObject("icon");
                nativeAdInfo.setIconUrl(icon.optString("url",null));
            }
            if(null != jsonObject.optJSONObject("screenshots")) {
                JSONObject screenshots = jsonObject.optJSONObject("screenshots");
                nativeAdInfo.setImageUrl(screenshots.optString("url",null));
            }

            nativeAdInfoList.add(nativeAdInfo);
            return nativeAdInfoList;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onAdDisplayed(InMobiNative inMobiNative) {
        AdViewUtil.logInfo("onAdDisplayed");
    }

    @Override
    public void onAdDismissed(InMobiNative inMobiNative) {
        AdViewUtil.logInfo("onAdDismissed");
    }

    @Override
    public void onUserLeftApplication(InMobiNative inMobiNative) {
        AdViewUtil.logInfo("onUserLeftApplication");
    }

    @Override
    public void onAdLoadSucceeded(InMobiNative inMobiNative) {
        AdViewUtil.logInfo("onAdLoadSucceeded");
        // The content is turned into a string and parsed again in toNativeInfoList, so the list
        // passed on is null if that parse fails.
        nativeContent = imNative.getAdContent().toString();
        AdViewUtil.logInfo(nativeContent);
        super.onAdReturned(activity, key, ration, toNativeInfoList(nativeContent));
    }

    @Override
    public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
        // Any exception while reporting the failure is printed, so it does not propagate back into
        // the SDK callback.
        try {
            AdViewUtil.logInfo("InMobiNative failure, ErrorCode=" + inMobiAdRequestStatus.getStatusCode());
            super.onAdFailed(activity, key, ration);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private static int networkType() {
        return 27;
    }

    public static void load(AdViewAdRegistry registry) {
        try {
            if (null != Class.forName("com.inmobi.ads.InMobiNative")) {
                // Registers under "27_native"; without the InMobiNative class the lookup throws
                // and registration is skipped.
                registry.registerClass("" + networkType() + "_native", InMobiAdapter.class);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }
}
