/*
 * Shows the users under the Firebase Realtime Database "Users" node as a paged two-column grid,
 * labels the ones in the current user's blocked list, and looks up each user's picture URL in
 * Firebase Storage. Startup runs as a chain: onCreateView calls GetBlockUs, which collects blocked
 * keys until a sentinel key arrives, and then RealD() reads the profile's mpp value and loads the
 * first page. RealD(String) appends up to 100 users to parallel lists that the adapter shares.
 * After a 2 s delay, either funcdowimage (when mpp is "0") or APReaMsg closes the batch. Reaching
 * the bottom of a closed batch loads the next page after the last key, and SECD, entre and the
 * countmsg counters keep the batches in step.
 */
package com.melvivel.chatalgeria.ui.User;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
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
import com.google.firebase.database.Query;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.melvivel.chatalgeria.DatabaseListeners;
import com.melvivel.chatalgeria.R;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends Fragment {

    private static final String TAG = "ContentValues";

    FirebaseUser user;
    /**
     * First visible grid position, recorded whenever scrolling stops; every rebuild of the layout
     * manager scrolls back to it so the user keeps their place.
     */
    int indx2;
    /**
     * Parallel lists in which entry k of ID, Name, Age, Gnr and images describes the same user,
     * and the adapter is built over these same list objects. Name holds "Blocked" in place of the
     * profile name for blocked users, and images holds "" until the storage lookup ends, then a
     * URL or "no".
     */
    List<String> Name;
    List<String> Age;
    List<String> ID;
    List<String> Gnr;
    List<String> images;
    /**
     * Keys read from the current user's Bloked node, including the sentinel key that triggers the
     * profile read.
     */
    List<String> Blockedus;

    RecyclerView dataList;
    AlertDialog alertDialogL;

    AdapterR adapter;

    FirebaseStorage storage;
    StorageReference storageRef;
    StorageReference dateRef;

    /**
     * photoRequestsDone counts completed image requests. countmsgid is the index of the last loaded user, with
     * -1 meaning none. countmsgic is the index of the first user whose image has not been
     * requested.
     */
    int photoRequestsDone=0;
    int countmsgid=-1;
    int countmsgic=0;

    /**
     * Set to countmsgid when a batch closes. The bottom-of-list check fires only when
     * countmsgidb+1 equals the adapter's item count, and it sets -5 while a page request is in
     * flight so repeated bottom hits do nothing.
     */
    int countmsgidb=0;
    int index=0;
    /**
     * 1000 while a page is being accepted and 500 once it is closed; onChildAdded ignores children
     * unless the value is 1000, so children arriving after a batch closes are dropped.
     */
    int SECD;

    String[] NameT = new String[1000];
    String[] IDT = new String[1000];
    String[] AgeT = new String[1000];
    String[] GnrT = new String[1000];
    String[] imagesT = new String[1000];


    /**
     * Value of the user's Profile/mpp child, passed to the adapter. "0" sends batches through
     * image loading, and any other value sends them through APReaMsg without images.
     */
    String mpp="0";
    private DatabaseReference DatabaseRB;
    DatabaseListeners listeners = new DatabaseListeners();
    int contdown;
    int contdownB;
    int coff;
    /**
     * 0 until the first child of a batch arrives, then 1, so that only one dialog and one delayed
     * close are scheduled per batch; it returns to 0 when the batch closes.
     */
    int entre;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_user, container, false);
        dataList=rootView.findViewById(R.id.dataList);
        user= FirebaseAuth.getInstance().getCurrentUser();
        Name=new ArrayList<>();
        ID=new ArrayList<>();
        Age=new ArrayList<>();
        Gnr=new ArrayList<>();
        images=new ArrayList<>();
        Blockedus=new ArrayList<>();
        SECD=1000;
        contdown=0;
        coff=1;
        entre=0;
        indx2=0;

        storage = FirebaseStorage.getInstance();

        // Create a storage reference from our app
        storageRef = storage.getReference();


        // Non-cancelable dialog shown while a page loads and dismissed when the batch closes.
        alertDialogL=new AlertDialog.Builder(getContext()).create();
        alertDialogL.setTitle("Loading");
        alertDialogL.setMessage("Loading");
        alertDialogL.setCancelable(false);

        if(getActivity()!=null) {
            // The adapter reads the same list objects filled later by RealD(String), so appended
            // users reach it without new lists.
            adapter = new AdapterR(getContext(), ID, Name, Age, Gnr, images, mpp);

            GridLayoutManager   gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
            dataList.setLayoutManager(gridLayoutManager);
            dataList.setAdapter(adapter);

        }

        dataList.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Example: 100 users loaded and closed gives countmsgidb 99 and an item count of
                // 100. Stopping at the bottom then satisfies 99+1==100, sets countmsgidb to -5 and
                // requests the 100 keys after the last loaded ID.
                if(ID.size()>0) {
                    if (!recyclerView.canScrollVertically(1)&&newState==RecyclerView.SCROLL_STATE_IDLE) {
                        Log.e(TAG, "onScrollStateChanged countmsgidb " + countmsgidb+" getItemCount "+adapter.getItemCount());
                        if(((countmsgidb+1)==adapter.getItemCount())){
                        countmsgidb=-5;
                        RealD(ID.get(ID.size() - 1));

                        }
                    }
                }
            }
        });

        dataList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // GridLayoutManager extends LinearLayoutManager, so this cast holds for the
                    // grid managers set in this class.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) dataList.getLayoutManager();

                    Log.e(TAG, "findFirstVisibleItemPosition " + layoutManager.findFirstVisibleItemPosition());
                    indx2=layoutManager.findFirstVisibleItemPosition();

                }
            }
        });


        // Starts the load chain: blocked keys first, then the profile, then the first page.
        GetBlockUs();


        return rootView;
    }

    /**
     * Adds each child key of the current user's Bloked node to Blockedus and starts the profile
     * read only when the key "zzzzzzzzzz" arrives. Without that key, no users are ever loaded.
     */
    void GetBlockUs(){
        Query query=FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).child("Bloked");
        listeners.add(query, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                Blockedus.add(snapshot.getKey());
                if(snapshot.getKey().equals("zzzzzzzzzz")) {
                    RealD();
                }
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
                Log.e(TAG, "DDatabaseError2 " + error);

            }
        });
    }

    /**
     * Closes a batch when mpp is not "0". It restores the grid and the scroll position, records
     * the batch as done in countmsgidb (only when attached to an activity), hides the dialog,
     * stops accepting children through SECD and re-arms entre. No URLs are requested, so images
     * stays "" for these users.
     */
    void APReaMsg()
    {

        if(getActivity()!=null) {
            GridLayoutManager   gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
            dataList.setLayoutManager(gridLayoutManager);
            dataList.scrollToPosition(indx2);
            countmsgidb=countmsgid;

        }
        alertDialogL.dismiss();
        coff++;
        SECD=500;
        entre=0;
        }

    /**
     * Loads a page of up to 100 Users children whose keys sort after inx. SECD goes back to 1000
     * first so that the new listener's children are accepted.
     */
    void RealD(String inx)
    {
        SECD=1000;
        Query query=FirebaseDatabase.getInstance().getReference()
                .child("Users").orderByKey().startAfter(inx).limitToFirst(100);
        listeners.add(query, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                if(SECD==1000)
                {
                    // countmsgid and contdown both advance once per accepted child, so contdown
                    // indexes the entry just appended.
                    countmsgid++;
                    ID.add(snapshot.getKey());
                    Name.add(snapshot.child("Profile").child("psido").getValue(String.class));
                    Age.add(snapshot.child("Profile").child("age").getValue(String.class));
                    Gnr.add(snapshot.child("Profile").child("genre").getValue(String.class));
                    images.add("");
                    Log.i(TAG, "msgcapte a " + ID.get(contdown)+" "+contdown );


                    // Compares the new ID with each blocked key; setting i past the size ends the
                    // loop after the first match.
                    for (int i = 0; i < Blockedus.size(); i++) {
                        if (ID.get(contdown).equals(Blockedus.get(i))) {
                            Name.set(contdown, "Blocked");
                            i = Blockedus.size() + 1;
                        }
                    }

                    if (mpp.equals("0")) {

                        // The first child of a batch shows the dialog and schedules funcdowimage 2
                        // s later. Children arriving within that window are appended without
                        // scheduling again.
                        if (entre == 0) {
                            entre = 1;
                            alertDialogL.show();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    funcdowimage();

                                }
                            }, 2000);
                        }


                    } else if (entre == 0) {
                        // The same single schedule per batch, but closing through APReaMsg because
                        // images are not loaded for this mpp.
                        entre = 1;
                        alertDialogL.show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                APReaMsg();
                            }
                        }, 2000);

                    }
                    contdown++;
                }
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
                Log.e(TAG, "DDatabaseError2 " + error);

            }
        });
    }

    /**
     * Closes a batch when mpp is "0" and requests a picture URL for each user not yet requested,
     * indexes countmsgic through countmsgid. Example: the first page of 100 covers 0..99 and
     * leaves countmsgic at 100, and the next page covers 100..199.
     */
    void funcdowimage()
    {

        if(getActivity()!=null) {
            GridLayoutManager   gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
            dataList.setLayoutManager(gridLayoutManager);
            dataList.scrollToPosition(indx2);
        }

        alertDialogL.dismiss();
        for(int i=countmsgic;i<=countmsgid;i++)
        funcdowimage2(i,ID.get(i));
        // This runs before any URL callback, so the callbacks compare photoRequestsDone against
        // the total issued, including this batch.
        countmsgic=countmsgid+1;

        coff++;
        SECD=500;
        entre=0;
        countmsgidb=countmsgid;

    }

    /**
     * Looks up the download URL of the storage object named by the user id and writes it into
     * images at index i, or "no" on failure. Both outcomes count toward photoRequestsDone.
     */
    void funcdowimage2(final int i, String id)
    {

        dateRef = storageRef.child(id);

        // Get the download URL
        dateRef.getDownloadUrl()
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUrl) {

                        photoRequestsDone++;

                        Log.d(TAG, "photoRequestsDone " + photoRequestsDone+" countmsgid "+countmsgid);
                        images.set(i, downloadUrl.toString());
                        // photoRequestsDone counts finished requests, successes and failures alike, across all
                        // batches. It equals countmsgic only when every request issued so far has
                        // finished. If a previous batch is still running, the check waits for it.
                        if (photoRequestsDone == countmsgic) {
                            if(getActivity()!=null) {
                                // Builds a fresh adapter over the same lists and rebuilds the grid
                                // manager, scrolled back to indx2.
                                adapter = new AdapterR(getContext(), ID, Name, Age, Gnr, images, mpp);
                                GridLayoutManager   gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
                                dataList.setLayoutManager(gridLayoutManager);
                                dataList.scrollToPosition(indx2);

                            }

                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                photoRequestsDone++;

                Log.d(TAG, "photoRequestsDone " + photoRequestsDone+" countmsgid "+countmsgid);

                // "no" separates a failed lookup from the "" of an unrequested image.
                images.set(i, "no");
                if (photoRequestsDone == countmsgic) {
                    if(getActivity()!=null) {
                        adapter = new AdapterR(getContext(), ID, Name, Age, Gnr, images, mpp);

                        GridLayoutManager   gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
                        dataList.setLayoutManager(gridLayoutManager);
                        dataList.scrollToPosition(indx2);

                    }

                }
            }
        });

    }


    /**
     * Listens to the current user's Profile children. When the mpp child arrives, it stores the
     * value and loads the first page from "000000000", so only keys sorting after that string are
     * read.
     */
    void RealD()
    {
        DatabaseRB=FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).child("Profile");
        listeners.add(DatabaseRB, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                    if (snapshot.getKey().equals("mpp")) {


                        mpp=snapshot.getValue(String.class);
                        RealD("000000000");

                    }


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
                Log.e(TAG, "DDatabaseError" + error);

            }
        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Calls removeAll on the registry that every query in this class was added to, as the view
        // is torn down.
        listeners.removeAll();
    }
}
