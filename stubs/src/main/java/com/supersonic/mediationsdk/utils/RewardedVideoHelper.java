/*
 * Stand-in for the mediation host's rewarded video helper (not the real host): it counts the
 * videos shown against the session's maximum, and tells whether the availability that the host
 * should hear changed since it last told (the first answer of a session always counts as one).
 */
package com.supersonic.mediationsdk.utils;

public class RewardedVideoHelper {
    private int maxVideos = Integer.MAX_VALUE;
    private int currentVideo;
    private boolean networkAvailable;
    private Boolean told;
    private String placementName;

    /** Starts a new session: no video shown and nothing told. */
    public void reset() {
        currentVideo = 0;
        networkAvailable = false;
        told = null;
    }

    public void setMaxVideo(int maxVideos) {
        this.maxVideos = maxVideos;
    }

    /** Sets whether the network has a video; true when the availability to tell changed. */
    public boolean setVideoAvailability(boolean available) {
        networkAvailable = available;
        return changed();
    }

    /** Counts a video shown; true when the availability to tell changed. */
    public boolean increaseCurrentVideo() {
        currentVideo++;
        return changed();
    }

    public boolean isVideoAvailable() {
        return networkAvailable && currentVideo < maxVideos;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }

    private boolean changed() {
        boolean available = isVideoAvailable();
        boolean changed = told == null || told != available;
        told = available;
        return changed;
    }
}
