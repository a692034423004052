/*
 * Shows the chat room stored under the Firebase Realtime Database Room node in a RecyclerView,
 * loads older messages 100 at a time when the user reaches the top, and posts what the user types.
 * Startup runs as a chain of listeners: the user's blocked list, then the profile (name,
 * suspension time, account flag, mpp mode), then the first page read. Each Room child is stored in
 * a slot of the parallel ...TT arrays, where a lower slot means a newer message. A Handler timer
 * later copies the slots from contdownB up to coff*100 into the lists the adapter shows, with
 * index 0 the newest. In mpp mode "0" that copy also fetches one Storage download URL per user id
 * and completes when every request has answered; otherwise APReaMsg copies text only, while SECD,
 * entre, finish and countmsgidc gate which copy runs and when the next page may be asked for.
 */
package com.melvivel.chatalgeria.ui.Room;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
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
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.melvivel.chatalgeria.DatabaseListeners;
import com.melvivel.chatalgeria.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class RoomFragment extends Fragment {
    private static final String TAG = "ContentValues";

    RecyclerView dataList;
    /**
     * idre, msgre, namere, imagere, Timesh and Timeshn are parallel: position k in each describes
     * the same message, and every Room child received adds one empty entry to each before a copy
     * overwrites it by position.
     */
    List<String> idre;
    List<String> msgre;
    List<String> namere;
    List<String> imagere;
    /**
     * Keys under the user's Bloked node; messages whose userid matches one are stored with the
     * name Blocked and the text ????.
     */
    List<String> Blockedus;
    List<String> acount;
    MessageAdapter adapter;
    FirebaseUser user;
    EditText msgsnd;
    ImageButton Send;
    String doUrl = "no";
    List<String> Timesh;
    List<String> Timeshn;
    private DatabaseReference DatabaseR;
    private DatabaseReference SDatabase;
    /**
     * alertDialogD answers a send when the account flag is not "1", alertDialogc when the
     * suspension time has not passed, and alertDialogL covers a page read until its copy
     * completes.
     */
    AlertDialog alertDialogD;
    AlertDialog alertDialogc;
    AlertDialog alertDialogL;
    String Name;
    int indx = 0;
    /**
     * 1 from the first child of a batch until its delayed copy completes, so only one copy timer
     * is pending at a time.
     */
    int entre;
    /**
     * coff*100 is the exclusive top slot of the range copied into the lists; a page read fills
     * slots (coff-1)*100 to coff*100-1, and a completed page copy raises coff by one.
     */
    int coff;
    /**
     * Made equal to countmsgid after a copy, which lets the scroll listener ask for the next page;
     * it is -5 while a page is requested, a value itemCount-1 cannot take because a count is never
     * below zero.
     */
    int countmsgidc = -1;
    /**
     * Number of Room children received minus one, so it equals the list size minus one.
     */
    int countmsgid = 0;
    int highWater = -1;
    int headCount = 0;
    int keyIndex = 0;
    int prem = 1;
    String date;
    StorageReference dateRef;
    String mppStatus = "0";
    String Yoursuspended;
    SharedPreferences sharedPref;
    /**
     * 0 while a page read in mpp mode "0" is in progress, which keeps the top-of-list listener
     * from starting another; set back to 1 when the copy completes or the query is cancelled.
     */
    int finish = 1;
    FirebaseStorage storage;
    StorageReference storageRef;
    /**
     * Download requests issued by the current copy and answers received so far; the answer that
     * makes them equal completes the copy.
     */
    int photoRequests;
    int photoRequestsDone = 0;
    /**
     * Profile flag; only "1" lets Send post a message.
     */
    String SAcount = "0";
    /**
     * Time in milliseconds until which sending is refused; 0 lets every send through.
     */
    Long Suspand = 0L;
    int initialPageSize = 0;
    String lang = "en";
    /**
     * Lowest slot holding a message that arrived outside a page; starts at 200 so slots 0 to 199
     * stay free for such messages, and moves down one per message.
     */
    int contdownB;
    /**
     * Slot below which the current page stores its next child; a page starts at coff*100 and
     * counts down.
     */
    int contdown;
    // the upper key of the page being read
    String pageKey;
    /**
     * Slot arrays indexed alike. With the starting values the first page uses slots 200 to 299 and
     * slots 0 to 199 take later messages; growTT lengthens all of them together.
     */
    String[] TimeshTT = new String[1000];
    String[] TimeshnTT = new String[1000];
    String[] msgreTT = new String[1000];
    String[] idreTT = new String[1000];
    /**
     * idreTTB[j] holds the user id whose image was requested from slot j and "no" elsewhere; it
     * must not hold null because funcdowimage2 calls equals on every slot in its range.
     */
    String[] idreTTB = new String[1000];
    String[] namereTT = new String[1000];
    String[] imagereTT = new String[1000];
    int batchCounter;
    DatabaseListeners listeners = new DatabaseListeners();
    /**
     * Drops every whitespace character from typed or pasted text; input made only of whitespace
     * becomes an empty string, so nothing is inserted.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            String filtered = "";
            for (int k = start; k < end; k++) {
                if (!Character.isWhitespace(source.charAt(k))) {
                    filtered += String.valueOf(source.charAt(k));
                }
            }
            return filtered;
        }
    };

    String[] TBID;
    String[] tbIdBufferB;
    int vindx;
    /**
     * First visible adapter position, restored after each copy.
     */
    int indx2;
    int SECD;
    int seul;
    int scrollOffset;
    int passage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: lists and slot arrays first, then adapter and dialogs, then the Send and
        // scroll listeners, and last GetBlockUs, which starts the listener chain that ends in the
        // first page read.
        View root = inflater.inflate(R.layout.fragment_room, container, false);
        dataList = root.findViewById(R.id.recycler_view);
        dataList.setHasFixedSize(true);

        user = FirebaseAuth.getInstance().getCurrentUser();
        SDatabase = FirebaseDatabase.getInstance().getReference();

        Send = root.findViewById(R.id.btn_send);
        msgsnd = root.findViewById(R.id.text_send);
        storage = FirebaseStorage.getInstance();

        storageRef = storage.getReference();
        Timesh = new ArrayList<>();
        Timeshn = new ArrayList<>();
        msgre = new ArrayList<>();
        idre = new ArrayList<>();
        namere = new ArrayList<>();
        imagere = new ArrayList<>();
        Blockedus = new ArrayList<>();
        acount = new ArrayList<>();

        // Starting at -1 keeps countmsgid equal to the list size minus one once children arrive.
        countmsgid = -1;
        countmsgidc = -1;

        stopl = 0;

        // Gives idreTTB a non-null value in each slot for the equals calls in funcdowimage2.
        for (int j = 0; j < 1000; j++) {
            idreTTB[j] = "no";
        }
        // Starting layout: coff 3 puts the first page in slots 200 to 299, and contdownB 200
        // leaves 0 to 199 for later messages.
        contdownB = 200;
        contdown = 200;
        coff = 3;

        TBID = new String[100];
        tbIdBufferB = new String[100];
        vindx = TBID.length - 2;
        indx2 = 0;
        SECD = 2000;
        seul = 20;
        scrollOffset = 0;
        passage = 2;


        // Language comes from preferences with default "en"; only "fr" and "ar" replace the
        // default strings below.
        sharedPref = getActivity().getSharedPreferences("BstDevStd.chatalgerie", Context.MODE_PRIVATE);
        lang = sharedPref.getString("appchatlang", "en");
        String tx1 = getString(R.string.accountdisabled);
        String tx2 = getString(R.string.Ok);
        Yoursuspended = getString(R.string.Yoursuspended);

        // Not cancelable, so the user waits on it during a page read; each completed copy
        // dismisses it.
        alertDialogL = new AlertDialog.Builder(getContext()).create();
        alertDialogL.setTitle("Loading");
        alertDialogL.setMessage("Loading");
        alertDialogL.setCancelable(false);
        entre = 0;

        // localized texts
        if (lang.equals("fr")) {

            tx1 = getString(R.string.accountdisabled_fr);
            tx2 = getString(R.string.Ok_fr);
            Yoursuspended = getString(R.string.Yoursuspended_fr);

            msgsnd.setHint(getString(R.string.Sendmessage_fr));
        }
        if (lang.equals("ar")) {

            tx1 = getString(R.string.accountdisabled_ar);
            tx2 = getString(R.string.Ok_ar);
            Yoursuspended = getString(R.string.Yoursuspended_ar);

            msgsnd.setHint(getString(R.string.Sendmessage_ar));
        }

        // getActivity is null when the fragment is not attached; the adapter is only created while
        // attached.
        if (getActivity() != null) {
            adapter = new MessageAdapter(getContext(), idre, msgre, namere, imagere, Timesh, mppStatus);
            GridLayoutManager mGrid = new GridLayoutManager(getContext(), 1, LinearLayoutManager.VERTICAL, false);
            dataList.setLayoutManager(mGrid);
            dataList.setAdapter(adapter);
        }

        alertDialogD = new AlertDialog.Builder(getContext()).create();
        alertDialogD.setTitle(tx1);
        alertDialogD.setButton(DialogInterface.BUTTON_NEGATIVE, tx2,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialogD.dismiss();

                    }
                });

        alertDialogc = new AlertDialog.Builder(getContext()).create();

        alertDialogc.setButton(DialogInterface.BUTTON_NEGATIVE, tx2,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialogc.dismiss();

                    }
                });
        // A message is posted only when the account flag is "1", the suspension time has passed
        // and the text holds a character other than a space; text of spaces only is cleared
        // without sending.
        Send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (SAcount.equals("1")) {
                    {
                        if (Suspand < System.currentTimeMillis()) {
                            if (msgsnd.getText().toString() != null && !msgsnd.getText().toString().equals("")) {
                                // Only ' ' is counted: "   " has length 3 and 3 spaces and is
                                // dropped, while " a" has length 2 and 1 space and is sent as
                                // typed, space included.
                                int spaces = countChar(msgsnd.getText().toString(), ' ');

                                if (msgsnd.getText().length() > spaces) {

                                    SendMssg(user.getUid(), msgsnd.getText().toString(), Name);

                                }
                                msgsnd.setText("");
                            }

                        } else {
                            // Suspand is in milliseconds; the title shows it in the device's
                            // default time zone.
                            date = getDate(Suspand, "dd/MM/yyyy HH:mm");
                            alertDialogc.setTitle(Yoursuspended + date);
                            alertDialogc.show();
                        }
                    }

                } else {
                    //account disabled
                    alertDialogD.show();
                }
            }
        });

        initialPageSize = 10;


        // Asks for older messages when scrolling stops with the list unable to move further up,
        // which under the reversed layout set by each copy is the oldest end.
        dataList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.e(TAG, "finish finish " + finish);
                if (finish == 1) {
                    if (Timesh.size() > 0) {
                        if (!recyclerView.canScrollVertically(-1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                            //top of list
                            if (coff * 100 <= TimeshTT.length) {
                                Log.e(TAG, "countmsgidc countmsgidc" + countmsgidc);
                                Log.e(TAG, "countmsgidc getItemCount" + adapter.getItemCount());

                                // True only when every received child has been copied; the -5 set
                                // next keeps a second request out until that page's copy sets it
                                // back.
                                if (countmsgidc == adapter.getItemCount() - 1) {

                                    countmsgidc = -5;

                                    indx = 2;

                                    Log.e(TAG, "onScrollStateChanged msgre" + msgre.get(Timesh.size() - 1) + "");
                                    // The last list entry holds the oldest key shown, so the query
                                    // asks for the 100 keys just before it.
                                    ReaMsg(Timesh.get(Timesh.size() - 1));
                                }
                            }

                        }

                    }
                }


            }
        });

        // Records the first visible position whenever scrolling stops, so each copy can scroll
        // back to it after replacing the layout manager.
        dataList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    LinearLayoutManager layoutManager = ((LinearLayoutManager) dataList.getLayoutManager());
                    Log.e(TAG, "findFirstVisibleItemPosition " + layoutManager.findFirstVisibleItemPosition());
                    indx2 = layoutManager.findFirstVisibleItemPosition();
                }
            }
        });
        // Reading the blocked list first means ids delivered before the zzzzzzzzzz child are known
        // before any message is stored.
        GetBlockUs();

        return root;
    }

    /**
     * The Room listener stores children only while this is 0; onCreateView sets it to 0.
     */
    int stopl;

    /**
     * Text-only copy used when mpp is not "0": moves the filled slots into the lists, lays the
     * list out again and lets the next copy be scheduled.
     */
    void APReaMsg() {

        // A refresh for a message outside a page runs with SECD 1000; lowering coff here cancels
        // the coff++ below, so only a page read widens the range. First page: coff 3 copies slots
        // 200 to 299, then becomes 4.
        if (SECD == 1000) {
            coff--;
        }
        int lk = 0;
        // Null slots are skipped, so a short page leaves no empty rows; lk counts list positions
        // from 0, newest first.
        for (int j = contdownB; j < (coff * 100); j++) {
            if (TimeshTT[j] == null) continue;

            Timeshn.set(lk, TimeshTT[j]);
            Timesh.set(lk, TimeshTT[j]);
            idre.set(lk, idreTT[j]);
            namere.set(lk, namereTT[j]);
            msgre.set(lk, msgreTT[j]);
            lk++;

        }

        if (getActivity() != null) {
            // The lists were updated in place and are the same objects given to every adapter;
            // setting a new reversed layout manager lays the list out again with index 0, the
            // newest, at the bottom.
            adapter = new MessageAdapter(getContext(), idre, msgre, namere, imagere, Timesh, mppStatus);
            GridLayoutManager mGrid = new GridLayoutManager(getContext(), 1, LinearLayoutManager.VERTICAL, true);
            dataList.setLayoutManager(mGrid);
            dataList.scrollToPosition(indx2);

            countmsgidc = countmsgid;
        }
        alertDialogL.dismiss();
        coff++;
        SECD = 1000;
        entre = 0;
    }

    /**
     * Attaches a listener for up to 100 Room children with keys before Tbb. The first child of a
     * batch schedules the copy SECD milliseconds later: 2000 for a page, 1000 for a message
     * outside a page. The listener stays attached, so later children inside its range keep
     * arriving here.
     */
    void ReaMsg(String Tbb) {
        // The page fills downward from coff*100-1; with coff 4 it takes slots 399 down to 300.
        contdown = coff * 100;

        SECD = 2000;
        pageKey = Tbb;
        Log.i(TAG, "loadload " + Tbb);
        // Only the image path closes paging while a page loads; funcdowimage2 or funcdowimage3
        // reopens it.
        if (mppStatus.equals("0")) {
            finish = 0;
        }

        // Children arrive in ascending key order, so the oldest of a page takes its highest slot
        // and the newest its lowest.
        listeners.add(FirebaseDatabase.getInstance().getReference().child("Room").orderByKey().endBefore(Tbb).limitToLast(100), new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot datas, String previousChildName) {

                if (stopl == 0) {
                    countmsgid = countmsgid + 1;
                    Log.i(TAG, "funcdowimage2*0 " + countmsgid);

                    // One empty entry per list for each child; the copy overwrites them by
                    // position.
                    Timesh.add("");
                    Timeshn.add("");
                    msgre.add("");
                    idre.add("");
                    namere.add("");
                    imagere.add("");

                    // A page of fewer than 100 fills only the top of its 100 slots; the slots it
                    // leaves empty stay null and are skipped. A child delivered to an earlier
                    // page's listener, or past a full page, is a live message, even after a page
                    // that brought none; while a page waits, it joins that page's copy.
                    if (SECD == 2000 && Tbb.equals(pageKey) && contdown > (coff - 1) * 100) {
                        contdown = contdown - 1;

                        TimeshTT[contdown] = datas.getKey();
                        // The part before the first underscore is the millisecond time SendMssg
                        // writes into the key.
                        String[] separated = datas.getKey().split("_");
                        TimeshnTT[contdown] = separated[0];
                        msgreTT[contdown] = datas.child("msg").getValue(String.class);
                        idreTT[contdown] = datas.child("userid").getValue(String.class);
                        namereTT[contdown] = datas.child("name").getValue(String.class);
                        imagereTT[contdown] = "";

                        // Setting i past the end stops at the first match; a blocked sender keeps
                        // its id but gets the name Blocked and the text ????.
                        for (int i = 0; i < Blockedus.size(); i++) {
                            if (idreTT[contdown].equals(Blockedus.get(i))) {
                                namereTT[contdown] = "Blocked";
                                msgreTT[contdown] = "????";
                                i = Blockedus.size() + 1;
                            }
                        }
                    } else {
                        // With no copy pending, this child stands alone: SECD 1000 gives a
                        // one-second refresh with no loading dialog that leaves coff unchanged.
                        if (entre == 0) {
                            SECD = 1000;
                        }
                        // Example: 200 later messages move contdownB from 200 to 0; the next one
                        // grows the arrays, contdownB becomes 1000 and then 999, and contdown and
                        // coff rise with it so page slots keep their entries.
                        if (contdownB == 0) {
                            // no slot left below the newest message: every array gets 1000 more at its front
                            TimeshTT = growTT(TimeshTT, null);
                            TimeshnTT = growTT(TimeshnTT, null);
                            msgreTT = growTT(msgreTT, null);
                            idreTT = growTT(idreTT, null);
                            idreTTB = growTT(idreTTB, "no");
                            namereTT = growTT(namereTT, null);
                            imagereTT = growTT(imagereTT, null);
                            contdown = contdown + 1000;
                            contdownB = contdownB + 1000;
                            coff = coff + 10;
                        }
                        contdownB = contdownB - 1;

                        TimeshTT[contdownB] = datas.getKey();
                        String[] separated = datas.getKey().split("_");
                        TimeshnTT[contdownB] = separated[0];
                        msgreTT[contdownB] = datas.child("msg").getValue(String.class);
                        idreTT[contdownB] = datas.child("userid").getValue(String.class);
                        namereTT[contdownB] = datas.child("name").getValue(String.class);
                        imagereTT[contdownB] = "";

                        for (int i = 0; i < Blockedus.size(); i++) {
                            if (idreTT[contdownB].equals(Blockedus.get(i))) {
                                namereTT[contdownB] = "Blocked";
                                msgreTT[contdownB] = "????";
                                i = Blockedus.size() + 1;
                            }
                        }
                    }

                    // mpp "0" takes the image path through funcdowimage2; any other value copies
                    // text only through APReaMsg.
                    if (mppStatus.equals("0")) {
                        if (entre == 0) {
                            entre = 1;
                            if (SECD == 2000) {
                                alertDialogL.show();
                            }
                            // Handler() binds to the calling thread's Looper, so the copy runs on
                            // the main thread after SECD ms and includes every child stored in
                            // range before then.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Log.i(TAG, "funcdowimage2*A ");
                                    funcdowimage2();
                                    prem = 2;
                                }
                            }, SECD);
                        }

                    } else {

                        if (entre == 0) {
                            entre = 1;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    APReaMsg();
                                }
                            }, SECD);
                        }


                    }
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
                Log.e(TAG, "DDatabaseError" + error);
                finish = 1;
                countmsgidc = countmsgid;
            }


        });
    }

    // The array moved 1000 slots up in one 1000 longer, its new slots holding empty
    String[] growTT(String[] a, String empty) {
        // For a 1000-slot array, old slot 0 lands at 1000 and slots 0 to 999 hold empty; the
        // caller raises contdownB, contdown and coff*100 by 1000 to keep pointing at the same
        // entries.
        String[] b = new String[a.length + 1000];
        Arrays.fill(b, 0, 1000, empty);
        System.arraycopy(a, 0, b, 1000, a.length);
        return b;
    }

    /**
     * Image-path copy: moves the slots into the lists, then requests a Storage download URL for
     * each user id not requested before. With no new request it fills imagere and completes here;
     * otherwise the last answer in funcdowimage3 completes it.
     */
    void funcdowimage2() {
        // As in APReaMsg, a refresh with SECD 1000 leaves coff unchanged after the coff++ at the
        // end.
        if (SECD == 1000) {
            coff--;
        }
        Log.i(TAG, "msgre.get(j)*==*A " + coff + " " + msgre.size());
        int lk = 0;
        for (int j = contdownB; j < (coff * 100); j++) {
            if (TimeshTT[j] == null) continue;
            Log.i(TAG, "msgcapte a " + msgreTT[j] + " " + j);
            Timeshn.set(lk, TimeshTT[j]);
            Timesh.set(lk, TimeshTT[j]);
            idre.set(lk, idreTT[j]);
            namere.set(lk, namereTT[j]);
            msgre.set(lk, msgreTT[j]);
            lk++;
        }

        if (getActivity() != null) {
            adapter = new MessageAdapter(getContext(), idre, msgre, namere, imagere, Timesh, mppStatus);
            GridLayoutManager mGrid = new GridLayoutManager(getContext(), 1, LinearLayoutManager.VERTICAL, true);
            dataList.setLayoutManager(mGrid);
            dataList.scrollToPosition(indx2);

        }

        countmsgidc = countmsgid;
        photoRequests = 0;
        photoRequestsDone = 0;

        batchCounter = 0;
        // request one image download per user id not seen yet
        for (int j = contdownB; j < (coff * 100); j++) {
            if (TimeshTT[j] == null) continue;
            int found = 0;
            // Searches the whole range for a slot that already asked for this user id, including
            // slots marked by earlier copies, since idreTTB is not reset between copies; i =
            // coff*100 ends the scan. The image copied may still be empty while downloads are
            // pending, which the spreading loop after the last answer makes up for.
            for (int i = contdownB; i < (coff * 100); i++) {
                if (idreTTB[i].equals(idreTT[j])) {
                    imagereTT[j] = imagereTT[i];
                    i = coff * 100;
                    found = 1;
                }
            }
            if (found == 0) {
                photoRequests = photoRequests + 1;
                idreTTB[j] = idreTT[j];
                // Task listeners added without an executor run on the main thread, so no answer is
                // counted before this loop ends and photoRequests is final by then.
                funcdowimage3(idreTT[j], j);

            }

        }
        if (photoRequests == 0) {
            // Each slot passes its image to every later slot with the same user id, so an image
            // set on the newest slot of a user reaches that user's older slots.
            for (int j = contdownB; j < ((coff * 100) - 1); j++) {
                if (TimeshTT[j] == null) continue;
                for (int ik = j + 1; ik < (coff * 100); ik++) {

                    if (idreTT[j].equals(idreTT[ik])) {
                        imagereTT[ik] = imagereTT[j];
                    }
                }
            }

            int lok = 0;
            // imagere positions follow the same non-null order as the first copy loop, so image k
            // matches message k.
            for (int jo = contdownB; jo < (coff * 100); jo++) {
                if (TimeshTT[jo] == null) continue;

                imagere.set(lok, imagereTT[jo]);
                lok++;

            }
            if (getActivity() != null) {
                adapter = new MessageAdapter(getContext(), idre, msgre, namere, imagere, Timesh, mppStatus);
                GridLayoutManager mGrid = new GridLayoutManager(getContext(), 1, LinearLayoutManager.VERTICAL, true);
                dataList.setLayoutManager(mGrid);
                dataList.scrollToPosition(indx2);

            }
            // Completing the copy: paging reopens, coff moves to the next page, and entre 0 lets
            // the next child schedule a new copy.
            alertDialogL.dismiss();
            countmsgidc = countmsgid;
            finish = 1;
            coff++;
            SECD = 1000;
            entre = 0;
        }


    }

    /**
     * Looks up the download URL of the Storage object named by the user id and stores it in slot
     * index, or "no" on failure; both outcomes count as an answer, and the last answer runs the
     * same completion as funcdowimage2.
     */
    void funcdowimage3(String idb, int index) {
        doUrl = "no";

        dateRef = storageRef.child(idb);
        dateRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {

                imagereTT[index] = "no";
                imagereTT[index] = uri.toString();

                photoRequestsDone = photoRequestsDone + 1;
                // Equality is reached by the last answer only; the counters start again from 0 in
                // the next funcdowimage2.
                if (photoRequestsDone == photoRequests) {
                    alertDialogL.dismiss();
                    for (int j = contdownB; j < ((coff * 100) - 1); j++) {
                        if (TimeshTT[j] == null) continue;
                        for (int ik = j + 1; ik < (coff * 100); ik++) {

                            if (idreTT[j].equals(idreTT[ik])) {
                                imagereTT[ik] = imagereTT[j];
                            }
                        }
                    }
                    Log.i(TAG, "msgre.get(j)*==*B " + coff + " " + msgre.size());
                    int lole = 0;
                    for (int jo = contdownB; jo < (coff * 100); jo++) {
                        if (TimeshTT[jo] == null) continue;
                        Log.i(TAG, "msgre.get(j)*== " + msgre.get(lole) + " " + lole);
                        imagere.set(lole, imagereTT[jo]);
                        lole++;

                    }
                    if (getActivity() != null) {
                        adapter = new MessageAdapter(getContext(), idre, msgre, namere, imagere, Timesh, mppStatus);
                        GridLayoutManager mGrid = new GridLayoutManager(getContext(), 1, LinearLayoutManager.VERTICAL, true);
                        dataList.setLayoutManager(mGrid);
                        dataList.scrollToPosition(indx2);

                    }
                    countmsgidc = countmsgid;
                    finish = 1;
                    coff++;
                    SECD = 1000;
                    entre = 0;
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle any errors
                imagereTT[index] = "no";

                photoRequestsDone = photoRequestsDone + 1;
                if (photoRequestsDone == photoRequests) {
                    alertDialogL.dismiss();
                    for (int j = contdownB; j < ((coff * 100) - 1); j++) {
                        if (TimeshTT[j] == null) continue;
                        for (int ik = j + 1; ik < (coff * 100); ik++) {

                            if (idreTT[j].equals(idreTT[ik])) {
                                imagereTT[ik] = imagereTT[j];
                            }
                        }
                    }
                    Log.i(TAG, "msgre.get(j)*==*C " + coff + " " + msgre.size());
                    int lole = 0;
                    for (int jo = contdownB; jo < (coff * 100); jo++) {
                        if (TimeshTT[jo] == null) continue;
                        Log.i(TAG, "msgre.get(j)*== " + msgre.get(lole) + " " + lole);
                        imagere.set(lole, imagereTT[jo]);
                        lole++;

                    }
                    if (getActivity() != null) {
                        adapter = new MessageAdapter(getContext(), idre, msgre, namere, imagere, Timesh, mppStatus);
                        GridLayoutManager mGrid = new GridLayoutManager(getContext(), 1, LinearLayoutManager.VERTICAL, true);
                        dataList.setLayoutManager(mGrid);
                        dataList.scrollToPosition(indx2);

                    }
                    finish = 1;
                    countmsgidc = countmsgid;
                    coff++;
                    entre = 0;
                    SECD = 1000;
                }


            }
        });

    }

    /**
     * Reads the Profile children as they are added: the display name, suspension time, account
     * flag and mpp mode. Only onChildAdded acts, so values changed later are not picked up while
     * listening.
     */
    void RealD() {

        DatabaseR = FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).child("Profile");
        listeners.add(DatabaseR, new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot datas, String previousChildName) {
                Log.e(TAG, "RealD RealD");
                if ((datas.getKey()).equals("psido")) {

                    Name = datas.getValue(String.class);
                }

                if ((datas.getKey()).equals("Suspand")) {

                    Suspand = datas.getValue(long.class);
                }
                if ((datas.getKey()).equals("SAcount")) {

                    SAcount = datas.getValue(String.class);
                }
                if ((datas.getKey()).equals("mpp")) {

                    mppStatus = datas.getValue(String.class);
                    // Each mpp child starts the first page read with this fixed key as its
                    // exclusive upper bound.
                    ReaMsg("3973348059415");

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
                Log.e(TAG, "DDatabaseError" + error);
            }


        });
    }

    /**
     * Adds every key under the user's Bloked node to Blockedus for as long as the listener is
     * registered.
     */
    void GetBlockUs() {
        listeners.add(FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).child("Bloked"), new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot datas, String previousChildName) {

                Blockedus.add(datas.getKey());
                // Only the child keyed zzzzzzzzzz starts RealD, so no message is read until that
                // child is delivered.
                if ((datas.getKey()).equals("zzzzzzzzzz")) {
                    RealD();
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
                Log.e(TAG, "DDatabaseError2 " + error);
            }
        });

    }

    /**
     * Value written for each message; its public fields become the userid, msg and name children
     * that ReaMsg reads, and the empty constructor lets the Firebase mapper build one when
     * reading.
     */
    @IgnoreExtraProperties
    public class User {
        public String userid, msg, name;

        public User() {
        }

        public User(String userid, String msg, String name) {
            this.userid = userid;
            this.msg = msg;
            this.name = name;
        }
    }

    public void SendMssg(String userid, String msg, String name) {
        User user = new User(userid, msg, name);
        // The key is the current milliseconds, an underscore and a random number from 0 to 95;
        // keys of equal digit count sort in time order for the key-ordered Room queries, and the
        // suffix separates two sends in one millisecond unless both draw the same number.
        SDatabase.child("Room").child(System.currentTimeMillis() + "_" + new Random().nextInt(96)).setValue(user);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every query listener here is registered through listeners, so this single call is where
        // they are all handed back when the view goes away.
        listeners.removeAll();
    }

    /**
     * Formats a millisecond time with the given pattern in the default time zone and locale; Send
     * uses dd/MM/yyyy HH:mm.
     */
    public String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Counts exact matches of ch; Send passes ' ' only, so tabs and line breaks are not counted.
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


}
