/*
 * Shows one row per post id in a RecyclerView for moderation: each row's two texts come from
 * Commant and Scommant at the same position, and its picture is downloaded from the URL in Images.
 * Tapping the first text opens User_Prof_manage with the third underscore-separated part of the
 * row's id. Each of the two buttons stores the row position in pass and shows a shared dialog.
 * Confirming either sets the post's Signale child to 0 or removes the post under Post in Firebase
 * Realtime Database.
 */
package com.melvivel.chatalgeria.ui.Manage;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvivel.chatalgeria.R;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Puclica_User_manage_adapt     extends RecyclerView.Adapter<Puclica_User_manage_adapt.ViewHolder>  {

    Context ctx;
    LayoutInflater inflater;
    Intent intent;
    /**
     * Parallel lists read by row position; getItemCount uses the size of idpostl, so each other
     * list needs at least as many entries or binding throws.
     */
    List<String>    Images, Commant, Scommant;
    List<String> idpostl;
    /**
     * Reassigned by every ViewHolder constructor, so all rows show the dialogs built by the most
     * recently created holder, which take their context from that holder's row view.
     */
    AlertDialog                                             alertDialogR,alertDialogD;
    private DatabaseReference                               DatabaseEditSign,DatabaseDeletC;
    // Position chosen for the shared dialogs, kept at adapter level since the dialogs are shared by all holders
    int pass=0;

    public Puclica_User_manage_adapt(Context ctx , List<String> Images,
                                            List<String> Commant,
                                            List<String> Scommant,
                                            List<String> idpostl){

        this.Images    =  Images        ;
        this.Commant=Commant;
        this.Scommant=Scommant;
        this. idpostl  =  idpostl  ;
        this.ctx  =ctx;
        inflater=LayoutInflater.from(ctx);
    }

    public Puclica_User_manage_adapt.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate ( R.layout.puclic_manage_adapt, parent, false);
        return new Puclica_User_manage_adapt.ViewHolder ( view );
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView Commante;
        TextView Compte;
        Button restC;
        Button Delete;
        ImageView post_image;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            Commante=itemView.findViewById(R.id.Commante);
            Compte=itemView.findViewById(R.id.Compte);
            restC    =   itemView.findViewById(R.id.restC);
            Delete    =    itemView.findViewById(R.id.Delete);
            post_image=itemView.findViewById(R.id.post_image);

            Commante.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intent = new Intent(view.getContext(), User_Prof_manage.class );
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a view context that may
                    // not be an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle extras = new Bundle(  );
                    // Ids must have at least three underscore-separated parts: for "a_b_c" the
                    // extra IDc is "c".
                    String[] separated = idpostl.get(getAdapterPosition()).split ( "_" );
                    Log.d(TAG, "separated[2]  " + separated[2]);
                    extras.putString("IDc", separated[2]);
                    intent.putExtras(extras);
                    view.getContext().startActivity(intent);
                }
            });

            restC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows the row even after items
                    // above it have moved.
                    pass=getAdapterPosition();
                    alertDialogR.show();
                }
            });

            Delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pass=getAdapterPosition();
                    alertDialogD.show();
                }
            });

            alertDialogR = new AlertDialog.Builder(itemView.getContext()).create();
            alertDialogR.setTitle("Do you want to Rest this Commante");
            alertDialogR.setButton(AlertDialog.BUTTON_POSITIVE,"Rest", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // pass is read when the button is pressed, so the id is that of the row whose
                    // button last opened a dialog.
                    restF( idpostl.get(pass) );
                }

            });
            alertDialogR.setButton(AlertDialog.BUTTON_NEGATIVE,"Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    alertDialogR.dismiss();
                }
            });
            alertDialogD = new AlertDialog.Builder(itemView.getContext()).create();
            alertDialogD.setTitle("Do you want to Rest this Commante");
            alertDialogD.setButton(AlertDialog.BUTTON_POSITIVE,"Delte", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    DeletC(idpostl.get(pass));
                }

            });
            alertDialogD.setButton(AlertDialog.BUTTON_NEGATIVE,"Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    alertDialogD.dismiss();
                }
            });

        }
        void restF(String id) {

            // updateChildren changes only Signale and leaves the post's other children as they
            // are; the write is sent without waiting for or checking its result.
            DatabaseEditSign = FirebaseDatabase.getInstance().getReference().child("Post").child( id );
            Map<String, Object> map1 = new HashMap<>();
            map1.put("Signale",0);
            DatabaseEditSign.updateChildren(map1);

        }
        public void DeletC(String id) {

            // removeValue deletes the post node together with all its children.
            DatabaseDeletC = FirebaseDatabase.getInstance().getReference().child("Post").child( id );
            DatabaseDeletC.removeValue();

        }

    }

    @Override
    public void onBindViewHolder(@NonNull Puclica_User_manage_adapt.ViewHolder holder, int position) {

        // The placeholder is set first so a recycled row does not keep the previous row's picture
        // while its own download runs.
        holder.post_image.setImageResource(R.drawable.person);
        holder.Commante.setText(Commant.get(position));
        holder.Compte.setText(Scommant.get(position));


        // Every bind starts a new download, so rebinding the same row fetches the image again.
        // The view keeps its latest task, so an older one that ends later does not show its picture.
        holder.post_image.setTag(new DownloadImageTask(holder.post_image).execute(Images.get(position)));

    }

    @Override
    public  int getItemCount() {
        return idpostl.size();
    }

    /**
     * Formats a time in milliseconds since the epoch with the given SimpleDateFormat pattern, in
     * the default locale and time zone; with the zone set to UTC, getDate(0, "yyyy-MM-dd") gives
     * "1970-01-01".
     */
    public String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in
        // specified format.
        SimpleDateFormat formatter =new SimpleDateFormat(dateFormat);
        // Create a calendar object that will convert the date
        // and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds );
        return formatter.format(calendar.getTime());
    }

    /**
     * Downloads one image on a background thread and shows it on the UI thread; execute returns
     * the task itself, which onBindViewHolder stores as the view's tag.
     */
    class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                java.io.InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // A null result still passes this check, so a failed download clears the placeholder
            // set at bind.
            if (bmImage.getTag() == this) {
                bmImage.setImageBitmap(result);
            }
        }





    }



}
