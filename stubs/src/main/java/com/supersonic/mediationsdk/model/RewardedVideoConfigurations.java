/* Stand-in for the mediation host's rewarded video placements (not the real host). */
package com.supersonic.mediationsdk.model;

public class RewardedVideoConfigurations {
    private final Placement[] placements;

    public RewardedVideoConfigurations(Placement... placements) {
        this.placements = placements;
    }

    /** The placement of that name, or null. */
    public Placement getRewardedVideoPlacement(String placementName) {
        for (Placement placement : placements) {
            if (placement.getPlacementName().equals(placementName)) {
                return placement;
            }
        }
        return null;
    }
}
