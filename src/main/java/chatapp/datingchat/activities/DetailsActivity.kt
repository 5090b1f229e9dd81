/*
 * Shows another user's profile from the launching Intent, offers report and remove dialogs, and
 * opens MessagingActivity when the chat button is tapped. onCreate binds the views and starts two
 * ad chains. The banner chain tries Facebook, then AdMob, then Unity, and each step starts only
 * when the one before it fails. The interstitial chain follows the same order. A chat tap reads
 * the "adShown" flag in the "adsPreferences" store: when it is false, the first ready interstitial
 * is shown, the flag is set, and goNext runs from that ad's dismiss or failure callback; when it
 * is true, the flag is cleared and goNext runs at once, so with ads ready they appear on every
 * second tap.
 */
package chatapp.datingchat.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import chatapp.datingchat.R

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.facebook.ads.Ad
import com.facebook.ads.AdSettings
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

import kotlin.math.roundToInt

/**
 * Each banner and interstitial object is created only by its own step of an ad chain, so the
 * lifecycle methods check isInitialized before touching any of them.
 */
class DetailsActivity : AppCompatActivity() {

    /**
     * The report card holds an image and a text entry for report and for remove, and both entries
     * of a pair open the same dialog.
     */
    private lateinit var reportButton: FloatingActionButton
    private lateinit var reportCard: CardView
    private lateinit var reportImage: ImageView
    private lateinit var removeImage: ImageView
    private lateinit var reportText: TextView
    private lateinit var removeText: TextView

    private lateinit var goBack: FloatingActionButton
    private lateinit var goToChat: FloatingActionButton

    private lateinit var profileImage: ImageView
    private lateinit var profileName: TextView
    private lateinit var profileRelationshipStatus: TextView
    private lateinit var profileCityStateCountry: TextView
    private lateinit var profileDistance: TextView
    private lateinit var profileBio: TextView

    private lateinit var reportingDialog: Dialog
    private lateinit var removingDialog: Dialog

    private lateinit var userDataPreferences: SharedPreferences
    private lateinit var adsPreferences: SharedPreferences

    /**
     * Guards the AdMob global-layout listener so the banner is configured and requested once per
     * activity instance, even though layout passes fire repeatedly.
     */
    private var initialLayoutComplete = false

    internal lateinit var admobAdContainer: FrameLayout
    internal lateinit var facebookAdContainer: LinearLayout
    internal lateinit var unityAdContainer: LinearLayout
    private lateinit var loadingProgress: ProgressBar

    private lateinit var admobBanner: com.google.android.gms.ads.AdView
    private lateinit var facebookBanner: com.facebook.ads.AdView
    private lateinit var unityBanner: BannerView

    /**
     * Copied from Intent extras in getData; userName and userOnline are later forwarded by goNext.
     */
    private lateinit var userName: String
    private lateinit var userCityStateCountry: String
    private lateinit var userRelationshipStatus: String
    private lateinit var userBio: String
    private lateinit var userLatitude: String
    private lateinit var userLongitude: String
    /**
     * Set only when the device's own coordinates are known; otherwise these stay uninitialized.
     */
    private lateinit var profileLatitude: String
    private lateinit var profileLongitude: String
    private lateinit var userDistance: String
    private lateinit var userImage: String
    private lateinit var userGender: String

    private lateinit var userOnline: String

    /**
     * Snapshot of the persisted "adShown" flag taken on each chat tap; the persisted value, not
     * this field, carries the alternation between taps.
     */
    private var interstitialDone = false

    /**
     * Non-null only between a successful AdMob load and that ad's dismissal or show failure; the
     * chat handler treats non-null as ready to show.
     */
    internal var admobInterstitial: InterstitialAd? = null
    private lateinit var facebookInterstitial: com.facebook.ads.InterstitialAd

    /**
     * Each listener is built on the first load of its network and reused for later reloads.
     */
    private var facebookInterstitialListener: com.facebook.ads.InterstitialAdListener? = null
    private var admobInterstitialListener: InterstitialAdLoadCallback? = null
    private var unityInterstitialListener: IUnityAdsLoadListener? = null

    /**
     * Cleared when a banner step starts and set when that step loads or fails.
     */
    internal var bannerLoadedOrFailed = false
    /**
     * Set by the Unity load listener for the "Details" placement and cleared just before that ad
     * is shown, so one load backs at most one show.
     */
    private var unityInterstitialLoaded = false

    private lateinit var mBottomSheetBehavior: BottomSheetBehavior<View>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detailed)
        // Order matters: the ad containers and the progress bar must be bound before loadAds
        // touches them, and the views before getData fills them. Listeners come last because the
        // chat handler reads facebookInterstitial, which loadAds creates.
        initializeAdViews()
        initializeViews()
        loadAds()
        getData()
        initializeViewListeners()
    }

    private fun initializeAdViews() {
        adsPreferences = getSharedPreferences("adsPreferences", Context.MODE_PRIVATE)
        loadingProgress = findViewById(R.id.loadingProgress)
        unityAdContainer = findViewById(R.id.bannerUnity)
        facebookAdContainer = findViewById(R.id.bannerFacebook)
        admobAdContainer = findViewById(R.id.bannerAdmob)
    }

    private fun loadAds() {
        loadFacebookBannerAd()
        loadFacebookInterstitialAd()
    }

    /**
     * First banner step. The spinner stays visible until some step succeeds or the last one fails.
     * On error, the Facebook container is hidden and the AdMob step begins; on success, the other
     * two containers are hidden so only one banner shows.
     */
    private fun loadFacebookBannerAd() {
        loadingProgress.visibility = View.VISIBLE
        bannerLoadedOrFailed = false
        facebookBanner = com.facebook.ads.AdView(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_90)
        facebookAdContainer.addView(facebookBanner)
        val adListener: com.facebook.ads.AdListener = object : com.facebook.ads.AdListener {
            override fun onError(ad: Ad?, adError: com.facebook.ads.AdError?) {
                bannerLoadedOrFailed = true
                loadingProgress.visibility = View.GONE
                facebookAdContainer.visibility = View.GONE
                loadAdmobBannerAd()
            }

            override fun onAdLoaded(ad: Ad?) {
                bannerLoadedOrFailed = true
                loadingProgress.visibility = View.GONE
                admobAdContainer.visibility = View.GONE
                unityAdContainer.visibility = View.GONE
                facebookAdContainer.visibility = View.VISIBLE
            }

            override fun onAdClicked(ad: Ad?) {}
            override fun onLoggingImpression(ad: Ad?) {}
        }

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID")
        facebookBanner.loadAd(facebookBanner.buildLoadAdConfig()
                .withAdListener(adListener).build())
    }

    /** Called when leaving the activity  */
    public override fun onPause() {
        // The AdMob banner exists only after the Facebook banner has failed, hence the check.
        // Pausing happens before super, mirroring the resume after super in onResume.
        if (this::admobBanner.isInitialized) {
            admobBanner.pause()
        }
        super.onPause()
    }

    /** Called when returning to the activity  */
    public override fun onResume() {
        super.onResume()
        if (this::admobBanner.isInitialized) {
            admobBanner.resume()
        }
    }

    /** Called before the activity is destroyed  */
    public override fun onDestroy() {
        // Destroy the AdView.
        if (this::admobBanner.isInitialized) {
            admobBanner.destroy()
        }
        // Each ad object exists only if its chain step ran, so each is destroyed only under that
        // condition.
        if (this::facebookBanner.isInitialized) {
            facebookBanner.destroy()
        }
        if (this::facebookInterstitial.isInitialized) {
            facebookInterstitial.destroy()
        }
        if (this::unityBanner.isInitialized) {
            unityBanner.destroy()
        }
        super.onDestroy()
    }

    /**
     * Second banner step, reached from the Facebook banner's onError. Setup waits for a global
     * layout pass so admobAdContainer has a measured width for the adaptive size getter.
     * initialLayoutComplete lets the body run once, so the listener stays attached but does
     * nothing on later layouts.
     */
    private fun loadAdmobBannerAd() {
        bannerLoadedOrFailed = false
        admobBanner = AdView(this)
        val viewTreeObserver = admobAdContainer.viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener {
            if (!initialLayoutComplete) {
                initialLayoutComplete = true
                admobBanner.adUnitId = "YOUR_ADMOB_BANNER_AD_UNIT_ID"
                // Clears the container so only this banner view sits inside it.
                admobAdContainer.removeAllViews()
                admobAdContainer.addView(admobBanner)
                // Assigned after the view is attached and before loadAd, so the size getter can
                // read the container width that layout has now provided.
                admobBanner.adSize = size
                admobBanner.adListener = object : com.google.android.gms.ads.AdListener() {
                    override fun onAdLoaded() {
                        bannerLoadedOrFailed = true
                        loadingProgress.visibility = View.GONE
                        facebookAdContainer.visibility = View.GONE
                        unityAdContainer.visibility = View.GONE
                        admobAdContainer.visibility = View.VISIBLE
                    }

                    // Falls through to the last banner step. The spinner is left up because the
                    // Unity step shows it again.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        bannerLoadedOrFailed = true
                        admobAdContainer.visibility = View.GONE
                        loadUnityBannerAd()
                    }
                }
                val adRequest = AdRequest.Builder().build()
                admobBanner.loadAd(adRequest)
            }
        }
    }
    
    /**
     * Last banner step, reached from AdMob's load failure, with a fixed 320 by 50 size and the
     * "details" placement. On failure there is no further fallback: the spinner is hidden, and all
     * three containers end hidden.
     */
    internal fun loadUnityBannerAd() {
        loadingProgress.visibility = View.VISIBLE
        bannerLoadedOrFailed = false
        unityBanner = BannerView(this@DetailsActivity, "details", UnityBannerSize(320, 50))
        val bannerListener: BannerView.IListener = object : BannerView.IListener {
            override fun onBannerLoaded(bannerAdView: BannerView) {
                bannerLoadedOrFailed = true
                loadingProgress.visibility = View.GONE
                facebookAdContainer.visibility = View.GONE
                admobAdContainer.visibility = View.GONE
                unityAdContainer.visibility = View.VISIBLE
            }

            override fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo) {
                bannerLoadedOrFailed = true
                loadingProgress.visibility = View.GONE
                unityAdContainer.visibility = View.GONE
            }

            override fun onBannerClick(bannerAdView: BannerView) {}
            override fun onBannerLeftApplication(bannerAdView: BannerView) {}
        }
        unityBanner.listener = bannerListener
        unityAdContainer.addView(unityBanner)
        unityBanner.load()
    }


    /**
     * First interstitial step, also called from the chat handler to refill after an ad is used. An
     * earlier instance is destroyed before the field is overwritten. The cached listener moves the
     * chain to AdMob on error.
     */
    private fun loadFacebookInterstitialAd() {
        if (this::facebookInterstitial.isInitialized) {
            facebookInterstitial.destroy()
        }
        facebookInterstitial = com.facebook.ads.InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID")
        if (facebookInterstitialListener == null) {
            facebookInterstitialListener = getFacebookInterstitialListener()
        }
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID")
        facebookInterstitial.loadAd(facebookInterstitial.buildLoadAdConfig()
                .withAdListener(facebookInterstitialListener).build())
    }

    /**
     * Second interstitial step, reached only from the Facebook listener's onError. The result
     * arrives through the cached callback, which stores the ad in admobInterstitial.
     */
    private fun loadAdmobInterstitialAd() {
        if (admobInterstitialListener == null) {
            admobInterstitialListener = getAdmobInterstitialListener()
        }
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID", adRequest, admobInterstitialListener!!)
    }

    /**
     * Third interstitial step, reached from AdMob's load failure. Readiness is tracked by
     * unityInterstitialLoaded rather than by an ad object.
     */
    private fun loadUnityInterstitial() {
        if (unityInterstitialListener == null) {
            unityInterstitialListener = getUnityInterstitialListener()
        }
        UnityAds.load("Details", unityInterstitialListener)
    }

    /**
     * Only dismissal leads on to the chat screen, and a load error moves the chain to AdMob.
     * Display, load and click events need no action because the chat handler checks readiness
     * through isAdLoaded.
     */
    private fun getFacebookInterstitialListener(): com.facebook.ads.InterstitialAdListener {
        return object : com.facebook.ads.InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
            }

            override fun onInterstitialDismissed(ad: Ad) {
                goNext()
            }

            override fun onError(ad: Ad?, adError: com.facebook.ads.AdError?) {
                loadAdmobInterstitialAd()
            }

            override fun onAdLoaded(ad: Ad) {
            }

            override fun onAdClicked(ad: Ad) {  }
            override fun onLoggingImpression(ad: Ad) {}
        }
    }

    /**
     * On load, the ad is kept and given a full-screen callback. Both dismissal and show failure
     * clear the reference and open the chat. A show failure also clears "adShown", so the next tap
     * tries to show an ad again instead of skipping.
     */
    private fun getAdmobInterstitialListener(): InterstitialAdLoadCallback {
        return object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                admobInterstitial = interstitialAd
                interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        admobInterstitial = null
                        goNext()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                        admobInterstitial = null
                        adsPreferences.edit().putBoolean("adShown", false).apply()
                        goNext()
                    }
                }
            }

            /**
             * Clears any stale reference and moves the chain to Unity.
             */
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                admobInterstitial = null
                loadUnityInterstitial()
            }
        }
    }

    /**
     * The callbacks report a placement id, and only "Details" changes the readiness flag.
     */
    private fun getUnityInterstitialListener(): IUnityAdsLoadListener {
        return object : IUnityAdsLoadListener {
            override fun onUnityAdsAdLoaded(placementId: String?) {
                if (placementId == "Details") {
                    unityInterstitialLoaded = true
                }
            }

            override fun onUnityAdsFailedToLoad(placementId: String?, error: UnityAds.UnityAdsLoadError?, message: String?) {
                if (placementId == "Details") {
                    unityInterstitialLoaded = false
                }
            }
        }
    }

    /**
     * A fresh show listener is made for each show. Completion in any completion state opens the
     * chat. A show failure also clears "adShown", so an ad that never appeared does not count
     * toward the alternation.
     */
    private fun unityInterstitialAdsListener(): IUnityAdsShowListener {
        return object : IUnityAdsShowListener {
            override fun onUnityAdsShowComplete(placementId: String?, state: UnityAds.UnityAdsShowCompletionState?) {
                if (placementId == "Details") {
                    goNext()
                }
            }

            override fun onUnityAdsShowClick(placementId: String?) {}

            override fun onUnityAdsShowFailure(placementId: String?, error: UnityAds.UnityAdsShowError?, message: String?) {
                if (placementId == "Details") {
                    adsPreferences.edit().putBoolean("adShown", false).apply()
                    goNext()
                }
            }

            override fun onUnityAdsShowStart(placementId: String?) {}
        }
    }

    /**
     * Also opens the "userdata" store that getData reads the own coordinates from.
     */
    private fun initializeViews() {
        userDataPreferences = getSharedPreferences("userdata", Context.MODE_PRIVATE)
        reportButton = findViewById(R.id.reportButton)
        reportCard = findViewById(R.id.reportCard)
        reportImage = findViewById(R.id.reportImage)
        removeImage = findViewById(R.id.removeImage)
        reportText = findViewById(R.id.reportText)
        removeText = findViewById(R.id.removeText)
        goBack = findViewById(R.id.goBack)
        goToChat = findViewById(R.id.goToChat)
        profileImage = findViewById(R.id.profileImage)
        profileName = findViewById(R.id.userName)
        profileRelationshipStatus = findViewById(R.id.userRelationshipStatus)
        profileCityStateCountry = findViewById(R.id.userCityStateCountry)
        profileDistance = findViewById(R.id.userDistance)
        profileBio = findViewById(R.id.userBio)
    }

    /**
     * Fills the profile from Intent extras. getStringExtra yields null for an absent key, and
     * toString() turns that into the text "null", which is then displayed.
     */
    private fun getData() {

        userName = intent.getStringExtra("userName").toString()
        profileName.text = "$userName  "

        userCityStateCountry = intent.getStringExtra("userCityStateCountry").toString()
        profileCityStateCountry.text = userCityStateCountry

        userRelationshipStatus = intent.getStringExtra("userRelationshipStatus").toString()
        profileRelationshipStatus.text = userRelationshipStatus

        userBio = intent.getStringExtra("userBio").toString()
        profileBio.text = userBio

        // Missing own coordinates default to "0", which the check below treats as unknown.
        userLatitude = userDataPreferences.getString("userLatitude", "0").toString()
        userLongitude = userDataPreferences.getString("userLongitude", "0").toString()

        if(userLatitude != "0" && userLongitude != "0"){
            profileLatitude = intent.getStringExtra("userLatitude").toString()
            profileLongitude = intent.getStringExtra("userLongitude").toString()
            userDistance = "${distance(userLatitude.toDouble(), userLongitude.toDouble(), profileLatitude.toDouble(), profileLongitude.toDouble())} ${getString(R.string.miles_away)}"
            profileDistance.text = userDistance
        }else{
            profileDistance.text = getString(R.string.default_distance)
        }

        userGender = intent.getStringExtra("userGender").toString()
        userOnline = intent.getStringExtra("userOnline").toString()
        userImage = intent.getStringExtra("userImage").toString()

        // The literal "Nil" marks a profile without a photo, and a bundled avatar chosen by gender
        // is shown instead. Any gender value other than "Male" gets the female avatar.
        if (userImage == "Nil") {
            if (userGender == "Male") {
                Glide.with(profileImage)
                    .load(R.drawable.male_avatar)
                    .into(profileImage)
            } else {
                Glide.with(profileImage)
                    .load(R.drawable.female_avatar)
                    .into(profileImage)
            }

        } else {
            // With a photo, the image id is inserted into a fixed remote URL template. The
            // gendered avatar is the placeholder while loading, the image cross-fades in, and
            // DiskCacheStrategy.ALL caches both the source data and the decoded resource.
            if (userGender == "Male") {
                Glide.with(profileImage)
                    .load("https://pbs.twimg.com/media/FmL$userImage?format=webp")
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.male_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(profileImage)
            } else {
                Glide.with(profileImage)
                    .load("https://pbs.twimg.com/media/FmL$userImage?format=webp")
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.female_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(profileImage)
            }

        }

        // The bottom sheet starts fully expanded so the profile details show without dragging.
        mBottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet))
        mBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

    }

    /**
     * Uses the spherical law of cosines. The central angle between the points is found in degrees,
     * then multiplied by 60 nautical miles per degree and 1.1515 statute miles per nautical mile.
     * For (0, 0) and (0, 1): theta is -1, the sum is cos(1°), acos gives 1°, and 1 × 69.09 rounds
     * to 69.
     */
    private fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Int {
        var theta = lon1 - lon2
        var dist = (Math.sin(degreeToRadian(lat1))
                * Math.sin(degreeToRadian(lat2))
                + (Math.cos(degreeToRadian(lat1))
                * Math.cos(degreeToRadian(lat2))
                * Math.cos(degreeToRadian(theta))))
        // Floating-point rounding can push the sum slightly above 1 for identical or very close
        // points. Clamping keeps acos defined, giving 0 instead of NaN, which roundToInt would
        // reject.
        dist = Math.acos(Math.min(dist, 1.0))
        dist = radianToDegree(dist)
        dist *= 60 * 1.1515
        return dist.roundToInt()
    }


    private fun degreeToRadian(deg: Double): Double {
        return deg * Math.PI / 180.0
    }

    private fun radianToDegree(rad: Double): Double {
        return rad * 180.0 / Math.PI
    }

    /**
     * Wires the chat, back, report-menu and dialog triggers.
     */
    private fun initializeViewListeners() {
        goToChat.setOnClickListener {
            // Without a Wi-Fi or mobile connection, only a toast is shown, and no ad or chat start
            // is attempted.
            if (haveNetworkConnection()) {
                interstitialDone = adsPreferences.getBoolean("adShown", false)
                // Networks are tried in chain order, and the flag is written true before showing
                // so the next tap skips the ad. Facebook requires an ad that is both loaded and
                // not invalidated.
                if (!interstitialDone) {
                    if (facebookInterstitial.isAdLoaded && !facebookInterstitial.isAdInvalidated) {
                        adsPreferences.edit().putBoolean("adShown", true).apply()
                        facebookInterstitial.show()
                    } else if (admobInterstitial != null) {
                        // A Facebook reload starts before the AdMob ad is shown, so the first
                        // network has a fresh ad for the next ad turn. The AdMob reference is
                        // cleared later by its full-screen callback.
                        loadFacebookInterstitialAd()
                        adsPreferences.edit().putBoolean("adShown", true).apply()
                        admobInterstitial!!.show(this@DetailsActivity)
                    } else if (unityInterstitialLoaded) {
                        adsPreferences.edit().putBoolean("adShown", true).apply()
                        // Cleared before showing so a second tap cannot show the same loaded ad.
                        // Only the Facebook chain is reloaded here, not Unity.
                        unityInterstitialLoaded = false
                        UnityAds.show(this@DetailsActivity, "Details", unityInterstitialAdsListener())
                        loadFacebookInterstitialAd()
                    } else {
                        // No network had an ad ready: the chain is refilled from the top and the
                        // chat opens with the flag left false, so the next tap tries again.
                        loadFacebookInterstitialAd()
                        goNext()
                    }
                } else {
                    // The previous ad turn set the flag, so it is cleared and the chat opens
                    // directly.
                    adsPreferences.edit().putBoolean("adShown", false).apply()
                    goNext()
                }
            } else {
                showLongToast("We need network connection to proceed!")
            }
        }

        goBack.setOnClickListener { finish() }

        // Toggles the report menu card; choosing any of its entries hides it again before opening
        // a dialog.
        reportButton.setOnClickListener {
            if (reportCard.visibility == View.GONE) {
                reportCard.visibility = View.VISIBLE
            } else {
                reportCard.visibility = View.GONE
            }
        }

        reportImage.setOnClickListener {
            reportCard.visibility = View.GONE
            initializeReportingDialogue()
        }
        reportText.setOnClickListener {
            reportCard.visibility = View.GONE
            initializeReportingDialogue()
        }

        removeImage.setOnClickListener {
            reportCard.visibility = View.GONE
            initializeRemovingDialogue()

        }

        removeText.setOnClickListener {
            reportCard.visibility = View.GONE
            initializeRemovingDialogue()
        }
    }

    /**
     * Builds a new dialog on each call, replacing the field. Picking a radio reason copies its
     * label into inputReason, so the text check usually passes once a reason is chosen, and the
     * user may still edit that text. Submit checks the selection first, then the text, and marks
     * information in red for each failure.
     */
    private fun initializeReportingDialogue() {
        reportingDialog = Dialog(this)
        reportingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        reportingDialog.setCancelable(true)
        reportingDialog.setContentView(R.layout.report_block_remove)
        // A transparent window background leaves only the layout's own drawn background visible.
        reportingDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val reasonsGroup = reportingDialog.findViewById<RadioGroup>(R.id.reasonsGroup)
        val inputReason = reportingDialog.findViewById<EditText>(R.id.inputReason)
        val submit = reportingDialog.findViewById<Button>(R.id.submit)
        val information = reportingDialog.findViewById<TextView>(R.id.chooseAction)
        val cancel = reportingDialog.findViewById<ImageView>(R.id.closeReportDialogue)

        val mainHeading = reportingDialog.findViewById<TextView>(R.id.dialogueHeading)
        val thanksHeading = reportingDialog.findViewById<TextView>(R.id.thanksHeading)
        val chooseOption = reportingDialog.findViewById<LinearLayout>(R.id.chooseOption)
        val writeReason = reportingDialog.findViewById<ConstraintLayout>(R.id.writeReason)
        val progressBar = reportingDialog.findViewById<ProgressBar>(R.id.reportProgress)

        reasonsGroup.setOnCheckedChangeListener { _, checkedId ->
            val radioButton = reportingDialog.findViewById<RadioButton>(checkedId)
            inputReason.setText(radioButton?.text.toString())
        }
        cancel.setOnClickListener {
            if (reportingDialog.isShowing) reportingDialog.dismiss()
        }
        submit.setOnClickListener {
            if (reasonsGroup.checkedRadioButtonId == -1) {
                showSnackBar(getString(R.string.select_a_reason))
                information.text = getString(R.string.select_a_reason)
                information.setTextColor(resources.getColor(R.color.switchoffred))
            } else if (inputReason.text.toString().isEmpty()) {
                showSnackBar(getString(R.string.write_your_comments))
                information.text = getString(R.string.write_your_comments)
                information.setTextColor(resources.getColor(R.color.switchoffred))
            } else {
                // Both checks passed. The progress bar shows, and after 2000 ms on the main thread
                // the heading is swapped and the form hidden, leaving the thanks text. The dialog
                // stays open until the user closes it.
                progressBar.visibility = View.VISIBLE
                Handler().postDelayed({
                    information.text = getString(R.string.we_will_investigate)
                    mainHeading.visibility = View.GONE
                    thanksHeading.visibility = View.VISIBLE
                    chooseOption.visibility = View.GONE
                    writeReason.visibility = View.GONE
                }, 2000)


            }
        }
        reportingDialog.show()
    }

    /**
     * Builds a fresh remove dialog on each call. Both its submit and close controls just dismiss
     * it.
     */
    private fun initializeRemovingDialogue() {
        removingDialog = Dialog(this)
        removingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        removingDialog.setCancelable(true)
        removingDialog.setContentView(R.layout.remove_user_dialogue)
        removingDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val submit: Button = removingDialog.findViewById(R.id.submit)
        val cancel: ImageView = removingDialog.findViewById(R.id.closeReportDialogue)

        cancel.setOnClickListener {
            if (removingDialog.isShowing) removingDialog.dismiss()
        }
        submit.setOnClickListener {
            if (removingDialog.isShowing) {
                removingDialog.dismiss()
            }
        }
        removingDialog.show()
    }



    /**
     * Shows a black snackbar with white text for 1000 ms. The text view is found by the Material
     * snackbar_text id so it can be recolored.
     */
    private fun showSnackBar(yourPrompt: String) {
        val prompt = Snackbar.make(findViewById(android.R.id.content), yourPrompt, 1000)
        prompt.setBackgroundTint(resources.getColor(R.color.black))
        val promptView = prompt.view
        val promptText = promptView.findViewById<TextView>(angola.chatapp.R.id.snackbar_text)
        promptText.setTextColor(resources.getColor(R.color.white))
        prompt.show()
    }

    /**
     * Only the name and online status travel to MessagingActivity. This is called from ad dismiss
     * and failure callbacks as well as directly, and this activity is not finished, so Back
     * returns here.
     */
    internal fun goNext() {
        val messaging = Intent(this@DetailsActivity, MessagingActivity::class.java)
        messaging.putExtra("userName", userName)
        messaging.putExtra("userOnline", userOnline)
        startActivity(messaging)
    }

    /**
     * Checks only networks whose type name is WIFI or MOBILE, ignoring case, and returns true if
     * any of them is connected; other network types are not counted.
     */
    private fun haveNetworkConnection(): Boolean {
        var haveConnectedWifi = false
        var haveConnectedMobile = false
        val conMan = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = conMan.allNetworkInfo
        for (ni in netInfo) {
            if (ni.typeName.equals("WIFI", ignoreCase = true)) if (ni.isConnected) haveConnectedWifi = true
            if (ni.typeName.equals("MOBILE", ignoreCase = true)) if (ni.isConnected) haveConnectedMobile = true
        }
        return haveConnectedWifi || haveConnectedMobile
    }

    /**
     * Adaptive anchored banner width in dp. The container width is used when already measured, and
     * if it is still 0 the full screen width is used instead. For a 1080 px screen at density 2.75
     * with no measured container, 1080 / 2.75 = 392.7, which truncates to 392 dp.
     */
    private val size: com.google.android.gms.ads.AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels = admobAdContainer.width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    /**
     * Long-duration toast, used for the offline message.
     */
    private fun showLongToast(message: String){
        Toast.makeText(this@DetailsActivity, message, Toast.LENGTH_LONG).show()
    }
}
