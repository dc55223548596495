package com.inmobi.ads;

import android.support.annotation.NonNull;

/** One asset of a native strand ad: the text that its view shows. */
final class NativeStrandAsset {
    @NonNull final String text;

    NativeStrandAsset(@NonNull final String text) {
        this.text = text;
    }
}
