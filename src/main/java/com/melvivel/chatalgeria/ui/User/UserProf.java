/*
 * Shows another user's profile from intent extras, then replaces those values with live Realtime
 * Database values, and lets the viewer open a chat, report the profile or block it. Startup runs
 * two chains side by side. The first is a POST to the config URL whose reply holds the
 * interstitial ad unit; Send stays disabled until that ad loads or the attempt fails, and then the
 * chat opens once the ad is dismissed or fails to show. The second is RealD, which listens to the
 * viewer's own profile: "psido" records a visit on the viewed profile, and "mpp" starts
 * GetUserInfo. Listeners added through DatabaseListeners are removed in onDestroy.
 */
package com.melvivel.chatalgeria.ui.User;

import static android.content.ContentValues.TAG;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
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
import com.google.firebase.storage.StorageReference;
import com.melvivel.chatalgeria.DatabaseListeners;
import com.melvivel.chatalgeria.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProf extends AppCompatActivity {
    

    TextView Nameuserprof;
    TextView Ageuserprof;
    TextView Genaruserprof;


    /**
     * Preferences file read only for the "appchatlang" key, which selects the UI language.
     */
    SharedPreferences sharedPref;

    CircleImageView imageuserprof;
    Button Send;
    Button SgnlB;

    AlertDialog alertDialog;
    AlertDialog alertDialogB;
    Button Sgnl;
    ImageView Sgnl2;
    /**
     * Viewer's own "mpp" value from RealD; only "0" lets GetUserInfo download the profile picture.
     */
    String mpp="0";
    /**
     * Viewer's own display name, stored in each visit record written by Sendvisit.
     */
    String psido;
    JsonObjectRequest postRequest;
    RequestQueue queue;
    /**
     * Viewed user's "SAcount"; the value "4" makes Send show a toast instead of opening the chat.
     */
    String SAcount="";

     /**
      * Viewed user's ID from the extras, used as the key for every database and storage path
      * below.
      */
     String ID;
     String Name;

    String Report;
    String Anull;
    String Reportprofile;
    String Blockprofile;

    String INST;
    String Age;
    String Gnr;
    String Imag;
    AdRequest adRequest;
    Intent intent;
    /**
     * Last "Signale" count read by GetUserSignale, before it is incremented.
     */
    Long Signale=0L;
    /**
     * Only "fr" and "ar" change the text; any other value keeps the default strings.
     */
    String lang="en";
     private DatabaseReference DatabaseSignale;
     private DatabaseReference DatabaseRB;
    private DatabaseReference DatabaseEditSignale;
    private DatabaseReference DatabaseEditBlokedM;
    private DatabaseReference DatabaseEditBlokedC;
    private DatabaseReference SDatabase;
     private DatabaseReference DatabaseR;
     FirebaseStorage storage;
     StorageReference storageRef;
     StorageReference storageRefb;
     FirebaseUser user;
    /**
     * Body of the config POST; reffr fills it before the request is built.
     */
    Map<String, String> jsonParams = new HashMap<>();
    /**
     * Stays null until an ad loads and is set back to null once the ad has been shown, so each
     * loaded ad is shown at most once.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Collects database listeners so that onDestroy can detach them all together.
     */
    DatabaseListeners listeners = new DatabaseListeners();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userprof);
       
        Nameuserprof=findViewById(R.id.Nameuserprof);
        Ageuserprof=findViewById(R.id.Ageuserprof);
        Genaruserprof=findViewById(R.id.Genaruserprof);
        imageuserprof=findViewById(R.id.imageuserprof);
        Send=findViewById(R.id.chatlanc);
        SgnlB=findViewById(R.id.Sgnl1);
        Sgnl=findViewById(R.id.Sgnl3);
        Sgnl2=findViewById(R.id.Sgnl2);
        Bundle extras = getIntent().getExtras();
        user= FirebaseAuth.getInstance().getCurrentUser();
        sharedPref = getSharedPreferences("BstDevStd.chatalgerie", Context.MODE_PRIVATE);
        // Falls back to "en" when no language has been saved.
        lang=sharedPref.getString("appchatlang", "en");
        Reportprofile=getString(R.string.Reportprofile);
        Blockprofile=getString(R.string.Blockprofile);
        Report=getString(R.string.Report);
        Anull=getString(R.string.Anull);
        // The fr and ar blocks overwrite the default strings, so both must run before the dialogs
        // are titled and their buttons are labelled further down.
        if (lang.equals("fr")){
            Reportprofile=getString(R.string.Reportprofile_fr);
            Blockprofile=getString(R.string.Blockprofile_fr);
            Report=getString(R.string.Report_fr);
            Anull=getString(R.string.Anull_fr);
            Send.setText(getString(R.string.Chat_fr));
            SgnlB.setText(getString(R.string.Bloked_fr));
            Sgnl.setText(getString(R.string.Report_fr));
        }
        if (lang.equals("ar")){
            Reportprofile=getString(R.string.Reportprofile_ar);
            Blockprofile=getString(R.string.Blockprofile_ar);
            Report=getString(R.string.Report_ar);
            Anull=getString(R.string.Anull_ar);
            Send.setText(getString(R.string.Chat_ar));
            SgnlB.setText(getString(R.string.Bloked_ar));
            Sgnl.setText(getString(R.string.Report_ar));
        }

         alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(Reportprofile);
        alertDialogB = new AlertDialog.Builder(this).create();
        alertDialogB.setTitle(Blockprofile);
        // Send is enabled only by the ad and config callbacks in setcatigfunc, so no chat opens
        // before the ad outcome is known.
        Send.setEnabled(false);
        // Without extras, ID and the other fields stay null, and later calls like ID.equals(...)
        // rely on ID being set.
        if (extras != null) {
            ID = extras.getString("ID");
            Name = extras.getString("NameL");
            Age = extras.getString("Age");
            Gnr = extras.getString("Gnr");
            Imag = extras.getString("images");


        }

        // Shows the passed values at once; GetUserInfo overwrites them when the live children
        // arrive.
        Nameuserprof.setText(Name);
        Ageuserprof.setText(Age);
        Genaruserprof.setText(Gnr);
        Log.d(TAG, "AgeAge"+Age);


        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();
        storageRef.child(ID);

        // Database root used by Sendvisit to write visit records.
        SDatabase = FirebaseDatabase.getInstance().getReference();

        // Starts the config request whose reply holds the ad unit ID used for the interstitial.
        setcatigfunc(getString(R.string.appconfig_url));
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }

        });
         adRequest = new AdRequest.Builder().build();
        // Starts the listener chain that records the visit and then loads the viewed profile.
        RealD();

        // A single Intent shared by the click handler and the ad callbacks, so extras and flags
        // put on it persist between launches.
        intent = new Intent(this, Chattone.class);
        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClickEdtname");
                // Checked before the ad so that a profile whose SAcount is "4" never shows an ad
                // or opens the chat.
                if (SAcount.equals("4")){
                    Toast.makeText(UserProf.this, "User Blocked", Toast.LENGTH_SHORT).show();
                }else {
                    // When an ad is ready, the chat opens from its dismiss or show-failure
                    // callback, not from here.
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(UserProf.this);
                    } else {
                        Log.d("TAG", "The interstitial ad wasn't ready yet.");
                        // Viewing your own profile never opens a chat with yourself.
                        if (!ID.equals(user.getUid())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", ID);
                            bundle.putString("Name", Name);
                            bundle.putString("images", Imag);
                            // NEW_TASK together with CLEAR_TOP reuses an existing Chattone
                            // instance instead of stacking another one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            }

        });

        Sgnl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.show();

            }
        });

        // Confirming the report adds one to the viewed user's Signale counter through
        // GetUserSignale.
        alertDialog.setButton(Dialog.BUTTON_POSITIVE,Report, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GetUserSignale(ID);
            }
        });

        alertDialog.setButton(Dialog.BUTTON_NEGATIVE, Anull, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        SgnlB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The block dialog is never offered on your own profile.
                if (!ID.equals( user.getUid())) {
                    alertDialogB.show();
                }
            }
        });

        // Takes its label from SgnlB, which already holds the localized text set above.
        alertDialogB.setButton(Dialog.BUTTON_POSITIVE, SgnlB.getText(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

             Log.d(TAG, "EditBlokedM  cc");
                    // Writes both sides of the block: 1 under the viewer's Bloked node and 0 under
                    // the viewed user's node.
                    EditBlokedM(ID);
                EditBlokedC(ID);



            }
        });

        alertDialogB.setButton(Dialog.BUTTON_NEGATIVE, Anull, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

    }
    /**
     * Listens to the viewed user's Profile children and updates the view for each child key it
     * knows; onChildChanged is empty, so only the first value of each child is shown.
     */
    void GetUserInfo(String ID){
        DatabaseR= FirebaseDatabase.getInstance().getReference().child("Users").child(ID).child("Profile");
        listeners.add(DatabaseR, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Log.i(TAG, "performAction1"+ dataSnapshot.getKey());

                if (dataSnapshot.getKey().equals("DDlogi")){
                    Long lastLogin = dataSnapshot.getValue(Long.class);
                    // Example: a last login 300000 ms ago gives D = 300000 < 660000, so the green
                    // dot is shown; 700000 ms ago clears it.
                    Long D=System.currentTimeMillis() - lastLogin;
                     Log.e(TAG, "DDlogi xx1  "+D+" " +lastLogin);
                    // Shown as online when the last login was under 11 minutes ago
                    if (D < 660000) {
                        Log.e(TAG, "DDlogi xx2 "+D+" " +lastLogin);
                        Sgnl2.setImageResource(R.drawable.blgrn);
                    } else {
                        Sgnl2.setImageResource(android.R.color.transparent);
                    }



                }



                // The live display name replaces the passed one and also triggers the picture
                // download, which depends on the viewer's mpp value.
                if (dataSnapshot.getKey().equals("psido")){
                    Nameuserprof.setText(dataSnapshot.getValue(String.class));
                    if (mpp.equals("0")){
                        dowimgprof(ID);
                    }


                }
                if (dataSnapshot.getKey().equals("age")){
                    Ageuserprof.setText(dataSnapshot.getValue(String.class));
                }
                // Stored only for the Send check; nothing is shown for this key.
                if (dataSnapshot.getKey().equals("SAcount")){
                    SAcount=dataSnapshot.getValue(String.class);

                }
                // The raw value is shown first; for ar and fr, "Man" maps to the male label and
                // every other value maps to the female label.
                if (dataSnapshot.getKey().equals("genre")){
                    Genaruserprof.setText(dataSnapshot.getValue(String.class));
                    if (lang.equals("ar")){
                        if (dataSnapshot.getValue(String.class).equals("Man")){
                            Genaruserprof.setText("ذكر");
                        }else {
                            Genaruserprof.setText("انثى");

                        }

                    }
                    if (lang.equals("fr")){
                        if ("Man".equals(dataSnapshot.getValue(String.class))){
                            Genaruserprof.setText("Homme");
                        }else {
                            Genaruserprof.setText("Femme");
                        }

                    }

                }
                Log.i(TAG, "performAction1 Name"+ Name);
                Log.i(TAG, "performAction1 Age"+ Age);
                Log.i(TAG, "performAction1 Gnr"+ Gnr);
                Log.i(TAG, "performAction1  Imag"+ Imag);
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
                Log.e(TAG, "DDatabaseError"+databaseError);

            }
        });

    }



    /**
     * Resolves the download URL of the storage file named after the user ID at the storage root
     * and loads it into the avatar with Picasso; a failure leaves the current image in place.
     */
    void dowimgprof(String fileName){


        storageRefb= storageRef.child(fileName);
        storageRefb.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUrl) {
                Imag = downloadUrl.toString();
                Log.i(TAG, "Signale  Imag 1 "+ Imag);

                // Loads only a non-empty URL.
                if (Imag != null && !Imag.equals("")) {
                    Picasso.get().load(Imag).into((ImageView) findViewById(R.id.imageuserprof));
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {


            }
        });

    }




    /**
     * Listens to the viewer's own Profile: "psido" records one visit, and "mpp" starts
     * GetUserInfo, so the viewed profile is loaded only if the viewer's profile has an mpp child.
     */
    void RealD(){

        DatabaseRB= FirebaseDatabase.getInstance().getReference().child("Users").child( user.getUid()).child("Profile");
        listeners.add(DatabaseRB, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                if (dataSnapshot.getKey().equals("psido")){
                    psido=dataSnapshot.getValue(String.class);
                    // Visit key is the current millis joined to the viewer's uid, e.g.
                    // "12345_uid1", so each visit by the same viewer gets its own child.
                    Sendvisit(String.valueOf(System.currentTimeMillis()) +"_"+ user.getUid(),psido);

                }
                if (dataSnapshot.getKey().equals("mpp")){
                    // mpp is assigned before GetUserInfo starts, so the psido branch there already
                    // sees the viewer's value.
                    mpp=dataSnapshot.getValue(String.class);
                    GetUserInfo(ID);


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
                Log.e(TAG, "DDatabaseError"+databaseError);

            }
        });

    }


    /**
     * Reads the current Signale count once and writes count + 1; this listener is added directly
     * and not through listeners.
     */
    void GetUserSignale(String IDp){

        DatabaseSignale= FirebaseDatabase.getInstance().getReference().child("Users").child(IDp).child("Profile");
        DatabaseSignale.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Log.i(TAG, "Signale  comment 1 ");

                if (dataSnapshot.getKey().equals("Signale")){
                    Signale=dataSnapshot.getValue(Long.class);
                    // Example: a stored count of 3 writes 4. If the profile has no Signale child,
                    // nothing is written and the listener stays attached.
                    Long newSignale=Signale+1;
                    EditSignale(newSignale,IDp);
                    // Detaching here stops the listener from firing again on this reference once
                    // the increment has been written.
                    DatabaseSignale.removeEventListener(this);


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

    /**
     * updateChildren changes only the Signale key and leaves the other Profile children as they
     * are.
     */
    public void EditSignale(Long Signale ,String IDp) {

        DatabaseEditSignale = FirebaseDatabase.getInstance().getReference().child("Users").child(IDp).child("Profile");
        Map<String, Object> taskMap0 = new HashMap<>();
        taskMap0.put("Signale", Signale);
        DatabaseEditSignale.updateChildren(taskMap0);
    }

    /**
     * Marks the viewed user in the viewer's Bloked map with the value 1.
     */
    public void EditBlokedM(String IDp) {

        Log.d(TAG, "EditBlokedM  vv");
        DatabaseEditBlokedM = FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).child("Bloked");
        Map<String, Object> taskMap0 = new HashMap<>();
        taskMap0.put(IDp, 1);
        DatabaseEditBlokedM.updateChildren(taskMap0);
    }

    /**
     * Marks the viewer in the viewed user's Bloked map with the value 0, so each side can tell who
     * did the blocking.
     */
    public void EditBlokedC(String IDp) {



        DatabaseEditBlokedC = FirebaseDatabase.getInstance().getReference().child("Users").child(IDp).child("Bloked");
        Map<String, Object> taskMap0 = new HashMap<>();
        taskMap0.put(user.getUid(), 0);
        DatabaseEditBlokedC.updateChildren(taskMap0);
    }

    /**
     * Firebase saves its public Name field, so each visit is stored as an object with a Name key;
     * extra properties are ignored when it is read back.
     */
    @IgnoreExtraProperties
    public class  Visto {
    public String Name;
        public Visto(String Name){
            this.Name = Name;
        }
    }
    /**
     * Writes under Users/ID/Visito/Vtime, so a repeated Vtime replaces the earlier record.
     */
    public void Sendvisit( String Vtime,String UEname) {

        Visto visto = new Visto(UEname);
        SDatabase.child("Users").child(ID).child("Visito").child(Vtime).setValue(visto);
    }


    /**
     * Posts jsonParams to the config URL, takes the INST ad unit from the "reque" array and loads
     * an interstitial with it. Every outcome, whether the ad loads or fails, the JSON cannot be
     * parsed, or the request fails, ends by enabling Send.
     */
    public void setcatigfunc(String url) {


        queue= Volley.newRequestQueue(getApplicationContext());
        // Must run before new JSONObject(jsonParams), because the request body is built from the
        // map as it is at that moment.
        reffr();
        postRequest  = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(jsonParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray jArray = response.getJSONArray("reque");
                            // Each pass overwrites INST, so with two entries the second entry's
                            // INST is used.
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jsonObject = jArray.getJSONObject(i);
                                INST = jsonObject.optString("INST");
                            }

                            // Loaded with the adRequest built in onCreate, so setcatigfunc must
                            // not run before that field is set.
                            InterstitialAd.load(UserProf.this,INST, adRequest, new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(@NonNull InterstitialAd ad) {
                                    // The mInterstitialAd reference will be null until
                                    // an ad is loaded.
                                    Send.setEnabled(true);
                                    // From here the Send click shows this ad instead of opening
                                    // the chat directly.
                                    mInterstitialAd = ad;
                                    Log.i(TAG, "onAdLoaded");
                                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            Log.d("TAG", "The ad was dismissed.");



                                            // Opens the chat after the ad closes, with the same
                                            // extras as the direct path, except on your own
                                            // profile.
                                            if (!ID.equals( user.getUid())) {
                                                        Bundle bundle= new Bundle();
                                                        bundle.putString("ID",ID);
                                                        bundle.putString("Name",Name);
                                                        bundle.putString("images",Imag);
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                            }
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            // A failed show still opens the chat, so the user is
                                            // not left on this screen.
                                            Log.d("TAG", "The ad failed to show.");

                                            if (!ID.equals( user.getUid())){
                                                        Bundle bundle= new Bundle();
                                                        bundle.putString("ID",ID);
                                                        bundle.putString("Name",Name);
                                                        bundle.putString("images",Imag);
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                            }
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Called when ad is shown.
                                            // Set the ad reference to null so you don't show the ad a second time.

                                            mInterstitialAd = null;
                                            Log.d("TAG", "The ad was shown.");


                                        }
                                    });
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    Log.i(TAG, loadAdError.getMessage());
                                    // Cleared so that the Send click takes the direct chat path.
                                    mInterstitialAd = null;
                                    Send.setEnabled(true);

                                }
                            });

                        } catch (JSONException e) {
                            // A reply without "reque" lands here, and Send is still enabled so the
                            // chat works without an ad.
                            e.printStackTrace();
                            Send.setEnabled(true);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No config, so no ad to load: the chat opens without it, as when the ad fails to load.
                Send.setEnabled(true);
            }
        }) {

            // Sends a JSON content type and the device's http.agent system property as the
            // User-agent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }
        };
        queue.add(postRequest);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches every listener added through listeners so that no callback touches this
        // activity after it is destroyed.
        listeners.removeAll();
    }

    /**
     * Adds one fixed entry to the request body map; running it again only overwrites that same
     * key.
     */
    private void reffr() {
        jsonParams.put("DZcHATTpass", "YOUR_API_PASSWORD");

    }
}
