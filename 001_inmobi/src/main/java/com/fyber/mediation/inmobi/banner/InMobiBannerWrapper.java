/*
 * Wraps a prepared InMobi banner so the mediation layer gets a view, load and click events, and a
 * way to tear it down. The constructor installs a listener that turns SDK callbacks into the base
 * class's onBannerLoaded, onBannerError, onBannerClick and onBannerLeftApplication calls. getView
 * returns a fresh RelativeLayout container on each call. The banner is added and loaded only when
 * such a container is attached to a window while the banner still has no parent. After destroy the
 * wrapper holds no banner.
 */
package com.fyber.mediation.inmobi.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fyber.ads.banners.mediation.BannerWrapper;
import com.fyber.utils.FyberLogger;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

/**
 * The InMobiBannerWrapper implements the {@link com.fyber.ads.banners.mediation.BannerWrapper} abstract base class and wraps the InMobiBanner
 */
public class InMobiBannerWrapper extends BannerWrapper {

    private static final String TAG = InMobiBannerWrapper.class.getSimpleName();
    private InMobiBanner bannerView;
    private final Activity activity;
    /**
     * The pixel size computed by the banner adapter, reused as the container's layout params so
     * that the container matches the banner.
     */
    private RelativeLayout.LayoutParams bannerLayoutParams;

    public InMobiBannerWrapper(InMobiBanner bannerView, Activity activity, RelativeLayout.LayoutParams bannerLayoutParams) {
        this.bannerView = bannerView;
        this.activity = activity;
        this.bannerLayoutParams = bannerLayoutParams;

        // The listener is set before any load call, and load happens only in onAttachedToWindow,
        // so load results reach this wrapper.
        bannerView.setListener(new InMobiBanner.BannerAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                InMobiBannerWrapper.this.onBannerLoaded();
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                // NO_FILL and a timeout are only logged here. Every other status goes to
                // onBannerError with a fixed message, including unlisted ones through default.
                switch (inMobiAdRequestStatus.getStatusCode()) {
                    case NO_FILL:
                        FyberLogger.d(TAG, "Ad load failed: NO_FILL");
                        break;
                    case INTERNAL_ERROR:
                        InMobiBannerWrapper.this.onBannerError("Error: Internal error");
                        break;
                    case AD_NO_LONGER_AVAILABLE:
                        InMobiBannerWrapper.this.onBannerError("Error: Ad no longer available");
                        break;
                    case REQUEST_INVALID:
                        InMobiBannerWrapper.this.onBannerError("Error: Request invalid");
                        break;
                    case EARLY_REFRESH_REQUEST:
                        InMobiBannerWrapper.this.onBannerError("Error: Early refresh request");
                        break;
                    case REQUEST_TIMED_OUT:
                        FyberLogger.i(TAG, "Banner request timed out.");
                        break;
                    case SERVER_ERROR:
                        InMobiBannerWrapper.this.onBannerError("Error: Server error");
                        break;
                    case NETWORK_UNREACHABLE:
                        InMobiBannerWrapper.this.onBannerError("Error: Network unreachable");
                        break;
                    default:
                        InMobiBannerWrapper.this.onBannerError("Error: Unknown error");
                        break;
                }
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {
                // Not used
            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {
                // Not used
            }

            @Override
            public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                // Any interaction counts as a click, and the map of details is not read.
                InMobiBannerWrapper.this.onBannerClick();
            }

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                InMobiBannerWrapper.this.onBannerLeftApplication();
            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                // Not used
            }
        });
    }
    /**
     * A container that waits until it reaches a window before adding the banner and loading it, so
     * the request starts only when the view is actually shown.
     */
    private class InMobiBannerWithAttachListener extends RelativeLayout {
        public InMobiBannerWithAttachListener() {
            super(activity);
            // Uses the banner's pixel size, so the container is exactly as large as the banner.
            setLayoutParams(bannerLayoutParams);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // On the first attach the banner is added before load is called, so it sits in the
            // hierarchy when the request starts. A later attach, of this container or of another
            // one from getView, finds the banner placed and loaded already.
            if (bannerView.getParent() == null) {
                addView(bannerView);
                bannerView.load();
            }
        }
    }

    /**
     * @see com.fyber.ads.banners.mediation.BannerWrapper#getView()
     *
     */
    @Override
    public View getView() {
        // Each call builds a new container. Only the first one attached gets the banner, because
        // the banner stays in the container it was first added to until destroy removes it.
        return new InMobiBannerWithAttachListener();
    }

    /**
     * @see com.fyber.ads.banners.mediation.BannerWrapper#destroy()
     */
    @Override
    public void destroy() {
        // The parent is whichever container from getView received the banner. If none was ever
        // attached, the parent is null and nothing is removed.
        ViewGroup parentView = (ViewGroup) bannerView.getParent();
        if (parentView != null) {
            parentView.removeView(bannerView);
        }
        bannerView = null;
    }
}
