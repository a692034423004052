/*
 * Lists every post for moderation with its image, text and report count, ordered by how often each
 * was reported. RedCommanteA finds each post under "Post". RedCommanteB then reads that post's
 * "Image", "Signale" and "txt" children into parallel lists, and each "txt" asks dowimgprof to
 * turn the post's storage path into a download URL. cntb counts posts whose text arrived, and cnta
 * counts URL lookups that finished, whether they succeeded or failed. When the two match, the
 * lists are sorted together by count and handed to a fresh Puclic_manage_adapt, and onDestroy
 * removes every database listener through the shared DatabaseListeners instance.
 */
package com.melvivel.chatalgeria.ui.Manage;

import static android.content.ContentValues.TAG;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.melvivel.chatalgeria.DatabaseListeners;
import com.melvivel.chatalgeria.R;

import java.util.ArrayList;
import java.util.List;

public class Puclic_manage extends AppCompatActivity {

    /**
     * Images, Scommant, Commant and idpostl share one index per post. Each entry holds the storage
     * path (later a download URL or ""), the report count as a decimal string, the text and the
     * post id.
     */
    List<String> IDc;
    List<String> Images;
    List<String> Scommant;
    List<String> Commant;
    List<String> idpostl;

    private static final int VERTICAL_ITEM_SPACE = 48;


    RecyclerView dataList;
    LinearLayoutManager linearLayoutManager;
    Puclic_manage_adapt adapter;

    /**
     * storageRef is the storage root. dateRef is reassigned on each dowimgprof call, and its
     * callbacks do not read it.
     */
    StorageReference storageRef;
    FirebaseStorage storage;
    StorageReference dateRef;


    /**
     * cntb is both the number of posts whose text has arrived and the next free index. cnta is the
     * number of image lookups finished, so cnta equal to cntb means none are pending.
     */
    int cnta =0 , getcnta=0;
    int cntb =0 , getcntb=0;
    int cntc =0 , getcntc=0;

    DatabaseListeners listeners = new DatabaseListeners();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.puclic_manage);

        getIntent().getExtras();



        IDc = new ArrayList<String>();
        Commant = new ArrayList<String>();
        Scommant = new ArrayList<String>();
        idpostl = new ArrayList<String>();
        // The lists must exist before the adapter, which is given these same objects.
        Images = new ArrayList<String>();

        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();

        dataList = findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(this);
        dataList.setLayoutManager(linearLayoutManager);
        dataList.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        dataList.setHasFixedSize(true);


        // The adapter's list arguments are in the order Images, Commant, Scommant, idpostl. The
        // sort later replaces this adapter with a new one over the same lists.
        adapter = new Puclic_manage_adapt(Puclic_manage.this ,Images, Commant, Scommant, idpostl);
        GridLayoutManager layoutManager = new GridLayoutManager(Puclic_manage.this, 1, GridLayoutManager.VERTICAL, false);
        // The one-column grid replaces the linear manager set just above.
        dataList.setLayoutManager(layoutManager);
        dataList.setAdapter(adapter);

        RedCommanteA();



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listeners.removeAll();
    }



    /**
     * Attaches one post listener per post, for posts present now and any added later. Only
     * additions are handled.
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
     * Listens directly on the post's children, so each field arrives as its own event. Under
     * Firebase's default key ordering, "Image" and "Signale" come before "txt" within a post, and
     * the "txt" branch depends on that.
     */
    void RedCommanteB(final String idpost){

        listeners.add(FirebaseDatabase.getInstance().getReference().child("Post").child(idpost), new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, final String previousChildName) {
                if(snapshot.getKey().equals("Image")) {

                    Images.add(snapshot.getValue(String.class));
                    Log.d(TAG, "wxcvb Images "+snapshot.getValue(String.class));
                }
                if(snapshot.getKey().equals("Signale")) {

                    Scommant.add(String.valueOf( snapshot.getValue(Long.class) ));
                    Log.d(TAG, "wxcvb Scommant "+String.valueOf( snapshot.getValue(Long.class) ));
                }
                if(snapshot.getKey().equals("txt")) {

                    Commant.add(snapshot.getValue(String.class));
                    idpostl.add(idpost);

                    // After this, cntb-1 is the index this post's fields occupy in all four lists.
                    // That holds only if every earlier post supplied each of "Image", "Signale"
                    // and "txt" exactly once.
                    cntb++;
                    Log.d(TAG, "wxcvb Commant "+snapshot.getValue(String.class));
                    // If this post had no "Image", Images holds fewer than cntb entries and get
                    // throws IndexOutOfBoundsException.
                    dowimgprof(cntb-1, Images.get(cntb-1));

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


    /**
     * Resolves the storage path at index pos into a download URL and writes the result back into
     * Images at that same index.
     */
    void dowimgprof(final int pos , String imga){
        // dateRef is overwritten on each call, but the callbacks use only the captured pos, so
        // overlapping lookups do not mix their results.
        dateRef = storageRef.child(imga);

        dateRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {

                // The count rises before the check, so whichever lookup finishes last, in any
                // order, sees cnta equal to cntb. For example, three posts give cntb=3, and the
                // third callback, success or failure, makes cnta 3 and runs the sort.
                cnta++;
                Images.set(pos, String.valueOf(uri));

                // Once every image has resolved, sort all lists by report count, highest first
                if(cnta==cntb) {

                    Log.d(TAG, "getChildrenCount   "+cnta);
                    // This local pos hides the parameter pos. From here on it is the sort's
                    // cursor; the parameter was already used above.
                    int pos = 0;

                    // This is the same descending exchange sort as in Commant_manage: slot i keeps
                    // the largest count seen so far. For example, counts [1,4,2] become [4,1,2]
                    // after i=0 and [4,2,1] after i=1.
                    for (int i =0; i<cntb-1; i++) {
                        pos=i;
                        for (int j=i+1; j<cntb; j++) {
                            if (Long.parseLong(Scommant.get(pos)) < Long.parseLong(Scommant.get(j))){
                                String s = Scommant.get(pos);
                                Scommant.set(pos, Scommant.get(j));
                                Scommant.set(j, s);

                                String d = Commant.get(pos);
                                Commant.set(pos, Commant.get(j));
                                Commant.set(j, d);

                                // Images is swapped along with the other lists so each URL stays
                                // with its post's text and count.
                                String f = Images.get(pos);
                                Images.set(pos, Images.get(j));
                                Images.set(j, f);

                                String k = idpostl.get(pos);
                                idpostl.set(pos, idpostl.get(j));
                                idpostl.set(j, k);
                            }
                        }
                    }

                    // A new adapter over the sorted lists is set so the RecyclerView rebinds every
                    // row.
                    Puclic_manage.this.adapter = new Puclic_manage_adapt(Puclic_manage.this, Images, Commant, Scommant, idpostl);
                    dataList.setAdapter(Puclic_manage.this.adapter);
                    GridLayoutManager layoutM = new GridLayoutManager(Puclic_manage.this, 1, GridLayoutManager.VERTICAL, false);
                    dataList.setLayoutManager(layoutM);

                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {

                // A failed lookup still counts toward cnta; otherwise the sort would never run
                // once any image is missing.
                cnta++;
                // An empty string replaces the storage path, so the row keeps its index without a
                // URL.
                Images.set(pos, "");

                // This is the same sort and adapter swap as in the success branch, so the last
                // lookup to finish triggers it however it ended.
                if(cnta==cntb) {

                    Log.d(TAG, "getChildrenCount   "+cnta);
                    int pos = 0;

                    for (int i =0; i<cntb-1; i++) {
                        pos=i;
                        for (int j=i+1; j<cntb; j++) {
                            if (Long.parseLong(Scommant.get(pos)) < Long.parseLong(Scommant.get(j))){
                                String s = Scommant.get(pos);
                                Scommant.set(pos, Scommant.get(j));
                                Scommant.set(j, s);

                                String d = Commant.get(pos);
                                Commant.set(pos, Commant.get(j));
                                Commant.set(j, d);

                                String f = Images.get(pos);
                                Images.set(pos, Images.get(j));
                                Images.set(j, f);

                                String k = idpostl.get(pos);
                                idpostl.set(pos, idpostl.get(j));
                                idpostl.set(j, k);
                            }
                        }
                    }

                    Puclic_manage.this.adapter = new Puclic_manage_adapt(Puclic_manage.this, Images, Commant, Scommant, idpostl);
                    dataList.setAdapter(Puclic_manage.this.adapter);
                    GridLayoutManager layoutM = new GridLayoutManager(Puclic_manage.this, 1, GridLayoutManager.VERTICAL, false);
                    dataList.setLayoutManager(layoutM);

                }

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
            // Only the bottom offset is set, so each row gets 48 pixels beneath it and none above.
            outRect.bottom = verticalSpaceHeight;
        }
    }

}
