// Stand-in for AdView of Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
// here and is not rebuilt: an empty banner view; no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // No ad is ever served, so the banner stays empty.
    public void loadAd(AdRequest adRequest) {
    }
}
