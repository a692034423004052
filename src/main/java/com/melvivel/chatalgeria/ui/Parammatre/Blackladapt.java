/*
 * Shows each blocked user as a row with a round picture and an unblock button. Userid and ImagP
 * run in parallel by position and are shared with the caller. Tapping a row opens UserProf for
 * that id with its picture URL. Tapping the button deletes the block in both directions: first
 * Users/<me>/Bloked/<id> through DeletC, then Users/<id>/Bloked/<me> through Deletb. The button
 * label follows the language saved in shared preferences.
 */
package com.melvivel.chatalgeria.ui.Parammatre;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvivel.chatalgeria.R;
import com.melvivel.chatalgeria.ui.User.UserProf;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class Blackladapt extends RecyclerView.Adapter<Blackladapt.ViewHolder> {
    List<String> Userid;
    List<String> ImagP;
    LayoutInflater inflater;
    String mpp;
    FirebaseUser user;
    private DatabaseReference DatabaseDeletC;
    private DatabaseReference DatabaseDeletb;



    /**
     * user is read once here. DeletC and Deletb call its getUid, so a signed-in user must exist
     * when the adapter is built.
     */
    public Blackladapt(Context ctx, List<String> Userid, List<String> ImagP, String mpp) {
        this.Userid = Userid;
        this.ImagP= ImagP;
        this.mpp= mpp;
        inflater = LayoutInflater.from(ctx);
        user = FirebaseAuth.getInstance().getCurrentUser();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.blackadpt, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Binds only the picture; the button label is fixed once per holder in the ViewHolder
     * constructor.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


                // Resets the icon before the optional load, because a recycled holder would
                // otherwise keep the previous row's picture. Null, "" and "no" all mean there is
                // no picture. A pending load of the previous row is dropped first.
                Picasso.get().cancelRequest(holder.gridIcon);
                holder.gridIcon.setImageResource(R.drawable.persoall);
                if (ImagP.get(position) != null)
                    if (!ImagP.get(position).equals("") && !ImagP.get(position).equals("no"))
                        Picasso.get().load(ImagP.get(position)).into(holder.gridIcon);
            }



    @Override
    public int getItemCount() {
        // The row count follows Userid, so ImagP must hold at least as many entries.
        return Userid.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView gridIcon;
        Button unbluk;
        Intent intent;
        SharedPreferences sharedPref;
        String lang="en";

        public ViewHolder(View itemView) {
            super(itemView);
            unbluk = itemView.findViewById(R.id.unlock);
            gridIcon = itemView.findViewById(R.id.listchat_image);
            // The language is read once per holder, so a holder created before a language change
            // keeps the old label.
            sharedPref = itemView.getContext().getSharedPreferences("BstDevStd.chatalgerie", Context.MODE_PRIVATE);
            lang = sharedPref.getString("appchatlang", "en");
            // The default label stays for any stored value other than "fr" or "ar".
            unbluk.setText(itemView.getContext().getString(R.string.unlocked));
            if(lang.equals("fr"))
                unbluk.setText(itemView.getContext().getString(R.string.unlocked_fr));
            if(lang.equals("ar"))
                unbluk.setText(itemView.getContext().getString(R.string.unlocked_ar));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    intent = new Intent(v.getContext(), UserProf.class);
                    // Needed because Blackl builds this adapter with getApplication(). The rows
                    // are therefore inflated with the application context, and v.getContext() is
                    // not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    Log.i(TAG, "ID**0"+Userid.get(getAdapterPosition()));
                    bundle.putString("ID", Userid.get(getAdapterPosition()));
                    // Only the id and picture are known here, so name, age and gender are passed
                    // empty; images may be "" when no picture was found.
                    bundle.putString("NameL", "");
                    bundle.putString("Age", "");
                    bundle.putString("Gnr", "");
                    bundle.putString("images", ImagP.get(getAdapterPosition()));
                    intent.putExtras(bundle);
                    v.getContext().startActivity(intent);


                }
            });
            unbluk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both deletes use the id at the tapped position. Neither removes the row from
                    // Userid or notifies the adapter, and Blackl's onChildRemoved is empty, so the
                    // row stays listed while the screen is open.
                    DeletC(Userid.get(getAdapterPosition()));
                    Deletb(Userid.get(getAdapterPosition()));
                }
            });
        }
    }

    public void DeletC( String NBIDk) {

        this.DatabaseDeletC = FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).child("Bloked").child(NBIDk);
        this.DatabaseDeletC.removeValue();
    }

    public void Deletb( String NBIDk) {

        this.DatabaseDeletb = FirebaseDatabase.getInstance().getReference().child("Users").child(NBIDk).child("Bloked").child(user.getUid());
        this.DatabaseDeletb.removeValue();
    }
    /**
     * Formats epoch milliseconds with the given pattern in the device's default time zone.
     */
    public String getDate(long timestamp, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        String date = formatter.format(calendar.getTime());
        return date;
    }

}
