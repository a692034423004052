/*
 * Robolectric tests that drive MainActivity's users tab, the UserProf profile screen and its
 * report and block buttons, then check both the views shown and the values written to the
 * database. Each test starts with Screens.host() and moves through the app as a user would.
 * openUsers selects the users item in the bottom navigation and takes the fragment from nav_host.
 * openProfile clicks a grid cell and builds UserProf from the intent that the click recorded, and
 * confirm presses the positive button of the latest dialog. Screens.settle() follows each
 * navigation or write before anything is checked.
 */
package com.melvivel.chatalgeria.ui.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.melvivel.chatalgeria.MainActivity;
import com.melvivel.chatalgeria.R;
import com.melvivel.chatalgeria.Screens;
import com.melvivel.chatalgeria.ui.Room.RoomTest;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The directory (tab 3), a profile, reporting a user, blocking a user. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    /**
     * Five users fill a two-column grid, with the blocked one listed last under the name
     * "Blocked". Clicking that cell must start nothing, while clicking Sara's cell (position 3)
     * passes her id, age and gender to UserProf as extras. Nadia's images entry (position 2) is
     * the plain string "no", while Sara's is a path ending in her uid.
     */
    @Test
    public void directoryShowsTwoColumnsOfUsersBlockedOneUnopenableOthersOpenTheirProfile() throws Exception {
        Screens.host();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        UserFragment users = openUsers(activity);
        RecyclerView grid = activity.findViewById(R.id.dataList);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Karim", "Amine", "Nadia", "Sara", "Blocked"), users.Name);
        assertEquals("Sara", ((TextView) cell(grid, 3).findViewById(R.id.textView2)).getText().toString());
        assertTrue(users.images.get(3).endsWith("/uSara03"));
        assertEquals("no", users.images.get(2));

        cell(grid, 4).performClick();
        // getNextStartedActivity returns null when no activity was started, so this proves the
        // blocked cell opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        cell(grid, 3).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProf.class.getName(), profile.getComponent().getClassName());
        assertEquals("uSara03", profile.getStringExtra("ID"));
        assertEquals("24", profile.getStringExtra("Age"));
        assertEquals("Woman", profile.getStringExtra("Gnr"));
    }

    @Test
    public void aCellReboundToAUserWithoutPhotoKeepsThePlaceholder() throws Exception {
        Screens.host();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String photo = Uri.fromFile(new File("stubs/seed/storage/uSara03").getAbsoluteFile()).toString();
        // Drops any cached copy of the photo so that Picasso loads it again instead of drawing it
        // straight from memory.
        Picasso.get().invalidate(photo);
        List<String> two = Arrays.asList("Sara", "Nadia");
        // The same two names fill all four text lists; only the images list differs between the
        // two positions.
        AdapterR adapter = new AdapterR(activity, two, two, two, two, Arrays.asList(photo, "no"), "0");
        AdapterR.ViewHolder cell = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(cell, 0);
        adapter.onBindViewHolder(cell, 1);
        Screens.settle();
        assertEquals(R.drawable.person, shadowOf(cell.gridIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLeftDirectoryNoLongerListens() throws Exception {
        Screens.host();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        UserFragment users = openUsers(activity);
        List<String> blocked = new ArrayList<>(users.Blockedus);
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_room);
        Screens.settle();
        FirebaseDatabase.getInstance().getReference().child("Users/uMe001/Bloked/uSara03").setValue(1);
        Screens.settle();
        assertEquals(blocked, users.Blockedus);
    }

    @Test
    public void profileFromTheRoomShowsTheUserOnlineDotAndRecordsMyVisit() throws Exception {
        Screens.host();
        // A last-seen time one minute old is what makes Karim count as online for the green dot
        // checked below.
        FirebaseDatabase.getInstance().getReference().child("Users").child("uKarim02").child("Profile").child("DDlogi")
                .setValue(System.currentTimeMillis() - 60000L);
        MainActivity activity = RoomTest.openRoom();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Karim's row is found by name because its position depends on the order of the room's
        // messages.
        int karim = roomNames(list).indexOf("Karim");
        RoomTest.row(list, karim).findViewById(R.id.names).performClick();
        // The click only records an intent, since Robolectric does not launch it, so UserProf is
        // built and set up from that intent here.
        UserProf prof = Robolectric.buildActivity(UserProf.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Screens.settle();
        assertEquals("Karim", text(prof, R.id.Nameuserprof));
        assertEquals("31", text(prof, R.id.Ageuserprof));
        assertEquals("Man", text(prof, R.id.Genaruserprof));
        // the stored photo (64 px) replaced the placeholder (96 px); the online dot is on
        assertEquals(64, ((ImageView) prof.findViewById(R.id.imageuserprof)).getDrawable().getIntrinsicWidth());
        assertEquals(R.drawable.blgrn, shadowOf(((ImageView) prof.findViewById(R.id.Sgnl2)).getDrawable()).getCreatedFromResId());

        // Exactly one visit is written under Karim's Visito, keyed by a string that ends in the
        // visitor's uid, uMe001.
        Map<String, DataSnapshot> visits = Screens.children("Users/uKarim02/Visito");
        assertEquals(1, visits.size());
        String key = visits.keySet().iterator().next();
        assertTrue(key, key.endsWith("_uMe001"));
        assertEquals("Amine", visits.get(key).child("Name").getValue(String.class));

        // Sara was last seen long ago: no dot
        prof = openProfile(activity, "uSara03");
        assertEquals(android.R.color.transparent,
                shadowOf(((ImageView) prof.findViewById(R.id.Sgnl2)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void reportRaisesTheUsersSignaleByOne() throws Exception {
        Screens.host();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        UserProf prof = openProfile(activity, "uSara03");
        // Sgnl3 is the report button, and confirm accepts the dialog it opens.
        prof.findViewById(R.id.Sgnl3).performClick();
        confirm("Report this profile?");
        assertEquals(Long.valueOf(1), Screens.children("Users/uSara03/Profile").get("Signale").getValue(Long.class));
    }

    @Test
    public void blockWritesBothSidesThenRoomAndDirectoryMaskThem() throws Exception {
        Screens.host();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        UserProf prof = openProfile(activity, "uKarim02");
        prof.findViewById(R.id.Sgnl1).performClick();
        confirm("Block this profile?");
        // Blocking writes 1 under my own Bloked list and 0 for me under Karim's list.
        assertEquals(Long.valueOf(1), Screens.children("Users/uMe001/Bloked").get("uKarim02").getValue(Long.class));
        assertEquals(Long.valueOf(0), Screens.children("Users/uKarim02/Bloked").get("uMe001").getValue(Long.class));

        // Karim was the first entry in the directory, so after the block that entry reads
        // "Blocked".
        assertEquals("Blocked", openUsers(activity).Name.get(0));
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_room);
        Screens.settle();
        Screens.settle();
        // Karim has 13 of the newest 100 messages, Yacine 12
        List<String> names = roomNames((RecyclerView) activity.findViewById(R.id.recycler_view));
        assertEquals(-1, names.indexOf("Karim"));
        // 13 + 12 = 25 rows now read "Blocked", and none still reads "Karim".
        assertEquals(25, Collections.frequency(names, "Blocked"));
    }

    // The sender names the room's rows show, newest first.
    private static List<String> roomNames(RecyclerView list) {
        // Each row is read through RoomTest.row, so every adapter position must have a holder that
        // can be reached.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(RoomTest.text(RoomTest.row(list, i), R.id.names));
        }
        return names;
    }

    private static UserFragment openUsers(MainActivity activity) throws InterruptedException {
        // Settles once before selecting the users tab and twice after it, then casts whatever
        // fragment nav_host holds to UserFragment.
        Screens.settle();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_users);
        Screens.settle();
        Screens.settle();
        return (UserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
    }

    // Opens the user's profile from the directory as a user would.
    private static UserProf openProfile(MainActivity activity, String uid) throws InterruptedException {
        UserFragment users = openUsers(activity);
        // The cell's position is the uid's index in users.ID, so the grid must follow that list's
        // order. An unknown uid gives -1, for which cell fails.
        cell((RecyclerView) activity.findViewById(R.id.dataList), users.ID.indexOf(uid)).performClick();
        UserProf prof = Robolectric.buildActivity(UserProf.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Screens.settle();
        return prof;
    }

    // Presses the positive button of the dialog shown, after checking its title.
    private static void confirm(String title) {
        // Takes the most recently shown dialog, so confirm must come right after the click that
        // opens it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the tasks queued by the button click before the caller
        // checks the database.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View cell(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // only cells on screen can be read.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(UserProf prof, int id) {
        return ((TextView) prof.findViewById(id)).getText().toString();
    }
}
