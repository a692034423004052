/*
 * Shows chat messages in a list and picks each row's layout from its sender: the signed-in user's
 * own messages use the right-hand bubble and all others the left. The lists passed to the
 * constructor are read side by side at the same position for text, sender name, sender ID, avatar
 * URL and timestamp. While a row is bound, its avatar is chosen by comparing the row's sender with
 * the next row's sender. Each holder adds tap handlers: tapping the message shows its date in a
 * toast, and tapping the avatar or name opens User_Prof_manage for that sender unless the name is
 * "Blocked".
 */
package com.melvivel.chatalgeria.ui.Manage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.melvivel.chatalgeria.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class RommAFF_manage_adapt extends RecyclerView.Adapter<RommAFF_manage_adapt.ViewHolder> {

    private static final String TAG = "ContentValues";

    LayoutInflater inflater;
    /**
     * Msgs, ID, Name, images and Timesh are read at the same position, but getItemCount uses only
     * Msgs' size, so each other list must be at least that long.
     */
    List<String> Msgs;
    List<String> ID;
    List<String> Name;
    List<String> Timesh;
    List<String> images;
    String mpp;
    FirebaseUser fuser;

    /**
     * getItemViewType returns these view types, and onCreateViewHolder reads them back to choose
     * the right or left bubble layout.
     */
    public static final int MSG_TYPE_LEFT = 0;
    public static final int MSG_TYPE_RIGHT = 1;

    //data is passed into the constructor
    public RommAFF_manage_adapt(Context context, List<String> IDAA, List<String> MsgsAA, List<String> NameAA, List<String> imagesAA, List<String> TimeshA, String mpp) {
        this.ID = IDAA;
        this.Msgs = MsgsAA;
        this.Name = NameAA;
        this.Timesh = TimeshA;
        this.mpp = mpp;
        this.images = imagesAA;

        this.inflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == MSG_TYPE_RIGHT) {
            View view = inflater.inflate(R.layout.chat_item_right, parent, false);
            return new ViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.chat_item_left, parent, false);
            return new ViewHolder(view);
        }
    }

    // binds the data to the views in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.Msgs.setText(Msgs.get(position));
        holder.Namet.setText(Name.get(position));
        Log.e(TAG, "imagere position " + " " + position + " imagere " + images.get(position));
        holder.gridIcon.setImageResource(R.drawable.persoall);

        // Only the last message in a run from one sender gets the real avatar: for IDs [A, A, B],
        // position 0 sees A next and keeps the persoall placeholder, position 1 sees B next and
        // loads A's photo, and position 2, as the last row, always takes the photo branch.
        if (position < getItemCount() - 1) {
            if (ID.get(position + 1).equals(ID.get(position))) {
                Log.d(TAG, "position SSL C " + position);
                holder.gridIcon.setImageResource(R.drawable.persoall);
            } else {
                // An image value counts as missing when it is null, empty or the literal "no". The
                // person drawable is set before Picasso starts, so it shows until the download
                // arrives.
                if (images.get(position) != null && !images.get(position).equals("") && !images.get(position).equals("no")) {
                    holder.gridIcon.setImageResource(R.drawable.person);
                    Picasso.get().load(images.get(position)).into(holder.gridIcon);
                } else {
                    holder.gridIcon.setImageResource(R.drawable.person);
                }
            }


        } else {

            // Same check as above for the final row, which has no next message to compare with.
            if (images.get(position) != null && !images.get(position).equals("") && !images.get(position).equals("no")) {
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

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        Intent intent;
        TextView Namet;
        TextView Msgs;

        CircleImageView gridIcon;
        int pass = 0;

        private DatabaseReference DatabaseR;
        public ViewHolder(View itemView) {
            super(itemView);

            Namet = itemView.findViewById(R.id.names);
            Msgs = itemView.findViewById(R.id.show_message);
            gridIcon = itemView.findViewById(R.id.profile_image);


            Msgs.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // A Timesh entry is read as milliseconds taken from the text before its first
                    // underscore, so "12345_x" gives 12345.
                    long passedOn= Long.parseLong(Timesh.get(getAdapterPosition()).split("_")[0]);
                    // HH is a 24-hour clock.
                    String timetha = getDate(passedOn, "dd/MM/yyyy HH:mm");
                    Toast.makeText(v.getContext(), "Date "+ timetha, Toast.LENGTH_SHORT).show();

                }
            });

            gridIcon.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    // Rows whose name is "Blocked" open nothing; any other row starts
                    // User_Prof_manage with the sender's ID under the "IDc" key.
                    if(!Name.get(getAdapterPosition()).equals("Blocked")){

                        Log.e(TAG, "gridIcon gridIcon");

                        intent = new Intent(v.getContext(), User_Prof_manage.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from the view's context
                        // even when that context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle= new Bundle();
                        bundle.putString("IDc", ID.get(getAdapterPosition()));
                        intent.putExtras(bundle);
                        v.getContext().startActivity(intent);

                    }
                }
            });

            // Gives the name the same behaviour as the avatar tap, so both open the same profile.
            Namet.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Log.e(TAG, "gridIcon gridIcon");
                    if(!Name.get(getAdapterPosition()).equals("Blocked")){

                        intent = new Intent(v.getContext(), User_Prof_manage.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle= new Bundle();
                        bundle.putString("IDc", ID.get(getAdapterPosition()));
                        intent.putExtras(bundle);
                        v.getContext().startActivity(intent);

                    }
                }
            });


        }

        /**
         * Formats an epoch-millisecond value with the given SimpleDateFormat pattern, using the
         * default locale and time zone.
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

    /**
     * Compares the row's sender ID with the signed-in user's UID, which is read fresh on every
     * call, so the user's own messages go right and all others go left.
     */
    public int getItemViewType(int position) {
        fuser = FirebaseAuth.getInstance().getCurrentUser();

        if (ID.get(position).equals(fuser.getUid())) {
            return MSG_TYPE_RIGHT;
        }
        else {
            return MSG_TYPE_LEFT;

        }


    }




}
