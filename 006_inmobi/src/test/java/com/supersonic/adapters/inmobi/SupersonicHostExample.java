/*
 * Runs the adapter through a full session the way the host would, printing what happens instead of
 * asserting it. Both placement ids are served before the settings are written, and the adapter is
 * wired to a RecordingHost for both ad types. Each phase is followed by step, which drains the
 * main looper, prints the events gathered since the previous step and clears them, so each printed
 * line holds only that phase's callbacks. The last line prints whether release makes getInstance
 * hand out a new adapter.
 */
package com.supersonic.adapters.inmobi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.inmobi.ads.AdServer;
import com.inmobi.sdk.InMobiSdk;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.model.ProviderSettings;
import com.supersonic.mediationsdk.model.RewardedVideoConfigurations;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays the mediation host: gives settings, then runs a rewarded video and an interstitial from init to close. */
@RunWith(RobolectricTestRunner.class)
public class SupersonicHostExample {
    private final RecordingHost host = new RecordingHost();

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdServer.serve(1001, null);
        AdServer.serve(1002, null);
        InMobiConfig.getConfigObj().setProviderSettings(new ProviderSettings(
                new JSONObject("{\"accountId\":\"example-account\",\"placementId\":\"1001\",\"maxAdsPerSession\":3}"),
                new JSONObject("{\"accountId\":\"example-account\",\"placementId\":\"1002\"}")));
        InMobiAdapter adapter = InMobiAdapter.getInstance("InMobi", "https://example.com/");
        adapter.setRewardedVideoListener(host);
        adapter.setInterstitialListener(host);
        adapter.setRewardedVideoConfigurations(new RewardedVideoConfigurations(new Placement("level-end", "coins", 10)));
        adapter.setAge(30);
        adapter.setGender("female");
        // Printed to show that the age and the lower-case gender reached the SDK.
        System.out.println("SDK age " + InMobiSdk.getAge() + ", gender " + InMobiSdk.getGender()
                + "; adapter " + adapter.getVersion() + " on SDK " + adapter.getCoreSDKVersion());

        adapter.initRewardedVideo(activity, "example-app", "example-user");
        step("init rewarded video");
        adapter.showRewardedVideo("level-end");
        step("show at level-end");
        AdServer.reward();
        AdServer.close();
        step("reward and close");

        // The interstitial runs on the same adapter only after the rewarded video has closed.
        adapter.initInterstitial(activity, "example-app", "example-user");
        adapter.loadInterstitial();
        step("init and load interstitial");
        adapter.showInterstitial("home");
        step("show at home");
        AdServer.tap();
        AdServer.close();
        step("tap and close");
        adapter.release(activity);
        System.out.println("released; next instance is new: " + (InMobiAdapter.getInstance("InMobi", "") != adapter));
    }

    /**
     * Clearing after printing keeps the phases apart; without it each line would repeat the
     * earlier events.
     */
    private void step(String step) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(step + ": " + host.events);
        host.events.clear();
    }
}
