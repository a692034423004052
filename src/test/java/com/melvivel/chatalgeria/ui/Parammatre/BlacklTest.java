/*
 * Drives the blocked-users screen Blackl through Robolectric. Each test calls Screens.host first,
 * then reaches Blackl from MainActivity's options menu or builds it directly, and waits on
 * Screens.settle after each step that causes database traffic. The tests read the adapter's lists
 * Userid and ImagP, which must stay index-aligned, and check the writes that row taps make under
 * Users/<id>/Bloked. noPhotoLeftBehind is shared with VisitorTest to check that a reused row
 * holder gets no late photo.
 */
package com.melvivel.chatalgeria.ui.Parammatre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvivel.chatalgeria.MainActivity;
import com.melvivel.chatalgeria.R;
import com.melvivel.chatalgeria.Screens;
import com.melvivel.chatalgeria.ui.User.UserProf;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/** The blocked users' list from MainActivity's options menu. */
@RunWith(RobolectricTestRunner.class)
public class BlacklTest {

    @Test
    public void listsBlockedUserWithPhotoOpensProfileAndUnblocksBothSides() throws Exception {
        Screens.host();
        RecyclerView list = openFromMenu();
        Blackladapt adapter = (Blackladapt) list.getAdapter();
        // Only the seed's one blocked user is listed, and ImagP holds that user's photo address at
        // the same index.
        assertEquals(Arrays.asList("uYacine04"), adapter.Userid);
        // The photo address is a file: URI that ends in the blocked user's id.
        assertTrue(adapter.ImagP.get(0).startsWith("file:") && adapter.ImagP.get(0).endsWith("/uYacine04"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserProf.class.getName(), profile.getComponent().getClassName());
        assertEquals("uYacine04", profile.getStringExtra("ID"));

        // The unlock button sits inside the same row, apart from the row's own click that opened
        // the profile.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unlock).performClick();
        // Unblocking removes the entry on both sides, leaving only "zzzzzzzzzz" under each user's
        // Bloked.
        assertEquals(Arrays.asList("zzzzzzzzzz"), new ArrayList<>(Screens.children("Users/uMe001/Bloked").keySet()));
        assertEquals(Arrays.asList("zzzzzzzzzz"), new ArrayList<>(Screens.children("Users/uYacine04/Bloked").keySet()));
    }

    // Entries set to 0 are not listed; a user with no photo keeps a row with no address (the default icon) and
    // does not shift the next row's photo.
    @Test
    public void skipsUnblockedEntriesAndKeepsPhotosAlignedWhenOneIsMissing() throws Exception {
        Screens.host();
        // A value of 1 counts as blocked, and the 0 on the next line does not.
        root().child("Users/uMe001/Bloked/uNadia05").setValue(1);
        root().child("Users/uMe001/Bloked/uSara03").setValue(0);
        RecyclerView list = openFromMenu();
        Blackladapt adapter = (Blackladapt) list.getAdapter();
        // uSara03, set to 0, is left out, and Nadia comes before Yacine.
        assertEquals(Arrays.asList("uNadia05", "uYacine04"), adapter.Userid);
        // Nadia has no photo, so her slot holds "" and is not dropped; dropping it would move
        // Yacine's address to index 0.
        assertEquals("", adapter.ImagP.get(0));
        assertTrue(adapter.ImagP.get(1).endsWith("/uYacine04"));
        assertEquals(2, list.getChildCount());
        // Trace: the holder is bound first to position 1 (Yacine's photo) and then to 0 (Nadia,
        // ""), so the persoall icon must win.
        noPhotoLeftBehind(list, adapter.ImagP.get(1), 1, 0, R.drawable.persoall);
    }

    // After the screen is closed, a newly blocked user no longer reaches its list.
    @Test
    public void aClosedListNoLongerListens() throws Exception {
        Screens.host();
        ActivityController<Blackl> screen = Robolectric.buildActivity(Blackl.class).setup();
        Screens.settle();
        // destroy runs the activity through onDestroy before the next write.
        screen.destroy();
        root().child("Users/uMe001/Bloked/uNadia05").setValue(1);
        Screens.settle();
        // Userid is read straight off the activity, not the adapter, and still holds only what was
        // loaded before destroy.
        assertEquals(Arrays.asList("uYacine04"), screen.get().Userid);
    }

    // A row holder bound to a user with a photo and at once to one without keeps the default icon: the photo's
    // load, still on its way, does not land there.
    public static void noPhotoLeftBehind(RecyclerView list, String photo, int with, int without, int icon) throws Exception {
        // Picasso.invalidate drops the image from the memory cache, so the load cannot finish
        // inside bindViewHolder and is still pending at the second bind.
        Picasso.get().invalidate(photo);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder, not attached to the list, so only these two binds touch it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, with);
        adapter.bindViewHolder(holder, without);
        Screens.settle();
        // getCreatedFromResId gives the resource the drawable was built from, which is the icon
        // only if no photo replaced it.
        assertEquals(icon, shadowOf(((ImageView) holder.itemView.findViewById(R.id.listchat_image)).getDrawable()).getCreatedFromResId());
    }

    private static RecyclerView openFromMenu() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        shadowOf(main).clickMenuItem(R.id.menu_blocked);
        // The menu click only records the Intent, and Blackl is then built from that Intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Blackl.class.getName(), intent.getComponent().getClassName());
        Blackl blackl = Robolectric.buildActivity(Blackl.class, intent).setup().get();
        Screens.settle();
        return blackl.findViewById(R.id.recycler_view);
    }

    private static DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }
}
