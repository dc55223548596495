/*
 * Stand-in for the mediation host's ad manager (not the real host): it holds each key's container
 * view and context, and records the reports the adapters send it.
 */
package com.galribex.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galribex.AdViewAdRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.natives.NativeAdInfo;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.Ration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdViewManager {
    private static final Map<String, Context> contexts = new HashMap<>();
    private final Map<String, ViewGroup> views = new HashMap<>();
    /** The reports the adapters sent, in order. */
    public final List<String> reports = new ArrayList<>();
    /** The native ads last returned. */
    public List<NativeAdInfo> nativeAds;

    /** The host's container view for an ad key; its context becomes the key's context. */
    public void addAdView(String key, ViewGroup view) {
        views.put(key, view);
        contexts.put(key, view.getContext());
    }

    /** Creates the adapter registered under a network key and inits it for the ration, as the host does. */
    public AdViewAdapter createAdapter(AdViewAdRegistry registry, String networkKey, Ration ration)
            throws ReflectiveOperationException {
        AdViewAdapter adapter = registry.getAdapterClass(networkKey).getDeclaredConstructor().newInstance();
        adapter.initAdapter(getAdRationContext(ration.suffixKey), this, ration);
        return adapter;
    }

    public View getView(AdViewManager manager, String key) {
        return manager.views.get(key);
    }

    public void pushSubView(View container, View subView, Ration ration) {
        ((ViewGroup) container).removeAllViews();
        ((ViewGroup) container).addView(subView);
    }

    public static Context getAdRationContext(String key) {
        return contexts.get(key);
    }

    public void report(String key, String what) {
        AdViewUtil.logInfo(key + " " + what);
        reports.add(what);
    }
}
