// Stand-in for Unity Ads' BannerView: a plain View; every load answers no fill.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BannerView extends View {

    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        // Draws nothing, and placement and size are ignored, unlike Unity's banner.
        super(activity);
    }

    public IListener getListener() {
        return listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /** Answers onBannerFailedToLoad (no fill) on the main thread; nothing with no listener. */
    public void load() {
        IListener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(() -> current.onBannerFailedToLoad(this, new BannerErrorInfo()));
        }
    }

    public void destroy() {
    }

    public interface IListener {

        void onBannerLoaded(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerAdView);
    }
}
