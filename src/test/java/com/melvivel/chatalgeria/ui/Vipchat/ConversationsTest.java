package com.melvivel.chatalgeria.ui.Vipchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melvivel.chatalgeria.MainActivity;
import com.melvivel.chatalgeria.R;
import com.melvivel.chatalgeria.Screens;
import com.melvivel.chatalgeria.ui.User.Chattone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J17: the conversations tab. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

    @Test
    public void onePartnerARowWithLastMessageBoldWhenUnreadNewestFirstAndARowOpensTheChat() throws Exception {
        Screens.host();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Screens.settle();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_chats);
        Screens.settle();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        String[][] rows = {{"Karim", "I will wait for you at 17h", "bold"}, {"Sara", "Image", ""}, {"Blocked", "????", ""}};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i);
            TextView last = row.findViewById(R.id.textmsg);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.listchat_name)).getText().toString());
            assertEquals(rows[i][1], last.getText().toString());
            assertEquals(rows[i][2].equals("bold"), last.getTypeface() != null && last.getTypeface().getStyle() == Typeface.BOLD);
        }

        list.getChildAt(2).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        list.getChildAt(1).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Chattone.class.getName(), chat.getComponent().getClassName());
        assertEquals("uSara03", chat.getStringExtra("ID"));
        assertEquals("Sara", chat.getStringExtra("Name"));
    }
}
