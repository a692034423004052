/*
 * Opens the visitors screen from MainActivity's menu and checks that its adapter adds pages as the
 * list is scrolled. It also checks that a tapped row opens UserProf with the visitor's id and
 * name, and that a destroyed screen stops following new entries under Users/uMe001/Visito. Rows
 * are read from the adapter's Name and ImagP lists, and the photo check reuses
 * BlacklTest.noPhotoLeftBehind.
 */
package com.melvivel.chatalgeria.ui.Parammatre;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.melvivel.chatalgeria.MainActivity;
import com.melvivel.chatalgeria.R;
import com.melvivel.chatalgeria.Screens;
import com.melvivel.chatalgeria.ui.User.UserProf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** The visitors' list from MainActivity's options menu. */
@RunWith(RobolectricTestRunner.class)
public class VisitorTest {

    @Test
    public void showsVisitorsNewestFirstTwoAPageAndOpensTheProfile() throws Exception {
        Screens.host();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        shadowOf(main).clickMenuItem(R.id.menu_visitors);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Visitor.class.getName(), intent.getComponent().getClassName());
        Visitor visitor = Robolectric.buildActivity(Visitor.class, intent).setup().get();
        Screens.settle();
        RecyclerView list = visitor.findViewById(R.id.recycler_view);
        // The first page holds two visits, newest first.
        assertEquals(Arrays.asList("Karim", "Sara"), names(list));
        assertEquals("Karim", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.namev)).getText().toString());

        // The seed's five visits: a page at each end of the list, the last page holding the one left.
        list.smoothScrollBy(0, 400);
        Screens.settle();
        // Karim appears twice because there is one row per visit, not per visitor.
        assertEquals(Arrays.asList("Karim", "Sara", "Nadia", "Karim"), names(list));
        // Row 0 (Karim, with a photo) is bound first, then row 2 (Nadia, without one), and the
        // holder must keep persoall.
        BlacklTest.noPhotoLeftBehind(list, ((Visitoadapt) list.getAdapter()).ImagP.get(0), 0, 2, R.drawable.persoall);
        list.smoothScrollBy(0, 400);
        Screens.settle();
        // The second scroll adds only the fifth and last visit.
        assertEquals(Arrays.asList("Karim", "Sara", "Nadia", "Karim", "Yacine"), names(list));

        // Position 2 is Nadia's visit, and the extras carry both her id and her display name.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserProf.class.getName(), profile.getComponent().getClassName());
        assertEquals("uNadia05", profile.getStringExtra("ID"));
        assertEquals("Nadia", profile.getStringExtra("NameL"));
    }

    // After the screen is closed, a new visit no longer reaches its list.
    @Test
    public void aClosedListNoLongerListens() throws Exception {
        Screens.host();
        ActivityController<Visitor> screen = Robolectric.buildActivity(Visitor.class).setup();
        Screens.settle();
        screen.destroy();
        // A new Visito entry with a Name child, written after destroy.
        FirebaseDatabase.getInstance().getReference().child("Users/uMe001/Visito/1780300000000_uNadia05/Name").setValue("Nadia");
        Screens.settle();
        // The activity's own Name list still holds only the two entries loaded before destroy.
        assertEquals(Arrays.asList("Karim", "Sara"), screen.get().Name);
    }

    private static List<String> names(RecyclerView list) {
        return ((Visitoadapt) list.getAdapter()).Name;
    }
}
