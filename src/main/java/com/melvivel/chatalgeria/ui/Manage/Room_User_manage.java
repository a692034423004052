/*
 * Lists the rooms under the database's "Room" node whose "userid" child equals the user ID passed
 * in as the "IDc" extra, and shows each room's "msg" text in a one-column list. onCreate sets up
 * the RecyclerView and calls RedCommanteA, which listens on "Room"; for each room key it reports,
 * RedCommanteB attaches a second listener to that room's children. Matches are first staged in the
 * IDclS and CommantS arrays. They are copied into the IDcl and Commant lists that the adapter
 * displays once the counters show that every announced room has reported its owner. Every listener
 * is registered through one DatabaseListeners object, which is told to remove them in onDestroy.
 */
package com.melvivel.chatalgeria.ui.Manage;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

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

public class Room_User_manage extends AppCompatActivity {
    private static final String TAG = "ContentValues";

    RecyclerView dataList;

    String IDc;
    /**
     * IDclS and CommantS stage room keys and msg texts at index cntb; IDcl and Commant are the
     * lists the adapter reads.
     */
    List<String> IDcl;
    String[] IDclS;

    List<String> Commant;
    String[] CommantS;

    /**
     * cnta counts rooms announced under Room, cntc counts userid children read, and cntb counts
     * rooms owned by IDc; together they decide when the staged arrays are published.
     */
    int cnta=0;
    int getcnta=0;
    int cntb=0;
    int cntc=0;

    Room_User_manage_adapt adapter;
    /**
     * Bottom gap below each row, in pixels, applied through VerticalSpaceItemDecoration.
     */
    private static final int VERTICAL_ITEM_SPACE = 48;

    LinearLayoutManager linearLayoutManager;

    List<String> Scommant;
    List<String> idpostl;

    DatabaseListeners listeners = new DatabaseListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_user_manage);

        IDcl=new ArrayList<String>();
        Commant=new ArrayList<String>();
        Scommant=new ArrayList<String>();
        idpostl=new ArrayList<String>();

        CommantS = new String[1000];
        IDclS = new String[1000];

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            IDc = extras.getString("IDc");
            Log.d(TAG, "IDcIDcIDc " + " " + IDc);

        }


        dataList = findViewById(R.id.recycler_view);

        linearLayoutManager = new LinearLayoutManager(this);
        dataList.setLayoutManager(linearLayoutManager);

        dataList.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        dataList.setHasFixedSize(true);

        adapter = new Room_User_manage_adapt(this, IDcl, Commant);
        // This one-column vertical grid replaces the LinearLayoutManager set above, so rows are
        // laid out as a single vertical column.
        GridLayoutManager llm = new GridLayoutManager(this,1,GridLayoutManager.VERTICAL,false);
        dataList.setLayoutManager(llm);

        dataList.setAdapter(adapter);

        RedCommanteA();


    }

    void RedCommanteA(){
        Log.d(TAG, "getChildrenCount ww " );

        listeners.add(FirebaseDatabase.getInstance().getReference().child("Room"), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {

                // cnta is increased before the room's own listener is attached, so it already
                // includes this room when that listener later compares cntc with it.
                cnta++;

                RedCommanteB(dataSnapshot.getKey());

            }
            @Override public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {}
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {}
            @Override public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {}
            @Override public void onCancelled(DatabaseError databaseError) {}
        });


    }

    void RedCommanteB(String idpost){

        listeners.add(FirebaseDatabase.getInstance().getReference().child("Room").child(idpost), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                if(dataSnapshot.getKey().equals("msg")){
                    // The text goes into the slot for the next match. If this room's owner is not
                    // IDc, cntb does not advance and the next room's msg overwrites the slot. This
                    // pairing works only when each room's msg child is delivered before its userid
                    // child.
                    CommantS[cntb]=dataSnapshot.getValue(String.class);

                }



                if(dataSnapshot.getKey().equals("userid")){
                    // Example: with two rooms where only the first has a userid equal to IDc, the
                    // first userid sets IDclS[0] to that room's key and cntb to 1; the second
                    // leaves cntb at 1 but brings cntc to 2, equal to cnta.
                    if(IDc.equals(dataSnapshot.getValue(String.class))){
                        IDclS[cntb]=idpost;
                        cntb++;
                    }
                    cntc++;
                }



                Log.d(TAG, "if(cntc==cnta "+cnta+"  "+cntc+" "+cntb);

                // every room's owner has been read: publish the collected entries not shown yet
                if(cntc==cnta )
                {
                    // Starting at IDcl.size() copies only the entries staged since the last
                    // publish, so repeated matches of cntc and cnta add no duplicates; in the
                    // example above j runs once, for index 0.
                    for(int j=IDcl.size();j<cntb;j++){

                        IDcl.add(IDclS[j]);
                        Commant.add(CommantS[j]);

                        Log.d(TAG, "IDclS "+ IDclS[j] +" Commant "+CommantS[j]);
                    }

                    adapter = new Room_User_manage_adapt( Room_User_manage.this, IDcl, Commant);
                    dataList.setAdapter(adapter);

                    // The new adapter holds these same lists. Setting a layout manager triggers a
                    // fresh layout, and that layout shows the added rows.
                    GridLayoutManager llm = new GridLayoutManager(Room_User_manage.this,1,GridLayoutManager.VERTICAL,false);
                    dataList.setLayoutManager(llm);

                }
            }

            @Override public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {}
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {}
            @Override public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {}
            @Override public void onCancelled(DatabaseError databaseError) {}
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands cleanup to the DatabaseListeners object that every listener in this activity was
        // registered with.
        listeners.removeAll();
    }

    /**
     * Adds a fixed empty space below every row.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = verticalSpaceHeight;
        }

    }

}
