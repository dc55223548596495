/* Stand-in for the mediation host's banner size, in dp (not the real host). */
package com.fyber.ads.banners;

public class BannerSize {
    private final int width;
    private final int height;

    public BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
