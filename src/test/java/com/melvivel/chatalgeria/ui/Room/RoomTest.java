/*
 * Robolectric tests that open the room tab of MainActivity and check its RecyclerView against the
 * seeded "Room" node: paging 100 messages at a time, live arrivals at position 0, the send checks
 * and the masking of one blocked sender. Each test calls Screens.host() first and then opens the
 * tab through openRoom, which selects navigation_room in the bottom navigation. Rows are read
 * through row, which lays the list out at a fixed size so the holder for a position exists. send
 * writes a message the way another client would. assertPhotos and sendsToTheBottom are shared
 * checks that later tests reuse. Positions count from the newest message at 0.
 */
package com.melvivel.chatalgeria.ui.Room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvivel.chatalgeria.MainActivity;
import com.melvivel.chatalgeria.R;
import com.melvivel.chatalgeria.Screens;
import com.melvivel.chatalgeria.ui.User.UserProf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The public room (tab 2), and the rules it rests on: the send checks and blocked senders masked. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    @Test
    public void showsNewestHundredThenOlderAtTopLiveMessagesDateAndProfile() throws Exception {
        Screens.host();
        MainActivity activity = openRoom();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Only the newest page is in the list: 100 rows, while the Room node holds 200 children
        // (the send tests assert that count).
        assertEquals(100, list.getAdapter().getItemCount());
        // newest first (at the bottom): my own last message on the right, Nadia's before it on the left
        assertEquals(MessageAdapter.MSG_TYPE_RIGHT, list.getAdapter().getItemViewType(0));
        assertEquals(MessageAdapter.MSG_TYPE_LEFT, list.getAdapter().getItemViewType(1));
        View mine = row(list, 0);
        assertEquals("Amine", text(mine, R.id.names));
        assertEquals("Working, as usual", text(mine, R.id.show_message));

        // Clicking the text shows a toast with the message time in the dd/MM/yyyy HH:mm pattern.
        // The expected text formats the same millis with the same pattern in the default time
        // zone, so the two agree on any machine.
        mine.findViewById(R.id.show_message).performClick();
        assertEquals("Date " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(1779646330303L)),
                ShadowToast.getTextOfLatestToast());
        // The name and the photo of another user's row both start UserProf with the sender id as
        // the "ID" extra. getNextStartedActivity removes the intent it returns, so the second
        // check sees only the intent from the photo click.
        row(list, 1).findViewById(R.id.names).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProf.class.getName(), profile.getComponent().getClassName());
        assertEquals("uNadia05", profile.getStringExtra("ID"));
        row(list, 1).findViewById(R.id.profile_image).performClick();
        assertEquals("uNadia05", shadowOf(activity).getNextStartedActivity().getStringExtra("ID"));

        // a message written by another user while the tab is open
        send(System.currentTimeMillis() + "_7", "uSara03", "Hello live", "Sara");
        // The key begins with the current time and the test expects it at position 0, which takes
        // the count from 100 to 101.
        Screens.settle();
        assertEquals(101, list.getAdapter().getItemCount());
        assertEquals("Hello live", text(row(list, 0), R.id.show_message));

        // scrolled to the top: the older 100
        list.smoothScrollToPosition(100);
        Screens.settle();
        Screens.settle();
        assertEquals(201, list.getAdapter().getItemCount());
        RoomFragment room = (RoomFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
        assertEquals("1779501046592_25", room.Timesh.get(200));
        assertEquals("Listen to some rai", room.msgre.get(200));
    }

    @Test
    public void sendWritesMyMessageAndBlankTextIsNotSent() throws Exception {
        Screens.host();
        MainActivity activity = openRoom();
        EditText input = activity.findViewById(R.id.text_send);
        // A text of spaces only is refused: Room keeps its 200 seeded children.
        input.setText("   ");
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(200, Screens.children("Room").size());

        input.setText("Salam all");
        activity.findViewById(R.id.btn_send).performClick();
        // A successful send clears the input field.
        assertEquals("", input.getText().toString());
        Map<String, DataSnapshot> room = Screens.children("Room");
        assertEquals(201, room.size());
        // The new message is taken as entry 200, the last of 201, in the iteration order of the
        // returned map.
        DataSnapshot sent = room.values().toArray(new DataSnapshot[0])[200];
        // The record holds the sender's id, display name and text, under the keys userid, name and
        // msg.
        assertEquals("uMe001", sent.child("userid").getValue(String.class));
        assertEquals("Amine", sent.child("name").getValue(String.class));
        assertEquals("Salam all", sent.child("msg").getValue(String.class));
        Screens.settle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals("Salam all", text(row(list, 0), R.id.show_message));
        // my photo stays on my messages, the new one included
        RoomFragment fragment = (RoomFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
        // idre and imagere are parallel per-row lists. Index 1 is the seeded own message, pushed
        // down one row by the new one at 0, and both rows must carry the same photo URL.
        assertEquals("uMe001", fragment.idre.get(1));
        assertTrue(fragment.imagere.get(1).endsWith("/uMe001"));
        assertEquals(fragment.imagere.get(1), fragment.imagere.get(0));
    }

    @Test
    public void sendIsRefusedWhenTheAccountIsDisabledOrSuspended() throws Exception {
        Screens.host();
        DatabaseReference profile = FirebaseDatabase.getInstance().getReference().child("Users").child("uMe001").child("Profile");
        // SAcount "2" is expected to refuse the send with the "disabled" title.
        profile.child("SAcount").setValue("2");
        MainActivity activity = openRoom();
        assertEquals("Your account is disabled", refusedSending(activity));

        // One hour ahead. A SAcount of "1" together with a future Suspand is expected to give the
        // suspended title instead.
        long until = System.currentTimeMillis() + 3600000L;
        profile.child("SAcount").setValue("1");
        profile.child("Suspand").setValue(until);
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_users);
        Screens.settle();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_room);
        Screens.settle();
        assertEquals("Your account is suspended until " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(until)),
                refusedSending(activity));
    }

    @Test
    public void blockedSendersAreMaskedAndTheirProfileDoesNotOpen() throws Exception {
        Screens.host();
        MainActivity activity = openRoom();
        RoomFragment room = (RoomFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
        // indexOf gives -1 when no loaded row is from that sender, so this assert makes sure the
        // first page contains one.
        int yacine = room.idre.indexOf("uYacine04");
        assertTrue(yacine >= 0);
        // The check runs over every row in both directions: a row reads "Blocked" and "????"
        // exactly when its sender is uYacine04, so no other sender is masked.
        for (int i = 0; i < room.idre.size(); i++) {
            boolean blocked = room.idre.get(i).equals("uYacine04");
            assertEquals(blocked, room.namere.get(i).equals("Blocked"));
            assertEquals(blocked, room.msgre.get(i).equals("????"));
        }
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        View row = row(list, yacine);
        assertEquals("Blocked", text(row, R.id.names));
        assertEquals("????", text(row, R.id.show_message));
        // Neither click on a masked row may start an activity.
        row.findViewById(R.id.names).performClick();
        row.findViewById(R.id.profile_image).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRoomOfFewerThanHundredShowsEachOnceWithPhotosAndLiveBelow() throws Exception {
        Screens.host();
        // The Room node is cut to its newest 50. Timesh must equal the returned key list exactly,
        // so a first page shorter than 100 shows each message once.
        List<String> messages = Screens.keepNewest("Room", 50);
        MainActivity activity = openRoom();
        RoomFragment room = (RoomFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
        assertEquals(messages, room.Timesh);
        assertPhotos(room.idre, room.imagere);
        sendsToTheBottom(activity, room);
    }

    @Test
    public void aShortOlderPageShowsEachOnceThenLoadingStopsAndLiveStaysBelow() throws Exception {
        Screens.host();
        // 150 messages: the first page takes 100 and the older page only 50. Scrolling to the end
        // twice checks that the second request adds nothing.
        List<String> messages = Screens.keepNewest("Room", 150);
        MainActivity activity = openRoom();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // the older 50, then nothing older
        for (int scroll = 0; scroll < 2; scroll++) {
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            Screens.settle();
            Screens.settle();
        }
        RoomFragment room = (RoomFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
        assertEquals(messages, room.Timesh);
        assertPhotos(room.idre, room.imagere);
        sendsToTheBottom(activity, room);
    }

    @Test
    public void messagesArrivingWhileAPageWaitsAreShownBelowItAndThePageStays() throws Exception {
        Screens.host();
        // Unlike openRoom, the looper is idled only once after the tab switch. The first page has
        // arrived, but its copy into the list has not yet happened when the live message is
        // written.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Screens.settle();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_room);
        shadowOf(Looper.getMainLooper()).idle();
        // the newest 100 are in, their copy to the list waits
        send(System.currentTimeMillis() + "_1", "uSara03", "While the newest wait", "Sara");
        Screens.settle();
        Screens.settle();
        RoomFragment room = (RoomFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).smoothScrollToPosition(100);
        // Polls in 50 ms steps, at most 100 times, while pageKey still holds its value from before
        // the older page. It stops as soon as the key moves on.
        for (int i = 0; i < 100 && room.pageKey.equals("3973348059415"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // the older 100 are in, their copy waits
        send(System.currentTimeMillis() + "_2", "uSara03", "While the older wait", "Sara");
        Screens.settle();
        Screens.settle();
        // 202 keeps every message (200 seeded + 2 live), and the full key list must match Timesh.
        // The two live messages lead, newest first, above both pages.
        List<String> all = Screens.keepNewest("Room", 202);
        assertEquals(all, room.Timesh);
        assertEquals("While the older wait", room.msgre.get(0));
        assertEquals("While the newest wait", room.msgre.get(1));
        assertPhotos(room.idre, room.imagere);
    }

    @Test
    public void twoHundredAndOneMessagesWhileTheRoomStaysOpenAllShowNewestAtTheBottom() throws Exception {
        Screens.host();
        MainActivity activity = openRoom();
        // 201 ascending keys that share the "_1" suffix, all written while the tab stays open.
        for (int i = 0; i < 201; i++) {
            send((1790000000000L + i) + "_1", "uSara03", "n" + i, "Sara");
        }
        Screens.settle();
        RoomFragment room = (RoomFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
        List<String> keys = new ArrayList<>(Screens.children("Room").keySet());
        // The expected rows are the newest 301 keys (100 first page + 201 live), reversed into the
        // newest-first order of Timesh.
        List<String> shown = keys.subList(keys.size() - 301, keys.size());
        Collections.reverse(shown);
        assertEquals(shown, room.Timesh);
        assertEquals("n200", room.msgre.get(0));
        assertPhotos(room.idre, room.imagere);
        // the older 100 still load at the top
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.settle();
        Screens.settle();
        // One older page adds 100: 301 + 100 = 401.
        assertEquals(401, room.Timesh.size());
        assertPhotos(room.idre, room.imagere);
    }

    // Every row shows its sender's photo from storage; Nadia has none there.
    public static void assertPhotos(List<String> senders, List<String> photos) {
        // Walks senders by index. photos must be at least as long, or get throws and the test
        // fails.
        for (int i = 0; i < senders.size(); i++) {
            // uNadia05's URL must end in "no". Every other URL must end in "/" plus the sender id.
            assertTrue(photos.get(i).endsWith(senders.get(i).equals("uNadia05") ? "no" : "/" + senders.get(i)));
        }
    }

    /**
     * Sends from the own account and expects exactly one more row, with the new text at index 0.
     * The new row is itself uMe001, so lastIndexOf always finds a row: the oldest loaded own
     * message, or the new one if it is the only one. The photo at 0 must equal that row's photo.
     */
    private static void sendsToTheBottom(MainActivity activity, RoomFragment room) throws InterruptedException {
        int count = room.Timesh.size();
        ((EditText) activity.findViewById(R.id.text_send)).setText("Salam all");
        activity.findViewById(R.id.btn_send).performClick();
        Screens.settle();
        assertEquals(count + 1, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("Salam all", room.msgre.get(0));
        assertEquals(room.imagere.get(0), room.imagere.get(room.idre.lastIndexOf("uMe001")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myLongMessageWrapsInsideTheScreenAndMyShortOneKeepsItsBubble() throws Exception {
        Screens.host();
        // Written before the room opens, so the long own message is on the first page at position
        // 0, above the short one at 1.
        send(System.currentTimeMillis() + "_7", "uMe001", "Walid again: 8pm at the stadium, bring the flags and the drums", "Amine");
        RecyclerView list = openRoom().findViewById(R.id.recycler_view);
        // my long message, then my short "Working, as usual"
        for (int position : new int[] {0, 1}) {
            View row = row(list, position);
            TextView text = row.findViewById(R.id.show_message);
            // The bubble is the text view's parent. Positions come from getLocationInWindow, and
            // NATIVE graphics mode gives real text measurement.
            View bubble = (View) text.getParent();
            int[] rowAt = new int[2], bubbleAt = new int[2], photoAt = new int[2];
            row.getLocationInWindow(rowAt);
            bubble.getLocationInWindow(bubbleAt);
            row.findViewById(R.id.profile_image).getLocationInWindow(photoAt);
            // not under the row's start padding, which clips; its end 6dp before my photo; as wide as its text
            assertTrue(bubbleAt[0] >= rowAt[0] + row.getPaddingLeft());
            assertEquals(photoAt[0] - 6, bubbleAt[0] + bubble.getWidth());
            assertEquals(text.getWidth() + 16, bubble.getWidth());
        }
    }

    public static MainActivity openRoom() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // One settle after setup. The two settles after the tab switch match the ones the paging
        // tests use before they read the list.
        Screens.settle();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_room);
        Screens.settle();
        Screens.settle();
        return activity;
    }

    // Types a message, presses send: returns the title of the dialog shown; nothing was written.
    private static String refusedSending(MainActivity activity) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.text_send)).setText("Hello");
        activity.findViewById(R.id.btn_send).performClick();
        // getLatestDialog returns the most recently shown dialog. Its title is read through the
        // appcompat alertTitle id, and the cast below needs an appcompat AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String title = ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The 200 seeded children remain, so the refused send wrote nothing.
        assertEquals(200, Screens.children("Room").size());
        return title;
    }

    /** A message written to the room under the given key, as another device would send it. */
    public static void send(String key, String userid, String msg, String name) {
        // Only userid, msg and name are written. The key carries the order, and setValue replaces
        // any child that has the same key. The write is asynchronous, so callers settle before
        // they assert.
        Map<String, Object> message = new HashMap<>();
        message.put("userid", userid);
        message.put("msg", msg);
        message.put("name", name);
        FirebaseDatabase.getInstance().getReference().child("Room").child(key).setValue(message);
    }

    public static View row(RecyclerView list, int position) {
        // Scrolls, idles the looper, then measures and lays out at exactly 320 by 470 px so a
        // holder is bound for the position. findViewHolderForAdapterPosition gives null for a
        // position that is not laid out, and the next call would then throw.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View row, int id) {
        // Throws ClassCastException if the id is not a TextView in that row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
