// Stand-in for MobileAds of Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
// here and is not rebuilt: there is nothing to initialise.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
