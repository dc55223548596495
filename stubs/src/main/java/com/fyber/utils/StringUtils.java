/* Stand-in for the mediation host's string helpers (not the real host). */
package com.fyber.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean nullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean notNullNorEmpty(String value) {
        return !nullOrEmpty(value);
    }
}
