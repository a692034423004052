/*
 * Builds a moderation list of one user's comments across every post, in two levels of listeners. A
 * listener on Post reports each post key. For each post, RedCommante attaches a second listener on
 * that post's Commnt children and keeps those whose key names IDc as its third
 * underscore-separated part. Each match is appended to four parallel lists shared with the
 * adapter, and only the new row is announced. Every listener is registered through one
 * DatabaseListeners, so onDestroy detaches the per-post listeners along with the top one.
 */
package com.melvivel.chatalgeria.ui.Manage;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.melvivel.chatalgeria.DatabaseListeners;
import com.melvivel.chatalgeria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the comments of the user in the IDc extra: those under Post/{post}/Commnt whose key's third
 * "_" part is IDc, with their text and report count, so that they can be reset or deleted.
 */
public class Commant_User_manage extends AppCompatActivity {

    String IDc;
    RecyclerView dataList;
    commant_User_manage_adapt adapter;
    /**
     * Parallel lists: index i of each describes the same comment (its key, text, report count and
     * post key), so all four must grow together, as RedCommante does.
     */
    List<String> commentIds, Commant, Scommant, idpostl;
    DatabaseListeners listeners = new DatabaseListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commant_user_manage);

        IDc = getIntent().getExtras().getString("IDc");
        commentIds = new ArrayList<String>();
        Commant = new ArrayList<String>();
        Scommant = new ArrayList<String>();
        idpostl = new ArrayList<String>();

        dataList = findViewById(R.id.recycler_view);
        dataList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new commant_User_manage_adapt(this, commentIds, Commant, Scommant, idpostl);
        dataList.setAdapter(adapter);

        // onChildAdded fires once for each post already stored and then for each post written
        // later, so a new post also gets its own comment listener.
        listeners.add(FirebaseDatabase.getInstance().getReference().child("Post"), new Listener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName) {
                RedCommante(snapshot.getKey());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the Post listener and the one Commnt listener added per post seen, so no later
        // callback appends rows to this destroyed screen's lists.
        listeners.removeAll();
    }

    /**
     * Called once per post key; its listener stays attached until onDestroy, so comments added to
     * that post later are appended as well.
     */
    void RedCommante(final String idpost) {
        listeners.add(FirebaseDatabase.getInstance().getReference().child("Post").child(idpost).child("Commnt"), new Listener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName) {
                // Example: a key 123_4_uX splits into [123, 4, uX], and part [2], uX, is compared
                // with IDc.
                if (snapshot.getKey().split("_")[2].equals(IDc)) {
                    commentIds.add(snapshot.getKey());
                    Commant.add(snapshot.child("txt").getValue(String.class));
                    // getValue returns null when Signale is absent, and String.valueOf turns that
                    // null into the text "null" instead of throwing.
                    Scommant.add(String.valueOf(snapshot.child("Signale").getValue(Long.class)));
                    idpostl.add(idpost);
                    // The new comment is always the last index of the shared lists, so only that
                    // row is bound rather than the whole list.
                    adapter.notifyItemInserted(commentIds.size() - 1);
                }
            }
        });
    }

    // The listeners here act on added children alone.
    abstract static class Listener implements ChildEventListener {
        /**
         * With these handlers empty, later edits to a comment's text or report count, and removed
         * comments, do not change rows already listed.
         */
        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    }
}
