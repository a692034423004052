/*
 * Shows visitors as rows with the visit time, the visitor's name and a round picture. The data
 * comes from four caller-owned lists that run in parallel by position, where Times holds epoch
 * milliseconds as strings formatted by getDate. Tapping a row opens UserProf with that visitor's
 * id, name and picture, except for rows whose name is "Blocked".
 */
package com.melvivel.chatalgeria.ui.Parammatre;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvivel.chatalgeria.R;
import com.melvivel.chatalgeria.ui.User.UserProf;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class Visitoadapt extends RecyclerView.Adapter<Visitoadapt.ViewHolder> {
    List<String> Times;
    List<String> Userid;
    List<String> Name;
    List<String> ImagP;
    LayoutInflater inflater;
    String mpp;
    /**
     * The lists are kept by reference, so entries the caller adds later show once the adapter is
     * notified; mpp is stored as given.
     */
    public Visitoadapt(Context ctx, List<String> Times, List<String> Userid, List<String> Name, List<String> ImagP, String mpp) {
        this.Times= Times;
        this.Userid = Userid;
        this.Name = Name;
        this.ImagP= ImagP;
        this.mpp= mpp;
        inflater = LayoutInflater.from(ctx);


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the blackladapt row layout, which provides the timesv, namev and listchat_image
        // views looked up in ViewHolder.
        View view = inflater.inflate(R.layout.blackladapt, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        // Times entries must parse as long epoch milliseconds, or this throws
        // NumberFormatException. "HH" is the 24-hour clock, so 13:05 shows as 13:05.
        String datetime = getDate(Long.parseLong(Times.get(position)),"dd/MM/yyyy HH:mm");
        holder.Timesv.setText(datetime);
        // Name is shown as stored, including the literal "Blocked" that the click handler checks.
        holder.Namev.setText(Name.get(position));
        Log.i(TAG, "Times vist ad "+Name.get(position));

        Log.i(TAG, "Times vist ad "+Name.get(position));
        // Resets a recycled holder's icon and drops its pending load. Null, "" and "no" keep the default.
        Picasso.get().cancelRequest(holder.gridIcon);
        holder.gridIcon.setImageResource(R.drawable.persoall);
        if (ImagP.get(position) != null)
            if (!ImagP.get(position).equals("") && !ImagP.get(position).equals("no"))
                Picasso.get().load(ImagP.get(position)).into(holder.gridIcon);
    }



    @Override
    public int getItemCount() {
        // The count follows Name, so Times, Userid and ImagP need at least as many entries.
        return Name.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView gridIcon;
        TextView Namev;
        Intent intent;
        TextView Timesv;

        public ViewHolder(View itemView) {
            super(itemView);
            Timesv = itemView.findViewById(R.id.timesv);
            gridIcon = itemView.findViewById(R.id.listchat_image);
            Namev = itemView.findViewById(R.id.namev);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The comparison is exact and case-sensitive: a row named "Blocked" does
                    // nothing, while "blocked" would still open the profile.
                    if(!Name.get(getAdapterPosition()).equals("Blocked")) {
                        intent = new Intent(v.getContext(), UserProf.class);
                        // Lets startActivity work when v.getContext() is not an Activity, as
                        // happens when the adapter is built with an application context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        Log.i(TAG, "ID**0"+Userid.get(getAdapterPosition()));
                        bundle.putString("ID", Userid.get(getAdapterPosition()));
                        bundle.putString("NameL", Name.get(getAdapterPosition()));
                        bundle.putString("Age", "");
                        bundle.putString("Gnr", "");
                        bundle.putString("images", ImagP.get(getAdapterPosition()));
                        intent.putExtras(bundle);
                        v.getContext().startActivity(intent);

                    }


                }
            });
        }
    }

    /**
     * Formats in the device's default time zone. Example: timestamp 0 with "dd/MM/yyyy HH:mm"
     * gives 01/01/1970 00:00 where that zone is UTC, and 01/01/1970 01:00 in a zone one hour
     * ahead.
     */
    public String getDate(long timestamp, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        String date = formatter.format(calendar.getTime());
        return date;
    }
}
