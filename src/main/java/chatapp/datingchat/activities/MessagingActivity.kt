/*
 * Shows a one-to-one chat screen. It reads the other user's name and presence status from the
 * launching intent, lists sent messages in a RecyclerView, and covers the screen with a loading
 * overlay for about five seconds. It also runs banner and interstitial ads with fallbacks. A
 * Facebook banner falls back to a Unity banner on error, and interstitial loading goes from
 * Facebook to AdMob to Unity as each one fails. Each send click passes a network check, appends to
 * the shared messagesList, and then calls showInterstitial, which picks the first ready network in
 * the same order and records an "adShown" flag in SharedPreferences.
 */
package chatapp.datingchat.activities

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import chatapp.datingchat.R
import chatapp.datingchat.adapters.MessagingAdapter
import chatapp.datingchat.models.SingleMessage

import com.bumptech.glide.Glide
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSettings
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.snackbar.Snackbar
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

class MessagingActivity : AppCompatActivity() {
    
    private lateinit var goBack: ImageView
    private lateinit var userName: TextView
    private lateinit var userOnlineStatus: ImageView
    private lateinit var messagesRecyclerView: RecyclerView
    private lateinit var messageInput: EditText
    private lateinit var sendMessage: ImageView
    private lateinit var loadingUsersScreen: LinearLayout
    private lateinit var loadingUsersProgress: ProgressBar
    /**
     * Counts loading-timer ticks; each tick adds one and writes it to the progress bar, so the bar
     * rises by about one every 50 ms.
     */
    private var loadingUsersProgressValue = 0
    /**
     * Holds the text of the most recently sent message and is overwritten on every successful
     * send.
     */
    internal var message = ""
    /**
     * Backing list shared with every MessagingAdapter built here; sends append to it, and each new
     * adapter wraps this same list.
     */
    private val messagesList: MutableList<SingleMessage> = ArrayList()
    private lateinit var messagesAdapter: MessagingAdapter
    
    // Ads variables
    private lateinit var facebookAdContainer: LinearLayout
    private lateinit var unityAdContainer: LinearLayout
    private lateinit var facebookBanner: AdView
    /**
     * Assigned only after the Facebook banner reports an error, so onDestroy checks isInitialized
     * before destroying it.
     */
    private lateinit var unityBanner: BannerView

    /**
     * Each listener is built on its first load and reused on every later reload.
     */
    private var facebookInterstitialListener: InterstitialAdListener? = null
    private var admobInterstitialListener: InterstitialAdLoadCallback? = null
    private var unityInterstitialListener: IUnityAdsLoadListener? = null
    private lateinit var facebookInterstitial: com.facebook.ads.InterstitialAd
    /**
     * Set when an AdMob load succeeds, and cleared when that ad is dismissed or a load fails.
     */
    private var admobInterstitial: InterstitialAd? = null
    /**
     * Set by the Unity load listener for the "Messaging" placement and cleared just before
     * showing, so one load gives at most one show.
     */
    private var unityInterstitialLoaded = false
    /**
     * Kept so onDestroy can cancel the loading countdown.
     */
    private var loadingTimer: CountDownTimer? = null

    private lateinit var adsPreferences: SharedPreferences
    private var interstitialDone = false

    // this variables are used to show interstitial
    var clickCount = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messaging)

        // Ad setup comes first because loadAds adds banners into the containers found here, and
        // showInterstitial later reads adsPreferences.
        initializeAdViews()
        loadAds()

        // The listeners are set up last because they use messageInput, messagesAdapter and the
        // RecyclerView prepared by initializeViews.
        startLoading()
        initializeViews()
        getData()
        initializeViewListeners()
    }

    private fun initializeAdViews() {
        adsPreferences = getSharedPreferences("adsPreferences", Context.MODE_PRIVATE)
        unityAdContainer = findViewById(R.id.bannerUnity)
        facebookAdContainer = findViewById(R.id.bannerFacebook)
    }
    
    /**
     * Only Facebook ads are requested at start. The Unity banner and the AdMob and Unity
     * interstitials are loaded only from the error callbacks of the network before them.
     */
    private fun loadAds() {
        loadFacebookBannerAd()
        loadFacebookInterstitialAd()
    }

    private fun loadFacebookBannerAd() {
        facebookBanner = AdView(
            this,
            "YOUR_FACEBOOK_BANNER_PLACEMENT_ID",
            AdSize.BANNER_HEIGHT_90
        )
        facebookAdContainer.addView(facebookBanner)

        val adListener: AdListener = object : AdListener {
            override fun onError(
                ad: Ad?,
                adError: AdError?
            ) {
                // On a Facebook error its container is hidden and the Unity banner is tried as the
                // fallback.
                facebookAdContainer.visibility = View.GONE
                loadUnityBannerAd()
            }

            override fun onAdLoaded(ad: Ad?) {
                // A loaded Facebook banner hides the Unity container, in case that one was
                // visible.
                unityAdContainer.visibility = View.GONE
                facebookAdContainer.visibility = View.VISIBLE
            }

            override fun onAdClicked(ad: Ad?) {}
            override fun onLoggingImpression(ad: Ad?) {}
        }

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH")
        val loadAdConfig = facebookBanner.buildLoadAdConfig().withAdListener(adListener).build()
        facebookBanner.loadAd(loadAdConfig)
    }

    private fun loadUnityBannerAd() {
        // Requests a 320x50 banner for the "messaging" placement; the container it goes into is
        // shown only once it loads.
        unityBanner = BannerView(this, "messaging", UnityBannerSize(320, 50))
        unityBanner.listener = object : BannerView.IListener {
            override fun onBannerLoaded(bannerAdView: BannerView) {
                facebookAdContainer.visibility = View.GONE
                unityAdContainer.visibility = View.VISIBLE
            }

            override fun onBannerFailedToLoad(
                bannerAdView: BannerView,
                errorInfo: BannerErrorInfo
            ) {
                // If both networks fail, both banner containers end up hidden.
                unityAdContainer.visibility = View.GONE
            }

            override fun onBannerClick(bannerAdView: BannerView) {}
            override fun onBannerLeftApplication(bannerAdView: BannerView) {}
        }
        unityAdContainer.addView(unityBanner)
        unityBanner.load()
    }

    private fun loadFacebookInterstitialAd() {
        // Any earlier instance is destroyed before being replaced, since this runs again after
        // showInterstitial shows an ad or finds none ready.
        if (::facebookInterstitial.isInitialized) facebookInterstitial.destroy()
        facebookInterstitial = com.facebook.ads.InterstitialAd(
            this,
            "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID"
        )

        if (facebookInterstitialListener == null)
            facebookInterstitialListener = getFacebookInterstitialListener()

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH")

        val loadAdConfig = facebookInterstitial.buildLoadAdConfig()
            .withAdListener(facebookInterstitialListener)
            .build()

        facebookInterstitial.loadAd(loadAdConfig)
    }

    private fun loadAdmobInterstitialAd() {
        if (admobInterstitialListener == null)
            admobInterstitialListener = getAdmobInterstitialListener()

        val adRequest = AdRequest.Builder().build()

        // Loads asynchronously; the result arrives in the callback from
        // getAdmobInterstitialListener, which stores it in admobInterstitial.
        InterstitialAd.load(
            this,
            "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID",
            adRequest,
            admobInterstitialListener!!
        )
    }

    private fun loadUnityInterstitial() {
        if (unityInterstitialListener == null)
            unityInterstitialListener = getUnityInterstitialListener()

        // The outcome is reported to the listener from getUnityInterstitialListener, which sets or
        // clears unityInterstitialLoaded.
        UnityAds.load("Messaging", unityInterstitialListener)
    }

    private fun getFacebookInterstitialListener(): InterstitialAdListener {
        return object : InterstitialAdListener {
            override fun onError(
                ad: Ad?,
                adError: AdError?
            ) {
                // A Facebook load failure moves the chain on to AdMob; the other events change
                // nothing.
                loadAdmobInterstitialAd()
            }

            override fun onAdLoaded(ad: Ad) {}
            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
            override fun onInterstitialDisplayed(ad: Ad) {}
            override fun onInterstitialDismissed(ad: Ad) {}
        }
    }

    private fun getAdmobInterstitialListener(): InterstitialAdLoadCallback {
        return object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                admobInterstitial = interstitialAd
                // Once the user closes the ad, the reference is dropped so showInterstitial cannot
                // show it a second time.
                interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        admobInterstitial = null
                    }
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                admobInterstitial = null
                // An AdMob failure moves the chain on to Unity.
                loadUnityInterstitial()
            }
        }
    }

    private fun getUnityInterstitialListener(): IUnityAdsLoadListener {
        return object : IUnityAdsLoadListener {
            override fun onUnityAdsAdLoaded(placementId: String?) {
                // Only the "Messaging" placement counts; equals on a String? is null-safe in
                // Kotlin, so a null id gives false.
                if (placementId.equals("Messaging"))
                    unityInterstitialLoaded = true
            }

            override fun onUnityAdsFailedToLoad(
                placementId: String?,
                error: UnityAds.UnityAdsLoadError?,
                message: String?
            ) {
                if (placementId.equals("Messaging"))
                    unityInterstitialLoaded = false
            }
        }
    }

    /**
     * Passed to UnityAds.show. Its callbacks are all empty, so show results change no state here.
     */
    private fun unityInterstitialAdsListener(): IUnityAdsShowListener {
        return object : IUnityAdsShowListener {
            override fun onUnityAdsShowFailure(
                placementId: String?,
                error: UnityAds.UnityAdsShowError?,
                message: String?
            ) {}

            override fun onUnityAdsShowStart(placementId: String?) {}
            override fun onUnityAdsShowClick(placementId: String?) {}

            override fun onUnityAdsShowComplete(
                placementId: String?,
                state: UnityAds.UnityAdsShowCompletionState?
            ) {}
        }
    }

    private fun startLoading() {
        loadingUsersScreen = findViewById(R.id.loadingUsersScreen)
        loadingUsersProgress = findViewById(R.id.loadingUsersProgress)

        // 5000 ms in 50 ms steps gives about 100 ticks, roughly matching a 0-100 bar. Tick timing
        // can skip the last step, so onFinish sets the bar to 100.
        loadingTimer = object : CountDownTimer(5000, 50) {
            override fun onTick(millisecondsUntilDone: Long) {
                loadingUsersProgressValue++
                loadingUsersProgress.progress = loadingUsersProgressValue
            }

            override fun onFinish() {
                loadingUsersProgress.progress = 100
                // The full bar stays up one more second before the overlay hides, so the screen is
                // covered for about six seconds in all.
                Handler().postDelayed({ loadingUsersScreen.visibility = View.GONE }, 1000)
            }
        }.start()
    }

    private fun initializeViews() {
        goBack = findViewById(R.id.goBack)
        userName = findViewById(R.id.userName)
        userOnlineStatus = findViewById(R.id.onlineStatusSymbol)
        messagesRecyclerView = findViewById(R.id.recyclerView)
        messageInput = findViewById(R.id.editText)
        sendMessage = findViewById(R.id.send)

        // The adapter wraps messagesList itself, so items added to the list are the ones it shows.
        messagesAdapter = MessagingAdapter(messagesList)
        messagesRecyclerView.setHasFixedSize(true)
        messagesRecyclerView.layoutManager = LinearLayoutManager(this)
        messagesRecyclerView.adapter = messagesAdapter
    }

    private fun getData() {
        // getStringExtra returns null for a missing extra, and toString on a null String? gives
        // "null". Only an empty extra reaches the "Not Available!" branch.
        val usersName = intent.getStringExtra("userName").toString()
        val usersOnline = intent.getStringExtra("userOnline").toString()

        if (usersName.isEmpty()) userName.text = "Not Available!"
        else {
            // Commas become spaces, e.g. "first,last" is shown as "first last".
            val formattedUserName = usersName.replace(",", " ")
            userName.text = formattedUserName
        }

        when {
            // The match is exact and case-sensitive, so any other value, including "null" from a
            // missing extra, shows the offline icon.
            usersOnline == "Online" ->  {
                Glide
                    .with(userOnlineStatus)
                    .load(R.drawable.online_icon)
                    .into(userOnlineStatus)
            }
            usersOnline == "Away" -> {
                Glide
                    .with(userOnlineStatus)
                    .load(R.drawable.away_icon)
                    .into(userOnlineStatus)
            }
            else -> {
                Glide
                    .with(userOnlineStatus)
                    .load(R.drawable.offline_icon)
                    .into(userOnlineStatus)
            }
        }
    }

    private fun initializeViewListeners() {
        goBack.setOnClickListener { finish() }

        // With no network nothing is added and no ad is tried. With a network, an empty input
        // shows a snackbar but the click still reaches showInterstitial.
        sendMessage.setOnClickListener {
            if (haveNetworkConnection()) {
                if (messageInput.text.toString().isEmpty())
                    showSnackBar("Message can't be empty!")
                else {
                    message = messageInput.text.toString()
                    // The message is added only to the local list, tagged "right" for the adapter.
                    messagesList.add(SingleMessage(message, "right"))
                    // A fresh adapter over the same list is set on every send, which rebinds the
                    // whole list.
                    messagesAdapter = MessagingAdapter(messagesList)
                    messagesRecyclerView.adapter = messagesAdapter
                    messageInput.setText("")
                }
                showInterstitial()
            } else showSnackBar("Internet is not working, please try again!")
        }
    }

    private fun showInterstitial() {
        if (haveNetworkConnection()) {
            // clickCount starts at 3 and only the else branch below increments it. Clicks 1 to 4
            // take it to 7. From the fifth click on it stays at 7, so every later click enters
            // this block.
            if (clickCount % 7 == 0) {
                // Nothing in this activity sets the flag back to false, so once it is stored as
                // true the branch below shows no further ads.
                interstitialDone = adsPreferences.getBoolean("adShown", false)
                if (!interstitialDone) {
                    // Networks are tried in the same order they load: a valid Facebook ad first,
                    // then a stored AdMob ad, then a loaded Unity placement.
                    if (facebookInterstitial.isAdLoaded && !facebookInterstitial.isAdInvalidated) {
                        adsPreferences.edit().putBoolean("adShown", true).apply()
                        facebookInterstitial.show()
                    } else if (admobInterstitial != null) {
                        // A new Facebook load starts before the AdMob ad is shown, restarting the
                        // Facebook-first chain.
                        loadFacebookInterstitialAd()
                        adsPreferences.edit().putBoolean("adShown", true).apply()
                        admobInterstitial!!.show(this)
                    } else if (unityInterstitialLoaded) {
                        adsPreferences.edit().putBoolean("adShown", true).apply()
                        // Cleared before show, so the same Unity load cannot be shown twice.
                        unityInterstitialLoaded = false
                        UnityAds.show(
                            this,
                            "Messaging",
                            unityInterstitialAdsListener()
                        )
                        // A fresh Facebook load restarts the chain here as well, and also when no
                        // network had an ad ready.
                        loadFacebookInterstitialAd()
                    } else loadFacebookInterstitialAd()
                } else adsPreferences.edit().putBoolean("adShown", true).apply()
            } else ++clickCount
        } else showLongToast("We need network connection to proceed!")
    }

    private fun showSnackBar(message: String) {
        // The duration 1000 is passed as milliseconds.
        val snackBar = Snackbar.make(findViewById(android.R.id.content), message, 1000)
        snackBar.setBackgroundTint(resources.getColor(R.color.black))
        val snackView = snackBar.view
        // The snackbar's text view is looked up by id so its text can be set to white against the
        // black tint.
        snackView.findViewById<TextView>(angola.chatapp.R.id.snackbar_text)
            .setTextColor(resources.getColor(R.color.white))
        snackBar.show()
    }

    /**
     * Returns true if any reported network whose type name is WIFI or MOBILE (ignoring case) is
     * connected. Networks with any other type name never count, and an empty array gives false.
     */
    private fun haveNetworkConnection(): Boolean {
        var connected = false

        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val allNetworks = cm.allNetworkInfo

        for (network in allNetworks) {
            if (network.typeName.equals("WIFI", ignoreCase = true))
                if (network.isConnected)
                    connected = true
            if (network.typeName.equals("MOBILE", ignoreCase = true))
                if (network.isConnected)
                    connected = true
        }

        return connected
    }

    public override fun onPause() {
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
    }

    /**
     * Each lateinit ad object is destroyed only if it was created, since the Unity banner may
     * never be. The timer is cancelled so its callbacks stop touching the views.
     */
    public override fun onDestroy() {
        if (::facebookBanner.isInitialized) facebookBanner.destroy()
        if (::facebookInterstitial.isInitialized) facebookInterstitial.destroy()
        if (::unityBanner.isInitialized) unityBanner.destroy()
        loadingTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Shows the no-network message from showInterstitial for the long toast duration.
     */
    private fun showLongToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }
}
