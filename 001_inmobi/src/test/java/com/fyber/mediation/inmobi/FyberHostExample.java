/*
 * Drives the InMobi network adapter the way the mediation host would, inside Robolectric, and
 * prints what each adapter reported to the host. AdServer is told up front how to answer each
 * placement id, and the configs map those ids to the banner, interstitial and rewarded slots.
 * After each host call the main looper is idled, so queued SDK callbacks reach the adapters before
 * the next step. The run goes start, banner, interstitial, rewarded video, in that order, on one
 * activity.
 */
package com.fyber.mediation.inmobi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.fyber.ads.banners.BannerSize;
import com.fyber.ads.banners.mediation.BannerWrapper;
import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;
import com.inmobi.ads.AdServer;
import com.inmobi.sdk.InMobiSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Plays the mediation host: starts the network adapter, then runs a banner, an interstitial and a rewarded video. */
@RunWith(RobolectricTestRunner.class)
public class FyberHostExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Placements 1001, 1002 and 1003 match the banner, interstitial and rewarded ids in
        // configs below, so every slot has an ad to load.
        AdServer.serve(1001, null);
        AdServer.serve(1002, null);
        AdServer.serve(1003, null);
        Map<String, Object> configs = Map.of("inmobi-account-id", "example-account", "inmobi-ban-placement-id", "1001",
                "inmobi-int-placement-id", "1002", "inmobi-rv-placement-id", "1003", "inmobi-ban-refresh-interval", "30");

        InMobiMediationAdapter network = new InMobiMediationAdapter();
        network.startAdapter(activity, configs);
        idle();
        System.out.println("started; SDK account: " + InMobiSdk.getAccountId());

        network.getBannerMediationAdapter().requestBanner(activity, List.of(new BannerSize(320, 50)));
        // The banner reaches the screen only once the wrapper's view is added to the activity's
        // content view; the idle after that lets it load and report.
        BannerWrapper wrapper = network.getBannerMediationAdapter().getBannerWrapper();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(wrapper.getView());
        idle();
        AdServer.tap();
        wrapper.destroy();
        // The adapter's reports hold what it told the host when the request was made; the
        // wrapper's reports hold the load, click and leave-app events.
        System.out.println("banner: " + network.getBannerMediationAdapter().reports + " then " + wrapper.reports);

        InterstitialMediationAdapter<?> interstitial = network.getInterstitialMediationAdapter();
        interstitial.requestAd(activity, Map.of());
        idle();
        interstitial.showAd(activity);
        idle();
        AdServer.tap();
        AdServer.close();
        System.out.println("interstitial: " + interstitial.reports);

        RewardedVideoMediationAdapter<?> video = network.getVideoMediationAdapter();
        // There is no request call before startVideo, because the rewarded adapter already loaded
        // during startAdapter.
        video.startVideo(activity);
        idle();
        AdServer.reward();
        AdServer.close();
        // This idle lets the load that the adapter starts on close report its validation event
        // before the list is printed.
        idle();
        System.out.println("rewarded video: " + video.reports);
    }

    /**
     * Runs every task already due on the main looper; tasks posted with a delay stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
