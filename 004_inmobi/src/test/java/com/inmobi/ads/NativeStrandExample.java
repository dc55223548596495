/*
 * Builds two text asset views through one renderer, hands the first back for reuse and builds a
 * third. It prints each view's class, text and context, and whether the third view is the recycled
 * first one.
 */
package com.inmobi.ads;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Builds two text asset views, recycles one and builds again. */
@RunWith(RobolectricTestRunner.class)
public class NativeStrandExample {
    @Test
    public void run() {
        // An activity context is passed in so that describe can show whether each view was built
        // on it or on the application context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeStrandRenderer renderer = new NativeStrandRenderer();
        TextView title = (TextView) renderer.buildTextAssetView(activity, new NativeStrandAsset("Example app"));
        TextView action = (TextView) renderer.buildTextAssetView(activity, new NativeStrandAsset("Install"));
        System.out.println("built " + describe(title) + " and " + describe(action));
        // The recycle result and the title's text are printed right after the recycle, so the
        // output shows whether recycling cleared what was bound.
        System.out.println("recycled the title: " + renderer.recycleTextAssetView(title) + ", its text now '" + title.getText() + "'");
        TextView next = (TextView) renderer.buildTextAssetView(activity, new NativeStrandAsset("Open"));
        // The factory pops a kept view before it creates one, so after the single recycle this
        // build can get the title view back, rebound to the new text.
        System.out.println("built " + describe(next) + ", the recycled view again: " + (next == title));
    }

    private static String describe(TextView view) {
        return view.getClass().getSimpleName() + " '" + view.getText() + "' on the "
                + (view.getContext() == view.getContext().getApplicationContext() ? "application" : "activity") + " context";
    }
}
