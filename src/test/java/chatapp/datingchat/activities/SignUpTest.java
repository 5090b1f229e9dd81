/*
 * Robolectric tests of the SignUp screen. Most tests go through Screens.signUp, which switches the
 * agreement on, fills name, email and password, and clicks sign up. rejected builds on it to check
 * one field's error and that SignIn did not open. The tests cover a good sign-up with its stored
 * profile and preferences, field validation and a reused email. They also cover the agreement
 * switch and prompt, the social buttons, and an interstitial flagged as loaded that fails to show.
 */
package chatapp.datingchat.activities;

import static chatapp.datingchat.Screens.click;
import static chatapp.datingchat.Screens.idle;
import static chatapp.datingchat.Screens.openSignUp;
import static chatapp.datingchat.Screens.next;
import static chatapp.datingchat.Screens.signUp;
import static chatapp.datingchat.Screens.snackbar;
import static chatapp.datingchat.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.sybetia.switcher.Switcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import chatapp.datingchat.R;
import chatapp.datingchat.models.ProfileClass;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Returns null when the field has no error, so assertEquals can compare against null directly.
     */
    private static String error(SignUp signUp, int field) {
        CharSequence error = ((EditText) signUp.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    /** Signs up with a bad input: the field shows its error and no SignIn opens. */
    private static SignUp rejected(String name, String email, String password, int field, String message) {
        SignUp signUp = signUp(name, email, password);
        assertEquals(message, error(signUp, field));
        assertNull(shadowOf(signUp).getNextStartedActivity());
        return signUp;
    }

    private static void assertPrompt(SignUp signUp, String text) {
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.userPrompt).getVisibility());
        assertEquals(text, ((TextView) signUp.findViewById(R.id.userPromptText)).getText().toString());
    }

    @Test
    public void goodSignUpSavesTheUserAndOpensSignIn() {
        // A successful sign-up leaves that user signed in.
        SignUp signUp = signUp("Carla", "carla@signup.test", "secret1");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertNotNull(user);
        ProfileClass saved = null;
        // Reads the whole users collection and keeps the profile whose firebaseId equals the new
        // user's uid; if several match, the last one wins.
        for (ProfileClass profile : FirebaseFirestore.getInstance().collection("users").get().getResult()
                .toObjects(ProfileClass.class)) {
            if (user.getUid().equals(profile.getFirebaseId())) {
                saved = profile;
            }
        }
        assertNotNull(saved);
        assertEquals("Carla", saved.getUserName());
        // The sign-up also stores the uid, email and location in the "userdata" preferences; the
        // latitude is the location the tests run with.
        SharedPreferences userdata = signUp.getSharedPreferences("userdata", Context.MODE_PRIVATE);
        assertEquals(user.getUid(), userdata.getString("userID", null));
        assertEquals("carla@signup.test", userdata.getString("userEmail", null));
        assertEquals("37.3828", userdata.getString("userLatitude", null));
        // No stored preference value equals the password.
        assertFalse(userdata.getAll().containsValue("secret1"));
        next(signUp, SignIn.class);
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void badInputsGetTheirErrors() {
        // With all three fields empty, every field gets its error at once, not just the first.
        SignUp empty = rejected("", "", "", R.id.userName, "Name is required");
        assertEquals("Email is required", error(empty, R.id.userEmail));
        assertEquals("Password is required", error(empty, R.id.userPassword));
        assertEquals("All input fields are required.", snackbar(empty));
        String notAName = "Name shouldn't contain an email address or phone number";
        // A name that is an email address, or ten digits, is refused with the same message. Each
        // case uses a new email, so a reused address cannot be what fails.
        rejected("dan@signup.test", "dan1@signup.test", "secret1", R.id.userName, notAName);
        rejected("0123456789", "dan2@signup.test", "secret1", R.id.userName, notAName);
        // An email without an @ fails the format check.
        rejected("Dan", "dan.signup.test", "secret1", R.id.userEmail, "Email is invalid!.");
        // Five characters is one short of the minimum of six.
        rejected("Dan", "dan3@signup.test", "12345", R.id.userPassword,
                "Password must be at least 6 characters long.");
    }

    @Test
    public void sameEmailTwiceFailsAndStays() {
        // next consumes the first sign-up's start of SignIn before the second attempt is checked.
        next(signUp("Eve", "eve@signup.test", "secret1"), SignIn.class);
        SignUp again = signUp("Eva", "eve@signup.test", "secret2");
        // The same email with a different name and password fails, and the screen stays open.
        assertEquals("Signup failed, Try again with a different email address and password.", snackbar(again));
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    @Test
    public void agreementTextTogglesTheSwitch() {
        SignUp signUp = openSignUp();
        Switcher agreement = signUp.findViewById(R.id.agreement);
        assertFalse(agreement.isChecked());
        // Each tap on the text flips the switch, on and then off again.
        click(signUp, R.id.agreementTextView);
        assertTrue(agreement.isChecked());
        click(signUp, R.id.agreementTextView);
        assertFalse(agreement.isChecked());
    }

    @Test
    public void signUpWithoutAgreementAsksForIt() {
        SignUp signUp = openSignUp();
        type(signUp, R.id.userName, "Fay");
        type(signUp, R.id.userEmail, "fay@signup.test");
        type(signUp, R.id.userPassword, "secret1");
        // The agreement switch is never turned on here, unlike in Screens.signUp.
        click(signUp, R.id.signUpNow);
        assertEquals("First, you need to agree with our Terms of Use & Privacy Policy.", snackbar(signUp));
        assertPrompt(signUp, "Please read and agree to our Terms to continue.");
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void socialButtonsAreNotAvailableYet() {
        SignUp signUp = openSignUp();
        // Each button shows the same not-available prompt. Dismissing it hides the prompt before
        // the next button is tried.
        for (int button : new int[] {R.id.googleLogin, R.id.facebookLogin, R.id.twitterLogin, R.id.emailLogin}) {
            click(signUp, button);
            assertPrompt(signUp, signUp.getString(R.string.social_not_available));
            click(signUp, R.id.userPromptDismiss);
            assertEquals(View.GONE, signUp.findViewById(R.id.userPrompt).getVisibility());
        }
    }

    @Test
    public void unityAdThatFailsToShowIsSpentAndTheTapGoesOn() {
        SignUp signUp = openSignUp();
        // Marking an interstitial as loaded makes the click try to show it. Showing fails, and the
        // flag is already cleared before the main looper runs.
        signUp.unityInterstitialLoaded = true;
        signUp.findViewById(R.id.googleLogin).performClick();
        assertFalse(signUp.unityInterstitialLoaded);
        // Running the main looper then lets the tap go on to its normal prompt.
        idle();
        assertPrompt(signUp, signUp.getString(R.string.social_not_available));
    }
}
