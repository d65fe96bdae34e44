// Stand-in for AdRequest of Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
// here and is not rebuilt: a request carries nothing, since no ad is ever served.
package com.google.android.gms.ads;

public class AdRequest {

    /** The no-fill error code: no ad was available for the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
