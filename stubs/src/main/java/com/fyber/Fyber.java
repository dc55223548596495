/* Stand-in for the mediation host's entry class (not the real host): only its release version. */
package com.fyber;

public final class Fyber {
    public static final String RELEASE_VERSION_STRING = "1.0.0";

    private Fyber() {
    }
}
