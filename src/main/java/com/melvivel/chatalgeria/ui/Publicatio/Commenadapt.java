/*
 * Shows a post's comments in a RecyclerView from parallel lists that share one index per comment:
 * timestamp, author name, author id, text, photo URL and comment id. Each row shows the formatted
 * date, name, text and an avatar, which is loaded with Picasso when a photo URL is present. The
 * row's report button opens Commantepass with the post id and that comment's id. Tapping the
 * avatar opens UserProf for the author. Rows whose name is "Blocked" ignore both taps. ViewHolder
 * also has a string-based pair of methods that reads a comment's Signale count and writes it back
 * raised by one.
 */
package com.melvivel.chatalgeria.ui.Publicatio;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvivel.chatalgeria.R;
import com.melvivel.chatalgeria.ui.User.UserProf;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every list must hold at least as many entries as timesid, because the row count comes from
 * timesid while binding indexes all of them by the same position.
 */
public class Commenadapt extends RecyclerView.Adapter<Commenadapt.ViewHolder> {
    // Comment data lists

    List<String>  timesid;
    List<String>  name;
    List<String>  idcli;
    List<String>  txt;
    List<String>  photoprof;
    List<String>  commentIds;
    String  mpp;
    String  mps;
    String idpost;
    // Adapter variable
    Context ctx;
    LayoutInflater inflater;

    // Constructor
    public Commenadapt(Context ctx, List<String> timesid, List<String> name,List<String> idcli, List<String> txt, List<String> photoprof, List<String>  commentIds, String idpost, String mpp, String mps){
        this.idcli = idcli;
        this.timesid = timesid;
        this.photoprof = photoprof;
        this.name = name;
        this.txt = txt;
        this.commentIds = commentIds;
        this.idpost = idpost;
        this.mpp = mpp;
        this.mps = mps;
        this.ctx = ctx;
        // The inflater is created once from the context passed in and reused for every row.
        inflater = LayoutInflater.from(ctx);
        Log.d(TAG, "MessageAdapterx a");

    }
    @Override
    public Commenadapt.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.ajoucomment, parent, false);
        return new Commenadapt.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull Commenadapt.ViewHolder holder, int position) {
        Log.d(TAG, "name.get(position) a "+name.get(position));
        Log.d(TAG, "name.get(position) b "+photoprof.get(position));
       // The default icon is set first so that a recycled row does not keep the previous comment's
       // avatar when the new comment has no photo.
       int icon = R.drawable.person;
        // timesid entries are epoch milliseconds stored as decimal strings; for example "86400000"
        // shows as 02/01/1970 00:00 on a device set to UTC.
        String setDate = getDate((Long.parseLong(timesid.get(position))),"dd/MM/yyyy HH:mm");
        holder.gridIcon.setImageResource(icon);
        holder.namet.setText(name.get(position));
        holder.datet.setText(setDate);
        holder.comm.setText(txt.get(position));

        // A null, empty or "no" photo value all mean no picture, so the default icon stays.
        if (photoprof.get(position) != null && !photoprof.get(position).equals("")&& !photoprof.get(position).equals("no")) {

            Picasso.get().load(photoprof.get(position)).into(holder.gridIcon);
        }

    }
    @Override
    public int getItemCount() {
        return timesid.size();
    }
    /**
     * Shared by all rows and replaced on each tap, so a field only ever holds the most recently
     * built intent.
     */
    Intent intent,intentc;

    /**
     * Builds a new formatter on every call using the device's default locale and time zone, so the
     * same timestamp can display differently on different devices.
     */
    public String getDate(long milliSeconds, String dateFormat)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageButton Sgnl;
        CircleImageView gridIcon;
        TextView namet;
        TextView datet;
        TextView comm;
        /**
         * Report count as text, filled in by GetCOMMSignale before it is incremented.
         */
        String Signale="0";
        private DatabaseReference DatabaseCOMM;
        private DatabaseReference DatabaseEditSignale;
        public ViewHolder(View view) {
            super(view);
            namet = view.findViewById(R.id.names);
            datet = view.findViewById(R.id.show_date);
            comm = view.findViewById(R.id.show_comm);
            gridIcon = view.findViewById(R.id.profile_image);
            Sgnl= view.findViewById(R.id.sign);
            // Listeners are attached once when the holder is created. They read getAdapterPosition
            // at click time, so a recycled holder acts on whichever comment it currently shows.
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
            // Activity.
            Sgnl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!name.get(ViewHolder.this.getAdapterPosition()).equals("Blocked")) {
                        intentc = new Intent(view.getContext(), Commantepass.class);
                        intentc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle extra = new Bundle();
                        extra.putString("idpost", idpost);
                        extra.putString("IDc", commentIds.get(ViewHolder.this.getAdapterPosition()));
                        intentc.putExtras(extra);
                        view.getContext().startActivity(intentc);
                    }
                }
            });

            gridIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!name.get(ViewHolder.this.getAdapterPosition()).equals("Blocked")) {
                        intent = new Intent(view.getContext(), UserProf.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle extra = new Bundle();
                        // UserProf receives empty Age and Gnr values, since the comment lists
                        // carry no such data.
                        extra.putString("ID",idcli.get(ViewHolder.this. getAdapterPosition()).toString());
                        extra.putString("NameL",name.get(ViewHolder.this.getAdapterPosition()));
                        extra.putString("Age",  "");
                        extra.putString("Gnr", "");
                        extra.putString("images",photoprof.get(ViewHolder.this. getAdapterPosition()));
                        intent.putExtras(extra);
                        view.getContext().startActivity(intent);
                    }
                }
            });

        }

        /**
         * Uses the same child-listener pattern as Commantepass: onChildAdded fires for each
         * existing child, and only Signale leads to a write. The listener is never removed, but
         * rewriting an existing Signale fires onChildChanged, which is empty, so the increment is
         * not repeated.
         */
        void GetCOMMSignale(String IDPost,String IDC) {
            DatabaseCOMM = FirebaseDatabase.getInstance().getReference().child("Post").child(IDPost).child("Commnt").child(IDC);
            DatabaseCOMM.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    Log.i(TAG, "Signale  comment 1 ");
                    String key = dataSnapshot.getKey();// rescuper key
                    if (key.equals("Signale")) {

                        // The count is stored as text here; for example "5" is parsed, incremented
                        // and written back as "6". A non-numeric value makes parseInt throw.
                        Signale= dataSnapshot.getValue(String.class);
                        int add = Integer.parseInt(Signale);
                        add++;
                        String newsignale = String.valueOf(add);
                        EditSignale(newsignale,IDPost,IDC);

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
         * Writes only the Signale key, as a string, and leaves the rest of the comment unchanged;
         * unlike the activity's version it finishes nothing.
         */
        public void EditSignale(String signale,String IDPost,String IDC) {
            DatabaseEditSignale = FirebaseDatabase.getInstance().getReference().child("Post").child(IDPost).child("Commnt").child(IDC);
            Map<String, Object> postValues = new HashMap<>();
            postValues.put("Signale", signale);
            DatabaseEditSignale.updateChildren(postValues);

        }

    }

}
