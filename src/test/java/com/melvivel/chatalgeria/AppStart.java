package com.melvivel.chatalgeria;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;


/**
 * The README's start: MainActivity under Robolectric on the stubs/ stand-ins and seed data, left to
 * settle, then the screen saved as a PNG (target/screen.png). -Dtab=posts|room|users|chats picks the tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Screens.host();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Screens.settle();
        String tab = System.getProperty("tab", "posts");
        int[] tabs = {R.id.navigation_posts, R.id.navigation_room, R.id.navigation_users, R.id.navigation_chats};
        int index = java.util.Arrays.asList("posts", "room", "users", "chats").indexOf(tab);
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(tabs[Math.max(index, 0)]);
        // Picasso decodes the photos on its own threads
        for (int i = 0; i < 3; i++) {
            Screens.settle();
        }
        Screens.save(activity, new File("target/screen.png"));
        System.out.println("Screen saved: target/screen.png");
    }
}
