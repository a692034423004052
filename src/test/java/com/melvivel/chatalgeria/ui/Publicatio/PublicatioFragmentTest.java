/*
 * Drives the feed fragment in MainActivity's feed tab, reading each row through Feed.row and
 * Feed.text. The tests cover paging in steps of ten as the list is scrolled, and the masking of a
 * blocked author's posts. They cover likes, kept both as the post's Like string and as a key under
 * Users/uMe001/Likep, along with reporting, deleting, and listeners stopping once another tab is
 * chosen. Some tests reshape the seed before launch with Feed.write or Screens.keepNewest and then
 * use Feed.launch, because Feed.start calls Screens.host itself.
 */
package com.melvivel.chatalgeria.ui.Publicatio;

import static com.melvivel.chatalgeria.ui.Publicatio.Feed.MY_POST;
import static com.melvivel.chatalgeria.ui.Publicatio.Feed.SARA_POST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.melvivel.chatalgeria.MainActivity;
import com.melvivel.chatalgeria.R;
import com.melvivel.chatalgeria.Screens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feed, likes, reporting and deleting a post, through the feed tab of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PublicatioFragmentTest {

    @Test
    public void feedShowsNewestPostsThenNextPageWithBlockedAuthorMasked() throws Exception {
        MainActivity activity = Feed.start();
        RecyclerView list = Feed.list(activity);
        // The first page holds ten posts.
        assertEquals(10, list.getAdapter().getItemCount());
        View newest = Feed.row(list, 0);
        assertEquals("Sara", Feed.text(newest, R.id.names));
        assertEquals("Thank you all for the kind words", Feed.text(newest, R.id.show_message));
        // The like label is "* " followed by the post's Like value.
        assertEquals("* 5", Feed.text(newest, R.id.like));
        // A post without an image hides post_image.
        assertEquals(View.GONE, newest.findViewById(R.id.post_image).getVisibility());
        assertEquals(View.VISIBLE, Feed.row(list, 4).findViewById(R.id.post_image).getVisibility());
        assertEquals("Coffee time", Feed.text(Feed.row(list, 8), R.id.show_message));
        // Row 9 is Yacine's post, the blocked author, so its name and text are masked.
        View blocked = Feed.row(list, 9);
        assertEquals("Blocked", Feed.text(blocked, R.id.names));
        assertEquals("????", Feed.text(blocked, R.id.show_message));
        // A blocked author's row answers no tap.
        blocked.findViewById(R.id.like_image).performClick();
        blocked.findViewById(R.id.comm_image).performClick();
        Screens.settle();
        // Like keeps the stored "1", and no comment screen was started.
        assertEquals("1", Feed.value("Post/1779857726003_348_uYacine04", "Like"));
        assertNull(Feed.started(activity));

        // The user scrolls to the bottom: the next ten older posts are appended.
        list.smoothScrollToPosition(9);
        Screens.settle();
        Screens.settle();
        // The next ten older posts are appended after the first ten.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("Match tonight at 20h, who is watching?", Feed.text(Feed.row(list, 10), R.id.show_message));
        // Blocked posts on the second page are masked too.
        assertEquals("Blocked", Feed.text(Feed.row(list, 15), R.id.names));
        assertEquals("Good morning everyone!", Feed.text(Feed.row(list, 19), R.id.show_message));
    }

    @Test
    public void withoutPicturesTheFeedLoadsNoImages() throws Exception {
        Screens.host();
        // mpp and mps are both set to "1" before launch.
        Feed.write("Users/uMe001/Profile/mpp", "1");
        Feed.write("Users/uMe001/Profile/mps", "1");
        RecyclerView list = Feed.list(Feed.launch());
        assertEquals(10, list.getAdapter().getItemCount());
        // The posts are still listed, and only the picture is dropped.
        assertEquals("Road trip to Bejaia", Feed.text(Feed.row(list, 5), R.id.show_message));
        // Row 4, which shows an image in the other tests, keeps post_image hidden.
        assertEquals(View.GONE, Feed.row(list, 4).findViewById(R.id.post_image).getVisibility());
    }

    @Test
    public void likeThenUnlikeGivesBackTheStartCount() throws Exception {
        RecyclerView list = Feed.list(Feed.start());
        View row = Feed.row(list, 0);
        row.findViewById(R.id.like_image).performClick();
        Screens.settle();
        // A like raises both the label and the stored count by one and adds the post key to Likep.
        assertEquals("* 6", Feed.text(row, R.id.like));
        assertEquals("6", Feed.value("Post/" + SARA_POST, "Like"));
        assertTrue(Screens.children("Users/uMe001/Likep").containsKey(SARA_POST));

        row.findViewById(R.id.like_image).performClick();
        Screens.settle();
        // A second tap undoes all three.
        assertEquals("* 5", Feed.text(row, R.id.like));
        assertEquals("5", Feed.value("Post/" + SARA_POST, "Like"));
        assertFalse(Screens.children("Users/uMe001/Likep").containsKey(SARA_POST));

        // A post the seed has me liking already: a tap takes the like back.
        View liked = Feed.row(list, 2);
        liked.findViewById(R.id.like_image).performClick();
        Screens.settle();
        // Row 2 is Karim's post, already liked in the seed's Likep, so the tap lowers its count to
        // "5".
        assertEquals("5", Feed.value("Post/1779978241588_430_uKarim02", "Like"));

        // Two quick taps, the second before the database answers the first.
        row = Feed.row(list, 0);
        row.findViewById(R.id.like_image).performClick();
        row.findViewById(R.id.like_image).performClick();
        Screens.settle();
        // Two taps before settling cancel out, leaving 5 both on screen and in storage.
        assertEquals("* 5", Feed.text(row, R.id.like));
        assertEquals("5", Feed.value("Post/" + SARA_POST, "Like"));
    }

    @Test
    public void aUserWhoLikedMoreThanAThousandPostsSeesTheFeed() throws Exception {
        Screens.host();
        Map<String, Object> likes = new HashMap<>();
        // Adds 1001 keys, p0 to p1000, beside the seeded ones; updateChildren merges them, so the
        // seeded liked key stays.
        for (int i = 0; i < 1001; i++) {
            likes.put("p" + i, "0");
        }
        FirebaseDatabase.getInstance().getReference().child("Users/uMe001/Likep").updateChildren(likes);
        RecyclerView list = Feed.list(Feed.launch());
        // The first page still loads with more than a thousand likes stored.
        assertEquals(10, list.getAdapter().getItemCount());
        // the post the seed has me liking is still shown liked: a tap takes the like back
        Feed.row(list, 2).findViewById(R.id.like_image).performClick();
        Screens.settle();
        assertEquals("5", Feed.value("Post/1779978241588_430_uKarim02", "Like"));
    }

    @Test
    public void aFeedLeftForAnotherTabListensNoMore() throws Exception {
        MainActivity main = Feed.start();
        PublicatioFragment feed = (PublicatioFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host);
        // Blockedus size, Likepv and contdown as they stand before the tab is left.
        int blocked = feed.Blockedus.size(), likes = feed.Likepv, slot = feed.contdown;
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_room);
        Screens.settle();
        // A new block, a like and a new post keyed by the current time, which a live listener
        // would each pick up.
        Feed.write("Users/uMe001/Bloked/uKarim02", 1L);
        Feed.write("Users/uMe001/Likep/" + SARA_POST, "0");
        Feed.write("Post/" + System.currentTimeMillis() + "_1_uSara03/txt", "Late news");
        Screens.settle();
        // None of the three changes reached the fragment.
        assertEquals(blocked, feed.Blockedus.size());
        assertEquals(likes, feed.Likepv);
        assertEquals(slot, feed.contdown);
    }

    @Test
    public void reportAnothersPostAndDeleteMyOwn() throws Exception {
        RecyclerView list = Feed.list(Feed.start());
        Feed.row(list, 0).findViewById(R.id.sign).performClick();
        // Sara's post is not mine, so the dialog offers Report.
        Feed.confirm("Report");
        assertEquals(1L, (long) Screens.children("Post/" + SARA_POST).get("Signale").getValue(Long.class));

        View mine = Feed.row(list, 1);
        mine.findViewById(R.id.sign).performClick();
        // My own post, so the dialog offers Delete.
        Feed.confirm("Delete");
        assertFalse(Screens.children("Post").containsKey(MY_POST));
        // After deletion, position 1 shows no message and a like label of "* 3".
        assertEquals("", Feed.text(Feed.row(list, 1), R.id.show_message));
        assertEquals("* 3", Feed.text(Feed.row(list, 1), R.id.like));
    }

    @Test
    public void aFeedOfFewerThanTenShowsEachPostOnceWithItsImage() throws Exception {
        Screens.host();
        // keepNewest keeps five posts and returns their keys in the order the feed is expected to
        // show them.
        List<String> posts = Screens.keepNewest("Post", 5);
        RecyclerView list = Feed.list(Feed.launch());
        // Each of the five posts is shown once, in that order.
        assertEquals(texts(posts), shown(list));
        // Row 4 still gets its image when the first page is short.
        assertEquals(View.VISIBLE, Feed.row(list, 4).findViewById(R.id.post_image).getVisibility());
    }

    @Test
    public void aShortLastPageIsAppendedOnceThenLoadingStops() throws Exception {
        Screens.host();
        // Thirteen posts make a full page of ten and a last page of three.
        List<String> posts = Screens.keepNewest("Post", 13);
        RecyclerView list = Feed.list(Feed.launch());
        assertEquals(10, list.getAdapter().getItemCount());
        // the last 3, then nothing older
        for (int scroll = 0; scroll < 2; scroll++) {
            // Each pass returns to the top and then scrolls to the last row, so it reaches the end
            // and may trigger a load.
            list.scrollToPosition(0);
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            Screens.settle();
            Screens.settle();
        }
        // All thirteen appear once each, so the second pass appended nothing.
        assertEquals(texts(posts), shown(list));
        // a post published once the end is reached waits, as any other, for the feed to be reopened
        Map<String, String> post = new HashMap<>();
        post.put("Like", "0");
        post.put("Name", "Sara");
        post.put("txt", "Late news");
        post.put("Image", "cod_null_null_null");
        // A new post keyed by the current time, written after the end is reached.
        Feed.write("Post/" + System.currentTimeMillis() + "_1_uSara03", post);
        Screens.settle();
        Screens.settle();
        // The count stays at 13, so the new post is not added.
        assertEquals(13, list.getAdapter().getItemCount());
    }

    // What the feed shows of these posts: their text, or "????" for the blocked author's.
    private static List<String> texts(List<String> posts) {
        List<String> texts = new ArrayList<>();
        for (String post : posts) {
            // Yacine's posts show "????", and every other post shows its txt from the database.
            texts.add(post.endsWith("_uYacine04") ? "????" : Feed.value("Post/" + post, "txt"));
        }
        return texts;
    }

    private static List<String> shown(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Feed.row scrolls each position into view, because rows off screen have no holder.
            shown.add(Feed.text(Feed.row(list, i), R.id.show_message));
        }
        return shown;
    }

    @Test
    public void deletingMyPostAsksDeleteThisPostInEnglish() throws Exception {
        RecyclerView list = Feed.list(Feed.start());
        Feed.row(list, 1).findViewById(R.id.sign).performClick();
        // The sign button on my own post opens a dialog titled "Delete this post?".
        assertEquals("Delete this post?", Feed.title());
    }
}
