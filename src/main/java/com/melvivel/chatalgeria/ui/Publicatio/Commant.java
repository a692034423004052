/*
 * Shows the comments of one post, named by the "idpost" extra, and lets the signed-in user add to
 * them. onCreate sets up views, dialogs and strings for the saved language, then starts a chain of
 * database listeners. GetBlockUs reads the user's block list, and its sentinel key calls Monname.
 * Monname reads profile fields, and the "mps" field calls ReaMsg. ReaMsg fills parallel lists with
 * up to 50 comments, masking blocked authors, and then either fetches each author's picture
 * through dowimgprof or schedules one refresh in funccomm. Every refresh builds a new Commenadapt
 * over the same lists. onDestroy removes the registered listeners.
 */
package com.melvivel.chatalgeria.ui.Publicatio;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.Query;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.melvivel.chatalgeria.DatabaseListeners;
import com.melvivel.chatalgeria.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * All listeners go through the shared listeners registry so onDestroy can detach them; the
 * counters below coordinate asynchronous callbacks that complete in any order.
 */
public class Commant extends AppCompatActivity {
    private static final String TAG = "ContentValues";

    /**
     * timesid, idcli, name, txt, photoprof and commentIds gain one entry each per comment in
     * ReaMsg and are handed by reference to every Commenadapt; Blockedus holds the keys of the
     * user's Bloked node.
     */
    List<String> timesid;
    List<String> idcli;
    List<String> idcomnt;
    List<String> name;
    List<String> txt;
    List<String> photoprof;
    List<String> Blockedus;
    List<String> commentIds;
    DatabaseListeners listeners = new DatabaseListeners();
    RecyclerView dataList;
    /**
     * mpp and mps are overwritten from the profile in Monname; mpp "0" makes ReaMsg fetch a
     * picture per comment, while any other value gives one delayed refresh per burst.
     */
    String mps = "0";
    /**
     * Set to 1 while a delayed refresh from ReaMsg is pending so a burst of children schedules one
     * refresh; funccomm and the final picture callback reset it to 0.
     */
    int entre = 0;
    private DatabaseReference SDatabase;

    /**
     * End of suspension in epoch milliseconds; the default 0 lies in the past, so a user with no
     * Suspand field can send.
     */
    Long Suspand = 0L;

    int countmsg = 0;

    /**
     * Index of the last comment added; -1 while none has arrived.
     */
    int countmsgid = -1;
    int indx = 0;
    /**
     * Counts finished picture lookups, successes and failures alike; the final refresh runs when
     * it equals countmsgid + 1.
     */
    int countmsgA = 0;
    Commenadapt adapter;

    ImageButton comm_send;
    EditText commsnd;

    FirebaseStorage storage;
    StorageReference storageRef;
    String Yoursuspended;
    StorageReference dateRef;

    FirebaseUser user;
    String monname = "";
    String date;
    /**
     * 0 while ReaMsg's batch loads, 1 after a refresh; it picks the scroll target, countmsgC - 4
     * for a fresh batch or indx2 otherwise.
     */
    int act = 1;
    LinearLayoutManager linearLayoutManager;

    private DatabaseReference DatabaseR;

    SharedPreferences sharedPref;
    String lang = "en";
    /**
     * "1" marks an enabled account; the default "0" means a tap on send before the profile loads
     * shows the disabled dialog.
     */
    String SAcount = "0";

    String mpp = "0";
    AlertDialog alertDialogD, alertDialogc;
    String idpost;
    String Typecommant;
    /**
     * First visible position saved when scrolling stops, or countmsgC after a send; refreshes
     * scroll back to it.
     */
    int indx2;
    int countmsgB = 0;
    int countmsgC = 0;
    int ReaMsgc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commant);
        comm_send = findViewById(R.id.comm_send);
        commsnd = findViewById(R.id.text_send);
        dataList = findViewById(R.id.recycler_view);
        // Create a storage reference from our app
        storage = FirebaseStorage.getInstance();
        SDatabase = FirebaseDatabase.getInstance().getReference();
        storageRef = storage.getReference();
        commentIds = new ArrayList();
        txt = new ArrayList();
        timesid = new ArrayList();
        idcli = new ArrayList();
        name = new ArrayList();
        idcomnt = new ArrayList();
        photoprof = new ArrayList();

        Blockedus = new ArrayList();
        user = FirebaseAuth.getInstance().getCurrentUser();
        monname = "";
        countmsgA = 0;
        act = 1;
        entre = 0;

        // idpost stays null when the intent has no extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idpost = extras.getString("idpost");
        }
        Log.e(TAG, "idpost" + idpost);

        sharedPref = getSharedPreferences("BstDevStd.chatalgerie",
                Context.MODE_PRIVATE);
        // Only "fr" and "ar" swap strings; any other value keeps the default strings and the
        // layout's hint.
        lang = sharedPref.getString("appchatlang", "en");
        String accountdisabled = getString(R.string.accountdisabled);
        String Ok = getString(R.string.Ok);
        Yoursuspended = getString(R.string.Yoursuspended);
        if (lang.equals("fr")) {
            accountdisabled = getString(R.string.accountdisabled_fr);
            Ok = getString(R.string.Ok_fr);
            Yoursuspended = getString(R.string.Yoursuspended_fr);
            commsnd.setHint(getString(R.string.Typecommant_fr));
        }
        if (lang.equals("ar")) {
            accountdisabled = getString(R.string.accountdisabled_ar);
            Ok = getString(R.string.Ok_ar);
            Yoursuspended = getString(R.string.Yoursuspended_ar);
            commsnd.setHint(getString(R.string.Typecommant_ar));
        }
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        dataList.setLayoutManager(linearLayoutManager);
        if (getApplicationContext() != null) {
            // The span-1 GridLayoutManager with reverseLayout true replaces the linear manager set
            // above, so item 0 sits at the bottom of the list.
            adapter = new Commenadapt(getApplicationContext(), timesid, name, idcli, txt, photoprof,
                    commentIds, idpost, mpp, mps);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, true);

            dataList.setLayoutManager(gridLayoutManager);
            dataList.setAdapter(adapter);
        }

        // Blocked uids load before the profile and comments, so ReaMsg can mask blocked authors as
        // each comment arrives.
        GetBlockUs();
        ReaMsgc = 10;

        dataList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The cast works because GridLayoutManager extends LinearLayoutManager; saving
                    // the position only when idle keeps one value per scroll.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) dataList.getLayoutManager();
                    Log.e(TAG, "findFirstVisibleItemPosition " + layoutManager.findFirstVisibleItemPosition());
                    indx2 = layoutManager.findFirstVisibleItemPosition();

                }

            }

        });

        alertDialogD = new AlertDialog.Builder(this).create();
        alertDialogD.setTitle(accountdisabled);
        alertDialogD.setButton(Dialog.BUTTON_NEGATIVE, Ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialogD.dismiss();
                    }
                });

        alertDialogc = new AlertDialog.Builder(this).create();
        alertDialogc.setButton(Dialog.BUTTON_NEGATIVE, Ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialogc.dismiss();
                    }
                });

        comm_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: account enabled, suspension over, text not empty; the field
                // is cleared whether or not the text was sent.
                if (SAcount.equals("1")) {
                    if (Suspand < System.currentTimeMillis()) {

                        if (commsnd.getText().toString() != null && !commsnd.getText().toString().equals("")) {

                            // For "   " length and count are both 3, so nothing is sent; for " hi"
                            // length 3 exceeds count 1, so it is. Only the space character is
                            // counted, not tabs or newlines.
                            int count = countChar(commsnd.getText().toString(), ' ');
                            Log.i(TAG, "countzz count" + count);

                            // Only send if the text is not made of spaces alone
                            if (commsnd.getText().length() > count) {
                                SendMssg(monname, commsnd.getText().toString());
                            }
                            commsnd.setText("");
                        }

                    } else {
                        Log.i(TAG, "date  R+" + date);
                        // getDate formats with the default locale and time zone, and the result is
                        // appended to the suspended message.
                        date = getDate(Suspand, "dd/MM/yyyy HH:mm");
                        alertDialogc.setTitle(Yoursuspended + date);
                        alertDialogc.show();
                    }
                } else {
                    alertDialogD.show();
                }
            }
        });

    }


    void GetBlockUs() {
        DatabaseReference mDatabase =
                FirebaseDatabase.getInstance().getReference();

        // Each child key under Users/<uid>/Bloked is a blocked user's uid.
        DatabaseReference RDatabase = mDatabase.child("Users").child(user.getUid()).child("Bloked");
        listeners.add(RDatabase, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                // The sentinel key is added to Blockedus too before it triggers Monname.
                Blockedus.add(dataSnapshot.getKey());
                // The "zzzzzzzzzz" entry sorts last and marks the block list as loaded
                if (dataSnapshot.getKey().equals("zzzzzzzzzz")) {

                    Monname();
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                Log.e(TAG, "DDatabaseError2 " + databaseError);
            }
        });
    }

    /**
     * Firebase writes the public fields name, txt and Signale as the comment's value; SendMssg
     * always sets Signale to 0.
     */
    @IgnoreExtraProperties
    public class Comment {

        public String name;
        public String txt;
        public Long Signale;


        public Comment(String name, String txt, Long Signale) {

            this.name = name;
            this.txt = txt;
            this.Signale = Signale;

        }

    }

    /**
     * The key is "<millis>_<0..995>_<uid>", e.g. "1000_42_u1", which ReaMsg splits on "_" to get
     * the time and the author. No completion listener is attached, so the screen changes only
     * through database callbacks.
     */
    public void SendMssg(final String name, final String txt) {

        Long tsLong = System.currentTimeMillis();
        Comment comment = new Comment(name, txt, 0L);
        SDatabase.child("Post").child(idpost).child("Commnt").child(tsLong.toString() + "_" + new Random().nextInt(996) + "_" + user.getUid()).setValue(comment);
        // The next refresh that uses indx2 scrolls to the last comment index known so far.
        indx2 = countmsgC;
    }

    void ReaMsg(String afterid) {

        // Marks a fresh batch so its first refresh scrolls near the newest loaded item.
        act = 0;

        Log.e(TAG, "void Monname() C");
        DatabaseReference mDatabase =
                FirebaseDatabase.getInstance().getReference();
        // afterid is an exclusive start key; keys are ordered and at most 50 children are
        // delivered.
        Query RDatabase = mDatabase.child("Post").child(idpost).child("Commnt").orderByKey().startAfter(afterid).limitToFirst(50);
        listeners.add(RDatabase, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // countmsgid starts at -1, so the first child gets index 0. That index is shared
                // by commentIds, txt, timesid, idcli, name and photoprof, which each gain exactly one
                // entry per child and must stay aligned.
                countmsgid++;
                Log.e(TAG, "void Monname() D");
                Log.e(TAG, "countmsgid" + countmsgid);
                Log.e(TAG, "countmsgComm" + countmsg);
                commentIds.add(dataSnapshot.getKey());
                // Key format: <timestamp>_<random>_<uid>
                String[] separated = dataSnapshot.getKey().split("_");
                txt.add(dataSnapshot.child("txt").getValue(String.class));
                // separated[0] is the timestamp and separated[2] the uid, matching the key built
                // in SendMssg.
                timesid.add(separated[0]);
                idcli.add(separated[2]);
                name.add(dataSnapshot.child("name").getValue(String.class));
                photoprof.add("");

                // Setting ss past the end leaves the loop after the first match; only this
                // comment's name and text are masked here.
                for (int ss = 0; ss < Blockedus.size(); ss++) {
                    if (idcli.get(countmsgid).equals(Blockedus.get(ss))) {
                        name.set(countmsgid, "Blocked");
                        txt.set(countmsgid, "????");
                        ss = Blockedus.size() + 1;
                    }
                }

                Log.e(TAG, "separated[1]" + separated[2]);

                // With mpp "0" each child starts its own picture lookup; otherwise the first child
                // schedules one refresh a second later, and children arriving within that second
                // appear in it, e.g. a burst of 50 gives one rebuild.
                if (mpp.equals("0")) {
                    countmsgC = countmsgid;
                    dowimgprof(countmsgid, idcli.get(countmsgid));
                } else {


                    if (entre == 0) {
                        entre = 1;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                countmsgC = countmsgid;
                                funccomm();

                            }
                        }, 1000);
                    }
                }
                Log.e(TAG, "txttxt" + txt.size());

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                // A removed comment keeps its slot with empty text, so indexes stay aligned across
                // all six lists.
                for (int aa = 0; aa < commentIds.size(); aa++) {

                    if (commentIds.get(aa).equals(dataSnapshot.getKey())) {

                        txt.set(aa,"");
                    }
                }
                Log.e(TAG, "countmsgCmm" + countmsgC);
                if (getApplicationContext() != null) {
                    adapter = new Commenadapt(getApplicationContext(), timesid, name, idcli, txt, photoprof, commentIds, idpost, mpp, mps);
                    dataList.setAdapter(adapter);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, true);
                    dataList.setLayoutManager(gridLayoutManager);
                    // Restores the position the user last left, since the new adapter resets
                    // scrolling.
                    dataList.scrollToPosition(indx2);

                }
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.e(TAG, "RDatabase" + databaseError.getMessage());

            }
        });


    }

    /**
     * Rebuilds the adapter over the current lists, scrolls, then clears entre so the next burst
     * can schedule again, and sets act so later refreshes use indx2.
     */
    void funccomm() {
        Log.e(TAG, "countmsgCmm" + countmsgC);
        if (getApplicationContext() != null) {
            adapter = new Commenadapt(getApplicationContext(), timesid, name, idcli, txt, photoprof, commentIds, idpost, mpp, mps);
            dataList.setAdapter(adapter);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, true);
            dataList.setLayoutManager(gridLayoutManager);
            if (act == 0) {
                // For countmsgC 49 the list scrolls to position 45, a few items short of the
                // newest loaded one.
                dataList.scrollToPosition(countmsgC - 4);
            } else {
                dataList.scrollToPosition(indx2);
            }
        }
        entre = 0;
        act = 1;
    }

    void dowimgprof(final int indextt, String uidid) {

        // The first comment shows the list at once, before any picture lookup returns.
        if (indextt == 0) {

            if (getApplicationContext() != null) {
                adapter = new Commenadapt(getApplicationContext(), timesid, name, idcli, txt, photoprof, commentIds, idpost, mpp, mps);
                dataList.setAdapter(adapter);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, true);
                dataList.setLayoutManager(gridLayoutManager);
                if (act == 0) {
                    dataList.scrollToPosition(countmsgC - 4);
                } else {
                    dataList.scrollToPosition(indx2);
                }
            }
        }

        Log.e(TAG, "dowimgprofa" + indextt);
        Log.e(TAG, "dowimgprofb" + uidid);
        // The field is overwritten on each call, but each callback uses its own captured indextt,
        // so results go to the right slot.
        dateRef = storageRef.child(uidid);

        dateRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override

            public void onSuccess(Uri uri) {

                // The slot already exists because ReaMsg added a "" placeholder for this index.
                countmsgA++;
                photoprof.set(indextt, uri.toString());

                Log.e(TAG, "dowimgprofd " + photoprof.get(indextt));

                Log.e(TAG, "if(countmsgA==(countmsgid)+1 " + countmsgA + " " + countmsgid);

                // All profile picture lookups have finished
                if (countmsgA == (countmsgid) + 1) {


                    // Runs after all lookups, so "no" replaces any fetched URL for blocked
                    // authors; setting j past the end stops at the first match.
                    for (int i = 0; i < idcli.size(); i++) {
                        for (int j = 0; j < Blockedus.size(); j++) {

                            if (idcli.get(i).equals(Blockedus.get(j))) {

                                photoprof.set(i, "no");
                                j = Blockedus.size() + 1;
                            }
                        }
                    }

                    Log.e(TAG, "countmsgC  " + countmsgC);
                    if (getApplicationContext() != null) {
                        adapter = new Commenadapt(getApplicationContext(), timesid, name, idcli, txt, photoprof, commentIds, idpost, mpp, mps);
                        dataList.setAdapter(adapter);

                        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, true);
                        dataList.setLayoutManager(gridLayoutManager);
                        if (act == 0) {
                            dataList.scrollToPosition(countmsgC - 4);
                        } else {
                            dataList.scrollToPosition(indx2);
                        }
                    }

                    entre = 0;

                    act = 1;
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {

                // Failures count too, so an author with no stored picture does not keep the final
                // refresh from running.
                countmsgA++;

                // An empty string matches the placeholder ReaMsg stores for a comment with no
                // picture.
                photoprof.set(indextt, "");

                Log.e(TAG, "if(countmsgA==(countmsgid)+1 " + countmsgA + " " + countmsgid);

                Log.e(TAG, "countmsgC  " + countmsgC);
                // The same completion check as on success, so whichever callback finishes last
                // does the rebuild.
                if (countmsgA == (countmsgid) + 1) {

                    for (int i = 0; i < idcli.size(); i++) {
                        for (int j = 0; j < Blockedus.size(); j++) {

                            if (idcli.get(i).equals(Blockedus.get(j))) {

                                photoprof.set(i, "no");
                                j = Blockedus.size() + 1;
                            }
                        }
                    }
                    if (getApplicationContext() != null) {
                        adapter = new Commenadapt(getApplicationContext(), timesid, name, idcli, txt, photoprof, commentIds, idpost, mpp, mps);
                        dataList.setAdapter(adapter);

                        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, true);
                        dataList.setLayoutManager(gridLayoutManager);
                        if (act == 0) {
                            dataList.scrollToPosition(countmsgC - 4);
                        } else {
                            dataList.scrollToPosition(indx2);
                        }
                    }

                    entre = 0;

                    act = 1;
                }
            }
        });
    }

    void Monname() {

        // Each child of Users/<uid>/Profile arrives as one key/value pair; only five keys are read
        // and the rest are ignored.
        DatabaseR = FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).child("Profile");

        listeners.add(DatabaseR, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Log.e(TAG, "void Monname() A");

                // Children arrive in key order, so "SAcount", "Suspand" and "mpp" are read before
                // "mps" starts the comment load, while "psido" comes later.
                if (dataSnapshot.getKey().equals("psido")) {
                    monname = dataSnapshot.getValue(String.class);


                }

                if (dataSnapshot.getKey().equals("Suspand")) {
                    // The primitive long value is boxed into Suspand.
                    Suspand = dataSnapshot.getValue(long.class);

                }
                if (dataSnapshot.getKey().equals("SAcount")) {
                    SAcount = dataSnapshot.getValue(String.class);

                }
                if (dataSnapshot.getKey().equals("mpp")) {
                    mpp = dataSnapshot.getValue(String.class);


                }

                if (dataSnapshot.getKey().equals("mps")) {
                    mps = dataSnapshot.getValue(String.class);
                    Log.e(TAG, "void Monname() B");
                    // ReaMsg is called only from here, and onChildChanged is empty, so changing
                    // mps later does not reload comments.
                    ReaMsg("000000000");


                }


            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                Log.e(TAG, "DDatabaseError" + databaseError);
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listeners stops database callbacks into the finished activity.
        listeners.removeAll();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // default falls through to home, so any menu item finishes the activity.
        switch (item.getItemId()) {

            default:
            case android.R.id.home:
                finish();
                return true;
        }
    }

    public String getDate(long milliseconds, String dateFormat) {
        // Both the formatter and the Calendar use the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return sdf.format(calendar.getTime());
    }

    /**
     * Counts exact matches of ch; "a b " with ' ' gives 2, and an empty string gives 0.
     */
    public int countChar(String str, char ch) {
        int count = 0;

        for (int i = 0; i < str.length(); i++) {

            // Checking character in string
            if (str.charAt(i) == ch)
                count++;
        }
        return count;
    }
}
