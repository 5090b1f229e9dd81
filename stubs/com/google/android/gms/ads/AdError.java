// Stand-in for Google Mobile Ads' AdError: an error of loading or showing an ad.
package com.google.android.gms.ads;

public class AdError {

    public AdError() {
    }
}
