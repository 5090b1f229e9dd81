package chatapp.datingchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;

import chatapp.datingchat.activities.SignUp;

/** What the tests share: running the main thread, typing, reading the snackbar, following the app to its next screen. */
public final class Screens {

    private Screens() {
    }

    /**
     * Runs every task already due on the main looper but does not advance its clock, so delayed
     * posts stay pending.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the looper clock and runs posts that fall due; idleFor(2000) runs anything posted
     * with up to a 2000 ms delay.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles after the click so work the click posts has run before the caller checks the screen.
     */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The text of the snackbar the activity shows now, or null. */
    public static String snackbar(Activity activity) {
        TextView text = activity.findViewById(angola.chatapp.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Removes the intent it returns, so each started activity can be followed once. If nothing
        // was started, the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built from the app's own intent, so the new screen sees the extras that were put in it.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Opens the SignUp screen, with its ad chain run through. */
    public static SignUp openSignUp() {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        idle();
        return signUp;
    }

    /** Signs up through the SignUp screen, with the agreement switched on; returns the screen. */
    public static SignUp signUp(String name, String email, String password) {
        SignUp signUp = openSignUp();
        // The agreement is switched on first, because without it sign-up stops at the agreement
        // prompt.
        click(signUp, R.id.agreementTextView);
        type(signUp, R.id.userName, name);
        type(signUp, R.id.userEmail, email);
        type(signUp, R.id.userPassword, password);
        click(signUp, R.id.signUpNow);
        return signUp;
    }
}
