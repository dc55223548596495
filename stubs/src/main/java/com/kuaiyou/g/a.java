/* Stand-in for the mediation host's version holder (not the real host): F is the host's version. */
package com.kuaiyou.g;

public final class a {
    public static final int F = 356;

    private a() {
    }
}
