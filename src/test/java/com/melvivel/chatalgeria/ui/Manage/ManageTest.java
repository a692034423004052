/*
 * Drives the moderation screens against the seed data, reaching them the way a user does. Screens
 * are entered through MainActivity's options menu, through a moderation profile's buttons, or
 * directly with an IDc extra. Screens.host runs before every test, so each test starts from the
 * seed data. The tests check row counts and order, that Reset writes 0 to Signale, that Delete
 * removes the node, and that tapping a row's text opens its author's moderation profile. They also
 * check that room messages load in pages of 100 and that destroyed screens stop taking data. The
 * helpers at the end find rows by adapter position, confirm dialogs and read nodes back.
 */
package com.melvivel.chatalgeria.ui.Manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.melvivel.chatalgeria.MainActivity;
import com.melvivel.chatalgeria.R;
import com.melvivel.chatalgeria.Screens;
import com.melvivel.chatalgeria.ui.Room.RoomTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The moderation screens on the seed data. */
@RunWith(RobolectricTestRunner.class)
public class ManageTest {

    /**
     * The post and comment by uYacine04 that are the most reported of their kind in the seed, so
     * each is row 0 of its all-items screen.
     */
    static final String YACINE_POST = "Post/1779778118631_2_uYacine04";
    static final String YACINE_COMMENT = "Post/1779847493052_385_uKarim02/Commnt/1779850143983_443_uYacine04";

    @Before
    public void host() {
        Screens.host();
    }

    @Test
    public void allCommentsByReportCount_resetDeleteOpenAuthor() throws Exception {
        // The comment and post variants share one scenario and differ only in the menu item, the
        // row count, the top row's text and the node that row stands for.
        byReportCount_resetDeleteOpenAuthor(R.id.menu_manage_comments, 13, "Bet with me, easy money", YACINE_COMMENT);
    }

    @Test
    public void allPostsByReportCount_resetDeleteOpenAuthor() throws Exception {
        byReportCount_resetDeleteOpenAuthor(R.id.menu_manage_posts, 20, "Buy followers cheap, message me!!!", YACINE_POST);
    }

    // A comment written while the Delete dialog is open re-sorts the list; the tapped row's comment is deleted.
    @Test
    public void confirmAfterAConcurrentComment_deletesTheTappedRow() throws Exception {
        // The write lands while the Delete dialog is open, so the confirm must act on the comment
        // tapped before the write and not on whatever row 0 holds after the list is re-sorted.
        Activity screen = fromMenu(R.id.menu_manage_comments);
        row(screen, 0).findViewById(R.id.Delete).performClick();
        write("Post/1779716676538_916_uSara03/Commnt/1790000000000_1_uSara03", comment());
        Screens.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tapped top comment is gone, although the list changed between the tap and the
        // confirm.
        assertNull(read(YACINE_COMMENT));
        assertEquals(14, list(screen).getAdapter().getItemCount());
    }

    // Closed screens stop listening: a new post with a comment, both Yacine's, reaches none of them.
    @Test
    public void closedScreensListenNoMore() throws Exception {
        Class<?>[] screens = {Commant_manage.class, Puclic_manage.class, Commant_User_manage.class};
        List<RecyclerView.Adapter<?>> adapters = new ArrayList<>();
        for (Class<?> screen : screens) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    screen.asSubclass(Activity.class), new Intent().putExtra("IDc", "uYacine04")).setup();
            Screens.settle();
            adapters.add(list(controller.get()).getAdapter());
            // Each screen is destroyed before the write, so any row added afterwards could only
            // come from a listener still attached.
            controller.pause().stop().destroy();
        }
        Map<String, Object> post = comment();
        // The post reuses comment()'s fields, adds Image and carries one comment by the same user,
        // so it would match the posts list, the comments list and the per-user comments list
        // alike.
        post.put("Image", "cod_null_null_null");
        post.put("Commnt", Collections.singletonMap("1790000000001_1_uYacine04", comment()));
        write("Post/1790000000000_1_uYacine04", post);
        Screens.settle();
        // These are the counts each screen had while open: 13 comments, 20 posts and 2 comments of
        // that user, compared in one string so a failure shows all three.
        assertEquals("13 20 2", adapters.get(0).getItemCount() + " " + adapters.get(1).getItemCount() + " "
                + adapters.get(2).getItemCount());
    }

    /**
     * setValue replaces the whole node at path; the test does not wait on the returned task and
     * lets the looper run the write instead.
     */
    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    /**
     * A new mutable map is built on each call, because closedScreensListenNoMore adds keys to the
     * one it gets; Signale 0 marks an item with no reports.
     */
    static Map<String, Object> comment() {
        Map<String, Object> comment = new HashMap<>();
        comment.put("txt", "Late");
        comment.put("name", "Sara");
        comment.put("Signale", 0);
        return comment;
    }

    // A reused row shows its own post's picture: the download of its earlier post, ending later, is not shown.
    @Test
    public void aReusedRowShowsNoPictureOfItsEarlierPost() throws Exception {
        Activity screen = open(Puclic_manage.class, null);
        // Row 0 points at a seed storage file and row 1 at another value, so binding row 1 after
        // row 0 in one holder is the reuse case.
        List<String> images = Arrays.asList(new File("stubs/seed/storage/uKarim02").toURI().toString(), "");
        List<String> texts = Arrays.asList("a", "b");
        // Both post adapters get the same check; the three text lists are one shared two-item
        // list, since only the images matter here.
        aReusedRowShowsNoPictureOfItsEarlierPost(screen, new Puclic_manage_adapt(screen, images, texts, texts, texts));
        aReusedRowShowsNoPictureOfItsEarlierPost(screen, new Puclica_User_manage_adapt(screen, images, texts, texts, texts));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void aReusedRowShowsNoPictureOfItsEarlierPost(Activity screen, RecyclerView.Adapter adapter) {
        // downloads wait, as on a slow network, and then end in the order they were started
        List<Runnable> downloads = new ArrayList<>();
        // Work sent to AsyncTask's executor is queued in downloads instead of run, so the test
        // decides when the first download ends.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        // Binding one holder to row 0 and then to row 1 is what RecyclerView does when it recycles
        // a row's view.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        ImageView image = holder.itemView.findViewById(R.id.post_image);
        Drawable placeholder = image.getDrawable();
        // The download started for row 0 ends only after the holder shows row 1, and the image
        // must still be the drawable that row 1's bind left.
        downloads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(placeholder, image.getDrawable());
    }

    // The most reported row comes first; Reset zeroes its count and keeps its text, Delete removes it, its text
    // opens the author's moderation profile.
    private static void byReportCount_resetDeleteOpenAuthor(int menuItem, int rows, String topText, String topPath)
            throws Exception {
        Activity screen = fromMenu(menuItem);
        assertEquals(rows, list(screen).getAdapter().getItemCount());
        assertEquals(topText, text(screen, 0, R.id.Commante));
        // Counts 3, 2 and 1 in the first three rows show the list is sorted by Signale, highest
        // first.
        assertEquals("3 2 1", text(screen, 0, R.id.Compte) + " " + text(screen, 1, R.id.Compte) + " " + text(screen, 2, R.id.Compte));

        // Reset is confirmed on row 0, and Delete then uses row 0 again, so the reset row must
        // still be at the top, and topPath is the node checked both times.
        confirm(screen, 0, R.id.restC);
        assertEquals(0L, (long) read(topPath).child("Signale").getValue(Long.class));
        assertEquals(topText, read(topPath).child("txt").getValue(String.class));
        confirm(screen, 0, R.id.Delete);
        assertNull(read(topPath));

        row(screen, 0).findViewById(R.id.Commante).performClick();
        // opened also asserts that the started class is User_Prof_manage before returning the IDc
        // extra.
        assertEquals("uYacine04", opened(screen, User_Prof_manage.class));
    }

    @Test
    public void roomInPagesOf100_dateToastOpenSender() throws Exception {
        RommAFF_manage screen = (RommAFF_manage) fromMenu(R.id.menu_manage_room);
        Screens.settle();
        RecyclerView list = list(screen);
        // The first page holds the newest 100 messages; Timesh keeps message keys in row order,
        // newest first.
        assertEquals(100, list.getAdapter().getItemCount());
        assertEquals("Working, as usual", text(screen, 0, R.id.show_message));

        row(screen, 0).findViewById(R.id.show_message).performClick();
        // SimpleDateFormat uses the JVM's default time zone, so the expected text follows the zone
        // of the machine running the test.
        assertEquals("Date " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(1779646330303L)),
                ShadowToast.getTextOfLatestToast());
        assertEquals("Nadia", text(screen, 1, R.id.names));
        row(screen, 1).findViewById(R.id.names).performClick();
        assertEquals("uNadia05", opened(screen, User_Prof_manage.class));

        // the list rests at its top: the older 100 load above
        list.smoothScrollToPosition(99);
        // Scrolling to the last row of the first page asks for the next page; two settles give the
        // query and its rows time to arrive.
        Screens.settle();
        Screens.settle();
        // 100 + 100 rows are loaded, and index 199 is the 200th newest message, the oldest loaded
        // so far.
        assertEquals(200, list.getAdapter().getItemCount());
        assertEquals("1779501046592_25", screen.Timesh.get(199));
    }

    @Test
    public void roomWithAShortLastPage_eachMessageOnceWithPhoto() throws Exception {
        // Fifty messages with keys 1700000000010_1 to 1700000000059_1 are added; their keys sort
        // before the seed keys, so they are the oldest in key order.
        for (int i = 10; i < 60; i++) {
            RoomTest.send("17000000000" + i + "_1", "uSara03", "Old " + i, "Sara");
        }
        // Keeping 250 messages gives pages of 100, 100 and 50, which is the short last page that
        // the test name refers to.
        List<String> messages = Screens.keepNewest("Room", 250);
        RommAFF_manage screen = (RommAFF_manage) fromMenu(R.id.menu_manage_room);
        Screens.settle();
        RecyclerView list = list(screen);
        // the older 100, the last 50, then nothing older
        for (int scroll = 0; scroll < 3; scroll++) {
            // Three scrolls to the end: the first two load the second and third pages, and the
            // third must find nothing older.
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            Screens.settle();
            Screens.settle();
        }
        // The whole room appears once each, in the same newest-first order, so no page repeated or
        // skipped a message.
        assertEquals(messages, screen.Timesh);
        RoomTest.assertPhotos(screen.idre, screen.imagere);
        // a message sent now is not taken for an older one
        RoomTest.send(System.currentTimeMillis() + "_1", "uSara03", "Late news", "Sara");
        // A key made from the current time sorts after all others, so it must not be appended at
        // the bottom as if it had come with an older page.
        Screens.settle();
        Screens.settle();
        assertEquals(messages, screen.Timesh);
    }

    // A message sent while the first page loads is not a 101st row of that page
    @Test
    public void messageSentWhileThePageLoads_pageKeepsItsHundred() throws Exception {
        // No settle after building the screen, so the send below lands while the first page is
        // still being answered.
        RommAFF_manage screen = Robolectric.buildActivity(RommAFF_manage.class).setup().get();
        // idle runs only what is due now and does not move the looper clock, so delayed work of
        // the first load is still pending.
        shadowOf(Looper.getMainLooper()).idle();
        RoomTest.send(System.currentTimeMillis() + "_1", "uSara03", "Late news", "Sara");
        Screens.settle();
        assertEquals(100, list(screen).getAdapter().getItemCount());
        // Row 0 is still the newest seed message and not the late one.
        assertEquals("Working, as usual", text(screen, 0, R.id.show_message));
    }

    @Test
    public void moderationProfile_namePhotoAndTheUsersLists() throws Exception {
        Activity screen = open(User_Prof_manage.class, "uKarim02");
        assertEquals("Karim", ((TextView) screen.findViewById(R.id.nameuser)).getText().toString());
        // the picture shown is the user's photo in storage (64 px), not the layout's placeholder (96 px)
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageuser)).getDrawable()).getBitmap();
        Bitmap photo = BitmapFactory.decodeStream(new FileInputStream("stubs/seed/storage/uKarim02"));
        // Only sizes are compared: the bitmap shown must have the storage file's width and height.
        assertEquals(photo.getWidth() + "x" + photo.getHeight(), shown.getWidth() + "x" + shown.getHeight());

        screen.findViewById(R.id.posts_user).performClick();
        assertEquals("uKarim02", opened(screen, Puclica_User_manage.class));
        screen.findViewById(R.id.room_user).performClick();
        assertEquals("uKarim02", opened(screen, Room_User_manage.class));
        screen.findViewById(R.id.comments_user).performClick();
        // Each of the three buttons must pass on the id the profile was opened with.
        assertEquals("uKarim02", opened(screen, Commant_User_manage.class));
    }

    @Test
    public void oneUsersPosts_resetDelete() throws Exception {
        Activity screen = fromProfile("uYacine04", R.id.posts_user);
        assertEquals(2, list(screen).getAdapter().getItemCount());
        assertEquals("Buy followers cheap, message me!!!", text(screen, 0, R.id.Commante));
        assertEquals("Click this link to win a prize", text(screen, 1, R.id.Commante));

        confirm(screen, 0, R.id.restC);
        assertEquals(0L, (long) read(YACINE_POST).child("Signale").getValue(Long.class));
        // Reset on row 0 and Delete on row 1 show that each button acts on its own row, because
        // the post in row 0 survives.
        confirm(screen, 1, R.id.Delete);
        assertNull(read("Post/1779857726003_348_uYacine04"));
        assertNotNull(read(YACINE_POST));
    }

    @Test
    public void oneUsersRoomMessages_delete() throws Exception {
        Activity screen = fromProfile("uYacine04", R.id.room_user);
        // Row 0's expected text is read from the database, so the check holds whatever the seed
        // message says.
        assertEquals(21, list(screen).getAdapter().getItemCount());
        assertEquals(read("Room/1779502542728_84").child("msg").getValue(String.class), text(screen, 0, R.id.Commante));

        confirm(screen, 0, R.id.Delete);
        assertNull(read("Room/1779502542728_84"));
        assertNotNull(read("Room/1779502633234_40"));
    }

    // Closed, the room screens take no more room messages: their listeners went with them
    @Test
    public void closedRoomScreensTakeNoMoreMessages() throws Exception {
        // With 50 messages left, the room screen's first page is the whole room, fewer than its
        // 100.
        Screens.keepNewest("Room", 50);
        ActivityController<Room_User_manage> mine =
                Robolectric.buildActivity(Room_User_manage.class, new Intent().putExtra("IDc", "uSara03")).setup();
        Screens.settle();
        // the room screen is closed while its page of 50 loads
        ActivityController<RommAFF_manage> room = Robolectric.buildActivity(RommAFF_manage.class).setup();
        // idle without settle, so the page's answer may still be pending when both screens are
        // destroyed below.
        shadowOf(Looper.getMainLooper()).idle();
        // The row count is taken before destroy and then compared after a late message by the same
        // user.
        int rows = mine.get().IDcl.size();
        mine.destroy();
        room.destroy();
        RoomTest.send(System.currentTimeMillis() + "_1", "uSara03", "Late news", "Sara");
        shadowOf(Looper.getMainLooper()).idle();
        // mine.get() still returns the destroyed activity, so its lists can be read after the
        // send.
        assertEquals(rows, mine.get().IDcl.size());
        // The room screen was closed mid-load and still holds exactly the 50 messages, not the
        // late one.
        assertEquals(50, room.get().Timesh.size());
    }

    @Test
    public void oneUsersComments_resetDelete() throws Exception {
        Activity screen = fromProfile("uYacine04", R.id.comments_user);
        assertEquals(2, list(screen).getAdapter().getItemCount());
        assertEquals("Visit my page for more", text(screen, 0, R.id.Commante));
        // Row 0 has 2 reports, so it is the comment reset and then deleted below, while
        // YACINE_COMMENT must remain.
        assertEquals("2", text(screen, 0, R.id.Compte));
        assertEquals("Bet with me, easy money", text(screen, 1, R.id.Commante));
        String comment = "Post/1779716676538_916_uSara03/Commnt/1779720579363_315_uYacine04";

        confirm(screen, 0, R.id.restC);
        assertEquals(0L, (long) read(comment).child("Signale").getValue(Long.class));
        confirm(screen, 0, R.id.Delete);
        assertNull(read(comment));
        assertNotNull(read(YACINE_COMMENT));
    }

    // The confirm dialogs of Puclic_manage_adapt, Room_User_manage_adapt and commant_User_manage_adapt
    // act on the row clicked, not on the row of the last holder built.
    @Test
    public void confirmedResetAndDeleteHitTheClickedRow() throws Exception {
        Puclic_manage posts = (Puclic_manage) open(Puclic_manage.class, null);
        // The keys of rows 0 and 1 are taken before any action, so every check below targets a
        // fixed node.
        String second = "Post/" + posts.idpostl.get(1), first = "Post/" + posts.idpostl.get(0);
        confirm(posts, 1, R.id.restC);
        assertEquals(0L, (long) read(second).child("Signale").getValue(Long.class));
        // Row 0's post keeps its count of 3, so Reset on row 1 did not touch row 0.
        assertEquals(3L, (long) read(first).child("Signale").getValue(Long.class));
        confirm(posts, 1, R.id.Delete);
        assertNull(read(second));
        assertNotNull(read(first));

        Room_User_manage room = (Room_User_manage) open(Room_User_manage.class, "uYacine04");
        // IDcl holds the room message keys in row order.
        String message = "Room/" + room.IDcl.get(1);
        confirm(room, 1, R.id.Delete);
        assertNull(read(message));
        assertNotNull(read("Room/" + room.IDcl.get(0)));

        Commant_User_manage comments = (Commant_User_manage) open(Commant_User_manage.class, "uNadia05");
        // Row 1's text is checked first, so goTeam below is the node that row shows.
        assertEquals("Go team!", text(comments, 1, R.id.Commante));
        String goTeam = "Post/1779847493052_385_uKarim02/Commnt/1779850628722_301_uNadia05";
        confirm(comments, 1, R.id.restC);
        assertEquals(0L, (long) read(goTeam).child("Signale").getValue(Long.class));
        confirm(comments, 1, R.id.Delete);
        assertNull(read(goTeam));
        // The same user's other comment, under another post, survives the delete.
        assertNotNull(read("Post/1779785783093_294_uKarim02/Commnt/1779788409213_513_uNadia05"));
    }

    // A Room message arriving while Room_User_manage is open does not show every row again.
    @Test
    public void roomUserListShowsEachRowOnceWhenAMessageArrives() throws Exception {
        Room_User_manage screen = (Room_User_manage) open(Room_User_manage.class, "uYacine04");
        assertEquals(21, list(screen).getAdapter().getItemCount());

        // The first message is by uYacine04 and the second by uSara03, so only the first belongs
        // in this user's list.
        RoomTest.send("1779700000000_7", "uYacine04", "Still here", "Yacine");
        RoomTest.send("1779700000001_8", "uSara03", "Still here", "Yacine");
        Screens.settle();

        assertEquals(22, list(screen).getAdapter().getItemCount());
        // 21 + 1 distinct keys with the new one last: the arrival appended a single row instead of
        // adding the existing rows again.
        assertEquals(22, new HashSet<>(screen.IDcl).size());
        assertEquals("1779700000000_7", screen.IDcl.get(21));
    }

    // ---- helpers: reach a screen as a user does, act on a row, read the database

    static Activity fromMenu(int item) throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The settle lets MainActivity's first tab and data finish before the menu is clicked.
        Screens.settle();
        shadowOf(main).clickMenuItem(item);
        // clickMenuItem only records the started intent; follow builds that screen from it.
        return follow(main);
    }

    static Activity fromProfile(String uid, int button) throws Exception {
        Activity profile = open(User_Prof_manage.class, uid);
        profile.findViewById(button).performClick();
        return follow(profile);
    }

    static Activity open(Class<? extends Activity> screen, String uid) throws Exception {
        // A null IDc is put for screens that list every user.
        Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("IDc", uid)).setup().get();
        Screens.settle();
        return activity;
    }

    static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the recorded queue, so each started
        // screen is followed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is taken from the intent's component, so the screen built is the one the app
        // started, with the app's extras.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        Screens.settle();
        return activity;
    }

    /** The class started from the screen must be the one given; answers its "IDc" extra. */
    static String opened(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("IDc");
    }

    static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recycler_view);
    }

    static android.view.View row(Activity screen, int position) {
        // findViewHolderForAdapterPosition gives null for rows not laid out, so only rows on
        // screen can be used here.
        return list(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity screen, int position, int id) {
        return ((TextView) row(screen, position).findViewById(id)).getText().toString();
    }

    /** Clicks a row's button and confirms the dialog it shows. */
    static void confirm(Activity screen, int position, int button) {
        row(screen, position).findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog taken is the latest one, the one this click just showed; idle then runs the
        // database work of the confirmed action.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The node at path as the database holds it now, null when there is none. */
    static DataSnapshot read(String path) {
        int last = path.lastIndexOf('/');
        // The parent's children are read and the last segment is picked, so a removed node gives
        // null; YACINE_COMMENT, for example, splits at its last slash into
        // Post/1779847493052_385_uKarim02/Commnt and 1779850143983_443_uYacine04.
        return Screens.children(path.substring(0, last)).get(path.substring(last + 1));
    }
}
