/*
 * Robolectric tests of the sign-in screen. Each account is first created through the SignUp
 * screen. The signIn helper then types the email and password and clicks sign in. The tests cover
 * a correct login, a wrong password or unknown email, empty fields, and the link to sign-up.
 */
package chatapp.datingchat.activities;

import static chatapp.datingchat.Screens.click;
import static chatapp.datingchat.Screens.next;
import static chatapp.datingchat.Screens.signUp;
import static chatapp.datingchat.Screens.snackbar;
import static chatapp.datingchat.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import chatapp.datingchat.R;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private SignIn signIn(String email, String password) {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        type(signIn, R.id.userEmail, email);
        type(signIn, R.id.userPassword, password);
        click(signIn, R.id.signInNow);
        return signIn;
    }

    @Test
    public void rightPasswordOpensTheProfiles() {
        // next consumes SignUp's start of SignIn and builds it; the test then signs in through its
        // own freshly built SignIn.
        next(signUp("Ana", "ana@signin.test", "secret1"), SignIn.class);
        SignIn signIn = signIn("ana@signin.test", "secret1");
        next(signIn, SwipeActivity.class);
        // A good login finishes SignIn, so going back does not return to it.
        assertEquals(true, signIn.isFinishing());
    }

    @Test
    public void wrongPasswordOrUnknownEmailKeepTheUserThere() {
        next(signUp("Bea", "bea@signin.test", "secret1"), SignIn.class);
        SignIn wrong = signIn("bea@signin.test", "secret2");
        assertEquals("Sign in failed, check your email and password.", snackbar(wrong));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(wrong.isFinishing());
        // An email with no account also starts nothing.
        SignIn unknown = signIn("nobody@signin.test", "secret1");
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsGetTheirErrors() {
        // Each empty field gets its own error, and a snackbar sums them up.
        SignIn signIn = signIn("", "");
        assertEquals("Email is required", ((EditText) signIn.findViewById(R.id.userEmail)).getError().toString());
        assertEquals("Password is required", ((EditText) signIn.findViewById(R.id.userPassword)).getError().toString());
        assertEquals("All input fields are required.", snackbar(signIn));
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void goToSignUpOpensSignUp() {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        click(signIn, R.id.goToSignUp);
        next(signIn, SignUp.class);
    }
}
