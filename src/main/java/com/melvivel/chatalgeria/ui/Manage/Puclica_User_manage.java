/*
 * Lists the posts of one account for moderation, ordered by report count. onCreate reads IDc from
 * the launching intent and attaches an adapter to empty parallel lists. RedCommanteA then watches
 * every child of Post and passes each key whose third underscore-separated part equals IDc to
 * RedCommanteB. RedCommanteB reads the matching post's Image, Signale and txt children into the
 * lists. Each txt triggers dowimgprof, which turns the stored image path into a download URL. Once
 * every started lookup has finished, the lists are sorted together and a new adapter is attached.
 */
package com.melvivel.chatalgeria.ui.Manage;

import static android.content.ContentValues.TAG;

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

public class Puclica_User_manage extends AppCompatActivity {
    RecyclerView dataList ;
    LinearLayoutManager linearLayoutManager;
    Puclica_User_manage_adapt adapter ;
    FirebaseStorage storage;
    StorageReference storageRef,dateRef;
    /**
     * cntb counts posts whose txt has been read and whose URL lookup was started. cnta counts
     * lookups that finished, whether or not they succeeded. The two are equal only when no lookup
     * is pending.
     */
    int cnta=0;int getcnta=0;
    int cntb=0;int getcntb=0;
    int cntc=0;int getcntc=0;
    String IDc;
    /**
     * Parallel lists: index i of each belongs to the same post. Images first holds a storage path,
     * which is later overwritten with a download URL or an empty string.
     */
    List<String> Images;
    List<String> Commant;
    List<String> Scommant;
    List<String> idpostl;
    List<String> IDcl;
    DatabaseListeners listeners = new DatabaseListeners();
    /**
     * Gap in pixels that VerticalSpaceItemDecoration adds under every row.
     */
    private static final int VERTICAL_ITEM_SPACE = 48;

    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Only the bottom offset is set, so the gap also appears under the last row.
            outRect.bottom = verticalSpaceHeight;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.puclica_user_manage);
        Bundle bundle=getIntent().getExtras();
        // Without extras IDc stays null and no key can match in RedCommanteA, so the list stays
        // empty.
        if(bundle!=null)
        {
            IDc=bundle.getString("IDc");
            Log.d(TAG, "IDcIDcIDc  "+IDc);

        }

        storage =FirebaseStorage.getInstance();
        storageRef=storage.getReference();


        IDcl=new ArrayList<>();
        Commant=new ArrayList<>();
        Scommant=new ArrayList<>();
        idpostl=new ArrayList<>();
        Images=new ArrayList<>();






        dataList = findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(this);

        dataList.setLayoutManager(linearLayoutManager);
        dataList.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        dataList.setHasFixedSize(true);

        adapter =new Puclica_User_manage_adapt(this,Images,Commant,Scommant,idpostl);
        // Replaces the LinearLayoutManager set above with a one-column vertical grid.
        dataList.setLayoutManager(new GridLayoutManager(this,1,GridLayoutManager.VERTICAL,false));

        dataList.setAdapter(adapter);

        // The lists fill asynchronously and are shown once dowimgprof attaches a new adapter.
        RedCommanteA();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listeners.removeAll();
    }





    /**
     * onChildAdded fires for each existing child of Post and for each one added later, so matching
     * posts created afterwards are loaded too.
     */
    void RedCommanteA(){
        DatabaseReference ref= FirebaseDatabase.getInstance().getReference().child("Post");

        listeners.add(ref, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                // Expects every key under Post to have at least three underscore-separated parts.
                // For example, key a_b_c is kept when IDc is c.
                final String[] separated = snapshot.getKey().split("_");
                Log.d(TAG, "separated[2] a "+snapshot.getKey());
                if (separated[2].equals(IDc)) {
                    Log.d(TAG, "separated[2] b "+separated[2]);

                    RedCommanteB(snapshot.getKey());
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

            }
        });


    }
    /**
     * Reads one post's children. Only onChildAdded acts, so later changes or removals do not reach
     * the lists.
     */
    void RedCommanteB(final String idpost){


        DatabaseReference ref= FirebaseDatabase.getInstance().getReference().child("Post").child(idpost);

        listeners.add(ref, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {


                if(snapshot.getKey().equals("Image")){

                    Images.add(snapshot.getValue(String.class));
                    Log.d(TAG, "wxcvb "+"Images"+" "+snapshot.getValue(String.class));
                }
                if(snapshot.getKey().equals("Signale")){

                    Scommant.add(String.valueOf(snapshot.getValue(Long.class)));
                    Log.d(TAG, "wxcvb "+"Scommant"+" "+String.valueOf(snapshot.getValue(Long.class)));

                }
                // txt completes a post: its text and key are appended, and the URL lookup starts
                // for the Images entry at the same index. This expects the post's Image and
                // Signale to have been added before txt, as in the default key order Image,
                // Signale, txt.
                if(snapshot.getKey().equals("txt")){
                    Commant.add(snapshot.getValue(String.class));

                    idpostl.add(idpost);
                    cntb++;
                    Log.d(TAG, "wxcvb "+"Commant"+" "+snapshot.getValue(String.class));
                    dowimgprof(cntb-1,Images.get(cntb-1));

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

            }

        });

    }

    /**
     * imagePath is the storage path read from the post's "Image" child.
     */
    void dowimgprof(final int indeximg, String imagePath){



        // Resolves the path relative to the storage root. dateRef is a shared field, but each
        // callback below keeps its own indeximg.
        dateRef=storageRef.child(imagePath);

        // Both callbacks run on the main thread by default, so the counters and lists are changed
        // from one thread only.
        dateRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {

                cnta++;



                // Overwrites the storage path at this post's index with the resolved URL, which
                // the adapter then loads.
                Images.set(indeximg, String.valueOf(uri));


                // Sorting and display run only when no lookup is pending. If more posts arrive
                // later, cntb grows and this runs again once their lookups finish.
                if(cnta==cntb) {
                    Log.d(TAG, "getChildrenCount   " + cnta);
                    // sort all lists together by report count, highest first
                    for (int i = 0; i <(cntb-1) ; i++) {
                        for (int j = (i+1); j <cntb ; j++) {

                            // Exchange sort in descending order: each position i ends up holding
                            // the largest remaining count. Every swap moves all four lists, so
                            // their rows stay aligned. For counts 2, 5, 1, i=0 swaps 2 and 5 to
                            // give 5, 2, 1, and no further swap follows.
                            if(Long.parseLong(Scommant.get(i))<Long.parseLong(Scommant.get(j))) {
                                String Scommantt=Scommant.get(i);
                                Scommant.set(i,Scommant.get(j));
                                Scommant.set(j,Scommantt);

                                String Commantt=Commant.get(i);
                                Commant.set(i,Commant.get(j));
                                Commant.set(j,Commantt);

                                String Imagest=Images.get(i);
                                Images.set(i,Images.get(j));
                                Images.set(j,Imagest);

                                String idpostlt=idpostl.get(i);
                                idpostl.set(i,idpostl.get(j));
                                idpostl.set(j,idpostlt);


                            }

                        }
                    }
                    // A new adapter is attached instead of notifying the old one, and it receives
                    // the same list objects.
                    adapter = new Puclica_User_manage_adapt(Puclica_User_manage.this,Images,Commant,Scommant,idpostl);
                    dataList.setAdapter(adapter);
                    dataList.setLayoutManager(new GridLayoutManager(Puclica_User_manage.this,1,GridLayoutManager.VERTICAL,false));

                }



            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed lookup still counts as finished, so one bad path does not hold back the
                // display.
                cnta++;

                // This row gets an empty URL in place of its storage path.
                Images.set(indeximg,"");

                if(cnta==cntb) {

                    Log.d(TAG, "getChildrenCount   " + cnta);
                    // sort all lists together by report count, highest first
                    for (int i = 0; i <(cntb-1) ; i++) {
                        for (int j = (i+1); j <cntb ; j++) {


                            // The same descending sort as in the success branch, run when the last
                            // pending lookup is a failure.
                            if(Long.parseLong(Scommant.get(i))<Long.parseLong(Scommant.get(j))) {
                                String Scommantt=Scommant.get(i);
                                Scommant.set(i,Scommant.get(j));
                                Scommant.set(j,Scommantt);

                                String Commantt=Commant.get(i);
                                Commant.set(i,Commant.get(j));
                                Commant.set(j,Commantt);

                                String Imagest=Images.get(i);
                                Images.set(i,Images.get(j));
                                Images.set(j,Imagest);

                                String idpostlt=idpostl.get(i);
                                idpostl.set(i,idpostl.get(j));
                                idpostl.set(j,idpostlt);

                            }

                        }
                    }
                    adapter = new Puclica_User_manage_adapt(Puclica_User_manage.this,Images,Commant,Scommant,idpostl);
                    dataList.setAdapter(adapter);
                    dataList.setLayoutManager(new GridLayoutManager(Puclica_User_manage.this,1,GridLayoutManager.VERTICAL,false));

                }



            }
        });

    }
}
