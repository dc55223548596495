/* Stand-in for the mediation host's video availability results (not the real host). */
package com.fyber.ads.videos.mediation;

public enum TPNVideoValidationResult {
    Success, Timeout, NetworkError, NoVideoAvailable, Error
}
