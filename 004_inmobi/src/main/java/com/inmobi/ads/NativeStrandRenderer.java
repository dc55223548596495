package com.inmobi.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds the views of a native strand ad's assets through a factory per asset type, and takes
 * them back for reuse.
 */
class NativeStrandRenderer {
    @NonNull private final TextAssetViewFactory textAssetViewFactory = new TextAssetViewFactory(this);

    /** The view of a text asset, bound to it: a recycled view when one is kept, else a new one. */
    @NonNull
    View buildTextAssetView(@NonNull final Context context, @NonNull final NativeStrandAsset asset) {
        return textAssetViewFactory.getView(context, asset);
    }

    /** Takes a text asset's view back for reuse; false when it can't be reused. */
    boolean recycleTextAssetView(@NonNull final View view) {
        return textAssetViewFactory.recycleView(view);
    }

    void bindTextAsset(@NonNull final TextView textView, @NonNull final NativeStrandAsset asset) {
        textView.setText(asset.text);
    }

    /** Clears what bindTextAsset set. */
    static void resetTextView(@NonNull final TextView textView) {
        textView.setText(null);
    }

    /** Creates and binds the views of one asset type, and keeps recycled ones for reuse. */
    abstract class AssetViewFactory {
        @NonNull private final Deque<View> recycledViews = new ArrayDeque<>();

        @NonNull
        protected abstract View createView(@NonNull Context context);

        protected abstract void bindView(@NonNull View view, @NonNull NativeStrandAsset asset);

        public boolean recycleView(@NonNull final View view) {
            recycledViews.push(view);
            return true;
        }

        @NonNull
        final View getView(@NonNull final Context context, @NonNull final NativeStrandAsset asset) {
            final View view = recycledViews.isEmpty() ? createView(context) : recycledViews.pop();
            bindView(view, asset);
            return view;
        }
    }
}
