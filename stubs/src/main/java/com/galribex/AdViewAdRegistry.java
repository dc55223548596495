/* Stand-in for the mediation host's adapter registry (not the real host): adapters register their class under a network key. */
package com.galribex;

import com.galribex.adapters.AdViewAdapter;

import java.util.HashMap;
import java.util.Map;

public class AdViewAdRegistry {
    private final Map<String, Class<? extends AdViewAdapter>> classes = new HashMap<>();

    public void registerClass(String key, Class<? extends AdViewAdapter> adapterClass) {
        classes.put(key, adapterClass);
    }

    /** The class registered under key, or null. */
    public Class<? extends AdViewAdapter> getAdapterClass(String key) {
        return classes.get(key);
    }
}
