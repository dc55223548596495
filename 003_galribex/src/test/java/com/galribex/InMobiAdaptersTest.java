/*
 * Tests the three InMobi adapters behind AdViewManager: banner, native and interstitial, each
 * checked through the manager's report list and, where it matters, the SDK state it leaves behind.
 * setUp registers all three in a fresh registry and attaches one FrameLayout under "key";
 * adapter() builds any of them for placement 7 with account id "app". Location tests seed the
 * shadow LocationManager's last known fixes, and one test swaps in a shadow that throws as if
 * permission were missing.
 */
package com.galribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.galribex.adapters.AdViewAdapter;
import com.galribex.adapters.InmobiAdapter;
import com.galribex.manager.AdViewManager;
import com.galribex.natives.NativeAdInfo;
import com.galribex.util.obj.Ration;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InMobiAdaptersTest {
    private final AdViewAdRegistry registry = new AdViewAdRegistry();
    private final AdViewManager manager = new AdViewManager();
    private Activity activity;
    private FrameLayout view;

    @Before
    public void setUp() {
        AdServer.reset();
        InmobiAdapter.load(registry);
        com.galribex.natives.adapters.InMobiAdapter.load(registry);
        com.galribex.screen.interstitial.adapters.InMobiAdapter.load(registry);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new FrameLayout(activity);
        manager.addAdView("key", view);
    }

    /**
     * The Ration carries the account id, the placement id and the ad view key; the key must match
     * the one given to addAdView in setUp.
     */
    private AdViewAdapter adapter(String networkKey) throws ReflectiveOperationException {
        return manager.createAdapter(registry, networkKey, new Ration("app", "7", "key"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the seeded fix so a test can check that it is the one handed to the SDK.
     */
    private Location lastKnown(String provider) {
        Location location = new Location(provider);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, location);
        return location;
    }

    @Test
    public void bannerIsPushedIntoItsViewWithExtrasAndLocationAndLoads() throws Exception {
        AdServer.serve(7, null);
        // Only the network provider has a fix, so that fix is the one the SDK is expected to
        // receive.
        Location network = lastKnown(LocationManager.NETWORK_PROVIDER);
        adapter("3_banner").handle();
        idle();
        InMobiBanner banner = (InMobiBanner) view.getChildAt(0);
        // The banner is expected as the view's first child, carrying these extras.
        assertEquals(Map.of("tp", "c_adview", "tp-ver", "356"), banner.getExtras());
        assertEquals("app", InMobiSdk.getAccountId());
        assertEquals(network, InMobiSdk.getLocation());
        assertEquals(List.of("onAdRecieved", "onAdDisplyed"), manager.reports);
    }

    @Test
    public void bannerPrefersGpsAndReportsFailure() throws Exception {
        AdServer.fail(7, StatusCode.SERVER_ERROR);
        lastKnown(LocationManager.NETWORK_PROVIDER);
        // With both providers seeded, the GPS fix is expected to win.
        Location gps = lastKnown(LocationManager.GPS_PROVIDER);
        adapter("3_banner").handle();
        idle();
        assertEquals(gps, InMobiSdk.getLocation());
        assertEquals(List.of("onAdFailed"), manager.reports);
    }

    /** The location manager of an app that holds no location permission. */
    @Implements(LocationManager.class)
    public static class NoLocationPermission extends ShadowLocationManager {
        /**
         * Every provider lookup throws SecurityException, as it would for an app without location
         * permission.
         */
        @Implementation
        protected Location getLastKnownLocation(String provider) {
            throw new SecurityException("no location permission");
        }
    }

    @Test
    @Config(shadows = NoLocationPermission.class)
    public void withoutLocationPermissionBannerNativeAndInterstitialStillLoad() throws Exception {
        // One "{}" answer serves all three adapters, since they share placement 7; each must still
        // load, leaving the SDK with no location.
        AdServer.serve(7, "{}");
        adapter("3_banner").handle();
        adapter("27_native").handle();
        // Creating the interstitial adapter is enough to start its load, which is why its
        // onAdRecieved comes last.
        adapter("82_instl");
        idle();
        assertNull(InMobiSdk.getLocation());
        assertEquals(List.of("onAdRecieved", "onAdDisplyed", "onAdReturned", "onAdRecieved"), manager.reports);
    }

    @Test
    public void nativeContentBecomesOneNativeAdInfo() throws Exception {
        // "screenshots" is a plain string, not an object with a url, so the image URL is expected
        // to be null; the absent description is null too.
        AdServer.serve(7, "{\"title\":\"T\",\"landingURL\":\"http://l\",\"icon\":{\"url\":\"http://i\"},\"screenshots\":\"x\"}");
        adapter("27_native").handle();
        idle();
        NativeAdInfo info = manager.nativeAds.get(0);
        assertEquals(1, manager.nativeAds.size());
        assertEquals(List.of("T", "http://l", "http://i"), List.of(info.getTitle(), info.getLink(), info.getIconUrl()));
        assertNull(info.getDescription());
        assertNull(info.getImageUrl());
        assertEquals(List.of("onAdReturned"), manager.reports);
    }

    @Test
    public void nativeContentThatIsNotJsonGivesNullListAndFailureIsReported() throws Exception {
        // Content that is not JSON still reports onAdReturned but leaves the manager's native list
        // null.
        AdServer.serve(7, "not json");
        AdViewAdapter adapter = adapter("27_native");
        adapter.handle();
        idle();
        assertNull(manager.nativeAds);
        AdServer.fail(7, StatusCode.NO_FILL);
        // The same adapter handles again after NO_FILL is set and reports onAdFailed.
        adapter.handle();
        idle();
        assertEquals(List.of("onAdReturned", "onAdFailed"), manager.reports);
    }

    @Test
    public void interstitialAskedBeforeLoadIsShownOnceAtLoadThenClickedAndClosed() throws Exception {
        AdServer.serve(7, null);
        AdViewAdapter adapter = adapter("82_instl");
        // Asked before load, the ad is shown when it arrives, and the later showInstl adds no
        // second onAdDisplyed.
        adapter.showInstl(activity);
        idle();
        adapter.showInstl(activity);
        idle();
        AdServer.tap();
        AdServer.close();
        assertEquals(List.of("onAdRecieved", "onAdDisplyed", "onAdClick", "onAdClosed"), manager.reports);
    }

    @Test
    public void interstitialShownOnceWhenAskedAfterLoadAndFailureIsReported() throws Exception {
        AdServer.serve(7, null);
        AdViewAdapter adapter = adapter("82_instl");
        idle();
        // Asked after load, two calls still give a single display.
        adapter.showInstl(activity);
        adapter.showInstl(activity);
        AdServer.fail(7, StatusCode.NO_FILL);
        // A second adapter created after NO_FILL is set reports onAdFailed from the load it starts
        // on creation.
        adapter("82_instl");
        idle();
        assertEquals(List.of("onAdRecieved", "onAdDisplyed", "onAdFailed"), manager.reports);
    }
}
