/*
 * Robolectric tests of the profiles screen, plus helpers that the other activity tests import.
 * profiles marks the networks online, signs each name up and the last one in, and returns the
 * SwipeActivity it opens. position, item and card find a name's card view, and text and tap read
 * and click views, with tap also running the main looper. The tests check each card's fields, the
 * report dialog's checks and card removal, and the remove dialog closing.
 */
package chatapp.datingchat.activities;

import static chatapp.datingchat.Screens.click;
import static chatapp.datingchat.Screens.idle;
import static chatapp.datingchat.Screens.idleFor;
import static chatapp.datingchat.Screens.next;
import static chatapp.datingchat.Screens.signUp;
import static chatapp.datingchat.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import chatapp.datingchat.R;
import chatapp.datingchat.adapters.SwipeProfilesAdapter;
import chatapp.datingchat.models.ProfileClass;

@RunWith(RobolectricTestRunner.class)
public class SwipeActivityTest {

    /** Signs each name up (email name@profiles.test), signs the last one in, returns the profiles screen. */
    static SwipeActivity profiles(String... names) {
        // Runs before any sign-up so the app's network check passes.
        online();
        SignIn signIn = null;
        for (String name : names) {
            // Each pass consumes a SignIn start and only the last SignIn is kept; an empty names
            // array leaves signIn null.
            signIn = next(signUp(name, email(name), "secret1"), SignIn.class);
        }
        type(signIn, R.id.userEmail, email(names[names.length - 1]));
        type(signIn, R.id.userPassword, "secret1");
        click(signIn, R.id.signInNow);
        return next(signIn, SwipeActivity.class);
    }

    /** Robolectric's default networks (mobile connected, Wi-Fi not) lack the type names the app checks. */
    static void online() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            // Through reflection, sets each network's private type name to the one
            // ConnectivityManager gives for its type, such as "MOBILE" for a mobile network.
            ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(info.getType()));
        }
    }

    private static String email(String name) {
        return name.replaceAll("\\W", "") + "@profiles.test";
    }

    static SwipeProfilesAdapter adapter(SwipeActivity profiles) {
        return (SwipeProfilesAdapter) ((RecyclerView) profiles.findViewById(R.id.card_stack_view)).getAdapter();
    }

    /** The adapter position of the card showing this name, or -1. */
    static int position(SwipeActivity profiles, String name) {
        // Scans every card without stopping, so with duplicate names the last position wins; it
        // returns -1 when none match.
        int found = -1;
        for (int i = 0; i < adapter(profiles).getItemCount(); i++) {
            ProfileClass profile = adapter(profiles).getSpots().get(i);
            if (profile.getUserName().equals(name)) found = i;
        }
        return found;
    }

    /** The laid-out item view at an adapter position, scrolled to. */
    static View item(RecyclerView list, int position) {
        // Scrolling and a short idle lay the row out, since findViewHolderForAdapterPosition
        // returns null for a row that is not laid out.
        list.scrollToPosition(position);
        idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View card(SwipeActivity profiles, String name) {
        int position = position(profiles, name);
        // Fails with the name in the message when no card shows it.
        assertTrue(name + " has a card", position >= 0);
        return item(profiles.findViewById(R.id.card_stack_view), position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searches from the decor view, so views anywhere in the window are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        // Runs queued main-thread work, so the click's effects are in place for the next check.
        idle();
    }

    /** Opens the card's report/remove menu and picks the item; returns the dialog it shows. */
    private static Dialog menu(View card, int item) {
        View reportCard = card.findViewById(R.id.reportCard);
        tap(card, R.id.main_report);
        // The menu opens on the report icon and closes once an item is picked.
        assertEquals(View.VISIBLE, reportCard.getVisibility());
        tap(card, item);
        assertEquals(View.GONE, reportCard.getVisibility());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsEveryProfileAsACard() {
        SwipeActivity profiles = profiles("Cara", "Dan");
        for (String name : new String[] {"Cara", "Dan"}) {
            View card = card(profiles, name);
            assertEquals(name + ", ", text(card, R.id.item_name));
            // For these freshly signed-up profiles, the city field shows 18.
            assertEquals("18", text(card, R.id.item_city));
            assertEquals("Available", text(card, R.id.onlineStatusText));
        }
    }

    @Test
    public void reportAsksForReasonAndCommentThenDropsTheCard() {
        SwipeActivity profiles = profiles("Fay");
        // Counts the cards before the report, to check that exactly one is dropped.
        int count = adapter(profiles).getItemCount();
        View dialog = menu(card(profiles, "Fay"), R.id.reportText).findViewById(android.R.id.content);
        tap(dialog, R.id.submit);
        // Submitting with no reason shows the prompt in the heading and keeps the dialog open.
        assertEquals("Please Select a Reason!", text(dialog, R.id.chooseAction));
        ((RadioButton) dialog.findViewById(R.id.sendingSpam)).setChecked(true);
        assertEquals("Sending spam", text(dialog, R.id.inputReason));
        ((TextView) dialog.findViewById(R.id.inputReason)).setText("");
        tap(dialog, R.id.submit);
        assertEquals("Please write your comments.", text(dialog, R.id.chooseAction));
        ((TextView) dialog.findViewById(R.id.inputReason)).setText("Spam links");
        tap(dialog, R.id.submit);
        // Two simulated seconds let the delayed thank-you state appear.
        idleFor(2000);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.thanksHeading).getVisibility());
        assertEquals("We will investigate the information you have provided us and shortly take appropriate action.",
                text(dialog, R.id.chooseAction));
        // After a full report, the card is gone from the adapter.
        assertEquals(count - 1, adapter(profiles).getItemCount());
        assertEquals(-1, position(profiles, "Fay"));
    }

    @Test
    public void removeDialogClosesOnSubmit() {
        SwipeActivity profiles = profiles("Gus");
        Dialog dialog = menu(card(profiles, "Gus"), R.id.removeText);
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(android.R.id.content), R.id.submit);
        // Submitting on the remove dialog dismisses it.
        assertFalse(dialog.isShowing());
    }
}
