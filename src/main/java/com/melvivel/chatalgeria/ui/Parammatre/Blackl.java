/*
 * Shows the signed-in user's blocked users in a RecyclerView. onCreate attaches a Blackladapt over
 * empty lists. Monname then listens on Users/<uid>/Profile; when the child mpp arrives, it stores
 * that value in profileFlag and calls functappid. functappid listens on Users/<uid>/Bloked and
 * appends each id whose value is 1 to Userid, adding an empty picture slot to ImagP. When
 * profileFlag is "0", dowimgprof fetches that id's picture URL from Firebase Storage into the
 * slot, and each change is shown by building a new adapter. Database listeners are added through a
 * shared DatabaseListeners, whose removeAll runs in onDestroy.
 */
package com.melvivel.chatalgeria.ui.Parammatre;

import static android.content.ContentValues.TAG;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.melvivel.chatalgeria.DatabaseListeners;
import com.melvivel.chatalgeria.R;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.List;

public class Blackl extends AppCompatActivity {
    RecyclerView dataList;
    TextView titleText;
    List<String> Userid;
    List<String> Name;
    List<String> Times;
    List<String> ImagP;
    Blackladapt blackladapt;
    /**
     * Read from Profile/mpp; it stays "0" until that child arrives and decides in functappid
     * whether pictures are fetched.
     */
    String profileFlag="0";
    /**
     * Index of the last row added. Starting at -1 makes the first increment give 0, matching
     * Userid's first index. NBIDalli counts picture lookups that have finished, whether they
     * succeeded or failed.
     */
    int NBIDall=-1;
    int NBIDalli=-1;
    private static final int VERTICAL_ITEM_SPACE = 30;
    private DatabaseReference DatabaseR;
    FirebaseUser user;
    StorageReference storageRef;
    StorageReference dateRef;
    FirebaseStorage storage;
    int countmsgidb=0;
    int countmsgidc=0;
    DatabaseListeners listeners = new DatabaseListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.black);
        dataList = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        dataList.setLayoutManager(layoutManager2);
        dataList.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        dataList.setHasFixedSize(true);
        // A signed-in user is required, because Monname and functappid call user.getUid().
        user = FirebaseAuth.getInstance().getCurrentUser();
        storage=FirebaseStorage.getInstance();
        storageRef=storage.getReference();
        Userid = new ArrayList<>();
        Name = new ArrayList<>();
        Times = new ArrayList<>();
        ImagP = new ArrayList<>();

        if (AccessController.getContext() != null) {

            // Blackladapt keeps the String it receives, so a later value of profileFlag only
            // reaches the list through a newly built adapter. That is why the callbacks below
            // rebuild the adapter rather than notify it.
            blackladapt = new Blackladapt(getApplication(), Userid, ImagP,profileFlag);
            // A one-span vertical grid, laid out like a single-column list; it replaces the
            // LinearLayoutManager set above.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplication(), 1, GridLayoutManager.VERTICAL, false);
            dataList.setLayoutManager(gridLayoutManager);
            dataList.setAdapter(blackladapt);

        }
        Monname();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listeners.removeAll();
    }

    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int mVerticalSpaceHeight) {
            this.verticalSpaceHeight = mVerticalSpaceHeight;
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Only the bottom offset is set, so every row, the last one included, gets
            // VERTICAL_ITEM_SPACE (30) pixels below it.
            outRect.bottom = verticalSpaceHeight;
        }
    }

    /**
     * Only the child keyed mpp is used, and its value must be stored as a string. onChildChanged
     * is empty, so a later change to mpp is not picked up while the screen is open.
     */
    void Monname(){

        DatabaseR=FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).child("Profile");
        listeners.add(DatabaseR, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataS, @Nullable String previousChildKey) {

                if (dataS.getKey().equals("mpp")) {
                    profileFlag= dataS.getValue(String.class);
                    // Started here, after profileFlag is known, so the picture choice in
                    // functappid uses the real flag instead of the default "0".
                    functappid();
                }
            }
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildKey) { }
            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) { }
            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildKey) { }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e(TAG,"DDatabaseError"+error);
            }
        });

    }
    /**
     * Each child of Bloked is keyed by a blocked user's id. The outer test skips the key
     * zzzzzzzzzz, so the second half of the inner test is never true. Example: children a=1, b=0
     * and zzzzzzzzzz=1 give Userid [a] and ImagP [""].
     */
    void functappid(){

        listeners.add(FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).child("Bloked"), new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataS, @Nullable String previousChildKey) {
                if (!dataS.getKey().equals("zzzzzzzzzz")) {
                    // The value must be numeric, since the Long is unboxed for the comparison with
                    // 1.
                    if (dataS.getValue(Long.class) == 1 ||dataS.getKey().equals("zzzzzzzzzz")) {
                        // Incremented before the add so that NBIDall equals the new row's index:
                        // the first accepted id gets 0, the second gets 1.
                        NBIDall++;
                        Userid.add(dataS.getKey());
                        // Keeps ImagP as long as Userid; the adapter treats "" as no picture and
                        // shows its default icon.
                        ImagP.add("");
                        if (profileFlag.equals("0")) {
                            dowimgprof(NBIDall, dataS.getKey());
                        }
                        else {
                            countmsgidc = NBIDall;
                            countmsgidb = NBIDall;

                            if (AccessController.getContext() != null) {

                                // With pictures off, the adapter is rebuilt for every accepted id,
                                // so the list grows by one row per callback.
                                blackladapt = new Blackladapt(getApplication(), Userid, ImagP, profileFlag);
                                GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplication(), 1, GridLayoutManager.VERTICAL, false);
                                dataList.setLayoutManager(gridLayoutManager);
                                dataList.setAdapter(blackladapt);

                            }
                        }

                    }
                }
            }
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildKey) { }
            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) { }
            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildKey) { }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e(TAG,"RDatabase"+error.getMessage());
            }
        });

    }
    /**
     * position is the row whose picture slot to fill, and str is the user id, used directly as a
     * path at the Storage root. Only for row 0 is the adapter built before the lookup, so the
     * first row appears at once. Later rows appear when a lookup finishes and rebuilds the
     * adapter.
     */
    void dowimgprof(int position,String str) {
        if (position == 0 && AccessController.getContext() != null) {
            blackladapt = new Blackladapt(getApplication(), Userid, ImagP, profileFlag);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplication(), 1, GridLayoutManager.VERTICAL, false);
            dataList.setLayoutManager(gridLayoutManager);
            dataList.setAdapter(blackladapt);
        }
        // dateRef is overwritten on every call, but the callbacks use the captured position.
        // Overlapping lookups can finish in any order and each still fills its own slot.
        dateRef = storageRef.child(str);
        dateRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUrl) {
                NBIDalli++;
                ImagP.set(position,downloadUrl.toString());
                if (AccessController.getContext() != null) {
                    blackladapt = new Blackladapt(getApplication(), Userid, ImagP, profileFlag);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplication(), 1, GridLayoutManager.VERTICAL, false);
                    dataList.setLayoutManager(gridLayoutManager);
                    dataList.setAdapter(blackladapt);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                NBIDalli++;
                // A failed lookup keeps the empty slot, so the row still appears with the default
                // icon.
                ImagP.set(position,"");
                if (AccessController.getContext() != null) {
                    blackladapt = new Blackladapt(getApplication(), Userid, ImagP, profileFlag);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplication(), 1, GridLayoutManager.VERTICAL, false);
                    dataList.setLayoutManager(gridLayoutManager);
                    dataList.setAdapter(blackladapt);
                }
            }
        });
    }







}
