/*
 * Builds, binds and recycles the text views that show native strand text assets, and leaves
 * binding and resetting to the renderer.
 */
package com.inmobi.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

class TextAssetViewFactory extends NativeStrandRenderer.AssetViewFactory {
    @NonNull final NativeStrandRenderer renderer;

    TextAssetViewFactory(@NonNull final NativeStrandRenderer renderer) {
        // AssetViewFactory is an inner class of NativeStrandRenderer, so the renderer is passed as
        // its enclosing instance.
        renderer.super();
        this.renderer = renderer;
    }

    @NonNull
    @Override
    protected View createView(@NonNull final Context context) {
        return new TouchIgnoringTextView(this, context.getApplicationContext());
    }

    @Override
    protected void bindView(@NonNull final View view, @NonNull final NativeStrandAsset asset) {
        renderer.bindTextAsset((TextView) view, asset);
    }

    @Override
    public boolean recycleView(@NonNull final View view) {
        // Views that are not text views are refused and never reach the base recycleView.
        if (!(view instanceof TextView)) {
            return false;
        }
        NativeStrandRenderer.resetTextView((TextView) view);
        return super.recycleView(view);
    }
}
