package com.melvivel.chatalgeria.ui.Manage;

import static android.content.ContentValues.TAG;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.melvivel.chatalgeria.DatabaseListeners;
import com.melvivel.chatalgeria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows Room messages in pages of 100, newest at the bottom. Older pages load when the list
 * reaches its top. Profile images come from Storage, keyed by user id.
 */
public class RommAFF_manage extends AppCompatActivity {

    List<String>   Timesh ,Timeshn, idre, msgre,namere,imagere ,Blockedus ,mpp,acount;
    RecyclerView dataList;
    LinearLayoutManager linearLayoutManager;
    /**
     * In pixels, not dp, so the gap changes with screen density.
     */
    private static final int                                 VERTICAL_ITEM_SPACE         = 48;
    RommAFF_manage_adapt adapter;
    /**
     * Page n fills indices (n-1)*100 to n*100-1. The scroll check stops loading once coff passes
     * 10, which keeps the highest index at 999.
     */
    String[] TimeshTT   =new String[1000];
    String[] TimeshnTT  =new String[1000];
    String[] msgreTT    =new String[1000];
    String[] idreTT     =new String[1000];
    String[]  idreTTB     =new String[1000];
    String[] namereTT   =new String[1000];
    String[] imagereTT  =new String[1000];
    FirebaseStorage storage;
    FirebaseUser user;
    StorageReference storageRef, dateRef;
    int contdown,entre,photoRequestsDone, coff , SECD;
    int countmsgid=-1;
    int countmsgidc=-1;
    int photoRequests=0;
    int indx2=0;
    int tdr;
    // the upper key of the page being read
    String pageKey;
    DatabaseListeners listeners = new DatabaseListeners();
    private DatabaseReference SDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rommaff_manage);

        storage = FirebaseStorage.getInstance();
        // Create a storage reference from our app
        storageRef = storage.getReference();

        Timesh   =new ArrayList<>();
        Timeshn  =new ArrayList<>();
        msgre    =new ArrayList<>();
        idre     =new ArrayList<>();
        namere   =new ArrayList<>();
        imagere  =new ArrayList<>();
        Blockedus  =new ArrayList<>();
        acount  =new ArrayList<>();
        // Prefilled with "no" so the equals calls in funcdowimage2 never run on null, and so no
        // user id counts as already requested.
        for (int indx = 0; indx <1000 ; indx++) { idreTTB[indx]="no"; }

        countmsgid=-1;
        coff=1;

        dataList = findViewById(R.id.recycler_view);
        dataList.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(this);
        dataList.setLayoutManager(linearLayoutManager);

        dataList.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        dataList.setHasFixedSize(true);
        adapter = new RommAFF_manage_adapt(RommAFF_manage.this, idre,

                msgre, namere, imagere, Timesh, "0");

        GridLayoutManager manager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        dataList.setLayoutManager(manager);
        dataList.setAdapter(adapter);

        // This key is used as an exclusive upper bound, so the first page is the up to 100 keys
        // just below it.
        ReaMsg("3973348059415");

        dataList.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


                if (Timesh.size() > 0) {
                    // Load older messages once the list rests at its top
                    if (!recyclerView.canScrollVertically(-1) && newState == RecyclerView.SCROLL_STATE_IDLE && coff <= 10) {

                        Log.e(TAG, "countmsgidc countmsgidc" + countmsgidc);
                        Log.e(TAG, "countmsgidc getItemCount" + adapter.getItemCount());

                            if (countmsgidc == adapter.getItemCount() - 1) {
                                // -5 can never equal getItemCount() - 1, which is at least -1.
                                // This blocks further loads until a finished page copies
                                // countmsgid back.
                                countmsgidc = -5;

                                Log.e(TAG, "onScrollStateChanged msgre" + msgre.get(Timesh.size() - 1));
                                // The last list entry holds the oldest loaded key, so the next
                                // page is the up to 100 keys just before it.
                                ReaMsg(Timesh.get(Timesh.size() - 1));
                            }
                        }
                }
            }
                });

        dataList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
               // The first visible position is saved so that each rebuild can scroll back to it.
               if (newState==RecyclerView.SCROLL_STATE_IDLE) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) dataList.getLayoutManager();
             Log.e(TAG, "findFirstVisibleItemPosition " + layoutManager.findFirstVisibleItemPosition());
                   indx2=layoutManager.findFirstVisibleItemPosition();
                    }
                }
        });
    }

    void ReaMsg(String upperKey) {
        // contdown is decremented before each write. With coff=2, a full page fills indices 199
        // down to 100.
        contdown = coff * 100;
        // 2000 lets onChildAdded store children of this page. The page's pass sets it to 1000, so
        // later events from listeners still attached are ignored, as they are after a page that
        // brought none.
        SECD=2000;
        pageKey=upperKey;

        DatabaseReference Database = FirebaseDatabase.getInstance().getReference().child("Room");
        // limitToLast(100) keeps the up to 100 highest keys below the bound, and they arrive in
        // ascending key order. The oldest message therefore lands at the highest index and the
        // newest at the lowest.
        listeners.add(Database.orderByKey().endBefore(upperKey).limitToLast(100), new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // a child past the page's 100 slots (a message sent while it loads) is not stored
                if (SECD==2000 && upperKey.equals(pageKey) && contdown > (coff-1)*100) {
                countmsgid++;

                    Timesh.add("");
                    Timeshn.add("");
                    msgre.add("");
                    idre.add("");
                    namere.add("");
                    imagere.add("");

                contdown--;

                TimeshTT[contdown] = dataSnapshot.getKey();
                // Keys are split on "_" and the first segment is stored in TimeshnTT. A key with
                // no "_" is stored whole.
                String[] separated = dataSnapshot.getKey().split("_");

                TimeshnTT[contdown] = separated[0];
                msgreTT[contdown] = dataSnapshot.child("msg").getValue(String.class);
                idreTT[contdown] = dataSnapshot.child("userid").getValue(String.class);

                namereTT[contdown] = dataSnapshot.child("name").getValue(String.class);
                imagereTT[contdown] = "";
                // Only the first child of a page schedules processing, 2 s later. Children that
                // arrive after that delay are ignored.
                if(entre==0) {
                    entre=1;
                    new Handler ().postDelayed ( new Runnable () {
                        public void run() {
                            funcdowimage2 ();
                        }
                    }, 2000 );
                }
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
            }


        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listeners.removeAll();
    }


/**
 * Copies every loaded slot into the lists in index order, so index 0 is the newest message.
 */
void funcdowimage2()
        {

        // the page takes no more children once its pass runs
        SECD=1000;
        int cc = 0;
        // Every list must already hold one entry per filled slot. onChildAdded adds one entry per
        // child received. A page of fewer than 100 fills only the top of its 100 slots; the slots
        // it leaves empty stay null and are skipped.
        for (int inm = 0; inm < coff * 100; inm++) {
        if (TimeshTT[inm] == null) continue;
        Log.i(TAG, "msgcapte a " + msgreTT[inm]+" "+inm);
        Timeshn.set(cc, TimeshTT[inm]);
        Timesh.set(cc, TimeshTT[inm]);
        idre.set(cc, idreTT[inm]);
        namere.set(cc, namereTT[inm]);
        msgre.set(cc, msgreTT[inm]);
        cc++;
        }
                if(getApplicationContext() != null) {
                adapter = new RommAFF_manage_adapt( RommAFF_manage.this, idre,
                msgre, namere, imagere, Timesh, "0");
                dataList.setAdapter(adapter);
                // A reverse layout puts index 0, the newest message, at the bottom.
                GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, true);
                dataList.setLayoutManager(manager);
                dataList.scrollToPosition(indx2);
                }
                // Re-arms the top-of-list check, because countmsgid is the index of the last entry
                // added.
                countmsgidc = countmsgid;
        photoRequests = 0;
        photoRequestsDone = 0;
        tdr = 0;
        int test=0;

        // Fetch the profile image only for user ids not requested before
        for (int inm = 0; inm < coff * 100; inm++) {
        if (TimeshTT[inm] == null) continue;
        test=0;
        for (int ll = 0; ll < coff * 100; ll++) {
        if (idreTTB[ll].equals(idreTT[inm])) {
        test=1;
        // Setting ll to 1000 ends the inner loop once a match is found.
        ll=1000;
        }
        }
        if(test==0) {
        // photoRequests counts the requests started. The callbacks compare photoRequestsDone
        // against it to find the last one.
        photoRequests++;
        idreTTB[inm]=idreTT[inm];
        funcdowimage3(idreTT[inm], inm);
        }
        }



        // When no request was started, no callback will finish the page, so it is finished here.
        if(photoRequests==0) {
        // Only the first row for each user id was fetched. Its image is copied to later rows with
        // the same id. For example, with equal ids at 3 and 7, slot 7 takes slot 3's image.
        for (int l=0;l<coff * 100 -1;l++) {
        if (TimeshTT[l] == null) continue;
        for(int g2=l+1;g2<coff * 100;g2++) {
        if (idreTT[l].equals(idreTT[g2])) {
        imagereTT[g2] = imagereTT[l];
        }
        }
        }
        cc=0;
        for (int inmg = 0; inmg < coff * 100; inmg++) {
        if (TimeshTT[inmg] == null) continue;
        imagere.set(cc, imagereTT[inmg]);
        cc++;
        }
        if (getApplicationContext() != null) {
        adapter = new RommAFF_manage_adapt( RommAFF_manage.this, idre,
        msgre, namere, imagere, Timesh, "0");
        dataList.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, true);
        dataList.setLayoutManager(manager);
        dataList.scrollToPosition(indx2);
        }

        countmsgidc = countmsgid;
        // Moves to the next page, stops the current listener from storing, and lets the next page
        // schedule itself.
        coff++;
        SECD=1000;
        entre=0;
        }



        }

    /**
     * Looks up the Storage download URL at the path named by the user id. It writes the URL, or
     * "no" on failure, into imagereTT at indx. The last callback to finish applies the page.
     */
    void funcdowimage3(String userId, int indx) {

        dateRef = storageRef.child(userId);

        dateRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
    @Override
    public void onSuccess(Uri uri) {
       imagereTT[indx]="no";
        imagereTT[indx] = uri.toString();

        // Task listeners run on the main thread, so this counter is not updated concurrently.
        photoRequestsDone++;
        if (photoRequestsDone == photoRequests) {

        for (int l=0;l<coff * 100 -1;l++) {
        if (TimeshTT[l] == null) continue;
        for(int g2=l+1;g2<coff * 100 ;g2++) {
        if (idreTT[l].equals(idreTT[g2])) {
        imagereTT[g2] = imagereTT[l];
        }
        }
        }
        int cc=0;
        for (int inm = 0; inm < coff * 100; inm++) {
        if (TimeshTT[inm] == null) continue;
        imagere.set(cc, imagereTT[inm]);
        cc++;
        }
        if (getApplicationContext() != null ) {
        adapter = new RommAFF_manage_adapt( RommAFF_manage.this, idre,
        msgre, namere, imagere, Timesh, "0");
        dataList.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, true);
        dataList.setLayoutManager(manager);
        dataList.scrollToPosition(indx2);
        }
        countmsgidc = countmsgid;

        coff++;
        SECD=1000;
        entre=0;
        }


        }
        }).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception exception) {

        // A failure still counts in photoRequestsDone, so the page finishes even when some images
        // are missing.
        imagereTT[indx]="no";

        photoRequestsDone++;
        if (photoRequestsDone == photoRequests) {

        for (int l=0;l<coff * 100 -1;l++) {
        if (TimeshTT[l] == null) continue;
        for(int g2=l+1;g2<coff * 100 ;g2++) {
        if (idreTT[l].equals(idreTT[g2])) {
        imagereTT[g2] = imagereTT[l];
        }
        }
        }
        int cc=0;
        for (int inm = 0; inm < coff * 100; inm++) {
        if (TimeshTT[inm] == null) continue;
        imagere.set(cc, imagereTT[inm]);
        cc++;
        }
        if (getApplicationContext() != null ) {
        adapter = new RommAFF_manage_adapt( RommAFF_manage.this, idre,
        msgre, namere, imagere, Timesh, "0");
        dataList.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, true);
        dataList.setLayoutManager(manager);
        dataList.scrollToPosition(indx2);
        }
        countmsgidc = countmsgid;

        coff++;
        entre=0;
        SECD=1000;
        }
        }
        });
        }

    /**
     * Adds a fixed gap below every item.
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
