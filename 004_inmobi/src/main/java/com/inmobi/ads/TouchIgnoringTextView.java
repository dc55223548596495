package com.inmobi.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView which always ignores touch events and does not consume them.
 */
class TouchIgnoringTextView extends TextView {
    @NonNull final TextAssetViewFactory factory;

    TouchIgnoringTextView(@NonNull final TextAssetViewFactory factory, @NonNull final Context context) {
        super(context);
        this.factory = factory;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Returning false lets each touch fall through to the parent views, so taps on the text
        // reach them instead.
        return false;
    }
}
