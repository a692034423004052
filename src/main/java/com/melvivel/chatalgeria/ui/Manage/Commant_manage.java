/*
 * Lists every comment across all posts for moderation, ordered by how often each was reported.
 * Three nested Firebase child listeners walk the tree: RedCommanteA finds each post under "Post",
 * RedCommanteB finds each comment under that post's "Commnt" node, and RedCommanteC reads that
 * comment's "Signale" count and "txt" text into four parallel lists. cnta counts comments found
 * and cntb counts texts received. When the two match, the lists are sorted together by count and
 * handed to a fresh Commant_manage_adapt. Every listener is registered through one
 * DatabaseListeners instance so that onDestroy can remove them together.
 */
package com.melvivel.chatalgeria.ui.Manage;

import static android.content.ContentValues.TAG;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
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

public class Commant_manage extends AppCompatActivity {

    /**
     * IDc, Commant, Scommant and idpostl are parallel lists. Entry i of each holds the comment id,
     * text, report count (as a decimal string) and post id of one comment. Both the sort and the
     * adapter rely on that shared index.
     */
    List<String> IDc;
    List<String> Commant;
    List<String> Scommant;
    List<String> idpostl;

    /**
     * Pixels left below each row by VerticalSpaceItemDecoration.
     */
    private static final int VERTICAL_ITEM_SPACE = 48;


    RecyclerView dataList;
    LinearLayoutManager linearLayoutManager;
    Commant_manage_adapt adapter;

    /**
     * cnta counts comment ids seen by RedCommanteB, and cntb counts texts stored by RedCommanteC.
     * Equal values mean every comment counted so far has its text.
     */
    int cnta =0 , getcnta=0;
    int cntb =0 , getcntb=0;
    int cntc =0 , getcntc=0;

    DatabaseListeners listeners = new DatabaseListeners();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commant_manage);

        getIntent().getExtras();



        // The lists must exist before the adapter is built, because the adapter keeps these same
        // list objects and reads them on every bind.
        IDc = new ArrayList<String>();
        Commant = new ArrayList<String>();
        Scommant = new ArrayList<String>();
        idpostl = new ArrayList<String>();



        dataList = findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(this);
        dataList.setLayoutManager(linearLayoutManager);
        dataList.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        dataList.setHasFixedSize(true);


        // Nothing notifies this adapter as the lists grow; the sort step in RedCommanteC replaces
        // it with a new adapter over the same lists.
        adapter = new Commant_manage_adapt(Commant_manage.this ,IDc, Commant, Scommant, idpostl);
        // A one-column vertical grid replaces the LinearLayoutManager set above, so rows still
        // stack one per line.
        GridLayoutManager layoutManager = new GridLayoutManager(Commant_manage.this, 1, GridLayoutManager.VERTICAL, false);
        dataList.setLayoutManager(layoutManager);
        dataList.setAdapter(adapter);

        // Starts the listener chain; everything after this happens in Firebase callbacks, which
        // run on the main thread.
        RedCommanteA();



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each listener was registered through listeners.add, so this single call is where they
        // are all taken down.
        listeners.removeAll();
    }



    /**
     * Fires once for each existing post and again for each post added later, and gives each post
     * its own comment listener. Only additions are handled, so edited or removed posts leave the
     * lists as they are.
     */
    void RedCommanteA(){
        listeners.add(FirebaseDatabase.getInstance().getReference().child("Post"), new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, final String previousChildName) {
                final String idpost = snapshot.getKey();
                RedCommanteB( idpost);
            }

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
        });
    }

    /**
     * Listens on Post/<idpost>/Commnt, where each child key is a comment id. cnta rises before the
     * comment's fields are read, so it runs ahead of cntb until that comment's "txt" arrives.
     */
    void RedCommanteB(final String idpost){

        listeners.add(FirebaseDatabase.getInstance().getReference().child("Post").child(idpost).child("Commnt"), new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, final String previousChildName) {

                cnta++;
                String idcomm = snapshot.getKey();
                RedCommanteC( idpost , idcomm);
            }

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
        });

    }

    /**
     * Listens on the comment's own node, so each field arrives as a separate child event.
     * "Signale" appends the count, post id and comment id; "txt" appends the text and may trigger
     * the sort.
     */
    void RedCommanteC(final String idpost, final String idcomm){

        listeners.add(FirebaseDatabase.getInstance().getReference().child("Post").child(idpost).child("Commnt").child(idcomm), new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, final String previousChildName) {
                if(snapshot.getKey().equals("Signale")){
                    // The count is stored as a string and parsed back with Long.parseLong during
                    // the sort.
                    Scommant.add( String.valueOf( snapshot.getValue(Long.class) ) );
                    idpostl.add(idpost);

                    Log.d(TAG, "idcommidcomm  "+idcomm);
                    IDc.add(idcomm);
                }

                if(snapshot.getKey().equals("txt")){
                    Commant.add(snapshot.getValue(String.class));
                    cntb++;






                    // Once every comment text has arrived, sort all lists by report count, highest first
                    if(cnta==cntb) {

                        Log.d(TAG, "getChildrenCount   "+cnta);
                        int pos = 0;

                        // This is a descending exchange sort: pos stays at i, and any later larger
                        // count is swapped into it, so slot i ends up with the largest remaining
                        // count. For example, counts [2,5,3] become [5,2,3] when i=0 swaps 2 and
                        // 5, then [5,3,2] when i=1 swaps 2 and 3.
                        for (int i =0; i<cntb-1; i++) {
                            pos=i;
                            for (int j=i+1; j<cntb; j++) {
                                if (Long.parseLong(Scommant.get(pos)) < Long.parseLong(Scommant.get(j))){
                                    // Every swap is applied to all four lists at the same two
                                    // indices, which keeps each comment's fields together.
                                    String s = Scommant.get(pos);
                                    Scommant.set(pos, Scommant.get(j));
                                    Scommant.set(j, s);

                                    String d = Commant.get(pos);
                                    Commant.set(pos, Commant.get(j));
                                    Commant.set(j, d);

                                    String f = IDc.get(pos);
                                    IDc.set(pos, IDc.get(j));
                                    IDc.set(j, f);

                                    String k = idpostl.get(pos);
                                    idpostl.set(pos, idpostl.get(j));
                                    idpostl.set(j, k);
                                }
                            }
                        }

                        // A new adapter over the sorted lists makes the RecyclerView rebind every
                        // row. This runs each time the counts meet, so later comments trigger
                        // another full sort.
                        Commant_manage.this.adapter = new Commant_manage_adapt(Commant_manage.this, IDc, Commant, Scommant, idpostl);
                        dataList.setAdapter(Commant_manage.this.adapter);
                        GridLayoutManager layoutM = new GridLayoutManager(Commant_manage.this, 1, GridLayoutManager.VERTICAL, false);
                        dataList.setLayoutManager(layoutM);

                    }





                }


            }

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
        });


    }




    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is set, so every row, the last one included, gets the gap
            // beneath it and none above.
            outRect.bottom = verticalSpaceHeight;
        }
    }

}
