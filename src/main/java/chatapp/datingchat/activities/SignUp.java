/*
 * Runs the sign-up screen: it collects a name, email and password, creates a Firebase Auth
 * account, writes a profile document to the Firestore "users" collection, caches the profile
 * fields in the "userdata" preferences and then opens SignIn. Every button press may first show a
 * full-screen ad: the click stores a numeric code in whichButtonClicked, showInterstitialAd tries
 * a Facebook, then AdMob, then Unity interstitial, and whichever ad closes or fails calls
 * actionAfterInterstitial, which runs the action for that code. The "adShown" flag in
 * adsPreferences is shared by all handlers so that ads alternate with direct actions. Banners
 * follow a similar chain, Facebook then AdMob then Unity, each tried only when the one before
 * fails. onCreate must create the ad containers and preferences before any ad loads or listeners
 * read them.
 */
package chatapp.datingchat.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import chatapp.datingchat.R;
import chatapp.datingchat.models.ProfileClass;

import com.sybetia.switcher.Switcher;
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
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

/**
 * Activity that holds the form widgets, the default profile values written for every new account,
 * and the ad objects and flags that drive the interstitial and banner fallback chains.
 */
public class SignUp extends AppCompatActivity {

    /**
     * Its checked state is the only gate on performSignUp besides input validation; bindListeners
     * restores it from the "agreementDone" preference, unchecked by default.
     */
    Switcher agreementSwitch;

    Button registerNow, userPromptDismiss;
    TextView  openPrivacyPage, openTermsPage, agreementTextView, goToSignIn, userPromptText;
    ImageView googleLogin, facebookLogin, twitterLogin, emailLogin;
    EditText name, email, password;
    LinearLayout userPrompt;

    // Firebase references
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firebaseFirestore;

    // Dialog for displaying progress of user signup
    ProgressDialog dialog;

    // Shared preferences for saving some user data and for ad status
    SharedPreferences userdata, adsPreferences;

    // User parameters
    String userName = "John Dane";
    /**
     * Filled from the form, trimmed, inside performSignUp; null until the first sign-up attempt.
     */
    String userEmail;
    String userPassword;
    /**
     * These profile values are not taken from the form: performSignUp overwrites only name, email
     * and password, so every new Firestore profile and the cached preferences get these defaults.
     */
    String userGender = "Male";
    String userAge = "18";
    String userBio = "I am not crazy about reality, but it's still the only place to get a decent meal. We simply don't always get what we want.";
    String userOnline = "Online";
    String userRelationshipStatus = "Single";
    String userCity = "Mountain View";
    String userState = "California";
    String userCountry = "United States";
    /**
     * Coordinates are kept as strings and passed as strings both to ProfileClass and to the
     * preferences.
     */
    String userLatitude = "37.3828";
    String userLongitude = "-122.0867";

    /**
     * Each banner network has its own container; a successful load shows its container and hides
     * the other two, so at most one banner is visible.
     */
    LinearLayout unityAdContainer;
    BannerView unityBanner;

    LinearLayout facebookAdContainer;
    com.facebook.ads.AdView facebookBanner;
    com.facebook.ads.InterstitialAd facebookInterstitial;

    FrameLayout admobAdContainer;
    com.google.android.gms.ads.AdView admobBanner;

    /**
     * bannerLoadedOrFailed is set false when any banner request starts and true once it loads or
     * fails; interstitialDone is a copy of the "adShown" preference taken at each gated click.
     */
    boolean bannerLoadedOrFailed = false, interstitialDone = false;
    /**
     * True only after Unity reports a load for the "Signup" placement; cleared just before
     * showing, so one load is shown at most once.
     */
    boolean unityInterstitialLoaded = false;

    /**
     * The listeners are built lazily on first use and reused for every later load.
     * admobInterstitial stays null until an AdMob load succeeds and is reset to null after
     * dismissal or a failed show, so non-null means an AdMob ad is ready.
     */
    IUnityAdsLoadListener unityInterstitialListener = null;
    InterstitialAdListener facebookInterstitialListener = null;
    com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitial = null;
    InterstitialAdLoadCallback admobInterstitialListener = null;

    // Variable to remember which button was clicked before showing interstitial ad.
    int whichButtonClicked = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);

        // Order matters: initializeAdViews creates the containers and adsPreferences that loadAds
        // and bindListeners use, and bindViews must find the widgets before bindListeners attaches
        // handlers to them.
        initializeAdViews();
        loadAds();
        bindViews();
        bindListeners();

        // Initialize and customize the dialog to show user progress
        dialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot close it while the Firebase request is pending; both
        // completion paths of performSignUp close it through dismissProgressDialog.
        dialog.setMessage("Please wait while your account is being created!");
        dialog.setCancelable(false);
    }

    private void bindListeners() {

        // Each gated click reads "adShown". If false, showInterstitialAd runs with this click's
        // code and the page opens after the ad. If true, the previous click already showed an ad,
        // so the flag is cleared and the page opens at once. Example: a first tap on privacy shows
        // an ad and sets the flag, then opens the policy when the ad closes; the next gated tap
        // skips the ad and resets the flag.
        openPrivacyPage.setOnClickListener(v -> {
            if (hasInternet()) {
                interstitialDone = adsPreferences.getBoolean("adShown", false);
                if (!interstitialDone) {
                    showInterstitialAd(4);
                } else {
                    adsPreferences.edit().putBoolean("adShown", false).apply();
                    openPrivacyPolicyActivity();
                }
            } else {
                // Offline, no ad is tried and no page opens; only this toast appears.
                showShortToast("We need network connection to proceed!");
            }
        });

        openTermsPage.setOnClickListener(v -> {
            if (hasInternet()) {
                interstitialDone = adsPreferences.getBoolean("adShown", false);
                if (!interstitialDone) {
                    showInterstitialAd(5);
                } else {
                    adsPreferences.edit().putBoolean("adShown", false).apply();
                    openTermsOfUseActivity();
                }
            } else {
                showShortToast("We need network connection to proceed!");
            }
        });


        // Tapping the agreement text toggles the switch, so the label acts as part of the control.
        agreementTextView.setOnClickListener(v -> agreementSwitch.setChecked(!agreementSwitch.isChecked(), true));

        agreementSwitch.setChecked(adsPreferences.getBoolean("agreementDone", false), false);


        // Code 1 makes actionAfterInterstitial call performSignUp. Unlike privacy and terms, this
        // path has no connectivity check; an offline attempt ends in Firebase's failure snackbar.
        registerNow.setOnClickListener(v -> {
            interstitialDone = adsPreferences.getBoolean("adShown", false);
            if (!interstitialDone) {
                showInterstitialAd(1);
            } else {
                adsPreferences.edit().putBoolean("adShown", false).apply();
                performSignUp();
            }
        });

        goToSignIn.setOnClickListener(v -> goToLoginClicked());
        googleLogin.setOnClickListener(v -> socialLoginClicked());
        facebookLogin.setOnClickListener(v -> socialLoginClicked());
        twitterLogin.setOnClickListener(v -> socialLoginClicked());
        emailLogin.setOnClickListener(v -> socialLoginClicked());
        userPromptDismiss.setOnClickListener(v -> userPrompt.setVisibility(View.GONE));
    }

    private void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void openPrivacyPolicyActivity() {
        Intent privacy = new Intent(this, ShowPolicies.class);
        privacy.putExtra("link", "privacy");
        startActivity(privacy);
    }

    private void openTermsOfUseActivity() {
        Intent terms = new Intent(this, ShowPolicies.class);
        terms.putExtra("link", "terms");
        startActivity(terms);
    }

    /**
     * Same gating as the other buttons, with code 2, which leads to goToLogin.
     */
    private void goToLoginClicked() {
        interstitialDone = adsPreferences.getBoolean("adShown", false);
        if (!interstitialDone) {
            showInterstitialAd(2);
        } else {
            adsPreferences.edit().putBoolean("adShown", false).apply();
            goToLogin();
        }
    }

    /**
     * All four social icons share code 3, so each ends in the same not-available prompt.
     */
    private void socialLoginClicked() {
        interstitialDone = adsPreferences.getBoolean("adShown", false);
        if (!interstitialDone) {
            showInterstitialAd(3);
        } else {
            adsPreferences.edit().putBoolean("adShown", false).apply();
            notYetAvailable();
        }
    }

    private void notYetAvailable() {
        showUserPrompt(getString(R.string.social_not_available));
    }

    /**
     * One in-layout prompt is reused for every message; the new text replaces the old, and the
     * dismiss button hides it again.
     */
    private void showUserPrompt(String message) {
        userPromptText.setText(message);
        userPrompt.setVisibility(View.VISIBLE);
    }

    private void goToLogin() {
        Intent login = new Intent(this, SignIn.class);
        // NEW_TASK with CLEAR_TASK empties the task before SignIn starts, so Back cannot return to
        // this screen.
        login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(login);
        finish();
    }

    /**
     * Nothing is read from the form until the agreement switch is on. Name and email are trimmed
     * but the password is not, so leading or trailing spaces count toward its length.
     */
    private void performSignUp() {
        if (agreementSwitch.isChecked()) {
            userName = name.getText().toString().trim();
            userEmail = email.getText().toString().trim();
            userPassword = password.getText().toString();

            if (validateInputs()) {
                // The dialog appears only after validation passes, so validation errors never
                // leave it showing.
                dialog.show();
                firebaseAuth.createUserWithEmailAndPassword(userEmail, userPassword).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // User successfully created.
                        // Get the created user's id
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        String userID;
                        if (user != null) {
                            userID = user.getUid();
                        } else {
                            userID = "null";
                        }
                        // The id is cached before the Firestore write, so it stays in preferences
                        // even if that write fails.
                        userdata.edit().putString("userID", userID).apply();
                        setDefaults();
                        // The literal "Nil" fills the argument after the bio; the remaining values
                        // come from the defaults declared above.
                        ProfileClass profile = new ProfileClass(userID, userName, userAge, userGender,
                                userRelationshipStatus, userBio, "Nil", userOnline, userCity,
                                userState, userCountry, userLatitude, userLongitude);

                        // The document is keyed by the auth uid, and set replaces any existing
                        // document with that id.
                        firebaseFirestore.collection("users").document(userID).set(profile).addOnCompleteListener(firestoreTask -> {
                            // The dialog closes before either branch so that no outcome leaves it
                            // on screen.
                            dismissProgressDialog();
                            if (firestoreTask.isSuccessful()) {
                                showSnackBar("Congratulations!!!, You have successfully created your account.");
                                // A toast is shown along with the snackbar because the snackbar is
                                // attached to this activity's view and disappears when finish runs
                                // two lines later, while a toast stays visible over the next
                                // screen.
                                Toast.makeText(this, "Congratulations!!!, You have successfully created your account.", Toast.LENGTH_LONG).show();
                                // Now take user to log in
                                Intent login = new Intent(this, SignIn.class);
                                login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(login);
                                finish();
                            } else {
                                // The auth account already exists at this point; only the profile
                                // write failed.
                                showSnackBar("Signup failed, Try again with a different Email address.");
                            }
                        });
                    } else {
                        dismissProgressDialog();
                        // Auth failures, such as an email already in use, end here.
                        showSnackBar("Signup failed, Try again with a different email address and password.");
                    }
                });
            }
        } else {
            // With the switch off, the form is left untouched and no validation runs; the user
            // gets both a snackbar and the inline prompt.
            showSnackBar("First, you need to agree with our Terms of Use & Privacy Policy.");
            showUserPrompt("Please read and agree to our Terms to continue.");
        }
    }

    private boolean validateInputs() {
        if (userName.isEmpty() || userEmail.isEmpty() || userPassword.isEmpty()) {
            if (userName.isEmpty()) {
                name.setError("Name is required");
            }
            if (userEmail.isEmpty()) {
                email.setError("Email is required");
            }
            if (userPassword.isEmpty()) {
                password.setError("Password is required");
            }
            showSnackBar("All input fields are required.");
            return false;
        }
        boolean canProceed = true;
        // Both patterns use matches(), so the whole trimmed name must look like an email or a
        // phone number to be rejected; a name that only contains one passes.
        if (isEmailValid(userName) || isPhoneValid(userName)) {
            name.setError("Name shouldn't contain an email address or phone number");
            showSnackBar("Name shouldn't contain an email address or phone number.");
            canProceed = false;
        }

        if (!isEmailValid(userEmail)) {
            email.setError("Email is invalid!.");
            showSnackBar("Email is invalid!.");
            canProceed = false;
        }

        // Six characters is also the minimum password length Firebase Auth accepts, so shorter
        // passwords are stopped before the request.
        if (userPassword.length() < 6) {
            password.setError("Password must be at least 6 characters long.");
            showSnackBar("Password must be at least 6 characters long.");
            canProceed = false;
        }
        return canProceed;
    }

    /**
     * Caches the profile locally under fixed keys, using a separate editor and asynchronous apply
     * for each value; "userImage" starts as "0" and the password is not stored.
     */
    private void setDefaults() {
        userdata.edit().putString("userName", userName).apply();
        userdata.edit().putString("userEmail", userEmail).apply();
        userdata.edit().putString("userGender", userGender).apply();
        userdata.edit().putString("userAge", userAge).apply();
        userdata.edit().putString("userImage", "0").apply();
        userdata.edit().putString("userRelationshipStatus", userRelationshipStatus).apply();
        userdata.edit().putString("userCity", userCity).apply();
        userdata.edit().putString("userState", userState).apply();
        userdata.edit().putString("userCountry", userCountry).apply();
        userdata.edit().putString("userLatitude", userLatitude).apply();
        userdata.edit().putString("userLongitude", userLongitude).apply();
    }

    /**
     * Both checks let this run safely from onDestroy or a callback even when the dialog was never
     * created or shown.
     */
    private void dismissProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Besides the widgets, this sets userdata and the Firebase references that performSignUp
     * relies on, so it must run before any sign-up attempt.
     */
    private void bindViews() {
        userdata = getSharedPreferences("userdata", Context.MODE_PRIVATE);

        openPrivacyPage = findViewById(R.id.openPrivacyPage);
        openTermsPage = findViewById(R.id.openTermsPage);
        agreementSwitch = findViewById(R.id.agreement);
        agreementTextView = findViewById(R.id.agreementTextView);

        googleLogin = findViewById(R.id.googleLogin);
        facebookLogin = findViewById(R.id.facebookLogin);
        twitterLogin = findViewById(R.id.twitterLogin);
        emailLogin = findViewById(R.id.emailLogin);

        registerNow = findViewById(R.id.signUpNow);
        goToSignIn = findViewById(R.id.goToSignIn);

        name = findViewById(R.id.userName);
        email = findViewById(R.id.userEmail);
        password = findViewById(R.id.userPassword);

        userPrompt = findViewById(R.id.userPrompt);
        userPromptText = findViewById(R.id.userPromptText);
        userPromptDismiss = findViewById(R.id.userPromptDismiss);

        // Firebase authentication and firestore reference
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseFirestore = FirebaseFirestore.getInstance();

    }

    /**
     * matches() requires the whole input to fit the platform email pattern; a partial match
     * returns false.
     */
    boolean isEmailValid(CharSequence email) {

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();

    }

    boolean isPhoneValid(CharSequence phone) {

        // Uses the platform phone pattern, also over the whole input.
        return Patterns.PHONE.matcher(phone).matches();

    }

    private void showSnackBar(String message) {
        // Anchored to the content root so it shows regardless of which child has focus, then
        // recoloured from app resources.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_LONG);
        snackbar.setBackgroundTint(getResources().getColor(R.color.arrow_color));
        TextView textView = snackbar.getView().findViewById(angola.chatapp.R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();

    }

    private void initializeAdViews() {
        // The ad preferences hold the "adShown" flag shared by every click handler and ad
        // callback.
        adsPreferences = getSharedPreferences("adsPreferences", Context.MODE_PRIVATE);
        unityAdContainer = findViewById(R.id.bannerUnity);
        facebookAdContainer = findViewById(R.id.bannerFacebook);
        admobAdContainer = findViewById(R.id.bannerAdmob);
    }

    /**
     * Only Facebook ads are requested here; AdMob and Unity banners and interstitials are loaded
     * only from the error callbacks of the network before them.
     */
    private void loadAds() {
        loadFacebookBannerAd();
        loadFacebookInterstitialAd();
    }

    /**
     * Picks the first ready interstitial: Facebook, then AdMob, then Unity. "adShown" is set true
     * before each show so the next click skips the ad. The AdMob and Unity branches start a new
     * Facebook load right away so the chain restarts from Facebook; the Facebook branch reloads in
     * its dismissal callback. With nothing ready, the action runs at once and the flag stays
     * false, so the next click tries again.
     */
    private void showInterstitialAd(int whichButton) {
        whichButtonClicked = whichButton;
        if (facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated()) {
            adsPreferences.edit().putBoolean("adShown", true).apply();
            facebookInterstitial.show();
        } else if (admobInterstitial != null) {
            adsPreferences.edit().putBoolean("adShown", true).apply();
            admobInterstitial.show(this);
            loadFacebookInterstitialAd();
        } else if (unityInterstitialLoaded) {
            adsPreferences.edit().putBoolean("adShown", true).apply();
            // Cleared before showing so that a second click cannot reshow the same Unity load.
            unityInterstitialLoaded = false;
            UnityAds.show(this, "Signup", unityInterstitialAdsListener());
            loadFacebookInterstitialAd();
        } else {
            loadFacebookInterstitialAd();
            actionAfterInterstitial();
        }
    }

    private void actionAfterInterstitial() {
        // Maps the stored click code to its action; the initial -1 or any unknown code matches no
        // case and does nothing.
        switch (whichButtonClicked) {
            case 1:
                // Signup button clicked
                performSignUp();
                break;
            case 2:
                // Go to login activity clicked
                goToLogin();
                break;
            case 3:
                // Social login button clicked.
                notYetAvailable();
                break;
            case 4:
                // Privacy button clicked
                openPrivacyPolicyActivity();
                break;
            case 5:
                // Terms button clicked
                openTermsOfUseActivity();
                break;
        }
    }

    private void loadFacebookBannerAd() {
        // Each call adds a new Facebook banner view to its container; a load error hides that
        // container and moves on to AdMob.
        bannerLoadedOrFailed = false;
        facebookBanner = new com.facebook.ads.AdView(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
        facebookAdContainer.addView(facebookBanner);

        AdListener listener = new AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                bannerLoadedOrFailed = true;
                facebookAdContainer.setVisibility(View.GONE);
                loadAdmobBannerAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                bannerLoadedOrFailed = true;
                // On success the other two containers are hidden so only the Facebook banner
                // shows.
                admobAdContainer.setVisibility(View.GONE);
                unityAdContainer.setVisibility(View.GONE);
                facebookAdContainer.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // Registers the given device hash with the Facebook SDK as a test device before the
        // request.
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        // Request an ad

        facebookBanner.loadAd(facebookBanner.buildLoadAdConfig().withAdListener(listener).build());
    }

    /**
     * Second banner in the chain, reached only after a Facebook banner error.
     */
    private void loadAdmobBannerAd() {
        bannerLoadedOrFailed = false;
        admobBanner = new com.google.android.gms.ads.AdView(this);
        // Specify the ad unit ID.
        admobBanner.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");

        // Old views are cleared so repeated fallbacks do not stack banners in the container.
        admobAdContainer.removeAllViews();
        admobAdContainer.addView(admobBanner);
        // The size is computed after the view is added; getAdSize reads the container width, which
        // is still 0 if layout has not happened.
        admobBanner.setAdSize(getAdSize());

        admobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                bannerLoadedOrFailed = true;
                unityAdContainer.setVisibility(View.GONE);
                facebookAdContainer.setVisibility(View.GONE);
                admobAdContainer.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                bannerLoadedOrFailed = true;
                // On failure the AdMob container is hidden and the Unity banner is tried as the
                // last fallback.
                admobAdContainer.setVisibility(View.GONE);
                loadUnityBannerAd();
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                super.onAdClosed();
            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded
                // for an ad.
                super.onAdImpression();
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                super.onAdOpened();
            }
        });

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad.
        admobBanner.loadAd(adRequest);
    }

    /**
     * Converts the container width from pixels to dp for an adaptive anchored size, falling back
     * to the full screen width. Example: an unmeasured container on a 1080-pixel-wide screen at
     * density 2.75 gives 1080 / 2.75 = 392.7, truncated to 392 dp.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = admobAdContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Get Adaptive ad size and return for setting on the ad view.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Last banner in the chain, a fixed 320 by 50 banner on the "signup" placement.
     */
    private void loadUnityBannerAd() {
        bannerLoadedOrFailed = false;
        // Create a new BannerView instance and listen for its load result
        unityBanner = new BannerView(this, "signup", new UnityBannerSize(320, 50));
        unityBanner.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerView) {
                bannerLoadedOrFailed = true;
                facebookAdContainer.setVisibility(View.GONE);
                admobAdContainer.setVisibility(View.GONE);
                unityAdContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
                bannerLoadedOrFailed = true;
                // No further fallback follows, so after this failure no banner is shown.
                unityAdContainer.setVisibility(View.GONE);
            }

            @Override
            public void onBannerClick(BannerView bannerView) {
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerView) {
            }
        });

        // The view is attached to its container before load starts.
        unityAdContainer.addView(unityBanner);
        unityBanner.load();
    }

    /**
     * Replaces the Facebook interstitial with a fresh object for each load, destroying the
     * previous one; the listener is created once and reused, and its error path chains to AdMob.
     */
    private void loadFacebookInterstitialAd() {
        // Instantiate an InterstitialAd object, destroying the one it replaces.
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");

        if (facebookInterstitialListener == null) {
            facebookInterstitialListener = getFacebookInterstitialListener();
        }
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        // Load a new interstitial.
        facebookInterstitial.loadAd(facebookInterstitial.buildLoadAdConfig().withAdListener(facebookInterstitialListener).build());
    }

    /**
     * Reached only from a Facebook interstitial error; a successful load stores the ad in
     * admobInterstitial, which makes it eligible in showInterstitialAd.
     */
    private void loadAdmobInterstitialAd() {
        if (admobInterstitialListener == null) {
            admobInterstitialListener = getAdmobInterstitialListener();
        }
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder().build(), admobInterstitialListener);
    }

    /**
     * Requests the "Signup" placement; only the load listener's callback marks it ready.
     */
    private void loadUnityInterstitial() {
        if (unityInterstitialListener == null) {
            unityInterstitialListener = getUnityInterstitialListener();
        }
        UnityAds.load("Signup", unityInterstitialListener);
    }

    /**
     * A Facebook interstitial dismissal starts the next load and runs the pending action; a load
     * error hands over to AdMob.
     */
    private InterstitialAdListener getFacebookInterstitialListener() {
        return new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                loadFacebookInterstitialAd();
                actionAfterInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback, fall back to AdMob

                loadAdmobInterstitialAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
    }

    /**
     * On load, the AdMob ad is stored and given show callbacks; a load failure clears the
     * reference and hands over to Unity.
     */
    private InterstitialAdLoadCallback getAdmobInterstitialListener() {
        return new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                // The admobInterstitial reference will be null until
                // an ad is loaded.
                admobInterstitial = interstitialAd;

                admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        admobInterstitial = null;
                        // After dismissal the chain restarts from Facebook, not AdMob, before the
                        // pending action runs.
                        loadFacebookInterstitialAd();
                        super.onAdDismissedFullScreenContent();
                        actionAfterInterstitial();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        admobInterstitial = null;
                        super.onAdFailedToShowFullScreenContent(adError);
                        // A failed show resets "adShown" so the next click tries an ad again, and
                        // the pending action still runs now rather than being lost.
                        adsPreferences.edit().putBoolean("adShown", false).apply();
                        actionAfterInterstitial();
                    }
                });
                super.onAdLoaded(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error, fall back to Unity
                admobInterstitial = null;
                // AdMob failure falls through to the Unity interstitial.
                loadUnityInterstitial();
                super.onAdFailedToLoad(loadAdError);
            }
        };
    }

    private IUnityAdsLoadListener getUnityInterstitialListener() {
        return new IUnityAdsLoadListener() {

            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                // Only the "Signup" placement changes the ready flag; loads for other placement
                // ids are ignored.
                if (placementId.equals("Signup")) {
                    unityInterstitialLoaded = true;
                }
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
                if (placementId.equals("Signup")) {
                    unityInterstitialLoaded = false;
                }
            }
        };
    }

    /**
     * Either outcome of a Unity show runs the pending action. A show failure also resets
     * "adShown"; completion reloads Facebook first. The completion state is not inspected, so a
     * skipped ad counts the same as a finished one.
     */
    private IUnityAdsShowListener unityInterstitialAdsListener() {
        return new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                if (placementId.equals("Signup")) {
                    adsPreferences.edit().putBoolean("adShown", false).apply();
                    actionAfterInterstitial();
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
                if (placementId.equals("Signup")) {
                    loadFacebookInterstitialAd();
                    actionAfterInterstitial();
                }
            }
        };
    }

    private boolean hasInternet() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so both the null
        // check and isConnected are needed.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onPause() {
        // The AdMob banner exists only after the Facebook banner failed, hence the null check;
        // pause and resume are forwarded to it.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // Dismiss the dialog and destroy the ads
        dismissProgressDialog();
        // Each ad object is non-null only if its load path ran, so every release is guarded.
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
