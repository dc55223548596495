/*
 * Checks a text asset view through one renderer. It must be a TouchIgnoringTextView built on the
 * application context with the asset's text, and it must not take a touch even when clickable.
 * Recycling must empty it, and the next build must hand it back. A view that is not a text view
 * must be refused for reuse.
 */
package com.inmobi.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeStrandRendererTest {
    @Test
    public void textViewIsBuiltOnTheAppContextLetsTouchesThroughAndIsResetAndReused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeStrandRenderer renderer = new NativeStrandRenderer();
        TextView view = (TextView) renderer.buildTextAssetView(activity, new NativeStrandAsset("Install"));
        assertTrue(view instanceof TouchIgnoringTextView);
        assertSame(activity.getApplicationContext(), view.getContext());
        assertEquals("Install", view.getText().toString());
        // A clickable view would normally take the down event, so a false result here shows that
        // the touch is passed through.
        view.setClickable(true);
        assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));

        assertTrue(renderer.recycleTextAssetView(view));
        assertEquals("", view.getText().toString());
        // Only one view was recycled, so the first build after the recycle reuses it and the next
        // build must create a new view.
        assertSame(view, renderer.buildTextAssetView(activity, new NativeStrandAsset("Open")));
        assertEquals("Open", view.getText().toString());
        assertNotSame(view, renderer.buildTextAssetView(activity, new NativeStrandAsset("More")));

        View notText = new View(activity);
        // A plain View is refused, so it must not come back from the next build.
        assertFalse(renderer.recycleTextAssetView(notText));
        assertNotSame(notText, renderer.buildTextAssetView(activity, new NativeStrandAsset("Again")));
    }
}
