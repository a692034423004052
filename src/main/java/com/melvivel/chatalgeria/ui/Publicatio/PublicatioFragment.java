/*
 * Shows posts from the Firebase Realtime Database "Post" node in a RecyclerView, ten per page,
 * with older pages appended as the user scrolls to the bottom. Loading runs as a chain:
 * onCreateView starts GetBlockUs, its sentinel child starts Monname, and Monname's "mps" child
 * starts Relikep and the first ReaMsg. ReaMsg fills the per-page slot arrays, and after a delay
 * either APReaMsg or DowImag appends those slots to the parallel lists handed to PostAdapt.
 * DowImag also fetches image URLs from Firebase Storage, and the last callback of a batch finishes
 * it. The shared counters countmsgid, countmsgA, countmsgC, coff, SECD and entre tie these steps
 * together, and index i means the same post in every list.
 */
package com.melvivel.chatalgeria.ui.Publicatio;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import java.util.Arrays;

/**
 * Every database listener is registered through listeners, so onDestroyView can detach all of them
 * at once. After each batch the adapter and layout manager are rebuilt from the same parallel
 * lists.
 */
public class PublicatioFragment extends Fragment {

    RecyclerView dataList;
    PostAdapt adapter;
    FirebaseUser user;
    /**
     * DatabaseR holds the current user's Profile reference once Monname runs.
     */
    private DatabaseReference DatabaseR,RDatabaseCountmsg;

    FloatingActionButton fab;
    ImageButton sendpost;
    Intent intent;

    String Loading;
    AlertDialog alertDialogL,alertDialogC;

    /**
     * countmsgid starts at -1 and rises by one per stored post, so it is the index of the last
     * post read. countmsgA starts at -2 and rises by two per post on the image path. countmsgC
     * holds the last index shown after a batch finishes, or -5 while a page request is open.
     */
    int countmsg=0,countmsgid=-1,countmsgA=-2,countmsgB=0,countmsgC=0,ij=0,indx=0,indx2=0;

    /**
     * Parallel lists, one entry per post. imagp and imagpsm start as "" and later receive download
     * URLs. IPI, IPR, ISI and ISR receive only "" placeholders in this class.
     */
    private ArrayList<String> name,like,idpost,imagp,imagps,imagpsm,Likep,imagpsm2,IPI,IPR,ISI,ISR,idus,txt,timesid;
    /**
     * Keys of the user's Bloked node, filled by GetBlockUs and compared with the user part of each
     * post key.
     */
    ArrayList<String> Blockedus;
    DatabaseListeners listeners = new DatabaseListeners();

    /**
     * SECD is both the append delay and the gate for storing children: 2000 while a page is read,
     * 1000 otherwise. entre is 1 once a page's timer is scheduled. contdown is the next slot,
     * Likepv counts SLikep entries, and coff is 1 plus the number of finished batches.
     */
    int ReaMsgc,ii,entre,SECD,contdown,Likepv,coff,fish;

    /**
     * Staging slots for one page. ReaMsg writes slots 9 down to 0, and APReaMsg or DowImag copies
     * the filled slots into the lists.
     */
    String[] timesidT=new String[100],nameT=new String[100],likeT=new String[100],imagpT=new String[100],imagpsT=new String[100]
            ,idusT=new String[100],txtT=new String[100],imagpsmT=new String[100],idpostT=new String[100],LikepT=new String[100],imagpsm2T=new String[100];

    String lang="en";
    // the upper key of the page being read
    String pageKey;

    /**
     * Passed to VerticalSpaceItemDecoration as a raw pixel gap below each item.
     */
    private static final int VERTICAL_ITEM_SPACE = 48;

    SharedPreferences sharedPref;
    StorageReference dateRef,dateRefpost;

    FirebaseStorage storage;
    StorageReference storageRef,storageRefpost;
    /**
     * Both default to "0" until the Profile children arrive. "0" means download that kind of
     * image; "1" in both skips every download and takes the APReaMsg path.
     */
    String mpp="0",mps="0";

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root2 = inflater.inflate(R.layout.fragment_publicatio, container, false);
        dataList = root2.findViewById(R.id.recycler_view);
        idpost=new ArrayList<>();timesid=new ArrayList<>();like=new ArrayList<>();name=new ArrayList<>();idus=new ArrayList<>();
        imagp=new ArrayList<>();txt=new ArrayList<>();imagps=new ArrayList<>();imagpsm=new ArrayList<>();Likep=new ArrayList<>();
        Blockedus=new ArrayList<>();imagpsm2=new ArrayList<>();
        IPI=new ArrayList<>();
        IPR=new ArrayList<>();
        ISI=new ArrayList<>();
        ISR=new ArrayList<>();

        // The language comes from the "appchatlang" key, which defaults to "en". Any value other
        // than "fr" or "ar" keeps the default Loading string.
        sharedPref = getActivity().getSharedPreferences("BstDevStd.chatalgerie", Context.MODE_PRIVATE);
        lang  = sharedPref.getString("appchatlang", "en");

        Loading =getString(R.string.Loading);
        if(lang.equals("fr")) {
            Loading =getString(R.string.Loading_fr);
        }
        if(lang.equals("ar")) {
            Loading =getString(R.string.Loading_ar);
        }

        alertDialogC = new AlertDialog.Builder(getContext()).create();
        alertDialogC.setTitle(Loading);
        alertDialogC.setMessage(Loading);
        alertDialogC.setCancelable(false);

        // The dialog is shown at once and cannot be cancelled. It is dismissed only when a batch
        // finishes in APReaMsg or in the last image callback.
        alertDialogC.show();


        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();
        storageRefpost = storage.getReference();
        // The user must be signed in, because GetBlockUs, Monname and Relikep all call
        // user.getUid().
        user = FirebaseAuth.getInstance().getCurrentUser();
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        dataList.setLayoutManager(llm);
        dataList.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        // These are the idle values. SECD 1000 keeps the child gate closed, and coff 1 means no
        // batch has finished yet.
        ii=0;
         entre=0;
         SECD=1000;
         contdown=1000-1;
        coff=1;


        alertDialogL = new AlertDialog.Builder(getContext()).create();
        alertDialogL.setTitle("Loading");
        alertDialogL.setMessage("Loading");
        alertDialogL.setCancelable(false);

        dataList.setHasFixedSize(true);
        if(getActivity() != null) {
            adapter = new PostAdapt( getContext(),timesid,name,like,idpost,imagp,txt,imagpsm,Likep,mpp,mps);
            // reverseLayout is true only for this empty first layout; every rebuild after a batch
            // passes false.
            GridLayoutManager gridLayoutManager= new GridLayoutManager(getContext(),1,GridLayoutManager.VERTICAL,true);
            dataList.setLayoutManager(gridLayoutManager);

            dataList.setAdapter(adapter);


        }
        Log.e(TAG, "Monname 0");
        // Starts the loading chain. No posts are requested until the blocked list and the profile
        // settings have been read.
        GetBlockUs();
        ReaMsgc=10;
        // Pagination listener.
        dataList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
               // This guard keeps idpost.get(idpost.size() - 1) from running on an empty list.
               if(!idpost.isEmpty()) {
                   // canScrollVertically(1) is false once the list cannot scroll further down.
                   if (!recyclerView.canScrollVertically(1) && newState == recyclerView.SCROLL_STATE_IDLE) {
                       // load the next page once the bottom is reached and the list is complete
                       if((coff<=10) && (countmsgC + 1 == adapter.getItemCount())){
                       // Setting -5 makes the equality fail until the next batch resets countmsgC,
                       // so repeated idle events at the bottom start only one request. coff<=10
                       // allows requests only while at most nine batches have finished.
                       countmsgC = -5;
                       Log.e(TAG, "onScrollStateChanged sizebb " + idpost.get(idpost.size() - 1));
                       indx = countmsgB;
                       // The last entry in idpost is slot 9 of the latest page, which holds the
                       // smallest key loaded so far. endBefore on that key therefore fetches the
                       // next ten older posts, or as many as remain.
                       ReaMsg(idpost.get(idpost.size() - 1));
                   }
                   }
               }
            }
        });
        // Remembers the first visible position after each scroll, so every rebuild can call
        // scrollToPosition(indx2) and keep the reader at the same place.
        dataList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                 if(newState==RecyclerView.SCROLL_STATE_IDLE) {
                     // The cast holds for the GridLayoutManager set later, because
                     // GridLayoutManager extends LinearLayoutManager.
                     LinearLayoutManager layoutManager = (LinearLayoutManager) dataList.getLayoutManager();
                     int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                     Log.e(TAG, "findFirstVisibleItemPosition "+firstVisibleItemPosition);
                     indx2= firstVisibleItemPosition;
                 }
            }
        });
         fab = root2.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating button opens the Ajoupost activity.
                intent = new Intent(getContext(), Ajoupost.class);
                startActivity(intent);
            }
        });
        return root2;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches every listener registered through listeners.add, including one query listener
        // per page read.
        listeners.removeAll();
    }
    /**
     * Collects the keys of the user's blocked list. If no child is named "zzzzzzzzzz", Monname is
     * never called and no posts load.
     */
    void GetBlockUs(){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference RDatabase = database.getReference().child("Users").child(user.getUid()).child("Bloked");
        listeners.add(RDatabase, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

                // Every key is added, the sentinel included.
                Blockedus.add(dataSnapshot.getKey());

                // the "zzzzzzzzzz" key is the last one of the blocked list
                if(dataSnapshot.getKey().equals("zzzzzzzzzz")){
                    Monname();
                }

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On cancellation the error is only logged, and the chain stops here.
                Log.e(TAG, "DDatabaseError2 " + databaseError);
            }
        });
    }
    /**
     * Reads the user's Profile settings mpp and mps. Children first arrive in key order, so "mpp"
     * is set before "mps" triggers the first page.
     */
    void Monname(){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseR = database.getReference().child("Users").child(user.getUid()).child("Profile");
        listeners.add(DatabaseR, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
                Log.e(TAG, "Monname 1");
                    if(dataSnapshot.getKey().equals("mpp")){
                     mpp=dataSnapshot.getValue(String.class);
                    }
                    if(dataSnapshot.getKey().equals("mps")){
                        Log.e(TAG, "Monname 2");
                    mps=dataSnapshot.getValue(String.class);
                        Relikep();
                    // The first page is the ten posts whose keys sort just before this fixed key.
                    ReaMsg("3973348059415");
                    }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.e(TAG, "DDatabaseError" + databaseError);
            }
        });
    }
    /**
     * Keys of posts the user has liked. The array starts with 1000 slots and grows in Relikep.
     */
    private String[] SLikep=new String[1000];
    /**
     * Listens to the user's Likep node and appends each key to SLikep. ReaMsg compares posts only
     * against the keys that have arrived by the time each post is stored.
     */
    void Relikep(){
        Likepv=0;
        FirebaseDatabase databaseA=FirebaseDatabase.getInstance();
        DatabaseReference RDatabaseA=databaseA.getReference().child("Users").child(user.getUid()).child("Likep");

        listeners.add(RDatabaseA, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                Log.e(TAG, "Likep"+snapshot.getKey());
                // SLikep doubles in size whenever it is full.
                if(Likepv==SLikep.length) SLikep=Arrays.copyOf(SLikep,Likepv*2);
                SLikep[Likepv]=snapshot.getKey();
                Log.e(TAG, "bl SLikep 22 "+SLikep[Likepv]+" Likepv "+Likepv);
                Likepv++;

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e(TAG, "RDatabase" + error.getMessage());


            }
        });
    }
    /**
     * Finishes a batch without downloads. For example, a first page of 7 posts leaves countmsgid
     * at 6, so the copy starts at 0+9-6=3 and takes slots 3 to 9. A full second page gives
     * 10+9-19=0.
     */
    void APReaMsg(){

        // Every list gets one entry per post of the page, including the empty image and IP
        // placeholders, so that index i refers to the same post in all of them. A page of n
        // posts filled slots 10-n to 9 only.
        for(int iiii=idpost.size()+9-countmsgid;iiii<=9;iiii++) {
            idpost.add(idpostT[iiii]);
            timesid.add(timesidT[iiii]);
            idus.add(idusT[iiii]);
            like.add(likeT[iiii]);
            name.add(nameT[iiii]);
            txt.add(txtT[iiii]);
            imagpsm2.add(imagpsm2T[iiii]);
            // On this path no URLs are fetched, so both image lists keep "" for these posts.
            imagpsm.add("");
            imagp.add("");
            Likep.add(LikepT[iiii]);

            IPI.add("");
            IPR.add("");
            ISI.add("");
            ISR.add("");

        }

        // The adapter and a one-column layout manager are rebuilt from the full lists rather than
        // notified of the change.
        if(getActivity() != null) {
            adapter = new PostAdapt( getContext(),timesid,name,like,idpost,imagp,txt,imagpsm,Likep,mpp,mps);
            dataList.setAdapter(adapter);
            GridLayoutManager gridLayoutManager= new GridLayoutManager(getContext(),1,GridLayoutManager.VERTICAL,false);
            dataList.setLayoutManager(gridLayoutManager);
            dataList.scrollToPosition(indx2);
            // Makes countmsgC+1 match the item count again, which lets the bottom-scroll listener
            // request the next page.
            countmsgC=countmsgid;
        }
        // These steps end the batch: dismiss the dialog, count the batch in coff, close the gate
        // with SECD 1000, and reset entre so the next page can schedule its timer.
        alertDialogC.dismiss();
        coff+=1;
        SECD=1000;
        entre=0;

    }
    /**
     * Each call adds a new query listener that stays registered until onDestroyView. Children it
     * reports later only move contdown.
     */
    void ReaMsg(String messageid){

        // contdown is the slot for the next child. Children arrive in ascending key order, so the
        // first one goes to slot 9 and the tenth, with the largest key, to slot 0. A page of n
        // posts stops at slot 10-n.
        contdown=9;
        // Opens the gate so this page's children are stored.
        SECD=2000;
        // onChildAdded compares the captured messageid with pageKey, so a listener from an earlier
        // page cannot write into this page's slots.
        pageKey=messageid;



        // read up to 10 posts before the given key, newest stored at the highest index
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // limitToLast(10) with endBefore returns the ten largest keys below messageid, delivered
        // in ascending order.
        Query RDatabase = database.getReference().child("Post") .orderByKey().endBefore(messageid).limitToLast(10);
        listeners.add(RDatabase, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

                Log.e(TAG, "SECD*1 "+SECD);
                // Only children of the page being read, delivered while SECD is 2000, are stored.
                // ReaMsg sets it to 2000, and every batch completion sets it back to 1000, so a
                // child added to this query later only moves contdown and is never copied into
                // the slot arrays, even after a page that brought no children.
                if(SECD==2000 && messageid.equals(pageKey)) {

                    countmsgid = countmsgid + 1;
                    idpostT[contdown] = dataSnapshot.getKey();
                    // The key is split on "_": part 0 is the time and part 2 is the poster's id. A
                    // key with fewer than three parts throws here.
                    String[] splitidMes = dataSnapshot.getKey().split("_", 0);
                    timesidT[contdown] = splitidMes[0];

                    idusT[contdown] = splitidMes[2];
                    likeT[contdown] = dataSnapshot.child("Like").getValue(String.class);
                    nameT[contdown] = dataSnapshot.child("Name").getValue(String.class);

                    txtT[contdown] = dataSnapshot.child("txt").getValue(String.class);
                    imagpsm2T[contdown] = dataSnapshot.child("Image").getValue(String.class);

                    // A post from a blocked user keeps its slot but shows "Blocked" and "????".
                    // Setting iBloc past the size ends the scan.
                    for (int iBloc = 0; iBloc < Blockedus.size(); iBloc++) {
                        if (idusT[contdown].equals(Blockedus.get(iBloc))) {
                            nameT[contdown] = "Blocked";
                            txtT[contdown] = "????";
                            iBloc = Blockedus.size() + 1;
                        }
                    }
                    int i = 0;
                    for (i = 0; i < 10; i++) {
                        // Each slot defaults to "0", meaning not liked.
                        LikepT[contdown] = "0";
                    }
                    // On the first match with a liked key the slot becomes "1", and i = Likepv
                    // ends the scan.
                    for (i = 0; i < Likepv; i++) {
                        if (SLikep[i].equals(idpostT[contdown])) {
                            LikepT[contdown] = "1";

                            Log.e(TAG, "LikepT[contdown]" + LikepT[contdown]);

                            i = Likepv;
                        }
                    }

                    // Only both settings equal to "1" skip image loading. Every other combination
                    // goes through DowImag.
                    if (mps.equals("1") && mpp.equals("1")) {
                        // entre lets only the first child of a page schedule the append, so each
                        // page gets one timer.
                        if (entre == 0) {
                            entre = 1;
                            alertDialogC.show();
                            // The page is appended SECD ms (2000) after the first child arrives,
                            // not after the tenth. Only the slots this batch filled are read then.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    APReaMsg();


                                }
                            }, SECD);
                        }
                    } else {

                        if (entre == 0) {
                            entre = 1;
                            alertDialogC.show();
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    DowImag();
                                }
                            }, SECD);
                        }
                    }
                }
                // This runs for every child, stored or not.
                contdown=contdown-1;

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
                // A changed post updates only its like count in the list. The adapter is not
                // rebuilt here.
                for(int i=0;i<idpost.size();i++){

                    if(dataSnapshot.getKey().equals(idpost.get(i))){
                        like.set(i,dataSnapshot.child("Like").getValue(String.class));
                        Log.e(TAG, "onChildChanged sss "+like.get(i));
                        i=idpost.size();
                    }
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // A removed post keeps its row with the text and post image emptied, so the
                // indexes stay aligned across the lists.
                for(int ii=0;ii<idpost.size();ii++){
                    if(idpost.get(ii).equals(dataSnapshot.getKey())){
                        txt.set(ii,"");
                        imagpsm.set(ii,"");
                    }
                }
                if(getActivity() != null) {
                    // The rebuild uses the same pattern as the end of a batch but changes neither
                    // coff nor the dialog.
                    adapter = new PostAdapt( getContext(),timesid,name,like,idpost,imagp,txt,imagpsm,Likep,mpp,mps);
                    dataList.setAdapter(adapter);
                    GridLayoutManager gridLayoutManager= new GridLayoutManager(getContext(),1,GridLayoutManager.VERTICAL,false);
                    dataList.setLayoutManager(gridLayoutManager);
                    dataList.scrollToPosition(indx2);
                    countmsgC=countmsgid;
                }

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.e(TAG, "RDatabase" + databaseError.getMessage());
            }
        });

    }

    /**
     * Finishes a batch with downloads. It appends the page like APReaMsg, then fetches each new
     * post's images and counts every result in countmsgA until the total reaches countmsgid*2.
     */
    void DowImag(){
        // first is the list size before the append, and the download loop below starts there.
        int first=idpost.size();
        for(int iiii=first+9-countmsgid;iiii<=9;iiii++) {
            idpost.add(idpostT[iiii]);
            timesid.add(timesidT[iiii]);
            idus.add(idusT[iiii]);
            like.add(likeT[iiii]);
            name.add(nameT[iiii]);
            txt.add(txtT[iiii]);
            imagpsm2.add(imagpsm2T[iiii]);
            imagpsm.add("");
            imagp.add("");
            Likep.add(LikepT[iiii]);

            IPI.add("");
            IPR.add("");
            ISI.add("");
            ISR.add("");

        }

        if(getActivity() != null) {
            adapter = new PostAdapt( getContext(),timesid,name,like,idpost,imagp,txt,imagpsm,Likep,mpp,mps);
            dataList.setAdapter(adapter);
            GridLayoutManager gridLayoutManager= new GridLayoutManager(getContext(),1,GridLayoutManager.VERTICAL,false);
            dataList.setLayoutManager(gridLayoutManager);
            dataList.scrollToPosition(indx2);
            countmsgC=countmsgid;
        }
        fish=0;
        // countmsgid is the index of the last post appended, so this walks the entries DowImag
        // just added. For example, on a full second page countmsgid is 19 and i runs from 10 to 19.
        for(int i=first;i<=(countmsgid);i++){
            // With mps "0" the post image is fetched; otherwise its share of countmsgA is counted
            // at once.
            if(mps.equals("0")){
                Log.e(TAG, "imagpsm2.get(i) "+imagpsm2.get(i));
                // A post whose Image value is "cod_null_null_null" is counted immediately instead
                // of downloaded.
                if(!imagpsm2.get(i).equals("cod_null_null_null")){
                  dowimgpost(i,imagpsm2.get(i));
                }else {
                    imagpsm.set(i,"");
                    countmsgA++;
                }
            }else {
                countmsgA++;
            }
            // With mpp "0" the poster's profile picture is fetched by user id; otherwise it is
            // counted at once.
            if(mpp.equals("0")){
                dowimgprof(i,idus.get(i));
            }else {
                countmsgA++;
            }

        }



    }
    /**
     * Looks up the download URL stored at the storage path named by the poster's id and writes it
     * into imagp at index i. Success and failure both count toward countmsgA, so one missing image
     * cannot hold the batch open.
     */
    void dowimgprof(int i,String id){
        dateRef = storageRef.child(id);
        dateRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // i is captured for each call, so a result lands on its own row whatever order the
                // callbacks finish in.
                imagp.set(i,uri.toString());
                countmsgA++;

                // Each post adds two to countmsgA: one for its post image and one for its profile
                // picture, counted either here or directly in DowImag. countmsgA starts at -2, so
                // for the first page (countmsgid 9, target 18) the refresh runs on the last of the
                // 20 increments.
                if (countmsgA == countmsgid*2) {
                    countmsgC=countmsgB;
                    Log.e(TAG,"fish==2 A"+fish);
                    if(getActivity() != null) {
                        adapter = new PostAdapt( getContext(),timesid,name,like,idpost,imagp,txt,imagpsm,Likep,mpp,mps);
                        dataList.setAdapter(adapter);
                        GridLayoutManager gridLayoutManager= new GridLayoutManager(getContext(),1,GridLayoutManager.VERTICAL,false);
                        dataList.setLayoutManager(gridLayoutManager);
                        dataList.scrollToPosition(indx2);
                        countmsgC=countmsgid;
                    }
                    // Only the callback that makes countmsgA equal countmsgid*2 ends the batch, as
                    // in APReaMsg.
                    coff+=1;
                    SECD=1000;
                    entre=0;
                    alertDialogC.dismiss();
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // A failed lookup leaves an empty URL but still counts.
                imagp.set(i,"");
                countmsgA++;
                if (countmsgA == countmsgid*2) {

                    Log.e(TAG, "sscountmsgA " + countmsgA);
                    Log.e(TAG, "sscountmsgid " + countmsgid);

                    Log.e(TAG,"fish==2 B"+fish);
                    if(getActivity() != null) {
                        adapter = new PostAdapt( getContext(),timesid,name,like,idpost,imagp,txt,imagpsm,Likep,mpp,mps);
                        dataList.setAdapter(adapter);
                        GridLayoutManager gridLayoutManager= new GridLayoutManager(getContext(),1,GridLayoutManager.VERTICAL,false);
                        dataList.setLayoutManager(gridLayoutManager);
                        dataList.scrollToPosition(indx2);
                        countmsgC=countmsgid;
                    }
                    coff+=1;
                    SECD=1000;
                    entre=0;
                    alertDialogC.dismiss();
                }

            }
        });    }
    /**
     * Same pattern as dowimgprof, but the storage path is the post's Image value and the result
     * goes into imagpsm.
     */
    void dowimgpost(int i,String id){
        Log.e(TAG,"dowimgprofa"+i);
        Log.e(TAG,"dowimgprofb"+id);
        dateRefpost = storageRefpost.child(id);
        dateRefpost.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                imagpsm.set(i,uri.toString());
                countmsgA++;
                if (countmsgA == countmsgid*2) {
                    Log.e(TAG,"fish==2 c"+fish);

                    if(getActivity() != null) {
                        adapter = new PostAdapt( getContext(),timesid,name,like,idpost,imagp,txt,imagpsm,Likep,mpp,mps);
                        dataList.setAdapter(adapter);
                        GridLayoutManager gridLayoutManager= new GridLayoutManager(getContext(),1,GridLayoutManager.VERTICAL,false);
                        dataList.setLayoutManager(gridLayoutManager);
                        dataList.scrollToPosition(indx2);
                        countmsgC=countmsgid;
                    }
                    coff+=1;
                    SECD=1000;
                    entre=0;
                    alertDialogC.dismiss();
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Failure clears the post image and still counts, so the batch can finish.
                imagpsm.set(i,"");
                countmsgA++;
                if (countmsgA == countmsgid*2) {

                    Log.e(TAG, "sscountmsgA " + countmsgA);
                    Log.e(TAG, "sscountmsgid " + countmsgid);

                    Log.e(TAG,"fish==2 d"+fish);
                    if(getActivity() != null) {
                        adapter = new PostAdapt( getContext(),timesid,name,like,idpost,imagp,txt,imagpsm,Likep,mpp,mps);
                        dataList.setAdapter(adapter);
                        GridLayoutManager gridLayoutManager= new GridLayoutManager(getContext(),1,GridLayoutManager.VERTICAL,false);
                        dataList.setLayoutManager(gridLayoutManager);
                        dataList.scrollToPosition(indx2);
                        countmsgC=countmsgid;
                    }
                    coff+=1;
                    SECD=1000;
                    entre=0;
                    alertDialogC.dismiss();
                }

            }
        });    }






    /**
     * Adds a fixed gap below every item, the last one included, without drawing anything.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = verticalSpaceHeight;

        }
    }
    /**
     * Draws a divider under each visible child, using either the theme's listDivider or a given
     * drawable resource.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable divider;
        private final int[] ATTRS = new int[]{android.R.attr.listDivider};

        public DividerItemDecoration(Context context) {
            // The styled attributes are read once and recycled right away; only the drawable is
            // kept.
            final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
            this.divider = styledAttributes.getDrawable(0);
            styledAttributes.recycle();
        }

        public DividerItemDecoration(Context context, int resId) {
            this.divider = ContextCompat.getDrawable(context, resId);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // The divider spans the width inside the RecyclerView's left and right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Each divider starts at the child's bottom plus its bottom margin and is as tall
                // as the drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

}
