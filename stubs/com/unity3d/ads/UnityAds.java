// Stand-in for Unity Ads' UnityAds: every interstitial load answers no fill, so no ad is ever ready to show.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {

    private UnityAds() {
    }

    /** Answers onUnityAdsFailedToLoad (no fill) on the main thread; nothing with no listener. */
    public static void load(String placementId, IUnityAdsLoadListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill"));
        }
    }

    /** Answers onUnityAdsShowFailure (not ready: nothing was loaded) on the main thread; nothing with no listener. */
    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Not ready"));
        }
    }

    public enum UnityAdsLoadError {
        NO_FILL
    }

    public enum UnityAdsShowError {
        NOT_READY
    }

    /**
     * Empty here, while Unity Ads defines SKIPPED and COMPLETED.
     */
    public enum UnityAdsShowCompletionState {
    }
}
