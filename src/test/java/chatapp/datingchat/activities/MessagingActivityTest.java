/*
 * Robolectric tests of the chat screen, reached from a profile's details through the goToChat
 * button. chat follows that path and waits past the loading overlay, and send types into the
 * message field and clicks send. The tests cover the shown name and the network check before
 * opening. They also cover the order and side of sent bubbles and the refusal of an empty message.
 */
package chatapp.datingchat.activities;

import static chatapp.datingchat.Screens.click;
import static chatapp.datingchat.Screens.idleFor;
import static chatapp.datingchat.Screens.next;
import static chatapp.datingchat.Screens.snackbar;
import static chatapp.datingchat.Screens.type;
import static chatapp.datingchat.activities.DetailsActivityTest.details;
import static chatapp.datingchat.activities.SwipeActivityTest.item;
import static chatapp.datingchat.activities.SwipeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import chatapp.datingchat.R;

@RunWith(RobolectricTestRunner.class)
public class MessagingActivityTest {

    /** Signs the name up and in, opens its details, then the chat, past its loading screen. */
    private static MessagingActivity chat(String name) {
        DetailsActivity details = details(name);
        click(details, R.id.goToChat);
        MessagingActivity chat = next(details, MessagingActivity.class);
        // Six simulated seconds on the main looper let the loading screen finish; the assertion
        // below fails if it still shows.
        idleFor(6000);
        assertEquals(View.GONE, chat.findViewById(R.id.loadingUsersScreen).getVisibility());
        return chat;
    }

    private static void send(MessagingActivity chat, String message) {
        type(chat, R.id.editText, message);
        click(chat, R.id.send);
    }

    @Test
    public void chatShowsTheNameWithCommasAsSpaces() {
        assertEquals("Eve Smith", text(chat("Eve,Smith"), R.id.userName));
    }

    @Test
    public void noNetworkNoChat() {
        DetailsActivity details = details("Lea");
        // Marks every network the connectivity service reports as disconnected, so the check made
        // on goToChat sees no connection.
        for (NetworkInfo info : ((ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        click(details, R.id.goToChat);
        assertEquals("We need network connection to proceed!", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the chat never opened.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void sentMessagesShowOnTheRightInOrder() {
        MessagingActivity chat = chat("Max");
        String[] messages = {"hi", "how are you"};
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        for (String message : messages) {
            send(chat, message);
            // The field is emptied after each send, ready for the next message.
            assertEquals("", text(chat, R.id.editText));
        }
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            View bubble = item(list, i);
            // Messages this user sends use the right-hand view of each bubble and hide the
            // left-hand one; item scrolls to the row first so its view holder exists.
            assertEquals(messages[i], text(bubble, R.id.messageRight));
            assertEquals(View.VISIBLE, bubble.findViewById(R.id.messageRight).getVisibility());
            assertEquals(View.GONE, bubble.findViewById(R.id.messageLeft).getVisibility());
        }
    }

    @Test
    public void emptyMessageIsRefused() {
        MessagingActivity chat = chat("Ned");
        send(chat, "");
        assertEquals("Message can't be empty!", snackbar(chat));
        // The refused message adds no row to the list.
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
