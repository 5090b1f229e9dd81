// Stand-in for Unity Ads' UnityBannerSize: the banner size the app asks for.
package com.unity3d.services.banners;

public final class UnityBannerSize {

    /**
     * Width and height are dropped, while Unity's class keeps them.
     */
    public UnityBannerSize(int width, int height) {
    }
}
