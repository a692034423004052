/*
 * Runs the app's main screen: on creation it stamps the current user's Users/{uid}/Profile/DDlogi
 * with the current time, then swaps one of four tab fragments into nav_host as the bottom bar
 * changes, showing the posts tab on a fresh start. The options menu starts the blocked-users,
 * visitors and three moderation screens. It can also store a language code under appchatlang in
 * the app's shared preferences and then recreate the activity, so every screen is rebuilt and
 * reads the new value. showTab is the single place where a tab id becomes a fragment.
 */
package com.melvivel.chatalgeria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.melvivel.chatalgeria.ui.Manage.Commant_manage;
import com.melvivel.chatalgeria.ui.Manage.Puclic_manage;
import com.melvivel.chatalgeria.ui.Manage.RommAFF_manage;
import com.melvivel.chatalgeria.ui.Parammatre.Blackl;
import com.melvivel.chatalgeria.ui.Parammatre.Visitor;
import com.melvivel.chatalgeria.ui.Publicatio.PublicatioFragment;
import com.melvivel.chatalgeria.ui.Room.RoomFragment;
import com.melvivel.chatalgeria.ui.User.UserFragment;
import com.melvivel.chatalgeria.ui.Vipchat.VipchatFragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // UserProf shows a user as online from this time of the last start.
        FirebaseDatabase.getInstance().getReference().child("Users").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("Profile").child("DDlogi").setValue(System.currentTimeMillis());

        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showTab(item.getItemId());
                // Returning true lets the bar mark the tapped item as selected; returning false
                // would leave the previous item highlighted.
                return true;
            }
        });
        // After a configuration change or recreate(), the fragment manager restores the fragment
        // that was in nav_host, so a second replace is skipped; only a first start needs the posts
        // tab put in by hand.
        if (savedInstanceState == null) {
            showTab(R.id.navigation_posts);
        }
    }

    // A new fragment at each tab change: UserFragment and VipchatFragment build their lists once per instance.
    void showTab(int itemId) {
        Fragment fragment;
        if (itemId == R.id.navigation_room) {
            fragment = new RoomFragment();
        } else if (itemId == R.id.navigation_users) {
            fragment = new UserFragment();
        } else if (itemId == R.id.navigation_chats) {
            fragment = new VipchatFragment();
        } else {
            fragment = new PublicatioFragment();
        }
        // replace removes whatever fragment nav_host held, so one tab fragment is attached at a
        // time; the commit is queued and runs later on the main thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_blocked) {
            startActivity(new Intent(this, Blackl.class));
        } else if (id == R.id.menu_visitors) {
            startActivity(new Intent(this, Visitor.class));
        } else if (id == R.id.menu_manage_comments) {
            startActivity(new Intent(this, Commant_manage.class));
        } else if (id == R.id.menu_manage_posts) {
            startActivity(new Intent(this, Puclic_manage.class));
        } else if (id == R.id.menu_manage_room) {
            startActivity(new Intent(this, RommAFF_manage.class));
        } else if (id == R.id.menu_lang_en) {
            setLang("en");
        } else if (id == R.id.menu_lang_fr) {
            setLang("fr");
        } else if (id == R.id.menu_lang_ar) {
            setLang("ar");
        } else {
            // Items not handled here go to the superclass, and its answer is returned instead of
            // true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // The screens read "appchatlang" when they are built, so they are built again.
    void setLang(String lang) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the screens rebuilt by recreate already read the new language.
        getSharedPreferences("BstDevStd.chatalgerie", Context.MODE_PRIVATE).edit().putString("appchatlang", lang).apply();
        recreate();
    }
}
