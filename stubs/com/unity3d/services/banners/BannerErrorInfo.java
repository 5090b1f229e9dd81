// Stand-in for Unity Ads' BannerErrorInfo: the "no fill" every banner load answers with.
package com.unity3d.services.banners;

public final class BannerErrorInfo {

    BannerErrorInfo() {
    }
}
