/*
 * Drives the four InMobi adapters through AdViewManager as the host would, inside Robolectric:
 * banner, native, interstitial and rewarded video, printing the events each step reported. Each
 * adapter registers itself in the registry through its load method. createAdapter then picks one
 * by network key and hands it a Ration holding the app id, the placement id and the key of the ad
 * view. AdServer is primed per placement beforehand, and print clears the manager's reports so
 * each line shows only its own step.
 */
package com.galribex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.galribex.adapters.AdViewAdapter;
import com.galribex.adapters.InmobiAdapter;
import com.galribex.manager.AdViewManager;
import com.galribex.natives.NativeAdInfo;
import com.galribex.util.obj.Ration;
import com.galribex.video.adapters.InMobiVideoAdapter;
import com.inmobi.ads.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Plays the mediation host: registers the four adapters and drives each from init to close. */
@RunWith(RobolectricTestRunner.class)
public class AdViewHostExample {
    private final AdViewManager manager = new AdViewManager();

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdViewAdRegistry registry = new AdViewAdRegistry();
        InmobiAdapter.load(registry);
        com.galribex.natives.adapters.InMobiAdapter.load(registry);
        com.galribex.screen.interstitial.adapters.InMobiAdapter.load(registry);
        InMobiVideoAdapter.load(registry);
        // The "ad" key matches the last field of each Ration below, which ties every adapter to
        // this view.
        manager.addAdView("ad", new FrameLayout(activity));
        AdServer.serve(301, null);
        // Native placement 2701 gets JSON content with a title, description, landing URL, icon and
        // screenshot, which the native adapter is expected to turn into one NativeAdInfo.
        AdServer.serve(2701, "{\"title\":\"Example app\",\"description\":\"An app\",\"landingURL\":\"https://example.com/app\","
                + "\"icon\":{\"url\":\"https://example.com/icon.png\"},\"screenshots\":{\"url\":\"https://example.com/shot.png\"}}");
        AdServer.serve(8201, null);
        AdServer.serve(8202, null);

        manager.createAdapter(registry, "3_banner", new Ration("example-app", "301", "ad")).handle();
        idle();
        print("banner");

        manager.createAdapter(registry, "27_native", new Ration("example-app", "2701", "ad")).handle();
        idle();
        // The parsed ad lands in the manager's nativeAds list; its first entry is the one printed.
        NativeAdInfo info = manager.nativeAds.get(0);
        print("native " + manager.nativeAds.size() + " ad: " + info.getTitle() + " / " + info.getDescription() + " / "
                + info.getLink() + " / " + info.getIconUrl() + " / " + info.getImageUrl());

        // Creating the interstitial adapter already starts its load, so showInstl is asked before
        // the ad has arrived, and the ad is shown once it loads.
        AdViewAdapter interstitial = manager.createAdapter(registry, "82_instl", new Ration("example-app", "8201", "ad"));
        interstitial.showInstl(activity);
        idle();
        AdServer.tap();
        AdServer.close();
        print("interstitial, asked before it loaded");

        AdViewAdapter video = manager.createAdapter(registry, "82_video", new Ration("example-app", "8202", "ad"));
        video.handle();
        // The video adapter reports its ad only after a one-second delay, so the clock is advanced
        // by a second instead of only idling.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        video.showInstl(activity);
        idle();
        AdServer.reward();
        AdServer.close();
        print("video, loaded after one second");
    }

    /**
     * Clearing after printing keeps each printed list to a single step.
     */
    private void print(String step) {
        System.out.println(step + ": " + manager.reports);
        manager.reports.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
