/*
 * Robolectric tests for private chat: UserProf's chat button that opens Chattone, the conversation
 * list with its paging and seen marks, sending text and cropped images, and the ad banner. The
 * banner follows the app config file named by the chatalgeria.appconfig system property. profile
 * and chat build the activities from intents carrying the extras they read, then wait for up to
 * five settle passes. A conversation is stored twice, under Users/<owner>/ChattOne/<other> for
 * each side, and each record holds msg, moi, msgv and name. The @After method clears the property
 * so one test's config does not reach the next.
 */
package com.melvivel.chatalgeria.ui.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvivel.chatalgeria.R;
import com.melvivel.chatalgeria.Screens;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/** The profile's chat button, a conversation, sending texts and images, the banner. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {

    @After
    public void defaultConfig() {
        // Undoes both config() and the direct setProperty, so later tests run with no property
        // set.
        System.clearProperty("chatalgeria.appconfig");
    }

    @Test
    public void chatButtonEnabledAfterConfigAndInterstitialOpensTheChat() throws Exception {
        Screens.host();
        UserProf prof = profile("uKarim02", "Karim");
        // With no property set, the button is enabled and the click starts Chattone with the ID
        // and Name it was given.
        Button chat = prof.findViewById(R.id.chatlanc);
        assertTrue(chat.isEnabled());
        chat.performClick();
        Intent next = shadowOf(prof).getNextStartedActivity();
        assertEquals(Chattone.class.getName(), next.getComponent().getClassName());
        assertEquals("uKarim02", next.getStringExtra("ID"));
        assertEquals("Karim", next.getStringExtra("Name"));
    }

    @Test
    public void noChatWithABlockedAccountNorWithOneself() throws Exception {
        Screens.host();
        // SAcount "4" on the other user's profile: the click shows "User Blocked" and starts
        // nothing.
        FirebaseDatabase.getInstance().getReference().child("Users/uNadia05/Profile/SAcount").setValue("4");
        UserProf prof = profile("uNadia05", "Nadia");
        prof.findViewById(R.id.chatlanc).performClick();
        assertEquals("User Blocked", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(prof).getNextStartedActivity());

        // On one's own profile the button is enabled, but the click starts no chat.
        UserProf mine = profile("uMe001", "Amine");
        assertTrue(mine.findViewById(R.id.chatlanc).isEnabled());
        mine.findViewById(R.id.chatlanc).performClick();
        assertNull(shadowOf(mine).getNextStartedActivity());
    }

    @Test
    public void chatButtonEnabledWithoutConfigAndConfigRulesTheBanner() throws Exception {
        Screens.host();
        // an answer without the config, then a server that fails (no file to answer with): no ad, the chat opens
        config("{\"error\":\"no config\"}");
        // A config answer that lacks the expected entry still leaves the button enabled. The next
        // line points the property at a path under target that the test never creates.
        assertTrue(profile("uKarim02", "Karim").findViewById(R.id.chatlanc).isEnabled());
        System.setProperty("chatalgeria.appconfig", "target/no-appconfig.json");
        assertTrue(profile("uKarim02", "Karim").findViewById(R.id.chatlanc).isEnabled());
        // Baner "0" in the first reque entry leaves adView with no children.
        config("{\"reque\":[{\"Baner\":\"0\",\"INST\":\"x\"}]}");
        assertEquals(0, ((ViewGroup) chat("uKarim02", "Karim").findViewById(R.id.adView)).getChildCount());
    }

    @Test
    public void bannerShownWhenConfigSaysBaner1() throws Exception {
        Screens.host();
        // With no property set, adView must be visible and its first child a TextView reading
        // "Ad".
        ViewGroup ad = chat("uKarim02", "Karim").findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());
    }

    @Test
    public void conversationShowsNewestMineRightSeenMarksAndMarksIncomingSeen() throws Exception {
        Screens.host();
        Chattone chat = chat("uKarim02", "Karim");
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // The seeded uMe001/uKarim02 conversation has 8 messages. The refusal tests below check
        // that count too.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("I will wait for you at 17h", message(list, 0));
        assertEquals(OneAdapter.MSG_TYPE_LEFT, list.getAdapter().getItemViewType(0));
        assertEquals("Ok, see you there", message(list, 2));
        assertEquals(OneAdapter.MSG_TYPE_RIGHT, list.getAdapter().getItemViewType(2));
        // An own message on the right shows U+2713 in its names view.
        assertEquals("\u2713", ((TextView) row(list, 2).findViewById(R.id.names)).getText().toString());
        // Row 3 is an image message, so its show_img view is visible.
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.show_img).getVisibility());

        // Opening the chat sets msgv to "1" on this incoming message in both users' copies.
        assertEquals("1", Screens.children("Users/uMe001/ChattOne/uKarim02").get("1780203466799").child("msgv").getValue(String.class));
        assertEquals("1", Screens.children("Users/uKarim02/ChattOne/uMe001").get("1780203466799").child("msgv").getValue(String.class));
    }

    @Test
    public void olderMessagesLoadAtTheTop() throws Exception {
        Screens.host();
        Map<String, Object> messages = new HashMap<>();
        // 130 messages one second apart, moi alternating, with ascending keys, so m129 is the
        // newest. The first load shows 100, and scrolling to row 99 brings in the remaining 30.
        for (int i = 0; i < 130; i++) {
            messages.put(String.valueOf(1780000000000L + i * 1000), message("m" + i, i % 2 == 0 ? "1" : "0"));
        }
        FirebaseDatabase.getInstance().getReference().child("Users/uMe001/ChattOne/uNadia05").setValue(messages);
        RecyclerView list = chat("uNadia05", "Nadia").findViewById(R.id.recycler_view);
        assertEquals(100, list.getAdapter().getItemCount());
        assertEquals("m129", message(list, 0));

        list.smoothScrollToPosition(99);
        Screens.settle();
        Screens.settle();
        assertEquals(130, list.getAdapter().getItemCount());
        assertEquals("m129", message(list, 0));
        assertEquals("m0", message(list, 129));
    }

    @Test
    public void newMessagesWhileTheChatStaysOpenAllShowNewestAtTheBottom() throws Exception {
        Screens.host();
        Chattone chat = chat("uKarim02", "Karim");
        DatabaseReference conversation = FirebaseDatabase.getInstance().getReference().child("Users/uMe001/ChattOne/uKarim02");
        // 201 messages written to the own copy while the chat is open. 8 + 201 = 209: every
        // arrival is added, newest at 0 and n0 at 200.
        for (int i = 0; i < 201; i++) {
            conversation.child(String.valueOf(1790000000000L + i)).setValue(message("n" + i, "1"));
        }
        Screens.settle();
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        assertEquals(209, list.getAdapter().getItemCount());
        assertEquals("n200", message(list, 0));
        assertEquals("n0", message(list, 200));
    }

    @Test
    public void aClosedChatNoLongerMarksArrivingMessagesSeen() throws Exception {
        Screens.host();
        // Built through a controller so the activity can be taken down. After destroy, an arriving
        // message with msgv "0" must keep that value, so marking stops with the activity.
        ActivityController<Chattone> chat = Robolectric.buildActivity(Chattone.class,
                new Intent().putExtra("ID", "uKarim02").putExtra("Name", "Karim").putExtra("images", "")).setup();
        Screens.settle();
        chat.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference().child("Users/uMe001/ChattOne/uKarim02/1790000000000")
                .setValue(message("Still there?", "0", "0", "Karim"));
        Screens.settle();
        assertEquals("0", Screens.children("Users/uMe001/ChattOne/uKarim02").get("1790000000000").child("msgv").getValue(String.class));
    }

    @Test
    public void sendTextWritesBothCopies() throws Exception {
        Screens.host();
        Chattone chat = chat("uKarim02", "Karim");
        ((EditText) chat.findViewById(R.id.text_send)).setText("Hello Karim");
        chat.findViewById(R.id.btn_send).performClick();
        Screens.settle();
        // last() takes the final child in map order. The other side's copy is looked up by the
        // same key.
        DataSnapshot mine = last(Screens.children("Users/uMe001/ChattOne/uKarim02"));
        DataSnapshot theirs = Screens.children("Users/uKarim02/ChattOne/uMe001").get(mine.getKey());
        // Each copy stores the name of its owner's partner. Own copy: moi "1", name Karim. Their
        // copy: moi "0", name Amine. Both have msgv "0".
        assertEquals(message("Hello Karim", "1", "0", "Karim"), values(mine));
        assertEquals(message("Hello Karim", "0", "0", "Amine"), values(theirs));
        assertEquals("Hello Karim", message((RecyclerView) chat.findViewById(R.id.recycler_view), 0));
    }

    @Test
    public void sendRefusedToInactiveOrSuspendedAccountAndForBlankText() throws Exception {
        Screens.host();
        DatabaseReference me = FirebaseDatabase.getInstance().getReference().child("Users/uMe001/Profile");
        // With SAcount "2" the title is only checked to begin with the suspended wording.
        me.child("SAcount").setValue("2");
        assertRefused(chat("uKarim02", "Karim"), "Your account is suspended until ");
        // One day ahead. The title must start with the text plus that date in the dd/MM/yyyy
        // pattern.
        long until = System.currentTimeMillis() + 86400000L;
        me.child("SAcount").setValue("1");
        me.child("Suspand").setValue(until);
        assertRefused(chat("uKarim02", "Karim"), "Your account is suspended until " + new SimpleDateFormat("dd/MM/yyyy").format(until));
        // Suspand 0 lets sending through, yet a text of spaces only still adds nothing to the 8
        // messages.
        me.child("Suspand").setValue(0L);
        Chattone chat = chat("uKarim02", "Karim");
        ((EditText) chat.findViewById(R.id.text_send)).setText("   ");
        chat.findViewById(R.id.btn_send).performClick();
        Screens.settle();
        assertEquals(8, Screens.children("Users/uMe001/ChattOne/uKarim02").size());
    }

    @Test
    public void sendImageThroughTheCropperUploadsAndShowsIt() throws Exception {
        Screens.host();
        Chattone chat = chat("uKarim02", "Karim");
        // choi_img starts the cropper for a result, and the cropper in turn asks for content. The
        // test answers with a stub file as the picked image, then hands the cropper's result code
        // and intent back to the chat.
        chat.findViewById(R.id.choi_img).performClick();
        Intent crop = shadowOf(chat).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("stubs/seed/storage/uMe001").getAbsoluteFile())));
        shadowOf(chat).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Screens.settle();
        Screens.settle();

        DataSnapshot mine = last(Screens.children("Users/uMe001/ChattOne/uKarim02"));
        String name = mine.child("msg").getValue(String.class);
        // The image is named "cod_" + sender + "_" + receiver + "_" + message key. Both copies
        // hold that name, and the stored file under target/storage has the same length as the
        // source.
        assertEquals("cod_uMe001_uKarim02_" + mine.getKey(), name);
        assertEquals(name, Screens.children("Users/uKarim02/ChattOne/uMe001").get(mine.getKey()).child("msg").getValue(String.class));
        assertEquals(new File("stubs/seed/storage/uMe001").length(), new File("target/storage", name).length());
        ImageView image = row((RecyclerView) chat.findViewById(R.id.recycler_view), 0).findViewById(R.id.show_img);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The image in row 0 is decoded to a bitmap 64 px wide.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    private static void assertRefused(Chattone chat, String title) throws Exception {
        ((EditText) chat.findViewById(R.id.text_send)).setText("Refused");
        chat.findViewById(R.id.btn_send).performClick();
        Screens.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString().startsWith(title));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(8, Screens.children("Users/uMe001/ChattOne/uKarim02").size());
    }

    private static UserProf profile(String id, String name) throws Exception {
        // UserProf reads the ID, NameL, Age and Gnr extras. Age and Gnr are left empty here.
        Intent intent = new Intent().putExtra("ID", id).putExtra("NameL", name).putExtra("Age", "").putExtra("Gnr", "");
        UserProf prof = Robolectric.buildActivity(UserProf.class, intent).setup().get();
        // The app-config answer comes over the loopback from another thread: give it some real time.
        for (int i = 0; i < 5 && (i == 0 || !prof.findViewById(R.id.chatlanc).isEnabled()); i++) {
            Screens.settle();
        }
        return prof;
    }

    private static Chattone chat(String id, String name) throws Exception {
        // Chattone reads the ID, Name and images extras.
        Intent intent = new Intent().putExtra("ID", id).putExtra("Name", name).putExtra("images", "");
        Chattone chat = Robolectric.buildActivity(Chattone.class, intent).setup().get();
        Screens.settle();
        // One settle, then up to five more. The first pass always runs, and later passes only
        // while adView has no child. With Baner "0" all five passes run.
        for (int i = 0; i < 5 && (i == 0 || ((ViewGroup) chat.findViewById(R.id.adView)).getChildCount() == 0); i++) {
            Screens.settle();
        }
        return chat;
    }

    private static void config(String answer) throws Exception {
        // A fresh temp file deleted when the JVM exits, written as UTF-8 and named by the
        // property.
        File file = File.createTempFile("appconfig", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), answer.getBytes("UTF-8"));
        System.setProperty("chatalgeria.appconfig", file.getPath());
    }

    private static View row(RecyclerView list, int position) {
        // The same approach as RoomTest.row, at 480 by 800 px and without idling the looper first.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String message(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.show_message)).getText().toString();
    }

    private static Map<String, String> message(String msg, String moi) {
        // Defaults msgv to "1" and name to "Amine" for seeded messages.
        return message(msg, moi, "1", "Amine");
    }

    private static Map<String, String> message(String msg, String moi, String msgv, String name) {
        Map<String, String> message = new HashMap<>();
        message.put("msg", msg);
        message.put("moi", moi);
        message.put("msgv", msgv);
        message.put("name", name);
        return message;
    }

    private static Map<String, String> values(DataSnapshot snapshot) {
        // Rebuilds the same four-key map shape, so a stored record can be compared to an expected
        // one with equals. A missing child yields null for its key.
        return message(snapshot.child("msg").getValue(String.class), snapshot.child("moi").getValue(String.class),
                snapshot.child("msgv").getValue(String.class), snapshot.child("name").getValue(String.class));
    }

    private static DataSnapshot last(Map<String, DataSnapshot> children) {
        // Returns null for an empty map.
        DataSnapshot last = null;
        for (DataSnapshot child : children.values()) {
            last = child;
        }
        return last;
    }
}
