/*
 * Lets the signed-in user write a post, optionally with a cropped image, and stores it under the
 * "Post" node of Firebase Realtime Database. onCreate picks the localized strings from the stored
 * language, builds the dialogs and starts a child listener on the user's Profile node, which fills
 * monname, Suspand and SAcount. The send button checks SAcount and Suspand first. If an image was
 * cropped (addp is 1), it uploads the image to Firebase Storage under a generated name and then
 * writes the post with that name. Otherwise it writes a text-only post whose Image is
 * "cod_null_null_null". onDestroy detaches the profile listener.
 */
package com.melvivel.chatalgeria.ui.Publicatio;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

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
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.melvivel.chatalgeria.DatabaseListeners;
import com.melvivel.chatalgeria.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class Ajoupost extends AppCompatActivity {
    /**
     * Value object passed to setValue, so its public fields become the keys Name, txt, Like, Image
     * and Signale of one Post child; IgnoreExtraProperties lets reads skip keys that have no
     * matching field. Image holds either the Storage object name or "cod_null_null_null".
     */
    @IgnoreExtraProperties

    public class EPost {
        public String Name;
        public String txt;
        public String Like;
        public String Image;
        public Long Signale;

        public EPost(String name, String txt, String like,String Image,Long Signale) {
            this.txt = txt;
            this.Image = Image;
            Name =name;
            Like = like;
            this.Signale = Signale;
        }

    }
    EditText post_txt;
    ImageButton envoipost;
    FirebaseUser user;
    SharedPreferences sharedPref;
    private  DatabaseReference SDatabase;

    private final int PICK_IMAGE_REQUEST = 71;

    // Uri indicates, where the image will be picked from
    private Uri filePath;

    // instance for firebase storage and StorageReference
    FirebaseStorage storage;
    StorageReference storageReference;

    /**
     * Set to 1 only after a cropped image has been decoded and shown, and reset to 0 when the
     * image view is tapped; the send button uses it to choose between uploading and a text-only
     * post.
     */
    int addp = 0;
    ImageView imagpost;
    /**
     * Filled from the profile child "psido"; stays empty until the listener delivers it, so a post
     * sent before then carries an empty Name.
     */
    String monname ;
    private DatabaseReference DatabaseR;
    DatabaseListeners listeners = new DatabaseListeners();
    AlertDialog alertDialogc,alertDialogD,alertDialog;
    /**
     * Defaults to "0", so the disabled-account dialog is shown until the profile listener reads
     * "1" from SAcount.
     */
    String SAcount = "0";

    /**
     * Epoch milliseconds until which posting is blocked; the default 0 is always earlier than now,
     * so it never blocks by itself.
     */
    Long Suspand=0L;
    String date;
    String lang="en";

    String Yoursuspended ;
    String Loading;
    String Ok ;
    String accountdisabled;
    String Failed ;
    String Uploaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ajoupost);

        post_txt = findViewById(R.id.post_txt);
        imagpost= findViewById(R.id.imagpost);
        envoipost = findViewById(R.id.envoipost);

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        SDatabase  = FirebaseDatabase.getInstance().getReference();
        user = FirebaseAuth.getInstance().getCurrentUser();
        addp = 0;
        monname ="";
        // Language comes from the "appchatlang" preference, defaulting to "en".
        sharedPref =this.getSharedPreferences(
                "BstDevStd.chatalgerie", Context.MODE_PRIVATE);
        lang =sharedPref.getString ("appchatlang", "en");
        Yoursuspended  =getString(R.string.Yoursuspended );
        Loading  =getString(R.string.Loading );
        Ok =getString(R.string.Ok );
        accountdisabled =getString(R.string.accountdisabled );
        Failed =getString(R.string.Failed );
        Uploaded =getString(R.string.Uploaded );
        post_txt .setHint(getString(R.string.Typepost ));

        // Only "fr" and "ar" replace the default strings; any other stored value keeps them.
        if(lang.equals("fr")){
            accountdisabled  =getString(R.string.accountdisabled_fr );
            Ok =getString(R.string.Ok_fr );
            Yoursuspended  =getString(R.string.Yoursuspended_fr );
            Loading  =getString(R.string.Loading_fr );
            Failed =getString(R.string.Failed_fr );
            Uploaded =getString(R.string.Uploaded_fr );
            post_txt .setHint(getString(R.string.Typepost_fr ));

        }
        if(lang.equals("ar")){
            accountdisabled  =getString(R.string.accountdisabled_ar );
            Ok =getString(R.string.Ok_ar );
            Yoursuspended  =getString(R.string.Yoursuspended_ar );
            Loading  =getString(R.string.Loading_ar );
            Failed =getString(R.string.Failed_ar );
            Uploaded =getString(R.string.Uploaded_ar );
            post_txt .setHint(getString(R.string.Typepost_ar ));

        }

        ///////////  Alert disabled account  ///////////////

        alertDialogD  = new AlertDialog.Builder(this).create();
        // Title is fixed here, while the suspended dialog below gets its title, including the end
        // date, only when it is shown.
        alertDialogD.setTitle(accountdisabled);
        alertDialogD.setButton(AlertDialog.BUTTON_NEGATIVE,Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialogD.dismiss();
            }
        });

        ///////////  Alert suspended account   ///////////////
        alertDialogc = new AlertDialog.Builder(this).create();
        alertDialogc.setButton(AlertDialog.BUTTON_NEGATIVE,Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialogc.dismiss();
            }
        });

        envoipost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Order of checks: account enabled, then suspension over, then image upload or
                // text post.
                if(SAcount .equals("1")){
                    if(Suspand <System.currentTimeMillis()){
                        // Name has the form cod_<millis>_<0..995>_<uid>, since nextInt(996)
                        // returns 0 to 995; it becomes both the Storage path and the post's Image
                        // value.
                        String img ="cod_"+String .valueOf( System.currentTimeMillis())+"_"+ new Random().nextInt(996) +"_"+ user.getUid().toString();
                        if(addp==1){
                            uploadImage(img);
                        }else {
                            if(post_txt.getText().toString()!=null&&!post_txt.getText().toString().equals("")){
                                // Example: "  " has length 2 and 2 spaces, so nothing is posted; "
                                // hi" has length 3 and 1 space, so it is posted. Only ' ' is
                                // counted, so tabs or newlines count as content.
                                int ccount=countChar(post_txt.getText().toString(),' ');
                                Log.i(TAG, "countzz count" +ccount);
                                // only post text that is not made of spaces alone
                                if(post_txt.getText().length()>ccount ){
                                    SendMssg (monname,post_txt.getText().toString(),"cod_null_null_null");
                                }

                            }

                        }
                    }else {

                        Log.i(TAG, "date  R+"+date);
                        // Formatted with the device's default time zone, e.g. "dd/MM/yyyy HH:mm",
                        // and appended to the suspension message.
                        date =getDate(Suspand , "dd/MM/yyyy HH:mm");
                        alertDialogc .setTitle(Yoursuspended +date );
                        alertDialogc .show();

                    }
                }else {
                    alertDialogD .show();
                }

            }

        });

        // Resetting addp before cropping means a cancelled or failed crop leaves the next send on
        // the text-only path.
        imagpost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "EdtProd");
                addp = 0;
                chooseImage();
            }
        });

        // Starts the profile listener; the send checks depend on the values it delivers.
        Monname();

        // Shown during an upload; its message is overwritten with the percentage, and it can't be
        // dismissed by touching outside.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(Loading);
        alertDialog.setMessage(Loading);
        alertDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the profile listener registered in Monname so it doesn't outlive the activity.
        listeners.removeAll();
    }

    /**
     * Post key is <millis>_<0..995>_<uid>; Like starts at "0" and Signale at 0. The activity
     * closes right after the write is issued, without waiting for it to finish.
     */
    public void SendMssg(String name , String txtp,String img ){
        EPost post = new EPost(name,txtp, "0",img,0L );
        SDatabase.child("Post").child(String.valueOf( System.currentTimeMillis())+"_"+ new Random().nextInt(996) +"_"+ user.getUid().toString()).setValue(post);
        finish();
    }
    private void chooseImage() {
        // Opens the cropper with guidelines; its result returns to onActivityResult under
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // Only when the cropped image's Uri can be decoded is it shown as a preview and
                // addp set to 1; an IOException leaves addp unchanged.
                filePath =result.getUri();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), filePath);
                    imagpost.setImageBitmap(bitmap);
                    addp = 1;

                } catch (IOException e) {
                    // Log the exception
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }
    /**
     * Does nothing when no image has been cropped (filePath null); otherwise it uploads to the
     * bucket root under imagename.
     */
    private void uploadImage( String imagename) {

        if (filePath != null) {
            alertDialog.show();
            // Defining the child of storageReference
            StorageReference ref = storageReference.child( imagename);
            // adding listeners on upload success, failure and progress
            ref.putFile(filePath)
                    .addOnSuccessListener(new OnSuccessListener< UploadTask.TaskSnapshot >() {

                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            Toast.makeText(getApplicationContext(), Uploaded, Toast.LENGTH_SHORT).show();
                            alertDialog .dismiss();
                            // Writes the post with the text present at completion time, which may
                            // be empty, since an image post skips the empty-text check.
                            SendMssg (monname,post_txt.getText().toString(),imagename);
                            finish();
                        }
                    })

                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure( Exception e) {
                            // On failure the activity stays open with addp still 1, so pressing
                            // send again retries with a freshly generated name.
                            alertDialog .dismiss();
                            Toast.makeText(getApplicationContext(), Failed +e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {

                        // Progress Listener for loading
                        // percentage on the dialog box
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // Example: 512 of 2048 bytes gives 25.0, shown as "25%" after the
                            // Uploaded text.
                            double progress= (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            alertDialog .setMessage(Uploaded +(int)progress +"%");
                        }
                    });
        }
    }

    void Monname (){
        // Listens on Users/<uid>/Profile; user must be non-null here, as in the send handler.
        DatabaseR = FirebaseDatabase.getInstance().getReference().child("Users").child( user.getUid()).child("Profile");


        // onChildAdded fires once per existing child when attached and then for new ones;
        // onChildChanged is empty, so edits to psido, Suspand or SAcount while the activity is
        // open are not picked up.
        listeners.add(DatabaseR, new ChildEventListener () {
            @Override
            public void onChildAdded (@NonNull DataSnapshot snapshot,@com.google.firebase.database.annotations.Nullable String previousChildName) {

                if(snapshot.getKey().equals( "psido")){
                    monname = snapshot.getValue(String.class);

                }
                if(snapshot.getKey().equals( "Suspand")){
                    // Suspand is stored as a number of milliseconds and read as long.
                    Suspand = snapshot.getValue(long.class);

                }
                if(snapshot.getKey().equals( "SAcount")){
                    SAcount = snapshot.getValue(String.class);

                }
            }
            @Override
            public void onChildChanged (@NonNull DataSnapshot dataSnapshot,@com.google.firebase.database.annotations.Nullable String previousChildName) {

            }
            @Override
            public void onChildRemoved (@NonNull DataSnapshot dataSnapshot) {
            }
            @Override
            public void onChildMoved (@NonNull DataSnapshot dataSnapshot,@com.google.firebase.database.annotations.Nullable String previousChildName) {

            }
            @Override
            public void onCancelled (@NonNull DatabaseError databaseError) {

                Log.e(TAG, "DDatabaseError" +databaseError );

            }
        });



    }
    /**
     * Converts epoch milliseconds to text using the given pattern and the default locale and time
     * zone.
     */
    public  String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Counts occurrences of c, e.g. countChar("a b c", ' ') returns 2; used to reject text made
     * only of spaces.
     */
    public int countChar(String str, char c)
    {
        int count = 0;
        for(int i=0; i < str.length(); i++)
        {    if(str.charAt(i) == c)
            count++;
        }
        return count;
    }
}
