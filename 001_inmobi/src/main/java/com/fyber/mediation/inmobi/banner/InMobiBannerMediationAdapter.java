/*
 * Builds an InMobi banner for the first requested size and hands it to the mediation layer inside
 * an InMobiBannerWrapper. checkForAds moves all the work onto the activity's UI thread and returns
 * at once, so the result arrives later through setAdError or setAdAvailable. On that thread it
 * reads the placement id and the optional refresh interval from the configs map, and sizes the
 * banner in pixels with dpToPx. It also detaches any banner that an earlier request left under the
 * content root, which it finds by BANNER_TAG. The wrapper, not this class, starts the network load
 * once its view is attached.
 */
package com.fyber.mediation.inmobi.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fyber.ads.banners.BannerSize;
import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.inmobi.InMobiMediationAdapter;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.List;
import java.util.Map;

/**
 * The InMobiBannerMediationAdapter implements the {@link com.fyber.ads.banners.mediation.BannerMediationAdapter} abstract base class and creates a banner ad implemented with the
 * InMobi Android SDK
 */
public class InMobiBannerMediationAdapter extends BannerMediationAdapter<InMobiMediationAdapter> {

    private static final String TAG = InMobiBannerMediationAdapter.class.getSimpleName();
    /**
     * Tag that marks the current InMobi banner, so the next request can find the previous one and
     * detach it.
     */
    public static final String BANNER_TAG =  "INMOBI_BANNER_TAG";

    /**
     * Created anew on each request, and the newest one is the banner passed to the wrapper.
     */
    private InMobiBanner bannerAd;
    /**
     * Network settings, read on every request for "inmobi-ban-placement-id" and
     * "inmobi-ban-refresh-interval".
     */
    private Map<String, Object> configs;
    /**
     * Supplies the UI thread, the content root view, the Context for the banner and the screen
     * density.
     */
    private Activity mActivity;


    /**
     * @param mediator The mediation adapter that loaded this banner mediation adapter
     * @param activity The activity that will manage the banner view
     * @param configs the configuration map for the InMobi SDK
     */
    public InMobiBannerMediationAdapter(final InMobiMediationAdapter mediator, final Activity activity, Map<String, Object> configs) {
        super(mediator);
        this.configs = configs;
        this.mActivity = activity;
    }

    /**
     * @see com.fyber.ads.banners.mediation.BannerMediationAdapter#checkForAds(android.content.Context, java.util.List)
     */
    @Override
    protected boolean checkForAds(Context context, final List<BannerSize> bannerSizes) {

        // The work goes to the UI thread because it creates and detaches views.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty size list is reported as an ad error.
                if (bannerSizes.isEmpty()) {
                    FyberLogger.i(TAG, "No banner sizes available");
                    setAdError("No banner sizes available");
                } else {
                    // Only the first size is used, and later entries are ignored. For example,
                    // with [320x50, 728x90] the banner is 320x50 dp.
                    BannerSize bannerSize = bannerSizes.get(0);
                    // The "inmobi-ban-placement-id" config value must be a decimal string that
                    // fits in a long; a missing or other value is reported as an ad error.
                    long banId;
                    try {
                        banId = Long.parseLong((String) MediationAdapter.getConfiguration(configs, "inmobi-ban-placement-id", String.class));
                    } catch (NumberFormatException e) {
                        setAdError("Incorrect placement id. Long value required.");
                        return;
                    }
                    // A new banner object is built on every call, and the banner from an earlier
                    // request is no longer referenced here.
                    bannerAd = new InMobiBanner(mActivity, banId);
                    bannerAd.setListener(new InMobiBanner.BannerAdListener() {
                        @Override
                        public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                            // Not called
                        }

                        @Override
                        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                            // Maps the InMobi status to mediation outcomes. NO_FILL means no ad
                            // rather than an error, and a timeout is only logged. Every other
                            // status becomes an ad error with a fixed message, including unlisted
                            // ones through default.
                            switch (inMobiAdRequestStatus.getStatusCode()) {
                                case NO_FILL:
                                    InMobiBannerMediationAdapter.this.setAdNotAvailable();
                                    break;
                                case INTERNAL_ERROR:
                                    InMobiBannerMediationAdapter.this.setAdError("Error: Internal error");
                                    break;
                                case AD_NO_LONGER_AVAILABLE:
                                    setAdError("Error: Ad no longer available");
                                    break;
                                case REQUEST_INVALID:
                                    setAdError("Error: Request invalid");
                                    break;
                                case EARLY_REFRESH_REQUEST:
                                    setAdError("Error: Early refresh request");
                                    break;
                                case REQUEST_TIMED_OUT:
                                    FyberLogger.i(TAG, "Banner request timed out.");
                                    break;
                                case SERVER_ERROR:
                                    setAdError("Error: Server error");
                                    break;
                                case NETWORK_UNREACHABLE:
                                    setAdError("Error: Network unreachable");
                                    break;
                                default:
                                    setAdError("Error: Unknown error");
                                    break;
                            }
                        }

                        @Override
                        public void onAdDisplayed(InMobiBanner inMobiBanner) {
                            // Not called
                        }

                        @Override
                        public void onAdDismissed(InMobiBanner inMobiBanner) {
                            // Not called
                        }

                        @Override
                        public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                            // Not called
                        }

                        @Override
                        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                            // Not called
                        }

                        @Override
                        public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                            // Not called
                        }
                    });

                    // The refresh interval is optional, and a null or empty value leaves the SDK
                    // default in place. "30" sets 30 seconds, while "0" or a negative number is
                    // logged and ignored. Text that is not an integer is logged as an error and
                    // does not fail the request.
                    String refreshIntervalString = (String) MediationAdapter.getConfiguration(configs, "inmobi-ban-refresh-interval", String.class);
                    if (StringUtils.notNullNorEmpty(refreshIntervalString)) {
                        try {
                            int refreshInterval = Integer.parseInt(refreshIntervalString);
                            if (refreshInterval > 0) {
                                bannerAd.setRefreshInterval(refreshInterval);
                                FyberLogger.d(TAG, "Banner ad refresh interval set to: " + refreshInterval + " seconds.");
                            } else {
                                FyberLogger.d(TAG, "Banner ad refresh interval value cannot be negative.");
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            FyberLogger.e(TAG, "Invalid refresh interval received. Please provide a valid integer value.");
                        }
                    }

                    // Sizes from the mediation layer are in dp, but the layout params need pixels,
                    // which dpToPx derives from the screen density.
                    int widthPx = dpToPx(bannerSize.getWidth());
                    int heightPx = dpToPx(bannerSize.getHeight());

                    // The same params object goes to the wrapper, which applies it to the
                    // container it builds in getView, so the banner and the container share one
                    // size.
                    RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(widthPx, heightPx);
                    bannerAd.setLayoutParams(bannerLayoutParams);

                    // android.R.id.content is the root of the activity's own layout, so the search
                    // for an older banner covers only the views placed there.
                    ViewGroup parentView = mActivity.findViewById(android.R.id.content);

                    // Any view under the content root already carrying BANNER_TAG is removed from
                    // its own parent first. The new banner then takes the tag, so the next request
                    // can find it.
                    View previousView = parentView.findViewWithTag(BANNER_TAG);
                    if (previousView != null) {
                        ((ViewGroup) previousView.getParent()).removeView(previousView);
                    }
                    bannerAd.setTag(BANNER_TAG);

                    // The wrapper takes the banner, the activity and the pixel size, and the
                    // banner has not been loaded at this point.
                    InMobiBannerWrapper inMobiBannerWrapper = new InMobiBannerWrapper(bannerAd, mActivity, bannerLayoutParams);

                    // Availability is reported before any network request. Fill is learned only
                    // later, when the wrapper's view is attached and calls load.
                    setAdAvailable(inMobiBannerWrapper);
                }
            }
        });



        // True only means the check was scheduled on the UI thread. It does not say that an ad
        // exists.
        return true;
    }

    /**
     * Converts dp to whole pixels by scaling with the display density and rounding to the nearest
     * integer. For example, 320 dp at density 2.0 gives 640 px, and 50 dp at density 1.5 gives 75
     * px.
     */
    private int dpToPx(int dp) {
        float density = mActivity.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
