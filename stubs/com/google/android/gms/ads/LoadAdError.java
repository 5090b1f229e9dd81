// Stand-in for Google Mobile Ads' LoadAdError: the "no fill" every load answers with.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    /**
     * Holds no code or message, unlike Google Mobile Ads' LoadAdError.
     */
    public LoadAdError() {
    }
}
