/*
 * Displays a room's chat messages in a RecyclerView, one row per position, reading five
 * caller-supplied lists (sender ID, text, sender name, image URL, timestamp) at the same index.
 * getItemViewType compares each sender ID with the signed-in Firebase user's UID, and
 * onCreateViewHolder inflates the right-hand layout for the user's own messages and the left-hand
 * layout for all others. onBindViewHolder fills the text, the name and an avatar that appears only
 * on the last message of a run from one sender. Each ViewHolder handles taps: the text shows the
 * send time in a toast, and the avatar or name opens UserProf unless the sender's name is
 * "Blocked".
 */
package com.melvivel.chatalgeria.ui.Room;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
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
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    LayoutInflater inflater;

    /**
     * These lists are parallel and indexed by adapter position; getItemCount uses Msgs.size(), so
     * every other list must hold at least that many entries or binding and clicks throw
     * IndexOutOfBoundsException.
     */
    List<String> Msgs;
    List<String> images;
    List<String> ID;
    List<String> Name;
    /**
     * Each entry's text before the first underscore must parse as a long of epoch milliseconds,
     * because the message click handler reads it with Long.parseLong.
     */
    List<String> Timesh;
    /**
     * Returned by getItemViewType and tested in onCreateViewHolder.
     */
    public static final int MSG_TYPE_LEFT = 0;
    public static final int MSG_TYPE_RIGHT = 1;
    String mpp;
    FirebaseUser fuser;

    public MessageAdapter(Context Contxt, List<String> ID, List<String> MSG, List<String> NameL,
                          List<String> imagess,List<String> timesl,String mpp) {
        this.ID = ID;
        this.Msgs = MSG;
        this.Name = NameL;
        this.Timesh = timesl;

        this.mpp = mpp;
        this.images = imagess;
        this.inflater = LayoutInflater.from (Contxt);
    }

    // Inflate the layout from XML when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Only MSG_TYPE_RIGHT selects the right-hand layout; any other view type falls through to
        // the left-hand one.
        if (viewType == MSG_TYPE_RIGHT) {
            view = inflater.inflate(R.layout.chat_item_right, parent, false);
            return new ViewHolder(view);

        } else {
            view = inflater.inflate(R.layout.chat_item_left, parent, false);
            return new ViewHolder(view);
        }

    }

    // Binds the data to the textview in each cell
    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.Msgs.setText(Msgs.get(position));
        holder.Namet.setText( Name.get(position));
        Log.e (TAG, "imagere position  " + position+" imagere "+ images.get(position));
        // The group placeholder is set first so a recycled holder drops the previous row's avatar
        // before the checks below choose what to show.
        holder.gridIcon.setImageResource(R.drawable.persoall);
        // Every row but the last compares its sender with the next row's sender, and a match keeps
        // the placeholder, so only the final message of a consecutive run shows the photo.
        // Example: IDs [a, a, b] give position 0 the placeholder, position 1 a's image and
        // position 2, the last row, b's image.
        if(position<getItemCount()-1) {
            if (ID.get(position+1).equals( ID.get(position))) {
                Log.d(TAG, "position SSL C " + position);
                holder.gridIcon.setImageResource(R.drawable.persoall);
            } else if (!(images.get(position) == null) && !images.get(position).equals("") && !images.get(position).equals("no")) {
                holder.gridIcon.setImageResource(R.drawable.person);
                Picasso.get().load(images.get(position)).into(holder.gridIcon);
            } else {
                holder.gridIcon.setImageResource(R.drawable.person);
            }
        }else{
            if (!(images.get(position) == null) && !images.get(position).equals("") && !images.get(position).equals("no")) {
                holder.gridIcon.setImageResource(R.drawable.person);
                Picasso.get().load(images.get(position)).into(holder.gridIcon);
            } else {
                holder.gridIcon.setImageResource(R.drawable.person);
            }
        }
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return Msgs.size();
    }
    @Override
    public int getItemViewType(int position) {
        // The current user is read on every call; if the sender ID equals that user's UID the row
        // is right-type, otherwise left-type.
        fuser = FirebaseAuth.getInstance().getCurrentUser();
        if (ID.get (position).equals(fuser.getUid())) {
            return MSG_TYPE_RIGHT;
        } else {
            return MSG_TYPE_LEFT;
        }
    }
    /**
     * The constructor looks up the same three view IDs whichever layout was inflated and attaches
     * a click listener to each of them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView gridIcon;
        TextView Namet;
        TextView Msgs;
        Intent intent;
        /**
         * Counts how many of the "age" and "genre" children RealD has received since its last
         * call; reaching 2 starts the profile screen.
         */
        int pass=0;
        /**
         * DatabaseR and profileListener keep RealD's current query so a later call can detach it
         * before attaching a new one.
         */
        private DatabaseReference DatabaseR;
        private ChildEventListener profileListener;
        public ViewHolder(final View itemView) {
            super(itemView);

            Namet = itemView.findViewById(R.id.names);
            Msgs = itemView.findViewById(R.id.show_message);
            gridIcon = itemView.findViewById(R.id.profile_image);
            Msgs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at tap time so the listener follows whatever row
                    // the holder is bound to now. Example: a Timesh value of "5000_x" splits to
                    // "5000", which becomes 5000 milliseconds for getDate.
                    long times=Long.parseLong(Timesh.get(getAdapterPosition()).split ("_")[0]);
                    String mess_timr=getDate(times,"dd/MM/yyyy HH:mm");
                    Toast.makeText(view.getContext(), "Date "+mess_timr, Toast.LENGTH_SHORT).show();
                }
            });
            gridIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Age and Gnr are sent empty because this adapter holds neither value;
                    // FLAG_ACTIVITY_NEW_TASK allows starting from the item view's context even
                    // when that context is not an Activity.
                    if (!Name.get (getAdapterPosition()).equals("Blocked")) {
                        Log.e (TAG, "gridIcon gridIcon");
                        intent = new Intent(view.getContext(), UserProf.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", ID.get(getAdapterPosition()));
                        bundle.putString("NameL", Name.get(getAdapterPosition()));
                        bundle.putString("Age", "");
                        bundle.putString("Gnr", "");
                        bundle.putString("images", images.get(getAdapterPosition()));
                        intent.putExtras(bundle);


                        view.getContext().startActivity(intent);
                    }
                }
            });
            // The name label opens the same profile screen with the same extras as the avatar.
            Namet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e (TAG, "gridIcon gridIcon");
                    if (!Name.get (getAdapterPosition()).equals("Blocked")) {
                        intent = new Intent(view.getContext(), UserProf.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", ID.get(getAdapterPosition()));
                        bundle.putString("NameL", Name.get(getAdapterPosition()));
                        bundle.putString("Age", "");
                        bundle.putString("Gnr", "");
                        bundle.putString("images", images.get(getAdapterPosition()));
                        intent.putExtras(bundle);


                        view.getContext().startActivity(intent);
                    }
                }
            });
        }
        void RealD(String userid,View view){
            // Resetting the counter keeps values from an earlier call from counting toward this
            // one.
            pass=0;
            // Detaching the previous listener stops an older query from incrementing pass or
            // starting the activity again.
            if (DatabaseR != null) {
                DatabaseR.removeEventListener(profileListener);
            }
            DatabaseR= FirebaseDatabase.getInstance().getReference().child("Users").child(userid).child("Profile");
            // One bundle is shared by every onChildAdded callback, so age and genre values that
            // arrive separately end up in the same extras.
            Bundle bundle = new Bundle();

            profileListener = DatabaseR.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                    // Each child under Profile arrives as its own onChildAdded, with its value
                    // read as a String.
                    String val1 = snapshot.getValue(String.class);
                    intent = new Intent(view.getContext(), UserProf.class);
                    bundle.putString("ID", userid);
                    bundle.putString("NameL", Name.get (getAdapterPosition()).toString());
                    bundle.putString("images", images.get(getAdapterPosition()));
                    // Example: age arrives first and sets pass to 1, then genre sets it to 2 and
                    // launches UserProf with both values; children with other keys refill ID, name
                    // and image but are not counted.
                    if (snapshot.getKey().equals("age")) {
                        bundle.putString("Age", val1.toString());
                        Log.i(TAG, "pass age" + val1);
                        pass++;
                        Log.i(TAG, "pass pass" + pass);
                        if (pass == 2) {
                            Log.i(TAG, "pass pass+" + pass);
                            intent.putExtras(bundle);
                            view.getContext().startActivity(intent);
                        }
                    }
                    if (snapshot.getKey().equals("genre")) {
                        bundle.putString("Gnr", val1);
                        Log.i(TAG, "pass genre" + pass);
                        pass++;
                        if (pass == 2) {
                            Log.i(TAG, "pass genre+" + pass);
                            intent.putExtras(bundle);
                            view.getContext().startActivity(intent);
                        }
                    }

                }

                // Only the initial child additions affect the result, so changes, removals and
                // moves are ignored.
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
                    // A failed read is only logged, and no activity is started.
                    Log.e(TAG, "DDatabaseError" + error);
                }
            });
        }
        /**
         * Formats the epoch milliseconds with the given SimpleDateFormat pattern in the device's
         * default time zone and locale.
         */
        public String getDate(long milliSeconds, String dateFormat)
        {
            // Create a DateFormatter object for displaying date in specified format.
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

            // Create a calendar object that will convert the date and time value in milliseconds to date.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliSeconds);
            return formatter.format(calendar.getTime());
        }
    }
}
