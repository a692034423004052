/*
 * Displays a grid of user cards, each showing a name and a profile photo taken from parallel lists
 * of ID, name, age, genre and image URL. Every cell uses one layout. Tapping a card whose name is
 * not "Blocked" opens UserProf with that user's five values as extras.
 */
package com.melvivel.chatalgeria.ui.User;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvivel.chatalgeria.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterR extends RecyclerView.Adapter<AdapterR.ViewHolder> {
    int contr=0;
    LayoutInflater inflater;
    List<String> images;
    /**
     * The lists are parallel and indexed by adapter position; getItemCount uses NameL.size(), so
     * the other lists must be at least that long or a bind or click throws
     * IndexOutOfBoundsException.
     */
    List<String> ID;
    List<String> NameL;
    List<String> Age;
    List<String> Gnr;
    Intent intent;
    String mpp;
    /**
     * Holds the most recently tapped card that opened a profile.
     */
    View lastClickedView;

    public AdapterR(Context context, List<String> ID, List<String> NameLL, List<String> AGE,
                    List<String> GNR, List<String> imagess,String mpp) {
        this.ID = ID;
        this.NameL = NameLL;
        this.Age = AGE;
        this.Gnr = GNR;
        this.mpp = mpp;
        this.images = imagess;
        this.inflater = LayoutInflater.from (context);
    }

    // Inflate the layout from XML when needed
    @Override
    public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        // There is no getItemViewType override, so every cell inflates this one grid layout.
        View view = inflater.inflate(R.layout.custom_grid_layout, parent, false);
        return new ViewHolder(view);
    }

    // Binds the data to the textview in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.Name.setText( NameL.get(position));

        // A pending load of the previous user's photo is cancelled and the placeholder set first, so
        // a recycled cell never shows it. An image value that is null, empty or "no" keeps the placeholder.
        Picasso.get().cancelRequest(holder.gridIcon);
        holder.gridIcon.setImageResource(R.drawable.person);
        if(!(images.get(position)==null)&&!images.get(position).equals("")&&!images.get(position).equals("no")) {
            Picasso.get().load(images.get(position)).into(holder.gridIcon);
        }else{
            holder.gridIcon.setImageResource(R.drawable.person);
        }
    }
    // total number of cells
    @Override
    public int getItemCount() {
        return NameL.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView Name;
        ImageView gridIcon;
        public ViewHolder(final View itemView){
            super(itemView);
            Name = itemView.findViewById (R.id.textView2);
            gridIcon = itemView.findViewById (R.id.imageView2);
            // The whole card is clickable, and getAdapterPosition is read at tap time so a
            // recycled holder uses the row it currently shows.
            itemView.setOnClickListener (new View.OnClickListener () {
                @SuppressLint("LongLogTag")
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "NameL++" + NameL.get (getAdapterPosition()));
                    // A card named "Blocked" ignores taps.
                    if (!NameL.get (getAdapterPosition()).equals("Blocked")) {
                        lastClickedView=view;
                        // The extras carry all five values for the tapped position, so UserProf
                        // needs no further lookup to show age and genre.
                        intent = new Intent(view.getContext(), UserProf.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", ID.get(getAdapterPosition()));
                        bundle.putString("NameL", NameL.get(getAdapterPosition()));
                        bundle.putString("Age", Age.get(getAdapterPosition()));
                        bundle.putString("Gnr", Gnr.get(getAdapterPosition()));
                        bundle.putString("images", images.get(getAdapterPosition()));
                        intent.putExtras (bundle);
                        // contr counts the profiles opened from this adapter.
                        contr=contr+1;
                        Log.d("TAG", "The interstitial contr 1");

                            view.getContext().startActivity(intent);

                    }

                }
            });
        }
    }
}
