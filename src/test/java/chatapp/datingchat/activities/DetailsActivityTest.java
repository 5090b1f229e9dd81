/*
 * Robolectric tests of the profile details screen, reached from a card's info button on the
 * profiles screen. Each test signs a fresh name up and in through the SwipeActivityTest helpers,
 * so the card opened is the signed-in user's own profile. The tests check the shown fields and the
 * distance computed from stored and passed coordinates. They also check the report dialog's reason
 * check and the back button.
 */
package chatapp.datingchat.activities;

import static chatapp.datingchat.Screens.click;
import static chatapp.datingchat.Screens.idleFor;
import static chatapp.datingchat.Screens.next;
import static chatapp.datingchat.Screens.snackbar;
import static chatapp.datingchat.activities.SwipeActivityTest.card;
import static chatapp.datingchat.activities.SwipeActivityTest.profiles;
import static chatapp.datingchat.activities.SwipeActivityTest.tap;
import static chatapp.datingchat.activities.SwipeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import chatapp.datingchat.R;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    /** Signs the name up and in, and opens its card's details. */
    static DetailsActivity details(String name) {
        // Signing up and in stores this user's location in the "userdata" preferences, which the
        // distance checks below measure from.
        SwipeActivity profiles = profiles(name);
        tap(card(profiles, name), R.id.info);
        // next asserts that the info tap started DetailsActivity and builds it from that same
        // intent, so the card's extras carry over.
        return next(profiles, DetailsActivity.class);
    }

    private static DetailsActivity start(Intent intent) {
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheCardsProfile() {
        DetailsActivity details = details("Hal");
        assertEquals("Hal  ", text(details, R.id.userName));
        assertEquals("Single", text(details, R.id.userRelationshipStatus));
        assertEquals("Mountain View, California, United States", text(details, R.id.userCityStateCountry));
        assertEquals("I am not crazy about reality, but it's still the only place to get a decent meal. "
                + "We simply don't always get what we want.", text(details, R.id.userBio));
        // The card belongs to the signed-in user, so both ends of the distance are the same point
        // and it reads 0.
        assertEquals("0 miles away", text(details, R.id.userDistance));
    }

    @Test
    public void distanceFromTheStoredLocation() {
        DetailsActivity details = details("Ivy");
        // Copying the intent keeps the card's other extras and only replaces its coordinates with
        // the ones traced in the comment below.
        Intent intent = new Intent(details.getIntent());
        intent.putExtra("userLatitude", "40.7128").putExtra("userLongitude", "-74.0060");
        // (37.3828, -122.0867) to (40.7128, -74.0060): spherical law of cosines, 60 * 1.1515 miles a degree
        assertEquals("2558 miles away", text(start(intent), R.id.userDistance));
        // commit writes synchronously, so the next start reads empty preferences and has no own
        // location to measure from.
        details.getSharedPreferences("userdata", Context.MODE_PRIVATE).edit().clear().commit();
        DetailsActivity unknown = start(intent);
        assertEquals(unknown.getString(R.string.default_distance), text(unknown, R.id.userDistance));
    }

    @Test
    public void reportAsksForReasonThenThanks() {
        DetailsActivity details = details("Jay");
        click(details, R.id.reportButton);
        assertEquals(View.VISIBLE, details.findViewById(R.id.reportCard).getVisibility());
        click(details, R.id.reportText);
        // The content view of the latest dialog is the root in which the report form's fields are
        // looked up.
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        tap(dialog, R.id.submit);
        String selectAReason = details.getString(R.string.select_a_reason);
        assertEquals(selectAReason, snackbar(details));
        // Submitting with no reason shows the prompt twice, as a snackbar on the activity and in
        // the dialog's heading.
        assertEquals(selectAReason, text(dialog, R.id.chooseAction));
        ((RadioButton) dialog.findViewById(R.id.abusiveMessage)).setChecked(true);
        // Checking a radio button fills the reason field with that option's text.
        assertEquals("Abusive messages", text(dialog, R.id.inputReason));
        tap(dialog, R.id.submit);
        // Advances the main looper clock by two seconds, so work posted with a delay runs before
        // the thank-you heading is checked.
        idleFor(2000);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.thanksHeading).getVisibility());
    }

    @Test
    public void goBackFinishes() {
        DetailsActivity details = details("Kim");
        click(details, R.id.goBack);
        assertTrue(details.isFinishing());
    }
}
