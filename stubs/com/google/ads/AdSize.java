// Stand-in for the banner-ad SDK's AdSize: the ad service is not rebuilt here.
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    final int width, height;

    /**
     * This is package-private here, unlike the SDK's public constructor, so only BANNER is usable
     * from outside.
     */
    AdSize(int width, int height) { this.width = width; this.height = height; }
}
