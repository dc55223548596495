/*
 * Runs InMobiAdapter through the mediation host's calls under Robolectric, with AdServer told per
 * placement id whether a load is filled or fails, and AdServer.reward, tap and close driving the
 * ad's user events. Each test writes provider settings into the shared InMobiConfig, calls the
 * adapter's init, load and show methods, and drains the main looper so posted callbacks arrive. It
 * then compares the full ordered list of callbacks kept by RecordingHost. Values read back from
 * InMobiSdk, such as the init count, show what reached the SDK.
 */
package com.supersonic.adapters.inmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.inmobi.ads.AdServer;
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode;
import com.inmobi.sdk.InMobiSdk;
import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.model.ProviderSettings;
import com.supersonic.mediationsdk.model.RewardedVideoConfigurations;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InMobiAdapterTest {
    private final RecordingHost host = new RecordingHost();
    private Activity activity;
    private InMobiAdapter adapter;

    @Before
    public void setUp() {
        AdServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // getInstance keeps handing out one adapter until release; tearDown releases it, so each
        // test starts with a new instance, as the last test confirms.
        adapter = InMobiAdapter.getInstance("InMobi", "https://example.com/");
        adapter.setRewardedVideoListener(host);
        adapter.setInterstitialListener(host);
        // This placement is what the reward callback reports, as "rewarded level-end (10 coins)".
        adapter.setRewardedVideoConfigurations(new RewardedVideoConfigurations(new Placement("level-end", "coins", 10)));
    }

    @After
    public void tearDown() {
        adapter.release(activity);
    }

    private static void settings(String rewardedVideo, String interstitial) throws Exception {
        // org.json accepts unquoted keys and single-quoted strings; the first JSON is the rewarded
        // video settings, the second the interstitial ones.
        InMobiConfig.getConfigObj().setProviderSettings(new ProviderSettings(new JSONObject(rewardedVideo), new JSONObject(interstitial)));
    }

    private static void idlePastTimeouts() {
        // Moves the main looper's clock ahead by TIMEOUT_MILLIS so any timeout the adapter posted
        // fires before events are compared.
        ShadowLooper.idleMainLooper(AbstractAdapter.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }

    @Test
    public void rewardedVideoIsShownRewardedWithItsPlacementClosedReloadedAndCountedToTheMaximum() throws Exception {
        AdServer.serve(123, null);
        // With maxAdsPerSession 2, the close is followed by "available false" then "available
        // true" as the ad reloads, and the second show reports "available false" before "rv
        // opened", with no reload after it. The SDK is still initialized only once.
        settings("{accountId:'account',placementId:'123',maxAdsPerSession:2}", "{}");
        adapter.initRewardedVideo(activity, "app", "user");
        shadowOf(Looper.getMainLooper()).idle();
        adapter.showRewardedVideo("level-end");
        shadowOf(Looper.getMainLooper()).idle();
        AdServer.reward();
        AdServer.close();
        shadowOf(Looper.getMainLooper()).idle();
        adapter.showRewardedVideo("level-end");
        idlePastTimeouts();
        assertEquals(1, InMobiSdk.getInitCount());
        assertEquals(List.of("available true", "rv opened", "rewarded level-end (10 coins)", "rv closed", "available false",
                "available true", "available false", "rv opened"), host.events);
    }

    @Test
    public void invalidRewardedVideoSettingsAreUnavailableWithoutInit() throws Exception {
        // Four rejects: no accountId, no placementId, a non-numeric placementId, and
        // maxAdsPerSession 0. Each reports unavailable without initializing the SDK, and the
        // numeric check also logs its message.
        for (String rewardedVideo : new String[] {"{placementId:'123'}", "{accountId:'account'}",
                "{accountId:'account',placementId:'12a'}", "{accountId:'account',placementId:'123',maxAdsPerSession:0}"}) {
            settings(rewardedVideo, "{}");
            adapter.initRewardedVideo(activity, "app", "user");
        }
        assertEquals(0, InMobiSdk.getInitCount());
        assertEquals(Collections.nCopies(4, "available false"), host.events);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("InMobi - placementId value must be numeric")));
    }

    @Test
    public void failedLoadIsUnavailableAndShowingWithoutAnAdFails() throws Exception {
        // NO_FILL for placement 123 leaves init unavailable, so the later show fails with code 509
        // instead of opening.
        AdServer.fail(123, StatusCode.NO_FILL);
        settings("{accountId:'account',placementId:'123'}", "{}");
        adapter.initRewardedVideo(activity, "app", "user");
        shadowOf(Looper.getMainLooper()).idle();
        adapter.showRewardedVideo("level-end");
        idlePastTimeouts();
        assertEquals(List.of("available false", "rv show failed 509 Rewarded Video: no ads to show"), host.events);
    }

    @Test
    public void interstitialInitsLoadsShowsIsClickedAndClosedThenIsNotReady() throws Exception {
        AdServer.serve(456, null);
        settings("{}", "{accountId:'acct-is',placementId:'456'}");
        adapter.initInterstitial(activity, "app", "user");
        adapter.loadInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        // The interstitial's accountId, not the empty rewarded settings, is what reaches
        // InMobiSdk.
        assertEquals("acct-is", InMobiSdk.getAccountId());
        adapter.showInterstitial("home");
        shadowOf(Looper.getMainLooper()).idle();
        AdServer.tap();
        AdServer.close();
        // No load was requested after the close, so this second show fails with 509.
        adapter.showInterstitial("home");
        idlePastTimeouts();
        assertEquals(List.of("is init", "is ready", "is open", "is shown", "is click", "is close",
                "is show failed 509 Interstitial: no ads to show"), host.events);
    }

    @Test
    public void interstitialInitAndLoadFailuresAreReported() throws Exception {
        AdServer.fail(456, StatusCode.SERVER_ERROR);
        // Three inits: missing accountId fails with 506, non-numeric placementId with 505, and the
        // valid one succeeds; its load then fails as 510 with the SERVER_ERROR given to AdServer.
        for (String interstitial : new String[] {"{placementId:'456'}", "{accountId:'account',placementId:'45x'}",
                "{accountId:'account',placementId:'456'}"}) {
            settings("{accountId:'account'}", interstitial);
            adapter.initInterstitial(activity, "app", "user");
        }
        adapter.loadInterstitial();
        idlePastTimeouts();
        assertEquals(List.of("is init failed 506 InMobi: bad value of accountId, value is empty",
                "is init failed 505 placementId value must be numeric", "is init",
                "is load failed 510 Load failed: Ad request failed: SERVER_ERROR"), host.events);
    }

    @Test
    public void ageAndGenderReachTheSdkAndReleaseGivesAFreshInstanceThatInitsAgain() throws Exception {
        adapter.setAge(30);
        adapter.setGender("Male");
        assertEquals(InMobiSdk.Gender.MALE, InMobiSdk.getGender());
        // Gender is matched ignoring case, and "other" leaves FEMALE in place.
        adapter.setGender("FEMALE");
        adapter.setGender("other");
        assertEquals(InMobiSdk.Gender.FEMALE, InMobiSdk.getGender());
        assertEquals(30, InMobiSdk.getAge());
        assertEquals(List.of("2.0.2", "5.2.1"), List.of(adapter.getVersion(), adapter.getCoreSDKVersion()));

        settings("{accountId:'account',placementId:'123'}", "{}");
        adapter.initRewardedVideo(activity, "app", "user");
        // The repeat on the same instance does not init the SDK again: two calls here plus one on
        // the fresh instance give a count of 2.
        adapter.initRewardedVideo(activity, "app", "user");
        adapter.release(activity);
        InMobiAdapter fresh = InMobiAdapter.getInstance("InMobi", "https://example.com/");
        assertNotSame(adapter, fresh);
        adapter = fresh;
        adapter.initRewardedVideo(activity, "app", "user");
        assertEquals(2, InMobiSdk.getInitCount());
    }
}
