package com.melvivel.chatalgeria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import appconfig.AppConfigServer;

/** Test helpers: the host a device gives the app, the stand-ins fresh from the seed, time to settle, a screen saved. */
public class Screens {

    public static void host() {
        // On a device the merged manifest starts Picasso's provider; Robolectric starts none.
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppConfigServer.start();
        FirebaseDatabase.reset();
    }

    /** Runs the main Looper for about two seconds of app time, giving the app-config server and uploads time to answer. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    public static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The children of a database location as the database holds them now, in key order. */
    public static Map<String, DataSnapshot> children(String path) {
        final Map<String, DataSnapshot> children = new LinkedHashMap<>();
        FirebaseDatabase.getInstance().getReference().child(path).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                children.put(snapshot.getKey(), snapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // a copy: the listener stays and goes on adding
        return new LinkedHashMap<>(children);
    }

    /** The keys of a database list, newest first, after removing all but its newest n children. */
    public static List<String> keepNewest(String path, int n) {
        List<String> keys = new ArrayList<>(children(path).keySet());
        for (String key : keys.subList(0, keys.size() - n)) {
            FirebaseDatabase.getInstance().getReference().child(path).child(key).removeValue();
        }
        keys = new ArrayList<>(keys.subList(keys.size() - n, keys.size()));
        Collections.reverse(keys);
        return keys;
    }
}
