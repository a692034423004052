/*
 * Checks that a language picked in MainActivity's options menu reaches screens built after the
 * pick. For French, Arabic and then English, it clicks the menu item, lets the recreate finish and
 * reads the room tab's send hint. It then opens the visitors screen, taps the first visitor and
 * compares three button labels on that profile with the expected row. English runs last, so the
 * test also shows that the default strings come back.
 */
package com.melvivel.chatalgeria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melvivel.chatalgeria.ui.Parammatre.Visitor;
import com.melvivel.chatalgeria.ui.User.UserProf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The language chosen in MainActivity's options menu, seen in the room's send hint and the profile's buttons. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void choosingALanguageSwitchesTheScreensAndEnglishBringsTheDefaultsBack() throws Exception {
        Screens.host();
        // A controller is used because recreate replaces the activity instance and
        // controller.get() then returns the rebuilt one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.settle();
        ((BottomNavigationView) controller.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_room);
        Screens.settle();
        // items[i] pairs with texts[i]: the send hint, then the labels of the chatlanc, Sgnl1 and
        // Sgnl3 buttons; the room tab is selected first because it holds text_send.
        int[] items = {R.id.menu_lang_fr, R.id.menu_lang_ar, R.id.menu_lang_en};
        String[][] texts = {
                {"Écrire un message", "Discuter", "Bloquer", "Signaler"},
                {"اكتب رسالة", "دردشة", "حظر", "إبلاغ"},
                {"Type a message", "Chat", "Block", "Report"}};
        for (int i = 0; i < items.length; i++) {
            shadowOf(controller.get()).clickMenuItem(items[i]);
            Screens.settle();
            MainActivity main = controller.get();   // built again, the room tab with it
            assertEquals(texts[i][0], ((EditText) main.findViewById(R.id.text_send)).getHint().toString());

            shadowOf(main).clickMenuItem(R.id.menu_visitors);
            // Robolectric only records the started intent, so the visitors screen is built from
            // that intent by hand.
            Visitor visitor = Robolectric.buildActivity(Visitor.class, shadowOf(main).getNextStartedActivity()).setup().get();
            Screens.settle();
            ((RecyclerView) visitor.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
            // The profile intent started by the row click is taken from the application's shadow
            // and built the same way.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            UserProf profile = Robolectric.buildActivity(UserProf.class, intent).setup().get();
            Screens.settle();
            assertEquals(texts[i][1], ((Button) profile.findViewById(R.id.chatlanc)).getText().toString());
            assertEquals(texts[i][2], ((Button) profile.findViewById(R.id.Sgnl1)).getText().toString());
            assertEquals(texts[i][3], ((Button) profile.findViewById(R.id.Sgnl3)).getText().toString());
        }
    }
}
