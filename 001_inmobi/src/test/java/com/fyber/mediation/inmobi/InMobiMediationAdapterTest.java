/*
 * Tests the InMobi network adapter and the banner, interstitial and rewarded adapters it creates,
 * each by the exact list of reports an adapter sent to the host. Every test resets AdServer,
 * builds a fresh activity and fills the shared configs map, then calls start(), which runs
 * startAdapter and idles the main looper. The adapters keep the same configs map they were started
 * with, so tests change it after start to steer later requests. Each startAdapter call builds new
 * adapters, so reports read after a restart belong only to the newest ones.
 */
package com.fyber.mediation.inmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.fyber.ads.banners.BannerSize;
import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;
import com.inmobi.ads.AdServer;
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InMobiMediationAdapterTest {
    /**
     * Tests change this map after start; the adapters are expected to see those changes on their
     * next request.
     */
    private final Map<String, Object> configs = new HashMap<>();
    private final InMobiMediationAdapter network = new InMobiMediationAdapter();
    private Activity activity;

    @Before
    public void setUp() {
        AdServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        configs.put("inmobi-account-id", "account");
        configs.put("inmobi-ban-placement-id", "1");
        configs.put("inmobi-int-placement-id", "2");
        configs.put("inmobi-rv-placement-id", "3");
    }

    private void start() {
        network.startAdapter(activity, configs);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Requests a 320x50 banner, attaches the wrapper's view to the activity and idles so the load
     * can run; the InMobi banner is expected as the wrapper view's first child.
     */
    private InMobiBanner attachBanner() {
        BannerMediationAdapter<?> banner = network.getBannerMediationAdapter();
        banner.requestBanner(activity, Collections.singletonList(new BannerSize(320, 50)));
        ViewGroup view = (ViewGroup) banner.getBannerWrapper().getView();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        idle();
        return (InMobiBanner) view.getChildAt(0);
    }

    /**
     * Reads the current wrapper, so after a second request it shows only that wrapper's reports.
     */
    private List<String> bannerReports() {
        return network.getBannerMediationAdapter().getBannerWrapper().reports;
    }

    @Test
    public void startInitsTheSdkWithTheAccountIdAndWithoutOneLoadsAreInvalid() {
        // Nothing is served for placement 3, so the rewarded load made at start reports
        // NoVideoAvailable.
        start();
        assertEquals("account", InMobiSdk.getAccountId());
        assertEquals(List.of("sendValidationEvent NoVideoAvailable"), network.getVideoMediationAdapter().reports);

        // Without an account id the SDK keeps a null id and the rewarded load reports Error
        // instead.
        AdServer.reset();
        configs.remove("inmobi-account-id");
        start();
        assertNull(InMobiSdk.getAccountId());
        assertEquals(List.of("sendValidationEvent Error"), network.getVideoMediationAdapter().reports);

        // AdServer is not reset here; the new rewarded adapter has no placement id, and startVideo
        // is expected to add notifyVideoError.
        configs.remove("inmobi-rv-placement-id");
        start();
        network.getVideoMediationAdapter().startVideo(activity);
        assertEquals(List.of("sendValidationEvent Error", "notifyVideoError"), network.getVideoMediationAdapter().reports);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerLoadsOnceAttachedReportsTapsAndIsDestroyed() {
        AdServer.serve(1, null);
        configs.put("inmobi-ban-refresh-interval", "30");
        start();
        InMobiBanner shown = attachBanner();
        assertEquals(List.of("setAdAvailable"), network.getBannerMediationAdapter().reports);
        // At xhdpi the density factor is 2, so the 320x50 size becomes 640x100 pixels.
        assertEquals(640, shown.getLayoutParams().width);
        assertEquals(100, shown.getLayoutParams().height);
        // The interval comes from the "30" string in configs.
        assertEquals(30, shown.getRefreshInterval());
        // Detaching and reattaching the banner's holder must not load it again: the wrapper
        // reports expect a single onBannerLoaded.
        ViewGroup holder = (ViewGroup) shown.getParent();
        ((ViewGroup) holder.getParent()).removeView(holder);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(holder);
        idle();
        // One tap is expected to give both a click report and a left-application report.
        AdServer.tap();
        assertEquals(List.of("onBannerLoaded", "onBannerClick", "onBannerLeftApplication"), bannerReports());
        network.getBannerMediationAdapter().getBannerWrapper().destroy();
        // Destroying the wrapper takes the banner out of its holder.
        assertNull(shown.getParent());
    }

    @Test
    public void bannerErrorsReachTheHostWhileNoFillAndBadRefreshSettingsAreOnlyLogged() {
        // SERVER_ERROR reaches the wrapper as an error report, and a refresh interval of "0"
        // leaves the banner at 0.
        AdServer.fail(1, StatusCode.SERVER_ERROR);
        configs.put("inmobi-ban-refresh-interval", "0");
        start();
        InMobiBanner first = attachBanner();
        assertEquals(0, first.getRefreshInterval());
        assertEquals(List.of("onBannerError Error: Server error"), bannerReports());

        // NO_FILL produces no wrapper report, and the non-numeric interval "abc" still gives 0
        // rather than failing the request.
        AdServer.fail(1, StatusCode.NO_FILL);
        configs.put("inmobi-ban-refresh-interval", "abc");
        assertEquals(0, attachBanner().getRefreshInterval());
        assertEquals(List.of(), bannerReports());
        // The second request leaves the first banner with no parent.
        assertNull(first.getParent());

        BannerMediationAdapter<?> banner = network.getBannerMediationAdapter();
        // An empty size list and a non-numeric placement id both fail at request time; the two
        // setAdAvailable entries before them come from the two attachBanner calls.
        banner.requestBanner(activity, List.of());
        configs.put("inmobi-ban-placement-id", "x");
        banner.requestBanner(activity, List.of(new BannerSize(320, 50)));
        assertEquals(List.of("setAdAvailable", "setAdAvailable", "setAdError No banner sizes available",
                "setAdError Incorrect placement id. Long value required."), banner.reports);
    }

    @Test
    public void interstitialFromContextPlacementIsShownTappedAndClosedThenNotReady() {
        AdServer.serve(5, null);
        start();
        InterstitialMediationAdapter<?> interstitial = network.getInterstitialMediationAdapter();
        // The tpn_placement_id in the request context takes precedence over the configured "2",
        // since only placement 5 is served.
        interstitial.requestAd(activity, Map.of("tpn_placement_id", "5"));
        idle();
        interstitial.showAd(activity);
        idle();
        AdServer.tap();
        AdServer.close();
        // After the close the ad is used up, so a second show is expected to report that it is not
        // ready.
        interstitial.showAd(activity);
        assertEquals(List.of("setAdAvailable", "interstitialShown", "interstitialClicked", "interstitialClosed",
                "interstitialError Ad is not ready yet"), interstitial.reports);
    }

    @Test
    public void interstitialPlacementFallsBackToConfigsAndLoadFailuresAreTold() {
        AdServer.fail(2, StatusCode.SERVER_ERROR);
        start();
        InterstitialMediationAdapter<?> interstitial = network.getInterstitialMediationAdapter();
        // Four requests: configured placement 2 fails with SERVER_ERROR; context placement 7 has
        // nothing served and is reported not available; "x" is rejected as not a long; and with no
        // context id and the configured id emptied, the last reports no_placement_id.
        for (String placementId : new String[] {null, "7", "x", null}) {
            interstitial.requestAd(activity, placementId == null ? Map.of() : Map.of("tpn_placement_id", placementId));
            idle();
            // This takes effect from the second request on, but only the fourth relies on it,
            // because the second and third carry their own context id.
            configs.put("inmobi-int-placement-id", "");
        }
        assertEquals(List.of("setAdError Interstitial failed to load with errorCode = SERVER_ERROR and error message: "
                        + "Ad request failed: SERVER_ERROR", "setAdNotAvailable",
                "setAdError Incorrect placement id. Long value required.", "setAdError no_placement_id"), interstitial.reports);
    }

    @Test
    public void rewardedVideoPlaysRewardsClosesAndLoadsAgain() {
        AdServer.serve(3, null);
        start();
        // The load at start has already succeeded; NO_FILL set now only affects the load made
        // after close.
        AdServer.fail(3, StatusCode.NO_FILL);
        RewardedVideoMediationAdapter<?> video = network.getVideoMediationAdapter();
        // With an ad already loaded this reports Success again.
        video.videosAvailable(activity);
        idle();
        video.startVideo(activity);
        idle();
        AdServer.reward();
        // Closing starts a new load, which meets NO_FILL and ends the list with NoVideoAvailable.
        AdServer.close();
        idle();
        assertEquals(List.of("sendValidationEvent Success", "sendValidationEvent Success", "notifyVideoStarted",
                "setVideoPlayed", "notifyCloseEngagement", "sendValidationEvent NoVideoAvailable"), video.reports);
    }

    @Test
    public void rewardedVideoLoadFailuresMapToValidationResults() {
        start();
        RewardedVideoMediationAdapter<?> video = network.getVideoMediationAdapter();
        // Drops the validation event from the load at start, leaving only the four failures below.
        video.reports.clear();
        // Expected mapping: a timeout gives Timeout, an unreachable network and a server error
        // both give NetworkError, and an internal error gives Error.
        for (StatusCode code : new StatusCode[] {StatusCode.REQUEST_TIMED_OUT, StatusCode.NETWORK_UNREACHABLE,
                StatusCode.SERVER_ERROR, StatusCode.INTERNAL_ERROR}) {
            AdServer.fail(3, code);
            video.videosAvailable(activity);
            idle();
        }
        assertEquals(List.of("sendValidationEvent Timeout", "sendValidationEvent NetworkError",
                "sendValidationEvent NetworkError", "sendValidationEvent Error"), video.reports);
    }
}
