/*
 * Lets a user delete their own comment on a post, or report someone else's comment. onCreate reads
 * the post id and comment id from the intent, picks dialog strings from the stored language, and
 * shows one of two dialogs depending on whether the current user wrote the comment. Delete removes
 * the whole comment node under Post/idpost/Commnt/IDc. Report reads that node's Signale child
 * through a child listener and writes it back raised by one. Cancel, a finished delete and a
 * submitted report all end the activity.
 */
package com.melvivel.chatalgeria.ui.Publicatio;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvivel.chatalgeria.R;

import java.util.HashMap;
import java.util.Map;

public class Commantepass extends AppCompatActivity {
    private DatabaseReference DatabaseDeletC;
    private DatabaseReference DatabasePost;
    private DatabaseReference DatabaseEditSignale;
    String idpost,IDc;
    /**
     * Last report count read from the database; the initial 0 is replaced in GetPOstSignale before
     * being incremented.
     */
    Long Signale=0L;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.commantepass);
        user = FirebaseAuth.getInstance().getCurrentUser();
        // read the post id and the comment id
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idpost = extras.getString("idpost");
            IDc = extras.getString("IDc");
            Log.e(TAG, "idpost hh "+idpost);
        }
        // The language comes from the private preference file's appchatlang key, defaulting to
        // "en"; any value other than "fr" or "ar" keeps the English strings loaded first.
        sharedPref = this.getSharedPreferences(
                "BstDevStd.chatalgerie", Context.MODE_PRIVATE);
        lang = sharedPref.getString("appchatlang", "en");
        Yoursuspended = getString(R.string.Yoursuspended);
        Anull = getString(R.string.Anull);
        Delete = getString(R.string.Delete);
        Report = getString(R.string.Report);
        deletethiscomment = getString(R.string.deletethiscomment);
        reportthiscomment = getString(R.string.reportthiscomment);

        // The two language checks only overwrite the defaults, so for "ar" every dialog string is
        // replaced by its _ar resource.
        if (lang.equals("fr")) {
            Yoursuspended = getString(R.string.Yoursuspended_fr);
            Anull = getString(R.string.Anull_fr);
            Delete= getString(R.string.Delete_fr);
            Report= getString(R.string.Report_fr);
            deletethiscomment = getString(R.string.deletethiscomment_fr);
            reportthiscomment = getString(R.string.reportthiscomment_fr);

        }
        if (lang.equals("ar")) {
            Yoursuspended= getString(R.string.Yoursuspended_ar);
            Anull = getString(R.string.Anull_ar);
            Delete= getString(R.string.Delete_ar);
            Report= getString(R.string.Report_ar);
            deletethiscomment = getString(R.string.deletethiscomment_ar);
            reportthiscomment = getString(R.string.reportthiscomment_ar);
        }
        // Both dialogs are built up front but only one is shown; which one depends on the
        // authorship check below.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(reportthiscomment);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, Report, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GetPOstSignale();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, Anull, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling finishes the activity so the user goes straight back to the screen
                // that launched it.
                finish();//end görevi
                alertDialog.dismiss();
            }
        });
        alertDialogb = new AlertDialog.Builder(this).create();
        alertDialogb.setTitle(deletethiscomment);
        alertDialogb.setButton(AlertDialog.BUTTON_POSITIVE, Delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DeletC();
            }
        });

        alertDialogb.setButton(AlertDialog.BUTTON_NEGATIVE, Anull, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();//end görevi
                alertDialogb.dismiss();
            }
        });
        // the third part of the comment id is the author's uid
        String[] separated = IDc.split("_");
        // The comment id must have at least three underscore-separated parts; for example
        // "x_y_abc" gives "abc", and if abc is the signed-in uid the delete dialog appears instead
        // of the report dialog.
        if (user.getUid().equals(separated[2])) {
            alertDialogb.show();
        }
        else{
            alertDialog.show();

        }
    }

    /**
     * Removes the entire comment node, including its Signale count, and finishes immediately
     * without waiting for the removal to complete.
     */
    public void DeletC (){
        DatabaseDeletC = FirebaseDatabase.getInstance().getReference().child("Post").child(idpost).child("Commnt").child(IDc);
        DatabaseDeletC.removeValue();
        finish();
    }

    AlertDialog alertDialog,alertDialogb;
    /**
     * Adding a child listener fires onChildAdded once for each existing child of the comment. Only
     * the Signale child triggers the write, and the listener is then removed so later updates
     * cannot add another increment. If no Signale child exists, nothing is written and finish is
     * not called from here.
     */
    void GetPOstSignale() {
        DatabasePost = FirebaseDatabase.getInstance().getReference().child("Post").child(idpost).child("Commnt").child(IDc);
        DatabasePost.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Log.i(TAG, "Signale  comment 1 ");
                String key = dataSnapshot.getKey();// rescuper key
                if (key.equals("Signale")) {

                    // The stored Signale must be numeric because it is read as a Long; for example
                    // 3 is read and 4 is written back.
                    Signale= dataSnapshot.getValue(Long.class);
                    EditSignale(Signale + 1L);
                    DatabasePost.removeEventListener(this);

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
    FirebaseUser user;
    /**
     * updateChildren touches only the Signale key and leaves the comment's other fields unchanged;
     * finish runs straight after the write is issued, without waiting for it.
     */
    public void EditSignale(Long signale) {
        DatabaseEditSignale = FirebaseDatabase.getInstance().getReference().child("Post").child(idpost).child("Commnt").child(IDc);
        Map<String, Object> postValues = new HashMap<>();
        postValues.put("Signale", signale);
        DatabaseEditSignale.updateChildren(postValues);
        finish();
    }

    String lang = "en";
    String Yoursuspended;
    String Anull;
    String Delete;
    String Report;
    String deletethiscomment;
    String reportthiscomment;
    SharedPreferences sharedPref;
}
