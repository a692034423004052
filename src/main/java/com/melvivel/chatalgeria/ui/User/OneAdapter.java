package com.melvivel.chatalgeria.ui.User;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.melvivel.chatalgeria.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * One-to-one chat rows. Msgs, seenFlags, Moi and imagess are parallel
 * lists sized by Msgs. Moi "1" marks a message from the current user.
 */
public class OneAdapter extends RecyclerView.Adapter<OneAdapter.ViewHolder> {
    LayoutInflater inflater;
    List<String> seenFlags;
    List<String> Moi;
    List<String> Msgs;
    List<String> imagess;
    FirebaseUser fuser;
    FirebaseUser user;
    public static final int MSG_TYPE_LEFT = 0;
    public static final int MSG_TYPE_RIGHT = 1;

    public OneAdapter(Context Contxt, List<String> MSG, List<String> seenn, List<String> MOI,List<String> imagellaST) {
        seenFlags = seenn;
        Msgs = MSG;
        Moi = MOI;
        imagess = imagellaST;
        this.inflater = LayoutInflater.from (Contxt);
        user = FirebaseAuth.getInstance().getCurrentUser();
    }

    // Inflate the layout from XML when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == MSG_TYPE_RIGHT) {
            view = inflater.inflate(R.layout.onechat_item_right, parent, false);
            return new ViewHolder(view);

        } else {
            view = inflater.inflate(R.layout.onechat_item_left, parent, false);
            return new ViewHolder(view);
        }

    }
    @SuppressLint("LongLogTag")
    // Binds the data to the textview in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        Log.i (TAG, "position ** B " + position+" "+Msgs.get(position));
        // A message whose text before the first underscore is "cod" shows the image from imagess
        // instead of text. split keeps the whole string when there is no underscore.
        String  packCodeEm=Msgs.get(position).split("_")[0];
        // Hide both views first, since holders are recycled and each bind must choose which one
        // shows.
        holder.img.setVisibility(View.GONE);
        holder.Msgs.setVisibility(View.GONE);
        if(!packCodeEm.equals("cod")){
            holder.Msgs.setVisibility(View.VISIBLE);
                            holder.Msgs.setText( Msgs.get(position));

        }else {

            holder.img.setVisibility(View.VISIBLE);
            // A recycled row drops the previous message's picture, pending or shown.
            Picasso.get().cancelRequest(holder.img);
            holder.img.setImageResource(R.drawable.panora);
            if ((!(imagess.get(position) == null) && !imagess.get(position).equals (""))) {
                Picasso.get ().load (imagess.get(position)).into (holder.img);
            }
        }
        // Only the user's own messages get a seen marker. "1" in seenFlags shows a check mark, and
        // anything else blanks it. Left rows use a different view type, so they never reuse a
        // holder that carries a mark.
        if(Moi.get(position).equals( "1")) {
            if(seenFlags.get(position).equals( "1")) {
                holder.Name.setText("\u2713");
            }else{
                holder.Name.setText( "   ");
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
        fuser = FirebaseAuth.getInstance().getCurrentUser();
        // The sender flag alone decides the layout. fuser is refreshed on every call.
        if (Moi.get (position).equals("1")) {
            return MSG_TYPE_RIGHT;
        } else {
            return MSG_TYPE_LEFT;
        }
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView gridIcon;
        TextView Name;
        TextView Msgs;
        ImageView img;
        public ViewHolder(final View itemView) {
            super(itemView);

            Name = itemView.findViewById(R.id.names);
            Msgs = itemView.findViewById(R.id.show_message);
            img = itemView.findViewById(R.id.show_img);
            gridIcon = itemView.findViewById(R.id.profile_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

        }

    }
}
