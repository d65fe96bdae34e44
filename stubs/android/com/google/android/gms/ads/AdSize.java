// Stand-in for AdSize of Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
// here and is not rebuilt: only the banner size, in dp.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
