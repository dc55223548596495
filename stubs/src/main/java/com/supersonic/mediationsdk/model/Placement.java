/* Stand-in for the mediation host's rewarded video placement (not the real host). */
package com.supersonic.mediationsdk.model;

/**
 * This stub keeps the reward name and amount but exposes them only through toString, unlike the
 * host's Placement, which offers getters for both.
 */
public class Placement {
    private final String placementName;
    private final String rewardName;
    private final int rewardAmount;

    public Placement(String placementName, String rewardName, int rewardAmount) {
        this.placementName = placementName;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getPlacementName() {
        return placementName;
    }

    @Override
    public String toString() {
        return placementName + " (" + rewardAmount + " " + rewardName + ")";
    }
}
