/*
 * Shows either a privacy policy or terms page, chosen by the "link" intent extra, in a WebView,
 * and swaps to a bundled offline text view when the main page fails to load. Ads run in two
 * fallback chains started from onCreate: the banner tries Facebook, then AdMob, then Unity, and
 * the interstitial does the same in that order, each next network loaded only from the previous
 * one's failure callback. The back arrow and accept button both call showAd, which shows the first
 * interstitial that is ready and finishes the activity once that ad closes or fails to show, or at
 * once if none is ready. The WebView callbacks share the pageError flag, and showAd reads
 * admobInterstitial and unityInterstitialLoaded, which the load callbacks set.
 */
package chatapp.datingchat.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import chatapp.datingchat.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class ShowPolicies extends AppCompatActivity {

    WebView webView;
    ImageView goBack;
    ExtendedFloatingActionButton acceptButton;
    CardView loadingProgress;
    ScrollView offlinePolicies, offlineTerms;
    LinearLayout unityAdContainer, facebookAdContainer;
    TextView titleText;
    /**
     * Holds the "link" extra: "privacy" and "terms" pick their page, any other non-empty value is
     * treated as privacy, and an empty string sets no title, loads no URL and shows no offline
     * view; it is dereferenced without a null check, so the intent must carry the extra.
     */
    String which;
    com.facebook.ads.AdView facebookBanner;
    FrameLayout admobAdContainer;
    AdView admobBanner;
    BannerView unityBanner;
    /**
     * Set only by the Unity load listener for placement "Policies" and read by showAd to decide
     * whether the Unity interstitial can be shown.
     */
    boolean unityInterstitialLoaded = false;
    boolean bannerLoadedOrFailed = false;
    InterstitialAd facebookInterstitial;
    /**
     * The three listener fields are created lazily on first load and reused on later loads instead
     * of being rebuilt.
     */
    InterstitialAdListener facebookInterstitialListener = null;
    IUnityAdsLoadListener unityInterstitialListener = null;
    /**
     * Non-null only while a loaded AdMob interstitial is waiting to be shown; it is cleared on
     * dismissal, show failure and load failure so showAd never reuses a spent ad.
     */
    com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitial = null;
    InterstitialAdLoadCallback admobInterstitialListener = null;
    /**
     * Reset at every page start and set by main-frame errors, so onPageFinished can tell a failed
     * load from a good one.
     */
    boolean pageError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initializeViews must run before initializeAdViews only for its own lookups; it also
        // starts the page load, so the page and the ads load in parallel.
        setContentView(R.layout.activity_show_policies);
        initializeViews();
        initializeAdViews();
    }

    private void initializeViews() {

        which = getIntent().getStringExtra("link");
        loadingProgress = findViewById(R.id.loadingProgress);
        goBack = findViewById(R.id.goBack);
        acceptButton = findViewById(R.id.acceptButton);
        webView = findViewById(R.id.webView);
        offlinePolicies = findViewById(R.id.offlinePolicies);
        offlineTerms = findViewById(R.id.offlineTerms);
        titleText = findViewById(R.id.titleText);
        setWebViewSettings();
        bindListeners();
        // Uses the same three-way choice as the URL and offline view, so the title always matches
        // the page shown.
        if (!which.isEmpty()) {
            if (which.equals("privacy")) {
                titleText.setText("Privacy Policy");
            } else if (which.equals("terms")) {
                titleText.setText("Terms of Use");
            } else {
                titleText.setText("Privacy Policy");
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSettings() {
        WebSettings webSettings = webView.getSettings();
        webView.setWebViewClient(new WebViewClient() {
            // Records whether the last event was a page start or an in-app redirect;
            // onPageFinished hides the spinner only after a start, so a finish that follows a
            // redirect leaves it up until the redirected load starts and finishes.
            private int webViewPreviousState;
            private final int PAGE_STARTED = 1;
            private final int PAGE_REDIRECTED = 2;
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webViewPreviousState = PAGE_REDIRECTED;
                webView.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webViewPreviousState = PAGE_STARTED;
                loadingProgress.setVisibility(View.VISIBLE);
                pageError = false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished still fires after a failed load, so the flag keeps the offline
                // view from being replaced by the error page.
                if (pageError) {
                    showOfflinePage();
                } else {
                    if (webViewPreviousState == PAGE_STARTED) {
                        loadingProgress.setVisibility(View.INVISIBLE);
                    }
                    webView.setVisibility(View.VISIBLE);
                    offlinePolicies.setVisibility(View.GONE);
                    offlineTerms.setVisibility(View.GONE);
                }
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only failures of the main document count; a broken image or script leaves the
                // page shown.
                if (request.isForMainFrame()) {
                    pageError = true;
                    showOfflinePage();
                }
            }
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (request.isForMainFrame()) {
                    pageError = true;
                    showOfflinePage();
                }
            }
        });
        webSettings.setJavaScriptEnabled(true);
        // Consuming long presses and disabling them blocks text selection and the context menu on
        // the page.
        webView.setOnLongClickListener(view -> true);
        webView.setLongClickable(false);
        if (!which.isEmpty()) {
            if (which.equals("privacy")) {
                webView.loadUrl("https://apps.example/privacy-policy");
            } else if (which.equals("terms")) {
                webView.loadUrl("https://apps.example/terms-and-conditions");
            } else {
                webView.loadUrl("https://apps.example/privacy-policy");
            }
        }
    }

    private void bindListeners() {
        // Neither button finishes directly; both go through showAd, which ends the activity from
        // the ad's callback or immediately when no ad is ready.
        goBack.setOnClickListener(view -> {
            showAd();
        });
        acceptButton.setOnClickListener(view -> {
            showAd();
        });
    }

    private void showAd() {
        // Priority is Facebook, then AdMob, then Unity; the Facebook ad is used only if it is
        // loaded and not invalidated, and facebookInterstitial is always created during onCreate,
        // so it is non-null here.
        if (facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated()) {
            facebookInterstitial.show();
        } else {
            if (admobInterstitial != null) {
                admobInterstitial.show(this);
            } else {
                if (unityInterstitialLoaded) {
                    // The show listener finishes the activity when this placement completes or
                    // fails to show.
                    UnityAds.show(this, "Policies", unityInterstitialAdsListener());
                } else {
                    backClicked();
                }
            }
        }
    }

    private void backClicked() {
        finish();
    }

    private void initializeAdViews() {
        unityAdContainer = findViewById(R.id.bannerUnity);
        facebookAdContainer = findViewById(R.id.bannerFacebook);
        admobAdContainer = findViewById(R.id.bannerAdmob);
        loadAds();
    }

    private void loadAds() {
        // Only the Facebook ads are requested up front; AdMob and Unity banners and interstitials
        // are requested solely from the failure callbacks of the network before them.
        loadFacebookBannerAd();
        loadFacebookInterstitialAd();
    }

    private void loadFacebookBannerAd() {
        bannerLoadedOrFailed = false;
        // The Facebook banner uses the 90dp-high size and is placed in its container before
        // loading.
        facebookBanner = new com.facebook.ads.AdView(this, "YOUR_FACEBOOK_BANNER_ID", AdSize.BANNER_HEIGHT_90);
        facebookAdContainer.addView(facebookBanner);
        AdListener facebookBannerListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // On failure the Facebook container is hidden and the chain moves on to AdMob.
                bannerLoadedOrFailed = true;
                facebookAdContainer.setVisibility(View.GONE);
                loadAdmobBannerAd();
            }
            @Override
            public void onAdLoaded(Ad ad) {
                bannerLoadedOrFailed = true;
                // A loaded banner hides the other two containers so only one banner is ever
                // visible.
                admobAdContainer.setVisibility(View.GONE);
                unityAdContainer.setVisibility(View.GONE);
                facebookAdContainer.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        // The test device is registered before each load request so it applies to that request.
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");
        facebookBanner.loadAd(facebookBanner.buildLoadAdConfig().withAdListener(facebookBannerListener).build());
    }

    private void loadAdmobBannerAd() {
        bannerLoadedOrFailed = false;
        admobBanner = new AdView(this);
        admobBanner.setAdUnitId("YOUR_ADMOB_BANNER_ID");
        // Clearing the container first stops a repeated call from stacking a second banner.
        admobAdContainer.removeAllViews();
        admobAdContainer.addView(admobBanner);
        admobBanner.setAdSize(getAdSize());
        admobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                bannerLoadedOrFailed = true;
                unityAdContainer.setVisibility(View.GONE);
                facebookAdContainer.setVisibility(View.GONE);
                admobAdContainer.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // An AdMob failure hides its container and moves on to Unity, the last step of the
                // banner chain.
                bannerLoadedOrFailed = true;
                admobAdContainer.setVisibility(View.GONE);
                loadUnityBannerAd();
                super.onAdFailedToLoad(adError);
            }
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBanner.loadAd(adRequest);
    }

    /**
     * Converts the container width from pixels to dp for an adaptive banner; before layout the
     * container reports 0, so the screen width is used, e.g. 1080 px at density 2.75 gives 392.7,
     * truncated to 392 dp.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = admobAdContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadUnityBannerAd() {
        bannerLoadedOrFailed = false;
        // The Unity banner has a fixed 320 by 50 size on its own placement id.
        unityBanner = new BannerView(this, "policies", new UnityBannerSize(320, 50));
        unityBanner.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerAdView) {
                bannerLoadedOrFailed = true;
                facebookAdContainer.setVisibility(View.GONE);
                admobAdContainer.setVisibility(View.GONE);
                unityAdContainer.setVisibility(View.VISIBLE);
            }
            @Override
            public void onBannerClick(BannerView bannerAdView) {
            }
            @Override
            public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                bannerLoadedOrFailed = true;
                // A Unity failure only hides its container; there is no further banner to try.
                unityAdContainer.setVisibility(View.GONE);
            }
            @Override
            public void onBannerLeftApplication(BannerView bannerAdView) {
            }
        });
        // The banner view is added to the container before load is called.
        unityAdContainer.addView(unityBanner);
        unityBanner.load();
    }

    /**
     * Only changes visibility, so it can safely run twice for one failed load, once from the error
     * callback and again from onPageFinished.
     */
    private void showOfflinePage() {
        webView.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        if (!which.isEmpty()) {
            if (which.equals("privacy")) {
                offlinePolicies.setVisibility(View.VISIBLE);
                offlineTerms.setVisibility(View.GONE);
            } else if (which.equals("terms")) {
                offlinePolicies.setVisibility(View.GONE);
                offlineTerms.setVisibility(View.VISIBLE);
            } else {
                offlinePolicies.setVisibility(View.VISIBLE);
                offlineTerms.setVisibility(View.GONE);
            }
        }
    }

    private void loadFacebookInterstitialAd() {
        // A new Facebook interstitial object is created on each call, while the listener is built
        // once and reused.
        facebookInterstitial = new InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_ID");
        if (facebookInterstitialListener == null) {
            facebookInterstitialListener = getFacebookInterstitialListener();
        }
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");
        facebookInterstitial.loadAd(facebookInterstitial.buildLoadAdConfig().withAdListener(facebookInterstitialListener).build());
    }

    private void loadAdmobInterstitialAd() {
        if (admobInterstitialListener == null) {
            admobInterstitialListener = getAdmobInterstitialListener();
        }
        // The loaded ad arrives through the callback, and admobInterstitial is set only there.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_ID", new AdRequest.Builder().build(), admobInterstitialListener);
    }

    private void loadUnityInterstitial() {
        if (unityInterstitialListener == null) {
            unityInterstitialListener = getUnityInterstitialListener();
        }
        // The outcome reaches showAd through unityInterstitialLoaded, which the load listener
        // sets.
        UnityAds.load("Policies", unityInterstitialListener);
    }

    private InterstitialAdListener getFacebookInterstitialListener() {
        return new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Closing the Facebook interstitial finishes the activity, which completes the
                // back or accept action.
                backClicked();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A Facebook error continues the interstitial chain with an AdMob load.
                loadAdmobInterstitialAd();
            }

            // Left empty because showAd polls isAdLoaded instead of relying on this callback.
            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }
        };
    }

    private InterstitialAdLoadCallback getAdmobInterstitialListener() {
        return new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                // The ad is stored for showAd, and its content callback clears the reference and
                // finishes the activity on both dismissal and show failure, so the user is never
                // left on the page after tapping.
                admobInterstitial = interstitialAd;
                admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        admobInterstitial = null;
                        super.onAdDismissedFullScreenContent();
                        backClicked();
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        admobInterstitial = null;
                        super.onAdFailedToShowFullScreenContent(adError);
                        backClicked();
                    }
                });
                super.onAdLoaded(interstitialAd);
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                admobInterstitial = null;
                // An AdMob load failure continues the interstitial chain with Unity.
                loadUnityInterstitial();
                super.onAdFailedToLoad(loadAdError);
            }
        };
    }

    private IUnityAdsLoadListener getUnityInterstitialListener() {
        return new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                // Callbacks for any other placement are ignored, so only this screen's ad changes
                // the flag.
                if (placementId.equals("Policies")) {
                    unityInterstitialLoaded = true;
                }
            }
            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                if (placementId.equals("Policies")) {
                    unityInterstitialLoaded = false;
                }
            }
        };
    }

    private IUnityAdsShowListener unityInterstitialAdsListener() {
        return new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                // Both show failure and completion for this placement finish the activity; start
                // and click events change nothing.
                if (placementId.equals("Policies")) {
                    backClicked();
                }
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {

            }

            @Override
            public void onUnityAdsShowClick(String placementId) {

            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                if (placementId.equals("Policies")) {
                    backClicked();
                }
            }
        };
    }

    @Override
    public void onPause() {
        // Only the AdMob banner is paused and resumed with the activity, and it is null when that
        // network was never reached.
        if (admobBanner != null) {
            admobBanner.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (admobBanner != null) {
            admobBanner.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Each resource is released only if it was created, since a banner chain stops at the
        // first network that loads.
        if (webView != null) {
            webView.destroy();
        }
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        if (facebookBanner != null) {
            facebookBanner.destroy();
        }
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        if (unityBanner != null) {
            unityBanner.destroy();
        }
        super.onDestroy();
    }
}
