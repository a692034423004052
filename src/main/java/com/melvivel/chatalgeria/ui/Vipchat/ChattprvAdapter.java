/*
 * Fills a list of chat rows from parallel string lists that share one index per row: name, message
 * preview, avatar URL, id and a bold flag. Binding sets the name, shows either the literal "Image"
 * or the message text in bold or normal weight, and loads the avatar with Picasso over a default
 * icon. Tapping a row opens Chattone with that row's id, name and image, except for rows named
 * "Blocked".
 */
package com.melvivel.chatalgeria.ui.Vipchat;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvivel.chatalgeria.R;
import com.melvivel.chatalgeria.ui.User.Chattone;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * The row count comes from Name, so msg, images, ID and bold must each hold at least Name.size()
 * entries, or binding and clicks fail with an index error.
 */
public  class ChattprvAdapter  extends RecyclerView.Adapter<ChattprvAdapter.ViewHolder> {
    List<String> msg;
    List<String> images;
    List<String> Name;
    List<String> ID;
    List<String> TimesU;
    String mpp;
    List<String> bold;
    LayoutInflater inflater;

    public ChattprvAdapter(Context ctx, List<String> ID, List<String> Name, List<String> images, List<String> msg, List<String> TimesU,String mpp,List<String> bold) {

        this.ID = ID;
        this.mpp = mpp;
        this.Name = Name;
        this.msg = msg;
        this.TimesU=TimesU;
        this.images = images;
        this.bold = bold;

        this.inflater = LayoutInflater.from(ctx);

    }

    @Override
    public ChattprvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewTyp) {
        View view = inflater.inflate(R.layout.chatprv, parent, false);
        return new ChattprvAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChattprvAdapter.ViewHolder holder, int position) {
        holder.listchat_name.setText(Name.get(position));
        // Only the text before the first underscore is compared, so "cod_abc" shows "Image", and a
        // bare "cod" with no underscore also matches because split returns the whole string.
        if((msg.get(position).split("_")[0]).equals("cod")){
            // Both weights are set explicitly because holders are recycled: without the NORMAL
            // branch, a bold row's typeface would carry over to the next message bound into that
            // view. Only the exact string "1" gives bold.
            if (bold.get(position).equals("1")) {
                holder.textmsg.setTypeface(null, Typeface.BOLD);
            }
            else {
                holder.textmsg.setTypeface(null, Typeface.NORMAL);
            }
            holder.textmsg.setText("Image");
        }else{
            if (bold.get(position).equals("1")) {
                holder.textmsg.setTypeface(null, Typeface.BOLD);
            }
            else {
                holder.textmsg.setTypeface(null, Typeface.NORMAL);
            }
            holder.textmsg.setText(msg.get(position));
        }


        // Null, empty and "no" mean no image URL, so nothing is loaded for those rows: a recycled row
        // drops its pending load and shows the default icon again.
        Picasso.get().cancelRequest(holder.gridIcon);
        holder.gridIcon.setImageResource(R.drawable.person);
        if(images.get(position)!=null&&!images.get(position).equals("")&&!images.get(position).equals("no")) {
            Picasso.get().load(images.get(position)).into(holder.gridIcon);
        }

    }

    /**
     * Returns Name.size(), so an empty Name list shows no rows whatever the other lists hold.
     */
    @Override
    public int getItemCount() {
        return Name.size();
    }


    public  class ViewHolder extends RecyclerView.ViewHolder  {
        TextView  listchat_name,textmsg;
        CircleImageView gridIcon ;
        Intent intent;
        public ViewHolder(View itemView) {
            super(itemView);
            listchat_name = itemView.findViewById(R.id.listchat_name);
            gridIcon = itemView.findViewById(R.id.listchat_image);
            textmsg= itemView.findViewById(R.id.textmsg);

            itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps on a row whose displayed name equals "Blocked" do nothing.
                            if(!Name.get(getAdapterPosition()).equals("Blocked")) {

                                intent = new Intent(v.getContext(), Chattone.class);
                                Bundle bundle = new Bundle();
                                Log.i(TAG, "ID**0"+ID.get(getAdapterPosition()));
                                // Values are read at tap time through getAdapterPosition, so they
                                // match the row's current place in the list rather than its place
                                // when the holder was created.
                                bundle.putString("ID", ID.get(getAdapterPosition()));
                                bundle.putString("Name", Name.get(getAdapterPosition()));
                                bundle.putString("images", images.get(getAdapterPosition()));

                                intent.putExtras(bundle);
                                v.getContext().startActivity(intent);
                            }

                        }
                    }
            );
        }
    }



}
