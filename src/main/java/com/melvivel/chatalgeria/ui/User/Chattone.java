/*
 * Runs a one-to-one chat screen on Firebase Realtime Database and Storage. Monname listens to the
 * user's profile for name, suspension and mode flags, and the arrival of the mps flag starts the
 * first page load through ReaMsgU. ReaMsgU's child listener files each message into parallel slot
 * arrays and marks incoming ones seen; after a delay, funcdowimage2 or APReaMsg copies the filled
 * slot range into the adapter lists and rebuilds the RecyclerView, and funcdowimage2 also resolves
 * image URLs through dowimgprof. The counters coff, contdown, contdownB, SECD and entre are shared
 * by all these steps. Sending text, or an uploaded image, passes the account and suspension checks
 * and then writes two mirrored copies through SendMssg.
 */
package com.melvivel.chatalgeria.ui.User;

import static android.content.ContentValues.TAG;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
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
import com.google.firebase.database.Query;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.melvivel.chatalgeria.DatabaseListeners;
import com.melvivel.chatalgeria.R;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chattone extends AppCompatActivity {

    ImageButton Send;
    ImageButton Choi_img;
    EditText msgsnd;
    CircleImageView idnimag;
    TextView idnname;
    String ID, NameP, Imag;
    Intent intent;
    /**
     * Gets one entry per displayed message, always the current user's uid, filled from IDallUTT.
     */
    List<String> IDallU;
    /**
     * Holds the "Baner" value of the last element in the config response's "reque" array; "1"
     * loads the banner ad.
     */
    String Baner;

    /**
     * Display lists read by the adapter. Each received child appends "" to each of them, so a
     * position exists before the refresh calls set(cc).
     */
    List<String> Moi, images;
    List<String> MsgallU, MsgallVU, TimesU;
    /**
     * These lists only feed the empty adapter created in onCreate, which the first refresh
     * replaces.
     */
    List<String> Moib, imagesb;
    List<String> MsgallUb, MsgallVUb;

    OneAdapter adapter;

    StorageReference dateRef, storageRef;

    private ArrayList<String> IPI;
    private ArrayList<String> IPR;
    NotificationCompat.Builder builder;
    private DatabaseReference SDatabase, SDatabaseB, SDatabaseMisv, mDatabase, DatabaseR;
    FirebaseUser user;
    /**
     * coff*100 is the exclusive upper slot index shown; contdown counts down to the next slot for
     * an older page; contdownB is the lowest filled slot, and newer messages go just below it;
     * SECD is both the refresh delay in ms and the mode (2000 page load, 1000 live update); entre
     * is 1 while a refresh is pending; indx2 is the first visible position; stopl 1 stops intake.
     */
    int coff, contdownB, contdown, SECD, entre, indx2, stopl;
    GridLayoutManager gridLayoutManager;
    RecyclerView dataList;

    ProgressDialog progressDialog;
    FirebaseStorage storage;
    //*Upload pic**********************************************************************************
    private Uri filePath;
    /**
     * photoRequests counts the image lookups one refresh starts, and photoRequestsDone counts
     * finished ones. The refresh completes when the two are equal.
     */
    int photoRequestsDone, photoRequests;
    private final int PICK_IMAGE_REQUEST = 71;
    StorageReference storageReference;
    Query myTopPostsQuery;
    /**
     * Keeps every registered database listener so onDestroy can remove them together.
     */
    DatabaseListeners listeners = new DatabaseListeners();
    /**
     * alertDialogL is the loading dialog, alertDialogD is shown when SAcount is not "1", and
     * alertDialogc shows the suspension end date.
     */
    AlertDialog alertDialogL, alertDialogD, alertDialogc;
    String date;

    String Name, Ok, Yoursuspended;
    /**
     * ScrollView that passes its scroll offsets, and the vertical direction of each finished touch
     * gesture, to one listener.
     */
    public static class CustomScrollView extends ScrollView {
        public interface OnScrollViewListener {
            void onScrollChanged(CustomScrollView view, int x, int y, int oldX, int oldY); // the newLeft, newTop, oldLeft, oldTop
            void scrollUp();
            void scrollDown();
        }
        private OnScrollViewListener mOnScrollViewListener;
        private float mReleasePosition;
        private float mTouchPosition;
        public CustomScrollView(Context context) {
            this(context, null);
        }
        public CustomScrollView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            mOnScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
            super.onScrollChanged(l, t, oldl, oldt);
        }
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mTouchPosition = ev.getY();
            }
            // Compares the press y with the release y: pressing at 500 and releasing at 300 gives
            // 200 > 0 and reports scrollDown, while a zero or negative difference reports
            // scrollUp.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                mReleasePosition = ev.getY();
                if (mTouchPosition - mReleasePosition > 0) {
                    mOnScrollViewListener.scrollDown();
                } else {
                    mOnScrollViewListener.scrollUp();
                }
            }
            return super.onTouchEvent(ev);
        }
        public void setOnScrollViewListener(OnScrollViewListener l) {
            mOnScrollViewListener = l;
        }
    }

    /**
     * Shape of each message node. msg is the text or an image storage name, msgv is "0" for unseen
     * and "1" for seen, moi is "1" in the sender's copy and "0" in the receiver's, and name holds
     * the other party's name from the owner's view.
     */
    @IgnoreExtraProperties
    public class Msgadd {

        public String msg;
        public String msgv;
        public String moi;
        public String name;

        public Msgadd(String msg, String msgv, String moi,  String name) {

            this.msg = msg;
            this.msgv = msgv;
            this.moi = moi;
            this.name = name;

        }

    }

    int countmsgA = -1;

    /**
     * An mps of "0" makes refreshes go through funcdowimage2 with image lookup; any other value
     * uses APReaMsg.
     */
    String mpp = "0", mps = "0";
    /**
     * Parallel slot arrays indexed alike. Newest messages sit at low indexes and older pages sit
     * above them; a refresh shows slots contdownB up to coff*100, skipping empty ones.
     */
    String MoiTT[] = new String[1000];
    String imagesTT[] = new String[1000];
    String MsgallVUTT[] = new String[1000];
    String MsgallUTT[] = new String[1000];
    String MoibTT[] = new String[1000];
    String imagesbTT[] = new String[1000];
    String MsgallVUbTT[] = new String[1000];
    String MsgallUbTT[] = new String[1000];
    String TimeshTT[] = new String[1000];
    String IDallUTT[] = new String[1000];
    String TimesUTT[] = new String[1000];
    String IPITT[] = new String[1000];
    String IPRTT[] = new String[1000];
    /**
     * Must be "1" for the send and image buttons to work; the default blocks them until the
     * profile listener sets it.
     */
    String SAcount = "0";
    /**
     * Suspension end time in ms; sending is allowed only once this is before the current time.
     */
    Long Suspand = 1952249968803L;


    private AdView mAdView;
    AdRequest adRequest;
    JsonObjectRequest postRequest;
    /**
     * Body of the config POST, filled by reffr before the request object is built.
     */
    Map<String, String> jsonParams = new HashMap<String, String>();

    PendingIntent pendingIntent;
    Intent intentNoti;
    String NOTIFICATION_CHANNEL_ID = "my_channel_id_01";
    NotificationManager notificationManager;
    NotificationChannel notificationChannel;
    String lang = "en";
    SharedPreferences sharedPref;
    /**
     * ReaMsgUc starts at -1 and rises by one per received child, so after N children it is N-1.
     * ReaMsgUcB copies it at each refresh and is compared by the scroll trigger.
     */
    int ReaMsgUc = -1;
    int ReaMsgUcB = 0;

    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chattone);
        dataList = findViewById(R.id.recycler_view);
        Send = findViewById(R.id.btn_send);
        msgsnd = findViewById(R.id.text_send);
        Choi_img = findViewById(R.id.choi_img);
        idnimag = findViewById(R.id.imageidn);
        idnname = findViewById(R.id.namidn);
        user = FirebaseAuth.getInstance().getCurrentUser();
        SDatabase = FirebaseDatabase.getInstance().getReference();
        SDatabaseB = FirebaseDatabase.getInstance().getReference();
        SDatabaseMisv = FirebaseDatabase.getInstance().getReference();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        //*Upload pic**********************************************************************************
        progressDialog = new ProgressDialog(getApplicationContext());
        progressDialog.setTitle("Uploading...");
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        // Create a storage reference from our app
        storageRef = storage.getReference();
        Moi = new ArrayList<String>();
        images = new ArrayList<String>();
        MsgallVU = new ArrayList<String>();
        MsgallU = new ArrayList<String>();
        Moib = new ArrayList<String>();
        imagesb = new ArrayList<String>();
        MsgallVUb = new ArrayList<String>();
        MsgallUb = new ArrayList<String>();
        IDallU = new ArrayList<String>();
        TimesU = new ArrayList<String>();

        IPI = new ArrayList<String>();
        IPR = new ArrayList<String>();

        // With coff 3, the first page goes into slots 299 down to 200, leaving slots 0-199 below
        // contdownB for live messages. A SECD of 2000 marks page-load mode.
        coff = 3;
        contdownB = 200;
        contdown = 200;
        SECD = 2000;
        entre = 0;
        indx2 = 0;
        stopl = 0;
        // mark every message slot as empty
        for (int xi = 0; xi < 1000; xi++) {
            MsgallUTT[xi] = "NLVD020922";
        }

        // ID
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ID = extras.getString("ID");
            NameP = extras.getString("Name");
            Imag = extras.getString("images");
        }
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();

        // Fetches the remote config that decides whether the banner ad loads.
        setcatigfunc(getString(R.string.appconfig_url));


        sharedPref = getSharedPreferences("BstDevStd.chatalgerie", Context.MODE_PRIVATE);
        lang = sharedPref.getString("appchatlang", "en");

        Yoursuspended = getString(R.string.Yoursuspended);
        Ok = getString(R.string.Ok);
        msgsnd.setHint(getString(R.string.Sendmessage));
        // "fr" and "ar" swap in translated strings; any other stored value keeps the defaults.
        if (lang.equals("fr")) {
            Yoursuspended = getString(R.string.Yoursuspended_fr);
            Ok = getString(R.string.Ok_fr);
            msgsnd.setHint(getString(R.string.Sendmessage_fr));
        }
        if (lang.equals("ar")) {
            Yoursuspended = getString(R.string.Yoursuspended_ar);
            Ok = getString(R.string.Ok_ar);
            msgsnd.setHint(getString(R.string.Sendmessage_ar));
        }
        //Set name
        idnname.setText(NameP);
        if (Imag != null && !Imag.equals("")) {
            Picasso.get().load(Imag).into(idnimag);
        }

        Log.i(TAG, "ID**" + ID);
        dataList.setHasFixedSize(false);
        if (getApplicationContext() != null) {
            adapter = new OneAdapter(getApplicationContext(), MsgallUb, MsgallVUb, Moib, imagesb);
            // Reverse layout puts position 0, the newest message, at the bottom, with older
            // messages above it.
            gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, true);
            // implement setLayoutManager
            dataList.setLayoutManager(gridLayoutManager);
            dataList.setAdapter(adapter);
        }

        // Loads an older page when a scroll comes to rest at the top edge (canScrollVertically(-1)
        // false) and messages are already shown.
        dataList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (TimesU.size() > 0) {

                    if (!recyclerView.canScrollVertically(-1)) {

                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // The next page writes slots coff*100-1 down to coff*100-100, so
                            // coff*100 must fit the array. With a length of 1000, pages stop once
                            // coff reaches 11, after slots 900-999 are filled.
                            if (coff * 100 <= MsgallUTT.length) {

                                // Fires only when no refresh has run since the last trigger.
                                // Setting ReaMsgUcB to -5 makes the test fail until the next
                                // refresh copies ReaMsgUc back.
                                if (ReaMsgUcB == (adapter.getItemCount() - 1)) {

                                    // Lists are filled from contdownB upward, newest first, so
                                    // TimesU's last entry is the oldest loaded key; it becomes the
                                    // endBefore bound of the older page.
                                    if (!TimesU.get(TimesU.size() - 1).equals(null) && !TimesU.get(TimesU.size() - 1).equals("")) {
                                        ReaMsgUcB = -5;
                                        ReaMsgU(TimesU.get(TimesU.size() - 1));
                                    }
                                }

                            }


                        }
                    }

                }


            }
        });

        // Records the first visible position so each adapter rebuild can scroll back to it.
        dataList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) dataList.getLayoutManager();
                    indx2 = mLayoutManager.findFirstVisibleItemPosition();
                }
            }
        });
        alertDialogL = new AlertDialog.Builder(Chattone.this).create();
        alertDialogL.setTitle("Loading");
        alertDialogL.setMessage("Loading");
        alertDialogL.setCancelable(false);
        alertDialogD = new AlertDialog.Builder(Chattone.this).create();
        alertDialogD.setTitle(Yoursuspended);
        alertDialogD.setButton(DialogInterface.BUTTON_NEGATIVE, Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialogD.dismiss();
            }
        });
        alertDialogc = new AlertDialog.Builder(Chattone.this).create();

        alertDialogc.setButton(DialogInterface.BUTTON_NEGATIVE, Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialogc.dismiss();
            }
        });

        // Starts the profile listener, which also triggers the first message load.
        Monname();
        // change activity
        idnname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClickEdtname");
                // Opens the partner's profile, passing the fixed strings "Gnr" and "Age" alongside
                // the partner's data.
                intent = new Intent(getApplicationContext(), UserProf.class);
                Bundle bundle = new Bundle();
                bundle.putString("ID", ID);
                bundle.putString("NameL", NameP);
                bundle.putString("images", Imag);
                bundle.putString("Gnr", "Gnr");
                bundle.putString("Age", "Age");
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClickEdtname");

                // Switches to live-update mode, so children arriving after this are filed below
                // contdownB and refreshed after 1000 ms.
                SECD = 1000;
                // Sending needs SAcount "1" and a suspension end time already in the past;
                // otherwise one of the two dialogs explains why.
                if (SAcount.equals("1")) {
                    if (Suspand < System.currentTimeMillis()) {
                        Log.i(TAG, "Name  R+" + Name);


                        if ((msgsnd.getText().toString() != null && !msgsnd.getText().toString().equals(""))) {
                            // Counts spaces to reject all-space input: "  " has length 2 and 2
                            // spaces, so it is not sent, while " hi" has length 3 and 1 space, so
                            // it is sent. The field is cleared either way.
                            int countzz = countChar(msgsnd.getText().toString(), ' ');
                            Log.i(TAG, "countzz count" + countzz);
                            // send only if the text is not made of spaces alone
                            if (msgsnd.getText().length() > countzz) {
                                // The current time in ms becomes the message key in both copies.
                                SendMssg(user.getUid(), msgsnd.getText().toString(), String.valueOf(System.currentTimeMillis()));
                            }
                            msgsnd.setText(null);
                        }
                    } else {
                        Log.i(TAG, "date  R+" + date);
                        // Formats the suspension end for the dialog title; the log line above
                        // prints the previous value.
                        date = getDate(Suspand, "dd/MM/yyyy HH:mm");

                        alertDialogc.setTitle(Yoursuspended + date);
                        alertDialogc.show();
                    }


                } else {
                    alertDialogD.show();
                }
            }
        });
        Choi_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "dataSnapshot  contdown ck " + SECD);
                SECD = 1000;
                if (SAcount.equals("1")) {
                    if (Suspand < System.currentTimeMillis()) {
                        Log.i(TAG, "Name  R+" + Name);

                        chooseImage();

                    } else {
                        Log.i(TAG, "date  R+" + date);
                        date = getDate(Suspand, "dd/MM/yyyy HH:mm");

                        alertDialogc.setTitle(Yoursuspended + date);
                        alertDialogc.show();
                    }


                } else {
                    alertDialogD.show();
                }

            }
        });
    }

    // Marks the message as seen on both sides of the conversation
    public void Misv(String ky) {

        SDatabaseMisv.child("Users").child(ID).child("ChattOne").child(user.getUid()).child(ky).child("msgv").setValue("1");

        SDatabaseMisv.child("Users").child(user.getUid()).child("ChattOne").child(ID).child(ky).child("msgv").setValue("1");

    }

    /**
     * Writes the message under Tym in both trees so both copies share the key Misv later uses. The
     * owner's copy gets moi "1" and the partner's name; the partner's copy gets moi "0" and the
     * sender's own profile name.
     */
    public void SendMssg(String senderId, String msg, String Tym) {

        Msgadd Msgadd = new Msgadd(msg, "0", "1", NameP);
        Msgadd Msgadd2 = new Msgadd(msg, "0", "0", Name);
        SDatabase.child("Users").child(senderId).child("ChattOne").child(ID).child(Tym).setValue(Msgadd);

        SDatabaseB.child("Users").child(ID).child("ChattOne").child(senderId).child(Tym).setValue(Msgadd2);


    }

    /**
     * Refresh path without image lookup. In live mode, coff is lowered here and raised again at
     * the end, so it stays unchanged; after a page load it nets +1, widening the shown range by
     * 100 slots.
     */
    void APReaMsg() {

        if (SECD == 1000) {
            coff = coff - 1;
        }
        int cc = 0;
        // Copies the filled slots in index order, so list position 0 is the newest message.
        // Example: after one live message, contdownB is 199, and with coff 4, slots 199-399 are
        // walked.
        for (int jj = contdownB; jj < coff * 100; jj++) {

            if (!MsgallUTT[jj].equals("NLVD020922")) {
                MsgallU.set(cc, MsgallUTT[jj]);
                MsgallVU.set(cc, MsgallVUTT[jj]);
                Moi.set(cc, MoiTT[jj]);
                TimesU.set(cc, TimesUTT[jj]);
                IDallU.set(cc, IDallUTT[jj]);
                cc++;
            }
        }

        Log.e(TAG, "getApplicationContext mshg 1 ");
        if (getApplicationContext() != null) {
            Log.e(TAG, "getApplicationContext mshg 2 ");
            // images is passed as it stands; this path never resolves image URLs.
            adapter = new OneAdapter(getApplicationContext(), MsgallU, MsgallVU, Moi, images);

            gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, true);
            // implement setLayoutManager
            dataList.setLayoutManager(gridLayoutManager);
            dataList.setAdapter(adapter);

            ReaMsgUcB = ReaMsgUc;

            dataList.scrollToPosition(indx2);
        }

        // Ends the refresh: later children take the live branch, and entre 0 lets the next child
        // schedule another refresh.
        coff = coff + 1;
        SECD = 1000;
        entre = 0;
        alertDialogL.dismiss();
    }

    /**
     * Loads up to 100 messages whose keys come before SkeyMsg, counting slots down from coff*100.
     * The listener stays registered, so later children matching the query arrive through the same
     * callback.
     */
    void ReaMsgU(String SkeyMsg) {


        contdown = coff * 100;
        SECD = 2000;

        Log.e(TAG, "dataSnapshot  contdown 0 " + SkeyMsg);
        myTopPostsQuery = mDatabase.child("Users").child(user.getUid()).child("ChattOne").child(ID).orderByKey().endBefore(SkeyMsg).limitToLast(100);

        listeners.add(myTopPostsQuery, new ChildEventListener() {


            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {

                // Ignores children once back has been pressed.
                if (stopl == 0) {
                    ReaMsgUc = ReaMsgUc + 1;

                    Log.i(TAG, "dataSnapshot  contdown A " + SECD);

                    // Appends placeholders so every list has a position for the refresh's set(cc)
                    // calls.
                    MsgallU.add("");
                    MsgallVU.add("");
                    TimesU.add("");
                    IDallU.add("");

                    Moi.add("");


                    String Mess0MOI = dataSnapshot.child("moi").getValue(String.class);
                    String messageKey = dataSnapshot.getKey();

                    // moi "0" in the owner's tree is a message from the partner, so it is marked
                    // seen as soon as it loads.
                    if (Mess0MOI.equals("0")) {


                        Misv(messageKey);


                    }

                    images.add("");

                    IPI.add("");
                    IPR.add("");
                    // Page-load mode: children come in ascending key order, so the oldest of the
                    // batch takes slot coff*100-1 and the newest takes coff*100-100. With coff 4,
                    // that is slots 399 down to 300.
                    if (SECD == 2000) {
                        Log.i(TAG, "dataSnapshot  contdown B");
                        contdown = contdown - 1;
                        MsgallUTT[contdown] = dataSnapshot.child("msg").getValue(String.class);
                        MsgallVUTT[contdown] = dataSnapshot.child("msgv").getValue(String.class);
                        TimesUTT[contdown] = dataSnapshot.getKey();
                        IDallUTT[contdown] = user.getUid();

                        MoiTT[contdown] = dataSnapshot.child("moi").getValue(String.class);
                        imagesTT[contdown] = "no";
                        IPITT[contdown] = "";
                        IPRTT[contdown] = "";
                    } else {
                        Log.i(TAG, "dataSnapshot  contdown C0" );
                        if (contdownB == 0) {
                            // no slot left below the newest message: every array gets 1000 more at its front
                            MsgallUTT = growTT(MsgallUTT);
                            MsgallVUTT = growTT(MsgallVUTT);
                            TimesUTT = growTT(TimesUTT);
                            IDallUTT = growTT(IDallUTT);
                            MoiTT = growTT(MoiTT);
                            imagesTT = growTT(imagesTT);
                            IPITT = growTT(IPITT);
                            IPRTT = growTT(IPRTT);
                            // Every index moves up by 1000. coff+10 adds exactly 1000 to coff*100,
                            // so the shown range still covers the same data; a contdownB of 0
                            // becomes 1000, and the message lands in slot 999.
                            contdown = contdown + 1000;
                            contdownB = contdownB + 1000;
                            coff = coff + 10;
                        }
                        contdownB = contdownB - 1;
                        MsgallUTT[contdownB] = dataSnapshot.child("msg").getValue(String.class);
                        MsgallVUTT[contdownB] = dataSnapshot.child("msgv").getValue(String.class);
                        TimesUTT[contdownB] = dataSnapshot.getKey();
                        IDallUTT[contdownB] = user.getUid();

                        MoiTT[contdownB] = dataSnapshot.child("moi").getValue(String.class);
                        imagesTT[contdownB] = "no";
                        IPITT[contdownB] = "";
                        IPRTT[contdownB] = "";
                        Log.i(TAG, "dataSnapshot  contdown C1 " + MsgallUTT[contdownB] + " contdownB " + contdownB);
                    }


                    // Only the first child of a burst schedules a refresh. entre stays 1 until
                    // that refresh ends, so the rest of the batch only fills slots, and the SECD
                    // delay (2000 for a page, 1000 live) gives it time to arrive.
                    if (mps.equals("0")) {

                        if (entre == 0) {
                            entre = 1;


                            if (SECD == 2000) {
                                alertDialogL.show();
                            }

                            // Logs every slot, empty ones included.
                            for (int jj = 0; jj < MsgallUTT.length; jj++) {

                                Log.e(TAG, "onScrollStateChanged mshg SSA " + MsgallUTT[jj] + " jj " + jj);
                            }


                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {

                                    funcdowimage2();

                                }
                            }, SECD);
                        }


                    } else {

                        if (entre == 0) {
                            entre = 1;


                            if (SECD == 2000) {
                                alertDialogL.show();
                            }


                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    APReaMsg();
                                }
                            }, SECD);
                        }


                    }

                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "RDatabase" + databaseError.getMessage());
            }
        });


    }

    // The array moved 1000 slots up in one 1000 longer, its new slots marked empty
    String[] growTT(String[] a) {
        String[] b = new String[a.length + 1000];
        Arrays.fill(b, 0, 1000, "NLVD020922");
        // Example: a length of 1000 becomes 2000; old slot 0 moves to 1000, and slots 0-999 are
        // marked empty.
        System.arraycopy(a, 0, b, 1000, a.length);
        return b;
    }

    /**
     * Same slot-to-list copy as APReaMsg, followed by image lookups. When any image message is
     * present, ending the refresh (coff+1, SECD 1000, entre 0) waits for the last dowimgprof
     * callback.
     */
    void funcdowimage2() {

        if (SECD == 1000) {
            coff = coff - 1;
        }

        int cc = 0;
        for (int jj = contdownB; jj < coff * 100; jj++) {

            Log.e(TAG, "MsgallUTTxx " + MsgallUTT[jj]);


            if (!MsgallUTT[jj].equals("NLVD020922")) {
                MsgallU.set(cc, MsgallUTT[jj]);
                MsgallVU.set(cc, MsgallVUTT[jj]);
                Moi.set(cc, MoiTT[jj]);
                TimesU.set(cc, TimesUTT[jj]);
                IDallU.set(cc,IDallUTT[jj]);
                cc++;
            }
        }

        for (int jj = 0; jj < MsgallUTT.length; jj++) {
        }

        ReaMsgUcB = ReaMsgUc;

        if (getApplicationContext() != null) {
            adapter = new OneAdapter(getApplicationContext(), MsgallU, MsgallVU, Moi, images);

            gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, true);
            // implement setLayoutManager
            dataList.setLayoutManager(gridLayoutManager);
            dataList.setAdapter(adapter);

            dataList.scrollToPosition(indx2);
        }

        photoRequests = 0;
        photoRequestsDone = 0;

        // image messages are stored as "cod_..." storage names
        int cc2 = 0;
        // Repeats the same empty-slot filter, so cc2 equals each message's list position, and
        // dowimgprof writes its URL into images at that position.
        for (int jj = contdownB; jj < coff * 100; jj++) {
            if (!MsgallUTT[jj].equals("NLVD020922")) {
                // Image messages look like "cod_<uid>_<ID>_<ms>", so the part before the first
                // underscore is "cod".
                String part[] = MsgallUTT[jj].split("_");
                if (part[0].equals("cod")) {

                    photoRequests = photoRequests + 1;

                    dowimgprof(cc2, TimesUTT[jj], MsgallUTT[jj], 1);

                }

                cc2++;
            }
        }

        // Closes the loading dialog even while lookups are still running.
        alertDialogL.dismiss();

        if (photoRequests == 0) {
            coff = coff + 1;
            SECD = 1000;
            entre = 0;
            Log.e(TAG, "SECD == SECD A " + SECD);
        }


    }

    /**
     * Resolves the storage object named by the message text to a download URL and stores it at
     * list position a. A null or empty name is looked up as "nn".
     */
    void dowimgprof(final int a, final String TimeS, final String UIDP, final int c) {

        String UIDPP = UIDP;
        if (UIDP == null || UIDP.equals("")) {
            UIDPP = "nn";
        }

        dateRef = storageRef.child(UIDPP);

        dateRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {

                images.set(a, uri.toString());

                photoRequestsDone = photoRequestsDone + 1;

                // Success and failure both count toward photoRequestsDone, so a missing file
                // cannot stall the refresh. With 3 lookups, the third callback to finish rebuilds
                // the adapter and ends the refresh.
                if (photoRequestsDone == photoRequests) {


                    ReaMsgUcB = ReaMsgUc;
                    Log.e(TAG, "SECD == SECD B " + SECD);

                    if (getApplicationContext() != null) {
                        adapter = new OneAdapter(getApplicationContext(), MsgallU, MsgallVU, Moi, images);

                        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, true);
                        // implement setLayoutManager
                        dataList.setLayoutManager(gridLayoutManager);
                        dataList.setAdapter(adapter);

                        dataList.scrollToPosition(indx2);
                    }

                    coff = coff + 1;
                    SECD = 1000;
                    entre = 0;
                    alertDialogL.dismiss();


                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {

                // Stores "no" at a failed position, the same value slots get when they are loaded.
                images.set(a, "no");

                photoRequestsDone = photoRequestsDone + 1;

                if (photoRequestsDone == photoRequests) {


                    ReaMsgUcB = ReaMsgUc;
                    Log.e(TAG, "SECD == SECD C " + SECD);
                    if (getApplicationContext() != null) {
                        adapter = new OneAdapter(getApplicationContext(), MsgallU, MsgallVU, Moi, images);

                        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, true);
                        // implement setLayoutManager
                        dataList.setLayoutManager(gridLayoutManager);
                        dataList.setAdapter(adapter);
                        dataList.scrollToPosition(indx2);
                    }
                    coff = coff + 1;
                    SECD = 1000;
                    entre = 0;
                    alertDialogL.dismiss();
                }
            }
        });
    }

    //*Upload pic**********************************************************************************
    private void uploadImage() {
        if (filePath != null) {
            Log.d(TAG, "uploadImageA" + filePath.toString());

            final String temppas = String.valueOf(System.currentTimeMillis());


            Toast.makeText(getApplicationContext(), "Uploaded", Toast.LENGTH_SHORT).show();

            StorageReference addref = storageReference.child("cod_" + user.getUid() + "_" + ID + "_" + temppas);
            addref.putFile(filePath)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            progressDialog.dismiss();
                            Log.d(TAG, "uploadImageB");
                            SendMssg(user.getUid(), "cod_" + user.getUid() + "_" + ID + "_" + temppas, temppas);
                            Toast.makeText(getApplicationContext(), "Uploaded onSuccess", Toast.LENGTH_SHORT).show();
                        }
                    })

                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            Log.d(TAG, "uploadImageC" + e.getMessage());
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "uploadImage Failed" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // Percentage of bytes sent: 512 of 2048 bytes gives 25.0, shown as
                            // 25%.
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            progressDialog.setMessage("Uploaded " + (int) progress + "%");
                        }
                    });
        }
    }

    /**
     * Opens the crop screen; its result returns through onActivityResult.
     */
    private void chooseImage() {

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

                filePath = result.getUri();
                try {
                    // Reads the picked file first, so an unreadable file raises IOException and
                    // skips the upload.
                    MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), filePath);
                    uploadImage();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "uploadImage Failed" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error is read but not shown.
                result.getError();
            }
        }
    }

    /**
     * Reads each profile child into its field. Only onChildAdded acts, so each value is read once
     * per listener registration, and later edits reach onChildChanged, which does nothing.
     */
    void Monname() {

        DatabaseR = FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).child("Profile");

        listeners.add(DatabaseR, new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                if (dataSnapshot.getKey().equals("psido")) {
                    Name = dataSnapshot.getValue(String.class);
                }
                if (dataSnapshot.getKey().equals("Suspand")) {
                    Suspand = dataSnapshot.getValue(long.class);
                }
                if (dataSnapshot.getKey().equals("SAcount")) {
                    SAcount = dataSnapshot.getValue(String.class);
                }
                if (dataSnapshot.getKey().equals("mpp")) {
                    mpp = dataSnapshot.getValue(String.class);
                }
                if (dataSnapshot.getKey().equals("mps")) {
                    mps = dataSnapshot.getValue(String.class);

                    // The mps child starts the first page load, bounded by this fixed end key.
                    ReaMsgU("3973348059415");

                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

        });
    }

    /**
     * Counts occurrences of ch in str; an empty string gives 0.
     */
    public int countChar(String str, char ch) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == ch) {
                count++;
            }
        }
        return count;
    }

    /**
     * Formats a ms time with the given pattern in the device's default time zone and locale.
     */
    public String getDate(long time, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatter.format(calendar.getTime());
    }

    /**
     * Posts jsonParams to the config URL. reffr must run before the JSONObject is built, because
     * the body is copied from the map at that point.
     */
    public void setcatigfunc(final String url) {
        queue = Volley.newRequestQueue(getApplicationContext());
        reffr();
        postRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(jsonParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    JSONArray requesArray = response.getJSONArray("reque");
                    // Each element overwrites Baner, so the last one decides. A missing key gives
                    // "", and an empty array leaves Baner null, which "1".equals handles.
                    for (int i = 0; i < requesArray.length(); i++) {

                        JSONObject requestObject = requesArray.getJSONObject(i);
                        Baner = (requestObject.optString("Baner"));

                    }


                    if ("1".equals(Baner)) {
                        mAdView.loadAd(adRequest);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Request errors are ignored, so no ad is loaded.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Header
                params.put("Content-Type", "application/json; charset=utf-8");
                //User Agent Part
                params.put("User-agent", System.getProperty("http.agent"));
                return params;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Puts the single request parameter into jsonParams.
     */
    private void reffr() {// request parameters
        jsonParams.put("DZcHATTpass", "YOUR_APP_PASS");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every listener added through listeners, so no callbacks reach a destroyed
        // activity.
        listeners.removeAll();
    }

    @Override
    public void onBackPressed() {
        // Stops intake before finishing, so children delivered during teardown are ignored.
        stopl = 1;
        Log.e(TAG, "onBackPressed");
        finish();
    }

}
