package com.inmobi.ads;

import android.content.Context;
import android.support.annotation.Nullable;

/** Where an ad is shown. */
public interface AdContainer {
    /** The context the ad is shown in, or null when there is none. */
    @Nullable
    Context getContainerContext();
}
