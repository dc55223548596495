/* Stand-in for the ad network SDK's request status (not the real SDK). */
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode {
        NO_FILL, INTERNAL_ERROR, AD_NO_LONGER_AVAILABLE, REQUEST_INVALID, EARLY_REFRESH_REQUEST,
        REQUEST_TIMED_OUT, SERVER_ERROR, NETWORK_UNREACHABLE
    }

    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return "Ad request failed: " + statusCode;
    }
}
