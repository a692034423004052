/*
 * A RecyclerView adapter that shows a feed of posts from several parallel string lists, all read
 * at the same adapter position. onBindViewHolder fills each row with date, author name, like
 * count, text, avatar and post image, loaded with Picasso. Each ViewHolder wires four buttons:
 * report or delete through reused dialogs, a like toggle written to Firebase Realtime Database,
 * the comment screen, and the author's profile. Like clicks change the shared lists in place, so
 * the change survives rebinding. onCreateViewHolder must run before any holder method that uses
 * SDatabase or user.
 */
package com.melvivel.chatalgeria.ui.Publicatio;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.melvivel.chatalgeria.R;
import com.melvivel.chatalgeria.ui.User.UserProf;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Every list is indexed by adapter position and getItemCount uses timesid's size, so each other
 * list must hold at least that many entries.
 */
public class PostAdapt extends RecyclerView.Adapter<PostAdapt.ViewHolder> {

    /**
     * Post timestamps in epoch milliseconds, kept as strings; an empty string makes
     * onBindViewHolder skip the whole row.
     */
    private ArrayList<String> timesid;
    private ArrayList<String> idpost;

    private ArrayList<String> name;
    private ArrayList<String> like;
    private ArrayList<String> txt;

    /**
     * Avatar URLs per post; null, empty or "no" keeps the person placeholder.
     */
    private ArrayList<String> imagp;
    /**
     * Post image URLs: null or empty hides the image view, "no" shows the panora placeholder,
     * anything else is loaded.
     */
    private ArrayList<String> imagps;
    /**
     * "1" marks a post liked by the current user; any other value counts as not liked.
     */
    private ArrayList<String> likep;

    LayoutInflater inflater;
    /**
     * Root database reference, assigned in onCreateViewHolder and used by the holder's likef and
     * SendLike.
     */
    private DatabaseReference SDatabase;

    /**
     * Signed-in user, also fetched in onCreateViewHolder; its uid picks the delete or report
     * dialog and names the Likep node.
     */
    FirebaseUser user;

    private DatabaseReference DatabaseDeletC;
    private DatabaseReference DatabaseR;

    String mpp,mps;

    Intent intent;

    StorageReference storageRef;
    FirebaseStorage storage;

    /**
     * The lists are stored as given, not copied, so the in-place edits made by like clicks also
     * change the caller's lists.
     */
    public PostAdapt(Context context, ArrayList<String> timesid,
                     ArrayList<String> name,
                     ArrayList<String> like, ArrayList<String> idpost, ArrayList<String> imagp,
                     ArrayList<String> txt, ArrayList<String> imagps, ArrayList<String> likep, String mpp,String mps) {
        this.idpost = idpost;
        this.timesid = timesid;

        this.imagp = imagp;
        this.name = name;
        this.like = like;
        this.txt = txt;
        this.mpp = mpp;
        this.mps = mps;

        this.imagps = imagps;
        this.likep = likep;

        this.inflater = LayoutInflater.from(context);

        Log.d(TAG, "MessageAdapterx a");
    }

    @Override
    public PostAdapt.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.post, parent, false);

        // These shared fields are reassigned for each new holder. Every holder then reads the
        // latest values.
        SDatabase = FirebaseDatabase.getInstance().getReference();

        user= FirebaseAuth.getInstance().getCurrentUser();
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(PostAdapt.ViewHolder viewHolder, int position) {

        Log.e(TAG, "position.getP" + position);

        if (!timesid.get(position).equals("")) {

            Log.e(TAG, "likep.get m " + imagp.get(position) + "  likep.get p" + position);

            // The pattern gives 24-hour day/month/year hour:minute in the device's default time
            // zone; a non-numeric timestamp makes parseLong throw.
            String dateStringt = getDate(Long.parseLong(timesid.get(position)), "dd/MM/yyyy HH:mm");
            viewHolder.timesid.setText(dateStringt);

            viewHolder.namet.setText(name.get(position));
            // The count is shown behind a "* " prefix, so "5" displays as "* 5".
            viewHolder.liket.setText("* "+like.get(position));

            // Text is hidden for null or empty, and shown again otherwise, because a recycled view
            // may have hidden it for an earlier row.
            if(txt.get(position)==null||txt.get(position).equals("")){
                viewHolder.txt.setVisibility(View.GONE);
            }else {
                viewHolder.txt.setVisibility(View.VISIBLE);
                viewHolder.txt.setText(txt.get(position));
            }


            // The like icon is set on every bind, so a recycled row cannot keep the previous
            // post's liked state.
            if (likep.get(position).equals("1")) {
                viewHolder.likeb.setImageResource(R.drawable.likec);
            } else {
                viewHolder.likeb.setImageResource(R.drawable.likev);
            }

            // Cancelling the pending load stops a slow request for an earlier row from landing in
            // this recycled view; the placeholder is set before any new load.
            Picasso.get().cancelRequest(viewHolder.gridIcon);
            viewHolder.gridIcon.setImageResource(R.drawable.person);
            Log.e(TAG, "imagp.get(position)ww "+imagp.get(position)+" "+name.get(position));
            Log.e(TAG, "imagps.get(position)ww "+imagps.get(position)+" "+name.get(position));

            if (imagp.get(position) != null && !imagp.get(position).equals("")&&!imagp.get(position).equals("no")) {
                Picasso.get().load(imagp.get(position)).into(viewHolder.gridIcon);
            }

            Picasso.get().cancelRequest(viewHolder.post_image);
            viewHolder.post_image.setImageResource(R.drawable.panora);

            // Visibility is set on both branches so that a view hidden for an earlier row is shown
            // again when the new row has an image.
            if (imagps.get(position) != null && !imagps.get(position).equals("")) {
                Log.e(TAG, "imagps.getP" + position);
                Log.e(TAG, "imagps.getI" + imagps.get(position));
                viewHolder.post_image.setVisibility(View.VISIBLE);

                // "no" keeps the placeholder image visible
                if (!imagps.get(position).equals("no")) {
                    Picasso.get().load(imagps.get(position)).into(viewHolder.post_image);
                }
            } else {
                viewHolder.post_image.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return timesid.size();
    }

    /**
     * Non-static inner class, so its listeners read the adapter's lists at click time through
     * getAdapterPosition rather than at bind time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView timesid,namet, liket,txt;
        CircleImageView gridIcon;
        ImageView post_image;
        Button commbott;
        ImageButton likeb, Sgnl;
        SharedPreferences sharedPref;
        String Anull;
        private DatabaseReference DatabaseEditSignale;
        private DatabaseReference DatabasePost;
        /**
         * Holds the last report counter read from the post's Signale child.
         */
        Long Signale = 0L;
        AlertDialog alertDialog;
        AlertDialog alertDialogb;

        String lang = "en";

        /**
         * Position saved when the flag button opens a dialog; both dialogs act on idpost at this
         * index, so they hit the post that was tapped.
         */
        int indxx = 0;


        public ViewHolder(View view) {
            super(view);

            timesid = view.findViewById(R.id.timesid);
            namet = view.findViewById(R.id.names);
            liket = view.findViewById(R.id.like);
            txt = view.findViewById(R.id.show_message);

            gridIcon = view.findViewById(R.id.profile_image);
            post_image = view.findViewById(R.id.post_image);
            commbott = view.findViewById(R.id.comm_image);
            likeb = view.findViewById(R.id.like_image);
            Sgnl = view.findViewById(R.id.sign);

            // Only "fr" and "ar" swap in localized strings; any other saved language keeps the
            // default resources, and the comment button keeps its layout text.
            sharedPref = view.getContext().getSharedPreferences("BstDevStd.chatalgerie", Context.MODE_PRIVATE);
            lang = sharedPref.getString("appchatlang", "en");
            String bodyP = view.getContext().getString(R.string.reportthisPost);
            String del = view.getContext().getString(R.string.Delete);
            Anull = view.getContext().getString(R.string.Anull);

            String deletethisPost = view.getContext().getString(R.string.deletethisPost);

            String report = view.getContext().getString(R.string.Report);

            if (lang.equals("fr")) {
                bodyP = view.getContext().getString(R.string.reportthisPost_fr);
                del = view.getContext().getString(R.string.Delete_fr);
                Anull = view.getContext().getString(R.string.Anull_fr);
                 deletethisPost = view.getContext().getString(R.string.deletethisPost_fr);
                report = view.getContext().getString(R.string.Report_fr);
                commbott.setText(view.getContext().getString(R.string.Comment_fr));
            }
            if (lang.equals("ar")) {
                bodyP = view.getContext().getString(R.string.reportthisPost_ar);
                del = view.getContext().getString(R.string.Delete_ar);
                Anull = view.getContext().getString(R.string.Anull_ar);
                 deletethisPost= view.getContext().getString(R.string.deletethisPost_ar);
                report = view.getContext().getString(R.string.Report_ar);
                commbott.setText(view.getContext().getString(R.string.Comment_ar));
            }

            // Both dialogs are built once per holder and reused for whatever row the holder shows
            // later, which is why the target post comes from indxx.
            alertDialog = new AlertDialog.Builder(view.getContext()).create();
            alertDialog.setTitle(bodyP);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, report,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Reporting adds one to the post's Signale counter.
                            GetPOstSignale(idpost.get(indxx));
                        }
                    });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, Anull,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            alertDialog.dismiss();
                        }
                    });


            alertDialogb = new AlertDialog.Builder(view.getContext()).create();
            alertDialogb.setTitle(deletethisPost);
            alertDialogb.setButton(DialogInterface.BUTTON_POSITIVE, del,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Deleting removes the post's whole node under Post.
                            DeletC(idpost.get(indxx));
                        }
                    });
            alertDialogb.setButton(DialogInterface.BUTTON_NEGATIVE, Anull,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            alertDialogb.dismiss();
                        }
                    });


            Sgnl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Rows whose author name is exactly "Blocked" ignore taps on flag, like,
                    // comment and avatar alike.
                    if (!name.get(getAdapterPosition()).equals("Blocked")) {
                        indxx = getAdapterPosition();

                        // the third part of the post id is the author's uid
                        String[] ss = idpost.get(indxx).split("_");

                        // The author sees the delete dialog for their own post; everyone else sees
                        // the report dialog.
                        if (user.getUid().equals(ss[2])) {
                            alertDialogb.show();
                        } else {
                            alertDialog.show();
                        }
                    }
                }
            });

            likeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!name.get(getAdapterPosition()).equals("Blocked")) {
                        // Each tap toggles local state and server state together. Example: like
                        // "5" with likep "1" becomes likep "0" and like "4", "4" is written to
                        // Post/<id>/Like, and the Likep marker is removed; a second tap restores
                        // "5" and rewrites the marker. The count comes from the local list, not
                        // from the server.
                        if (likep.get(getAdapterPosition()).equals("1")) {
                            likep.set(getAdapterPosition(), "0");
                            int num = Integer.parseInt(like.get(getAdapterPosition()));
                            num -= 1;
                            like.set(getAdapterPosition(), String.valueOf(num));
                            liket.setText("* "+String.valueOf(num));
                            likeb.setImageResource(R.drawable.likev);

                            SendLike(idpost.get(getAdapterPosition()), String.valueOf(num));
                            Dlikef(idpost.get(getAdapterPosition()));

                        } else {
                            likep.set(getAdapterPosition(), "1");
                            int num = Integer.parseInt(like.get(getAdapterPosition()));
                            num += 1;
                            like.set(getAdapterPosition(), String.valueOf(num));
                            liket.setText("* "+String.valueOf(num));
                            likeb.setImageResource(R.drawable.likec);

                            SendLike(idpost.get(getAdapterPosition()), String.valueOf(num));
                            likef(idpost.get(getAdapterPosition()));
                        }

                    }
                }
            });

            commbott.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!name.get(getAdapterPosition()).equals("Blocked")) {

                        // The comment screen receives only the post id, under the key "idpost".
                        intent = new Intent(view.getContext(), Commant.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("idpost", idpost.get(getAdapterPosition()));
                        intent.putExtras(bundle);
                        view.getContext().startActivity(intent);
                    }

                }
            });

            gridIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!name.get(getAdapterPosition()).equals("Blocked")) {
                        intent = new Intent(view.getContext(), UserProf.class);
                        // The profile screen gets the author's uid from the post id, the shown
                        // name and the avatar URL; Age and Gnr are passed as empty strings.
                        String[] words = idpost.get(getAdapterPosition()).split("_");

                        Bundle bundle = new Bundle();
                        bundle.putString("ID", words[2]);
                        bundle.putString("NameL", name.get(getAdapterPosition()));
                        bundle.putString("Age", "");
                        bundle.putString("Gnr", "");

                        bundle.putString("images", imagp.get(getAdapterPosition()));


                        intent.putExtras(bundle);

                        view.getContext().startActivity(intent);
                    }

                }
            });


        }

        /**
         * Removes Post/<IDp> without a completion listener, so the list updates only through
         * whatever reads that node.
         */
        public void DeletC(String IDp) {
            DatabaseDeletC = FirebaseDatabase.getInstance().getReference().child("Post").child(IDp);

            DatabaseDeletC.removeValue();

        }

        /**
         * Reads the report counter with a child listener. onChildAdded fires once for each
         * existing child, and only the "Signale" key starts the increment. The listener then
         * detaches itself, so the write that follows does not trigger it again. If the post has no
         * Signale child, nothing is written and the listener stays attached.
         */
        void GetPOstSignale(String IDp) {

            DatabasePost = FirebaseDatabase.getInstance().getReference().child("Post").child(IDp);

            DatabasePost.addChildEventListener(new ChildEventListener() {

                @Override
                public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                    Log.i(TAG, "Signale  comment 1 ");
                    if (snapshot.getKey().equals("Signale")) {
                        Signale = snapshot.getValue(Long.class);
                        // A counter of 3 becomes 4 here and is then written by EditSignale.
                        Long count = Signale + 1L;
                        EditSignale(count, IDp);
                        DatabasePost.removeEventListener(this);
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(TAG, "DDatabaseError" + databaseError);
                }
            });

        }

        /**
         * updateChildren changes only the Signale key and leaves the post's other children as they
         * are.
         */
        public void EditSignale(Long signale, String IDp) {
            DatabaseEditSignale = FirebaseDatabase.getInstance().getReference().child("Post").child(IDp);

            Map<String, Object> result = new HashMap<>();
            result.put("Signale", signale);


            DatabaseEditSignale.updateChildren(result);
        }

        /**
         * Undoes likef by removing Users/<uid>/Likep/<IDp>.
         */
        public void Dlikef(String IDp) {
            Log.e(TAG, "onSuccess Dlikef" + IDp);
            DatabaseR = FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).child("Likep").child(IDp);

            DatabaseR.removeValue();
        }

        /**
         * Stores "0" under Users/<uid>/Likep/<IDp>; the entry is the per-user like marker that
         * Dlikef deletes.
         */
        public void likef(String IDp) {
            Log.e(TAG, "onSuccess likef" + IDp);

            SDatabase.child("Users").child(user.getUid()).child("Likep").child(IDp).setValue("0");

        }

        /**
         * Overwrites the post's Like child with the count as a string, the same form this adapter
         * parses when it shows the count.
         */
        public void SendLike(String IDp, String likes) {

            SDatabase.child("Post").child(IDp).child("Like").setValue(likes);
        }


    }

    /**
     * Builds a new formatter on each call with the default locale and time zone; with "dd/MM/yyyy
     * HH:mm", epoch 0 prints as 01/01/1970 00:00 on a UTC device.
     */
    public String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

}
