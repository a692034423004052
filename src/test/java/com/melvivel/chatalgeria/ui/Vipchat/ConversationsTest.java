/*
 * Robolectric tests of the conversations tab. openChats starts MainActivity and selects the chats
 * item. message writes a message into the signed-in user's ChattOne copy, under the partner's uid
 * and a time. assertRows checks each row's name, last message and bold state. The tests cover the
 * row order, the blocked partner's row, which opens nothing, the other rows, which start Chattone
 * with the partner's id and name, live updates while the list is open, and the old adapter staying
 * unchanged once the tab is left.
 */
package com.melvivel.chatalgeria.ui.Vipchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.melvivel.chatalgeria.MainActivity;
import com.melvivel.chatalgeria.R;
import com.melvivel.chatalgeria.Screens;
import com.melvivel.chatalgeria.ui.Parammatre.BlacklTest;
import com.melvivel.chatalgeria.ui.Room.RoomTest;
import com.melvivel.chatalgeria.ui.User.Chattone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The conversations tab. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

    @Test
    public void onePartnerARowWithLastMessageBoldWhenUnreadNewestFirstAndARowOpensTheChat() throws Exception {
        Screens.host();
        MainActivity main = openChats();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Seeded state: Karim's last message is unread and so bold, Sara's row shows "Image", and
        // the blocked partner's text is masked as "????".
        assertRows(list, new String[][] {{"Karim", "I will wait for you at 17h", "bold"}, {"Sara", "Image", ""}, {"Blocked", "????", ""}});

        // getChildAt indexes the views on screen, which here line up with the three rows just
        // asserted. Child 2 is the blocked row.
        list.getChildAt(2).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        list.getChildAt(1).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Chattone.class.getName(), chat.getComponent().getClassName());
        assertEquals("uSara03", chat.getStringExtra("ID"));
        assertEquals("Sara", chat.getStringExtra("Name"));
    }

    @Test
    public void aMessageArrivingWhileTheListIsOpenShowsInItsPartnersRow() throws Exception {
        Screens.host();
        // Nadia's conversation is older than Sara's: sorting moves Sara's row above Nadia's
        message("uNadia05/1780000000000", "Nadia", "Salam", "1");
        MainActivity main = openChats();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertRows(list, new String[][] {{"Karim", "I will wait for you at 17h", "bold"}, {"Sara", "Image", ""},
                {"Nadia", "Salam", ""}, {"Blocked", "????", ""}});

        // With msgv "0" the message is unread, so Sara's row turns bold. Its time, 1780300000000,
        // is the newest, so the row moves to the top.
        message("uSara03/1780300000000", "Sara", "Are you there?", "0");
        Screens.settle();
        assertRows(list, new String[][] {{"Sara", "Are you there?", "bold"}, {"Karim", "I will wait for you at 17h", "bold"},
                {"Nadia", "Salam", ""}, {"Blocked", "????", ""}});
        list.getChildAt(0).performClick();
        assertEquals("uSara03", shadowOf(main).getNextStartedActivity().getStringExtra("ID"));
    }

    // With profile photos off (mpp "1") the chat read last, here the newest, is sorted too, and the list
    // shows the adapter built with that mode.
    @Test
    public void withPhotosOffTheNewestChatGoesFirstEvenWhenReadLast() throws Exception {
        Screens.host();
        FirebaseDatabase.getInstance().getReference().child("Users/uMe001/Profile/mpp").setValue("1");
        message("uYacine04/1780400000000", "Yacine", "Hello again", "1");
        RecyclerView list = openChats().findViewById(R.id.recycler_view);
        // Yacine's message adds no row: it lands in the row shown as "Blocked", which comes first
        // because 1780400000000 is the newest time.
        assertRows(list, new String[][] {{"Blocked", "????", ""}, {"Karim", "I will wait for you at 17h", "bold"}, {"Sara", "Image", ""}});
        assertEquals("1", ((ChattprvAdapter) list.getAdapter()).mpp);
    }

    // A row bound to a partner with a photo and at once to the blocked one keeps the default icon.
    @Test
    public void aRecycledRowDropsTheEarlierPartnersPhoto() throws Exception {
        Screens.host();
        RecyclerView list = openChats().findViewById(R.id.recycler_view);
        BlacklTest.noPhotoLeftBehind(list, ((ChattprvAdapter) list.getAdapter()).images.get(0), 0, 2, R.drawable.person);
    }

    // After leaving the tab, a new conversation no longer reaches the old list.
    @Test
    public void aClosedListNoLongerListens() throws Exception {
        Screens.host();
        MainActivity main = openChats();
        RecyclerView.Adapter<?> old = ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_users);
        Screens.settle();
        // This write comes after the users tab is selected, so the old adapter must not see it.
        message("uNadia05/1780400000000", "Nadia", "Salam", "0");
        Screens.settle();
        // 3 is the seeded row count from the first test; Nadia's new conversation would have made
        // it 4.
        assertEquals(3, old.getItemCount());
    }

    private static MainActivity openChats() throws InterruptedException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Screens.settle();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_chats);
        Screens.settle();
        return main;
    }

    // A message from the partner in my copy of the conversation, msgv "0" while unread.
    private static void message(String partnerAndTime, String name, String text, String msgv) {
        // For example, "uSara03/1780300000000" writes to
        // Users/uMe001/ChattOne/uSara03/1780300000000, and setValue replaces that whole node with
        // the four fields.
        FirebaseDatabase.getInstance().getReference().child("Users/uMe001/ChattOne/" + partnerAndTime)
                .setValue(Map.of("moi", "0", "msg", text, "msgv", msgv, "name", name));
    }

    // Each row: name, last message, "bold" when shown bold.
    private static void assertRows(RecyclerView list, String[][] rows) {
        assertEquals(rows.length, list.getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            View row = RoomTest.row(list, i);
            TextView last = row.findViewById(R.id.textmsg);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.listchat_name)).getText().toString());
            assertEquals(rows[i][1], last.getText().toString());
            // A null typeface counts as not bold, and only the exact BOLD style matches, so
            // BOLD_ITALIC would fail the check.
            assertEquals(rows[i][2].equals("bold"), last.getTypeface() != null && last.getTypeface().getStyle() == Typeface.BOLD);
        }
    }
}
