/*
 * Shows the signed-in user's profile visitors as a paged, newest-first list. Monname watches the
 * user's Profile node, and once its mpp value arrives it calls functappid. functappid reads
 * visitor entries keyed "time_userid" from Visito, two at a time and older than a cursor, into
 * four index-aligned lists. When mpp is "0", dowimgprof fetches each visitor's image URL from
 * Storage, and the lists are sorted and the adapter rebuilt only after every requested download
 * has answered; otherwise this happens on each added entry. Scrolling to the end requests the next
 * page, and onDestroy hands listener cleanup to the shared holder.
 */
package com.melvivel.chatalgeria.ui.Parammatre;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.firebase.database.Query;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.melvivel.chatalgeria.DatabaseListeners;
import com.melvivel.chatalgeria.R;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.List;

public class Visitor extends AppCompatActivity {
    private static final String TAG = "ContentValues";
    /**
     * Profile flag read from Profile/mpp: "0" selects per-visitor image downloads, any other value
     * skips them, and it is also passed to each new adapter.
     */
    String mpp="0";
    StorageReference dateRef;
    FirebaseStorage storage;
    StorageReference storageRef;
    private DatabaseReference DatabaseR;
    FirebaseUser user;
    /**
     * NBIDall is the index of the last added entry, starting at -1 so the first entry gets 0.
     * NBIDalli counts answered image downloads the same way, so the two being equal means every
     * requested download has answered.
     */
    int NBIDall=-1,NBIDalli=-1;
    /**
     * countmsgidb holds the last index after the latest sort, which is the oldest entry, and picks
     * the next cursor. countmsgidc gates paging: it equals that index once a page is settled and
     * -5 while a request is pending.
     */
    int countmsgidb=0,countmsgidc=0;
    /**
     * Parallel lists holding one visitor per index; every reorder swaps all four together so they
     * stay aligned.
     */
    List<String> Name,ImagP,Userid,Times;
    RecyclerView dataList;
    Visitoadapt visitoadapt;
    /**
     * Every database listener here is registered through this holder so onDestroy can remove them
     * with one call.
     */
    DatabaseListeners listeners = new DatabaseListeners();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visitor);
        dataList = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        dataList.setLayoutManager(linearLayoutManager);
        // Adds a 30 pixel gap below each row; see VerticalSpaceItemDecoration.
        dataList.addItemDecoration(new VerticalSpaceItemDecoration(30));
        dataList.setHasFixedSize(true);
         // A signed-in user is required: Monname and functappid call getUid on this without a null
         // check.
         user= FirebaseAuth.getInstance().getCurrentUser();
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();
        Userid =new ArrayList<>();
        Name=new ArrayList<>();
        Times =new ArrayList<>();
        ImagP=new ArrayList<>();
        // The adapter and a one-column vertical GridLayoutManager, which replaces the linear one
        // set above, are installed only when AccessController.getContext returns non-null. The
        // adapter shares the live lists, so it starts out empty.
        if (AccessController.getContext()!= null){
            visitoadapt =new Visitoadapt(this.getApplication(),Times,Userid,Name,ImagP,mpp);
            GridLayoutManager  mGridLayoutManage=new GridLayoutManager(this.getApplication(), 1, GridLayoutManager.VERTICAL, false);
            dataList.setLayoutManager(mGridLayoutManage);
            dataList.setAdapter(visitoadapt);}
        // Load the next page once the list is scrolled to its end
        dataList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging needs at least one loaded entry, because the cursor is read from Times.
                if(Times.size()>0){
                    if (!recyclerView.canScrollVertically(1)
                            && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // countmsgidc matches the adapter's last index only after a load has
                        // settled. Setting it to -5 makes this test fail on later scroll events
                        // until functappid or dowimgprof resets it, so only one page request runs
                        // at a time. Example: two entries loaded gives countmsgidc 1 and an item
                        // count of 2, so the load fires.
                        if (countmsgidc==visitoadapt.getItemCount()-1){
                            countmsgidc=-5;
                            // The cursor is the time at countmsgidb, the smallest after the
                            // descending sort, so the next page takes keys ordered before it.
                            functappid(Times.get(countmsgidb));
                        }
                    }}
            }
        });
        // The first page loads only from Monname, after mpp is known, because mpp decides how each
        // entry is handled.
        Monname();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the Profile and Visito queries registered through the shared holder when the
        // screen is destroyed.
        listeners.removeAll();
    }

     void Monname(){
        DatabaseR = FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).child("Profile");
        listeners.add(DatabaseR, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
                // onChildAdded fires for each child under Profile, so only the mpp child is acted
                // on.
                if (dataSnapshot.getKey().equals("mpp")) {
                    mpp= dataSnapshot.getValue(String.class);
                    // The first page starts from a fixed cursor, so it holds up to the two
                    // greatest keys that sort before it.
                    functappid("1961376982173");
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {}

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {}

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {}

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.e(TAG, "DDatabaseError" + databaseError);
            }
        });
    }
     /**
      * Loads one page of visitors before cursor and appends each entry to the four lists. It then
      * either starts an image download or sorts and redisplays immediately, depending on mpp.
      */
     void functappid(String cursor){
        // orderByKey with endBefore and limitToLast(2) yields up to two keys just below the
        // cursor, delivered as separate onChildAdded calls.
        Query query = FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).child("Visito").orderByKey().endBefore(cursor).limitToLast(2);
        listeners.add(query, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
                // After the increment, NBIDall is the index this entry is appended at, which
                // dowimgprof later uses to place its URL.
                NBIDall++;
                // Keys must look like time_userid. A key with no "_" makes arrOfStr[1] throw
                // ArrayIndexOutOfBoundsException, and a non-numeric time makes Long.parseLong fail
                // during sorting.
                String[] arrOfStr = dataSnapshot.getKey().split("_");
                Times.add(arrOfStr[0]);
                Userid.add(arrOfStr[1]);
                String Nam= dataSnapshot.child("Name").getValue(String.class);
                Name.add(Nam);
                // The empty placeholder keeps ImagP the same length as the other lists until
                // dowimgprof fills it.
                ImagP.add("");
                Log.i(TAG, "Times vist " + arrOfStr[0]);
                Log.i(TAG, "name vist " + Nam);
                // When images are needed, sorting waits until every download has answered.
                // Otherwise the lists are sorted on each entry.
                if (mpp.equals("0")) {
                    dowimgprof(NBIDall, arrOfStr[1]);
                } else {
                    // Exchange sort over indices 0..NBIDall, newest first by numeric time.
                    // Example: Times ["100","300"] with j=0, h=1 gives 100<300, so all four lists
                    // swap and Times becomes ["300","100"].
                    for ( int j = 0; j < NBIDall; j++) {
                        for (int h = j + 1; h <= NBIDall; h++) {
                            Log.e(TAG, "parmt j" + j);
                            Log.e(TAG, "parmt h" + h);
                            if (Long.parseLong(Times.get(j)) < Long.parseLong(Times.get(h))) {
                                String b = Times.get(j);
                                Times.set(j, Times.get(h));
                                Times.set(h, b);
                                b = Userid.get(j);
                                Userid.set(j, Userid.get(h));
                                Userid.set(h, b);
                                b = Name.get(j);
                                Name.set(j, Name.get(h));
                                Name.set(h, b);
                                b = ImagP.get(j);
                                ImagP.set(j, ImagP.get(h));
                                ImagP.set(h, b);
                            }
                        }

                    }
                    // Both counters point at the last index, which re-enables the scroll trigger
                    // and marks the oldest entry as the next cursor.
                    countmsgidc = NBIDall;
                    countmsgidb=NBIDall;
                    if (AccessController.getContext()!= null)
            {     visitoadapt =new Visitoadapt(Visitor.this.getApplication(),Times,Userid,Name,ImagP,mpp);
                GridLayoutManager  mGridLayoutManage=new GridLayoutManager(Visitor.this.getApplication(), 1, GridLayoutManager.VERTICAL, false);
                dataList.setLayoutManager(mGridLayoutManage);
                dataList.setAdapter(visitoadapt);
                // Scrolls to the row just before the last one, index 0 for a two-entry page.
                dataList.scrollToPosition(countmsgidb-1); }
                }
            }


            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {}

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {}

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {}

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.e(TAG, "RDatabase" + databaseError.getMessage());
            }
        });

    }


   /**
    * Requests the download URL of the Storage object named by the visitor's user id and stores it
    * at countmidp. Success and failure both advance NBIDalli, so the sort runs once the last
    * pending request answers, in either way.
    */
   void dowimgprof(int countmidp, String Useridp){
        dateRef=storageRef.child(Useridp);
        dateRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // The first entry builds the adapter at once, so the list appears before the other
                // downloads finish.
                if(countmidp==0){
                    if (AccessController.getContext()!= null){
                    visitoadapt =new Visitoadapt(Visitor.this.getApplication(),Times,Userid,Name,ImagP,mpp);
                    GridLayoutManager  mGridLayoutManage=new GridLayoutManager(Visitor.this.getApplication(), 1, GridLayoutManager.VERTICAL, false);
                    dataList.setLayoutManager(mGridLayoutManage);
                    dataList.setAdapter(visitoadapt);}
                }
              NBIDalli++;
                ImagP.set(countmidp,uri.toString());
                // Example: a two-entry page leaves NBIDall at 1, and answers raise NBIDalli from
                // -1 to 0, then 1. Only the second answer triggers the sort and rebuild.
                if(NBIDall==NBIDalli){
                    for ( int j = 0; j < NBIDall; j++) {
                        for (int h = j + 1; h <= NBIDall; h++) {
                            Log.e(TAG, "parmt j" + j);
                            Log.e(TAG, "parmt h" + h);

                            if (Long.parseLong(Times.get(j)) < Long.parseLong(Times.get(h))) {
                                String b = Times.get(j);
                                Times.set(j, Times.get(h));
                                Times.set(h, b);
                                b = Userid.get(j);
                                Userid.set(j, Userid.get(h));
                                Userid.set(h, b);
                                b = Name.get(j);
                                Name.set(j, Name.get(h));
                                Name.set(h, b);
                                b = ImagP.get(j);
                                ImagP.set(j, ImagP.get(h));
                                ImagP.set(h, b);
                            }
                        }

                    }
                    countmsgidc = NBIDall;
                    countmsgidb=NBIDall;
                    if (AccessController.getContext()!= null)
                    {  visitoadapt =new Visitoadapt(Visitor.this.getApplication(),Times,Userid,Name,ImagP,mpp);
                    GridLayoutManager  mGridLayoutManage=new GridLayoutManager(Visitor.this.getApplication(), 1, GridLayoutManager.VERTICAL, false);
                    dataList.setLayoutManager(mGridLayoutManage);
                    dataList.setAdapter(visitoadapt);
                    dataList.scrollToPosition(countmsgidb-1);}
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle any errors
                if(countmidp==0){
                    // The failure path mirrors success, so a missing image never stalls the count.
                    if (AccessController.getContext()!= null){
                    visitoadapt =new Visitoadapt(Visitor.this.getApplication(),Times,Userid,Name,ImagP,mpp);
                    GridLayoutManager  mGridLayoutManage=new GridLayoutManager(Visitor.this.getApplication(), 1, GridLayoutManager.VERTICAL, false);
                    dataList.setLayoutManager(mGridLayoutManage);
                    dataList.setAdapter(visitoadapt);}
                }
                NBIDalli++;
                // Leaves the row with an empty image string.
                ImagP.set(countmidp,"");
                if(NBIDall==NBIDalli){
                    for ( int j = 0; j < NBIDall; j++) {
                        for (int h = j + 1; h <= NBIDall; h++) {
                            Log.e(TAG, "parmt j" + j);
                            Log.e(TAG, "parmt h" + h);

                            if (Long.parseLong(Times.get(j)) < Long.parseLong(Times.get(h))) {
                                String b = Times.get(j);
                                Times.set(j, Times.get(h));
                                Times.set(h, b);
                                b = Userid.get(j);
                                Userid.set(j, Userid.get(h));
                                Userid.set(h, b);
                                b = Name.get(j);
                                Name.set(j, Name.get(h));
                                Name.set(h, b);
                                b = ImagP.get(j);
                                ImagP.set(j, ImagP.get(h));
                                ImagP.set(h, b);
                            }
                        }

                    }
                    countmsgidc = NBIDall;
                    countmsgidb=NBIDall;
                    if(AccessController.getContext()!= null){
                    visitoadapt =new Visitoadapt(Visitor.this.getApplication(),Times,Userid,Name,ImagP,mpp);
                    GridLayoutManager  mGridLayoutManage=new GridLayoutManager(Visitor.this.getApplication(), 1, GridLayoutManager.VERTICAL, false);
                    dataList.setLayoutManager(mGridLayoutManage);
                    dataList.setAdapter(visitoadapt);
                    dataList.scrollToPosition(countmsgidb-1);}
                }
            }
        });


    }

    /**
     * Row spacing for the visitor list: each item gets a fixed offset below it.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int verticalSpaceHeight;
        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
             this.verticalSpaceHeight = verticalSpaceHeight;
        }


        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   RecyclerView parent, @NonNull RecyclerView.State state) {
            // Only the bottom offset is set, in pixels, so rows are separated with no gap above
            // the first row.
            outRect.bottom = verticalSpaceHeight;

        }
    }
}
