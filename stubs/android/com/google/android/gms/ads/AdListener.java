// Stand-in for AdListener of Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
// here and is not rebuilt: the callbacks of an ad, empty until overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
