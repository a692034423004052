/*
 * Exercises the comments screen Commant and the Commantepass screen opened by a comment's sign
 * button. Posts are picked by key: MY_POST is reached from the feed, and MATCH_POST is opened
 * directly with the "idpost" extra. Rows are read through Feed.row and Feed.text, and stored
 * comments under Post/<key>/Commnt, with Screens.settle after each tap that writes.
 */
package com.melvivel.chatalgeria.ui.Publicatio;

import static com.melvivel.chatalgeria.ui.Publicatio.Feed.MY_POST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.melvivel.chatalgeria.MainActivity;
import com.melvivel.chatalgeria.R;
import com.melvivel.chatalgeria.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Reading and writing a post's comments, reporting or deleting a comment. */
@RunWith(RobolectricTestRunner.class)
public class CommantTest {
    // Karim's post with comments by me, by Yacine (blocked) and by Nadia (reported once).
    private static final String MATCH_POST = "1779847493052_385_uKarim02";

    @Test
    public void readAndWriteCommentsFromTheFeedBlankTextNotSent() throws Exception {
        MainActivity main = Feed.start();
        // Feed row 1 is MY_POST, and its comment icon starts Commant with that post's key.
        Feed.row(Feed.list(main), 1).findViewById(R.id.comm_image).performClick();
        Intent intent = Feed.started(main);
        assertEquals(MY_POST, intent.getStringExtra("idpost"));
        Commant commant = Feed.open(Commant.class, intent);
        RecyclerView list = Feed.list(commant);
        // The two seeded comments on my post.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Karim", Feed.text(Feed.row(list, 0), R.id.names));
        assertEquals("Football as usual", Feed.text(Feed.row(list, 0), R.id.show_comm));
        assertEquals("Family lunch", Feed.text(Feed.row(list, 1), R.id.show_comm));

        EditText field = commant.findViewById(R.id.text_send);
        field.setText("See you Sunday");
        commant.findViewById(R.id.comm_send).performClick();
        Screens.settle();
        // The input field is cleared after a send.
        assertEquals("", field.getText().toString());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("See you Sunday", Feed.text(Feed.row(list, 2), R.id.show_comm));
        Map<String, DataSnapshot> comments = Screens.children("Post/" + MY_POST + "/Commnt");
        // The new comment is taken as the third map entry, after the two seeded ones.
        DataSnapshot mine = comments.values().toArray(new DataSnapshot[0])[2];
        assertTrue(mine.getKey().endsWith("_uMe001"));
        // A comment's author is stored under lowercase "name", unlike a post's "Name".
        assertEquals("Amine", mine.child("name").getValue(String.class));
        assertEquals("See you Sunday", mine.child("txt").getValue(String.class));
        assertEquals(0L, (long) mine.child("Signale").getValue(Long.class));

        field.setText("   ");
        commant.findViewById(R.id.comm_send).performClick();
        Screens.settle();
        // Blank text sends nothing, so the count stays at three.
        assertEquals(3, Screens.children("Post/" + MY_POST + "/Commnt").size());
    }

    @Test
    public void reportAnothersCommentAndDeleteMyOwn() throws Exception {
        Screens.host();
        // Opened straight from an Intent, without the feed.
        Commant commant = Feed.open(Commant.class, new Intent().putExtra("idpost", MATCH_POST));
        Screens.settle();
        RecyclerView list = Feed.list(commant);
        View blocked = Feed.row(list, 1);
        // Row 1 is Yacine's comment, so both its name and text are masked.
        assertEquals("Blocked", Feed.text(blocked, R.id.names));
        assertEquals("????", Feed.text(blocked, R.id.show_comm));
        blocked.findViewById(R.id.sign).performClick();
        // The sign button on a blocked author's comment starts nothing.
        assertNull(Feed.started(commant));

        // Row 2 is Nadia's comment, someone else's, so sign leads to Commantepass offering Report.
        Feed.row(list, 2).findViewById(R.id.sign).performClick();
        Commantepass report = Feed.open(Commantepass.class, Feed.started(commant));
        Feed.confirm("Report");
        assertTrue(report.isFinishing());
        String nadia = "Post/" + MATCH_POST + "/Commnt/1779850628722_301_uNadia05";
        // The report adds one to the count already stored, taking Signale from 1 to 2.
        assertEquals(2L, (long) Screens.children(nadia).get("Signale").getValue(Long.class));

        // Row 0 is my own comment, where Commantepass offers Delete.
        Feed.row(list, 0).findViewById(R.id.sign).performClick();
        Feed.open(Commantepass.class, Feed.started(commant));
        Feed.confirm("Delete");
        assertFalse(Screens.children("Post/" + MATCH_POST + "/Commnt").containsKey("1779849241037_905_uMe001"));
        // Feed.text returns "" for both a hidden and an empty view, and a row still exists at
        // position 0 after the deletion.
        assertEquals("", Feed.text(Feed.row(list, 0), R.id.show_comm));
    }

    @Test
    public void aClosedCommentScreenListensNoMore() throws Exception {
        Screens.host();
        ActivityController<Commant> screen = Robolectric.buildActivity(Commant.class, new Intent().putExtra("idpost", MY_POST)).setup();
        Screens.settle();
        Commant commant = screen.get();
        // The sizes of commentIds and Blockedus taken before destroy.
        int shown = commant.commentIds.size(), blocked = commant.Blockedus.size();
        screen.destroy();
        // A new comment by Sara and a new block of Karim, both written after destroy.
        Feed.write("Post/" + MY_POST + "/Commnt/" + System.currentTimeMillis() + "_1_uSara03/txt", "Late");
        Feed.write("Users/uMe001/Bloked/uKarim02", 1L);
        Screens.settle();
        assertEquals(shown, commant.commentIds.size());
        assertEquals(blocked, commant.Blockedus.size());
    }
}
