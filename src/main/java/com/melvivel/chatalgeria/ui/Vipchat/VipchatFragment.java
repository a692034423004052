/*
 * Builds the signed-in user's chat list from Firebase Realtime Database, newest conversation
 * first. Loading runs as a chain of listeners: the block list, then the profile, then one entry
 * per chat, then each chat's latest message. When the profile's "mpp" is "0", each row also
 * fetches an image URL from Firebase Storage, and the list is sorted and redrawn once every lookup
 * has answered. Otherwise each arriving message sorts and redraws at once. All steps share six
 * parallel lists, in which row i of every list describes the same chat, and a few counters.
 */
package com.melvivel.chatalgeria.ui.Vipchat;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.melvivel.chatalgeria.DatabaseListeners;
import com.melvivel.chatalgeria.R;

import java.util.ArrayList;
import java.util.List;

public class VipchatFragment extends Fragment {

    /**
     * Tag used by every log call in this fragment.
     */
    private static final String TAG = "ContentValues";

    /**
     * Only recycler of the layout; its adapter is rebuilt whenever the rows change.
     */
    RecyclerView dataList;

    /**
     * Reset to 0 in onCreateView and functappid and only written to the log.
     */
    int NumberN;

    ChattprvAdapter chattprvAdapter;
    /**
     * Parallel row lists: PIDall holds the chat key, TimesU the latest message key, NameP, Imag
     * and msg the shown texts, and gra a mark. Every reorder must swap all six together. Blockedus
     * instead holds the keys read from the user's block list.
     */
    List<String> PIDall , TimesU , NameP, Imag ,  msg , gra,  Blockedus;

    /**
     * Pixel gap added under each row by VerticalSpaceItemDecoration.
     */
    private static final int VERTICAL_ITEM_SPACE = 30;

    private DatabaseReference DatabaseR ;
    /**
     * NBIDall counts chats added by Reauser, and NBIDalli counts image lookups that have answered,
     * capped at NBIDall.
     */
    int NBIDall=0 , NBIDallB=0 , NBIDallC=0 ,NBIDalli=0;
    StorageReference storageRef , dateRef;
    FirebaseUser user;
    FirebaseStorage storage;
    /**
     * mpp stays "0" until the profile supplies a value, and it picks the image path in functappid.
     */
    String mpp="0", SAcount="1";
    int NBIDall2 = 0;

    BadgeDrawable B;

    /**
     * Scroll target after every redraw; it stays 0 in this code, so the list shows its top, the
     * newest chat.
     */
    int indx = 0;

    BottomNavigationView navView;

    /**
     * Every database listener below is registered here, so onDestroyView can remove them all at
     * once.
     */
    DatabaseListeners listeners = new DatabaseListeners();

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_vipchat, container, false);

        // The lists must exist before the first adapter is built and before any listener callback
        // writes to them.
        PIDall = new ArrayList<>();
        msg = new ArrayList<>();
        gra = new ArrayList<>();
        NameP= new ArrayList<>();
        Imag= new ArrayList<>();
        TimesU= new ArrayList<>();
        Blockedus= new ArrayList<>();

        dataList = root.findViewById(R.id.recycler_view);
        user = FirebaseAuth.getInstance().getCurrentUser();
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();
        NumberN=0;
        LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getActivity());
        dataList.setLayoutManager(mLayoutManager);
        dataList.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        dataList.setHasFixedSize(true);

        // The grid manager with one column replaces the linear manager set just above. With no
        // activity, no adapter is set until a later redraw.
        if(getActivity() != null) {
            chattprvAdapter = new ChattprvAdapter(getContext(), PIDall, NameP, Imag, msg, TimesU, mpp, gra);
            GridLayoutManager manager = new GridLayoutManager(getContext(), 1,
                    GridLayoutManager.VERTICAL, false);
            dataList.setLayoutManager(manager);
            dataList.setAdapter(chattprvAdapter);
        }

        dataList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });

        // Starts the load chain; each further step is started from the callbacks of the one
        // before.
        GetBlockUs();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners would otherwise keep writing to the lists and the recycler after the view is
        // gone.
        listeners.removeAll();
    }

    /**
     * Reads the keys under the user's "Bloked" node into Blockedus; it must run before the chats
     * are marked as blocked.
     */
    void GetBlockUs() {
        listeners.add(FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).child("Bloked"), new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String prevChildKey) {
                        Blockedus.add(dataSnapshot.getKey());
                        // The profile and chats load only when the child keyed "zzzzzzzzzz"
                        // arrives. The initial children of a plain reference arrive in key order,
                        // so blocked keys that sort before it are already in Blockedus by then.
                        // Without that child, nothing further loads.
                        if(dataSnapshot.getKey().equals("zzzzzzzzzz"))
                            Monname();
                    }

                    @Override
                    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String prevChildKey) {

                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String prevChildKey) {

                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.e(TAG, "DDatabaseError2 " + databaseError);
                    }
                });
    }

    /**
     * Called from Monname each time an "mpp" child is added, and it gives one new row per chat
     * under "ChattOne".
     */
    void Reauser(){
        listeners.add(FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).child("ChattOne"), new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String prevChildKey) {

                        // Appends a row with empty placeholders in all six lists, so functappid's
                        // set calls find an index in each list.
                        PIDall.add(dataSnapshot.getKey());
                        msg.add("");
                        gra.add("");
                        NameP.add("");
                        TimesU.add("");
                        Imag.add("");
                        Log.i(TAG, "RDatabaseReauser ssf" + dataSnapshot.getKey());
                        // Before the increment, NBIDall equals the index of the row just appended,
                        // since rows are only swapped and never removed. For example, with two
                        // chats already loaded, the third chat is at row 2, and NBIDall then
                        // becomes 3.
                        functappid(NBIDall, PIDall.get(NBIDall));
                        NBIDall++;
                        NBIDall2 = (int) dataSnapshot.getChildrenCount();
                    }
                    @Override
                    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String prevChildKey) {
                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String prevChildKey) {
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                        Log.e(TAG, "RDatabase" + databaseError.getMessage());
                    }
                });
    }

    /**
     * Inside the listener, NBIDall is the chat's row now, looked up by IDall, because the sorts
     * move the rows after the first load. Every write and the sort bound below use it.
     */
    void functappid(int NBIDall , String IDall){
        // Listens to the chat's latest message; the passed row is only a start, since the callback
        // looks the row up again.
        NumberN=0;
        // With orderByKey and limitToLast(1), onChildAdded fires for the current last message and
        // again whenever a newer key becomes last, so each new message refreshes this row. Message
        // keys must be decimal numbers, because the sorts parse them with Long.parseLong.
        Query q = FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).child("ChattOne")
                .child(IDall).orderByKey().limitToLast(1);
        listeners.add(q, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String prevChildKey) {
                int NBIDall = PIDall.indexOf(IDall);
                // The message key goes into TimesU as the row's sort time, and the image is
                // cleared until a lookup refills it.
                msg.set(NBIDall, dataSnapshot.child("msg").getValue(String.class));
                TimesU.set(NBIDall, dataSnapshot.getKey());
                Imag.set(NBIDall, "");
                NameP.set(NBIDall, dataSnapshot.child("name").getValue(String.class));

                // gra becomes "1" only when both "moi" and "msgv" are "0". Nothing here clears it,
                // so once set the mark stays for that row.
                if(dataSnapshot.child("moi").getValue(String.class).equals("0")
                        &&dataSnapshot.child("msgv").getValue(String.class).equals("0") ) {
                    gra.set(NBIDall, "1");
                    Log.i(TAG, "RDatabaseReauser Number1"+" N"+NumberN);
                }
                Log.i(TAG, "RDatabaseReauser Number2"+" N"+NumberN);

                // A blocked chat keeps its row but shows "Blocked" and "????". Setting i1 past the
                // size ends the loop after the first match.
                for(int i1 =0 ; i1< Blockedus.size();i1++) {
                    if (PIDall.get(NBIDall).equals(Blockedus.get(i1))) {
                        NameP.set(NBIDall, "Blocked");
                        msg.set(NBIDall, "????");
                        i1=Blockedus.size()+1;
                    }
                }

                // When mpp is "0", the sort and redraw wait for the image lookups in dowimgprof.
                // Any other value sorts and redraws on every message, with no images.
                if(mpp.equals("0")){
                    Log.i(TAG, "Imagklm1 " + Imag.get(0));
                    dowimgprof(NBIDall, IDall);
                }

                else{
                    Log.i(TAG, "Imagklm0 " + Imag.get(0));
                    // NBIDalli rises only in dowimgprof's callbacks, which this branch does not
                    // start, so here it normally stays 0 and the sort runs.
                    if(NBIDalli!=1) {
                        // The bound is this chat's row, so it and the rows before it are ordered.
                        // Exchange sort by TimesU, descending: times 5, 9, 7 become 9, 7, 5.
                        for (int i = 0; i < NBIDall; i++) {
                            for (int h = i + 1; h <= NBIDall; h++) {
                                Log.e(TAG, "parmt j" + i);
                                Log.e(TAG, "parmt h" + h);
                                if (Long.parseLong(TimesU.get(i)) < Long.parseLong(TimesU.get(h))) {
                                    String tt = TimesU.get(i);
                                    TimesU.set(i,TimesU.get(h));
                                    TimesU.set(h, tt);

                                    String pp = PIDall.get(i);
                                    PIDall.set(i,PIDall.get(h));
                                    PIDall.set(h, pp);

                                    String nn = NameP.get(i);
                                    NameP.set(i,NameP.get(h));
                                    NameP.set(h,nn);

                                    String vv = Imag.get(i);
                                    Imag.set(i,Imag.get(h));
                                    Imag.set(h,vv);

                                    String mm = msg.get(i);
                                    msg.set(i,msg.get(h));
                                    msg.set(h,mm);

                                    String gr = gra.get(i);
                                    gra.set(i,gra.get(h));
                                    gra.set(h,gr);
                                }
                            }
                        }
                    }

                    NBIDallB = NBIDall;
                    NBIDallC = NBIDall;

                    // A fresh adapter and manager are built from the current lists. When the
                    // fragment has no activity, the lists still change but nothing is redrawn.
                    if (getActivity() != null) {
                        chattprvAdapter = new ChattprvAdapter(getContext(), PIDall, NameP, Imag, msg, TimesU, mpp, gra);
                        GridLayoutManager manager = new GridLayoutManager(getContext(), 1,
                                GridLayoutManager.VERTICAL, false);
                        dataList.setLayoutManager(manager);
                        dataList.setAdapter(chattprvAdapter);
                        dataList.scrollToPosition(indx);
                    }
                }
            }


            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String prevChildKey) {
            }
            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            }
            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String prevChildKey) {
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                Log.e(TAG, "RDatabase" + databaseError.getMessage());
            }
        });
    }

    /**
     * Fetches the download URL of the image stored under the chat key. After every chat has
     * answered, it sorts all rows and redraws the list.
     */
    void dowimgprof(int index , String UID){

        // Row 0 is drawn at once, so the list shows before any image lookup answers.
        if(index==0) {
            Log.i(TAG, "Imagklm20 " + Imag.get(0));
            if (getActivity() != null) {
                Log.i(TAG, "RDatabaseReauser mppmpp a " + mpp);
                chattprvAdapter = new ChattprvAdapter(getContext(), PIDall, NameP, Imag, msg, TimesU, mpp, gra);
                GridLayoutManager manager = new GridLayoutManager(getContext(), 1,
                        GridLayoutManager.VERTICAL, false);
                dataList.setLayoutManager(manager);
                dataList.setAdapter(chattprvAdapter);
                dataList.scrollToPosition(indx);
            }
        }

        // The image path is the chat key at the root of the bucket. The field is overwritten by
        // each call, so the callbacks rely on UID rather than on dateRef.
        dateRef = storageRef.child(UID);
        dateRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {

                // NBIDalli counts finished lookups, up to the number of chats. Both success and
                // failure count, so a missing image cannot stall the final sort, and a later
                // message's lookup finds them equal and sorts and shows the list again.
                if(NBIDalli<NBIDall) NBIDalli++;
                // The row is looked up again by key, because a sort may have moved it while the
                // request was pending.
                Imag.set(PIDall.indexOf(UID), uri.toString());
                Log.i(TAG, "Imagklm2 " + Imag.get(0));
                Log.i(TAG, "NBIDall " + NBIDall);
                Log.i(TAG, "NBIDalli " + NBIDalli);

                // Only the answer that brings the count level with NBIDall sorts and redraws. For
                // three chats, answers raise NBIDalli to 1, 2 and 3, and only the third redraws.
                if(NBIDall == NBIDalli){
                    Log.i(TAG, "Imagklm2 " + Imag.get(0));
                    NBIDallB = NBIDall;
                    NBIDallC = NBIDall;
                    // A single row needs no sort.
                    if(NBIDalli!=1) {
                        // Exchange sort over all rows, newest first. For times 300, 100, 200, row
                        // 0 stays, then rows 1 and 2 swap, giving 300, 200, 100. The other five
                        // lists swap with TimesU.
                        for (int i = 0; i < NBIDalli - 1; i++) {
                            for (int h = i + 1; h < NBIDalli; h++) {
                                Log.e(TAG, "parmt j" + i);
                                Log.e(TAG, "parmt h" + h);
                                if (Long.parseLong(TimesU.get(i)) < Long.parseLong(TimesU.get(h))) {
                                    String tt = TimesU.get(i);
                                    TimesU.set(i, TimesU.get(h));
                                    TimesU.set(h, tt);

                                    String pp = PIDall.get(i);
                                    PIDall.set(i, PIDall.get(h));
                                    PIDall.set(h, pp);

                                    String nn = NameP.get(i);
                                    NameP.set(i, NameP.get(h));
                                    NameP.set(h, nn);

                                    String vv = Imag.get(i);
                                    Imag.set(i, Imag.get(h));
                                    Imag.set(h, vv);

                                    String mm = msg.get(i);
                                    msg.set(i, msg.get(h));
                                    msg.set(h, mm);

                                    String gr = gra.get(i);
                                    gra.set(i, gra.get(h));
                                    gra.set(h, gr);
                                }
                            }
                        }
                    }

                    Log.i(TAG, "Imagklm2 " + Imag.get(0));
                    // After sorting, blocked chats get the image value "no".
                    for(int i=0 ; i< PIDall.size(); i++) {
                        for (int i1=0 ; i1< Blockedus.size();i1++){
                            if(PIDall.get(i).equals(Blockedus.get(i1))){
                                Imag.set(i,"no");
                                i1=Blockedus.size()+1;
                            }
                        }
                    }
                    // The redraw uses the same adapter rebuild as functappid and scrolls to indx.
                    if (getActivity() != null) {
                        Log.i(TAG, "RDatabaseReauser mppmpp b " + mpp);
                        chattprvAdapter = new ChattprvAdapter(getContext(), PIDall, NameP, Imag, msg, TimesU, mpp, gra);
                        GridLayoutManager manager = new GridLayoutManager(getContext(), 1,
                                GridLayoutManager.VERTICAL, false);
                        dataList.setLayoutManager(manager);
                        dataList.setAdapter(chattprvAdapter);
                        dataList.scrollToPosition(indx);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Handle any errors
                if(NBIDalli<NBIDall) NBIDalli++;
                // A chat whose image lookup fails gets an empty image string, but it still counts
                // toward NBIDalli.
                Imag.set(PIDall.indexOf(UID), "");
                // Same gate and sort as the success path, so the last answer of either kind
                // redraws the list.
                if(NBIDall == NBIDalli){
                    NBIDallB = NBIDall;
                    NBIDallC = NBIDall;
                    if(NBIDalli!=1) {
                        for (int i = 0; i < NBIDalli - 1; i++) {
                            for (int h = i + 1; h < NBIDalli; h++) {
                                Log.e(TAG, "parmt j" + i);
                                Log.e(TAG, "parmt h" + h);
                                if (Long.parseLong(TimesU.get(i)) < Long.parseLong(TimesU.get(h))) {
                                    String tt = TimesU.get(i);
                                    TimesU.set(i, TimesU.get(h));
                                    TimesU.set(h, tt);

                                    String pp = PIDall.get(i);
                                    PIDall.set(i, PIDall.get(h));
                                    PIDall.set(h, pp);

                                    String nn = NameP.get(i);
                                    NameP.set(i, NameP.get(h));
                                    NameP.set(h, nn);

                                    String vv = Imag.get(i);
                                    Imag.set(i, Imag.get(h));
                                    Imag.set(h, vv);

                                    String mm = msg.get(i);
                                    msg.set(i, msg.get(h));
                                    msg.set(h, mm);

                                    String gr = gra.get(i);
                                    gra.set(i, gra.get(h));
                                    gra.set(h, gr);
                                }
                            }
                        }
                    }

                    Log.i(TAG, "Imagklm3 " + Imag.get(0));
                    // On this path blocked rows keep their image value, and only their message is
                    // set to "????", as functappid already does.
                    for(int i=0 ; i< PIDall.size(); i++) {
                        for (int i1=0 ; i1< Blockedus.size();i1++){
                            if(PIDall.get(i).equals(Blockedus.get(i1))){
                                msg.set(i,"????");
                                i1=Blockedus.size()+1;
                            }
                        }
                    }
                    // Redraws with the sorted lists, as in the success path.
                    if (getActivity() != null) {
                        Log.i(TAG, "RDatabaseReauser mppmpp c " + mpp);
                        chattprvAdapter = new ChattprvAdapter(getContext(), PIDall, NameP, Imag, msg, TimesU, mpp, gra);
                        GridLayoutManager manager = new GridLayoutManager(getContext(), 1,
                                GridLayoutManager.VERTICAL, false);
                        dataList.setLayoutManager(manager);
                        dataList.setAdapter(chattprvAdapter);
                        dataList.scrollToPosition(indx);
                    }
                }
            }
        });
    }

    /**
     * Reads the user's "Profile" children. SAcount is stored when it arrives, and mpp is stored
     * and then starts Reauser. Since the chats load only from this callback, mpp already holds the
     * profile value before any functappid reads it.
     */
    void Monname(){
        DatabaseR = FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).child("Profile");
            listeners.add(DatabaseR, new ChildEventListener() {
                        @Override
                        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String prevChildKey) {
                               if(dataSnapshot.getKey().equals("SAcount")){
                                   SAcount=dataSnapshot.getValue(String.class);
                               }
                                // Each added "mpp" child calls Reauser again and registers a
                                // further "ChattOne" listener.
                                if(dataSnapshot.getKey().equals("mpp")) {
                                    mpp = dataSnapshot.getValue(String.class);
                                    Reauser();
                                }
                        }

                        @Override
                        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String prevChildKey) {
                        }

                        @Override
                        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                        }

                        @Override
                        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String prevChildKey) {
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            Log.e(TAG, "DDatabaseError" + databaseError);
                        }

            });
    }
    /**
     * Spaces the rows of the recycler by a fixed gap.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Only the bottom edge is offset, by a height in pixels, so each item, including the
            // last, gets the gap beneath it.
            outRect.bottom = verticalSpaceHeight;
        }
    }
}
