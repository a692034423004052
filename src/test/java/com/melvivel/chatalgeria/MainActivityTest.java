/*
 * Checks MainActivity's first screen and its four tabs. The action bar must be showing, the bottom
 * bar must hold four items, and the posts fragment must already be in nav_host before any tap. The
 * test then selects room, users, chats and posts in turn. Each time it expects the matching
 * fragment class and a different instance from before, because showTab creates a new fragment on
 * every selection.
 */
package com.melvivel.chatalgeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melvivel.chatalgeria.ui.Publicatio.PublicatioFragment;
import com.melvivel.chatalgeria.ui.Room.RoomFragment;
import com.melvivel.chatalgeria.ui.User.UserFragment;
import com.melvivel.chatalgeria.ui.Vipchat.VipchatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithActionBarAndFourTabsEachOpeningItsFragment() throws Exception {
        Screens.host();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Screens.settle();
        assertTrue(activity.getSupportActionBar().isShowing());
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        assertEquals(4, menu.size());
        assertTrue(current(activity) instanceof PublicatioFragment);

        // Posts comes last, so the loop also proves that returning to the starting tab builds a
        // new fragment.
        int[] tabs = {R.id.navigation_room, R.id.navigation_users, R.id.navigation_chats, R.id.navigation_posts};
        Class<?>[] fragments = {RoomFragment.class, UserFragment.class, VipchatFragment.class, PublicatioFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            Fragment before = current(activity);
            nav.setSelectedItemId(tabs[i]);
            Screens.settle();
            assertEquals(fragments[i], current(activity).getClass());
            // Reference inequality: reusing the previous fragment instance would fail here even if
            // the class matched.
            assertTrue(before != current(activity));
        }
    }

    private static Fragment current(MainActivity activity) {
        // nav_host is the container that showTab replaces, so this finds the tab fragment shown
        // now.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
    }
}
