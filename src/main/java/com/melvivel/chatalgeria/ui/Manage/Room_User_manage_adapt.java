/*
 * Shows one row per room found for the user, each with the room's msg text and a Delete button.
 * IDc holds room keys and Commant holds the texts at matching positions, while the item count
 * comes from IDc. Pressing Delete records the row's position and opens a confirmation dialog owned
 * by that row's holder. Confirming removes the whole Room/<key> node from the Firebase database.
 * The class also carries a date formatter and an AsyncTask that downloads an image into an
 * ImageView.
 */
package com.melvivel.chatalgeria.ui.Manage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvivel.chatalgeria.R;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class Room_User_manage_adapt extends RecyclerView.Adapter<Room_User_manage_adapt.ViewHolder> {

    private static final String TAG = "ContentValues";

    LayoutInflater inflater;
    List<String> Commant;
    List<String> IDc;
    AlertDialog alertDialogR;
    Context ctx;
    Intent intent;
    private DatabaseReference DatabaseDeletC;
    private DatabaseReference DatabaseEditSign;


    //data is passed into the constructor
    public Room_User_manage_adapt(Context context, List<String> IDcA, List<String> CommantA) {
        // The lists are stored by reference, not copied, so entries the caller adds to them later
        // are seen at the next layout.
        this.IDc=IDcA;
        this.Commant=CommantA;
        ctx=context;
        this.inflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.room_user_manage_adapt, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.Commante.setText(Commant.get(position));

    }

    // total number of cells
    @Override
    public int getItemCount() {
        // Commant must have at least as many entries as IDc, because onBindViewHolder reads it at
        // every position counted here.
        return IDc.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView Commante;
        Button Delete;
        /**
         * Holds the position captured when Delete is pressed; the dialog's positive button reads
         * it later to pick which room key to remove.
         */
        int pss=0;
        AlertDialog alertDialogD;

        public ViewHolder(View itemView) {
            super(itemView);
            Commante = itemView.findViewById(R.id.Commante);
            Delete = itemView.findViewById(R.id.Delete);



            // The listener reads alertDialogD only when a click happens, by which time the
            // constructor has already created it below, so registering the listener first works.
            Delete.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    pss=getAdapterPosition();
                    alertDialogD.show();
                }
            });

            // One dialog is built per holder and reused across rebinds, because it finds the room
            // key through pss rather than holding a fixed key.
            alertDialogD = new AlertDialog.Builder(itemView.getContext()).create();
            alertDialogD.setTitle("Do you want to Rest this Commante");

            alertDialogD.setButton(DialogInterface.BUTTON_POSITIVE, "Delte", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    DeletC(IDc.get(pss));
                }
            });
            alertDialogD.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialogD.dismiss();
                }
            });

        }

        public void DeletC(String id){
            Log.d(TAG, "DeletC "+" "+id);

            // Removing the room node deletes its msg, its userid and any other children together.
            DatabaseDeletC= FirebaseDatabase.getInstance().getReference().child("Room").child(id);

            DatabaseDeletC.removeValue();

        }

    }



    /**
     * Formats epoch milliseconds with the given pattern, using the default locale and time zone.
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


    class DownloadImageTask extends AsyncTask<String,Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView imageView) {
            this.bmImage = imageView;
        }

        /**
         * Runs off the main thread. On any exception img stays null, and the view is later given a
         * null bitmap, which clears it.
         */
        protected Bitmap doInBackground(String... urls) {
            Bitmap img = null;
            try {
                InputStream in=new URL(urls[0]).openStream();
                img= BitmapFactory.decodeStream(in);
                in.close();
            }catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return img;
        }

        /**
         * Runs on the main thread after doInBackground finishes, where changing the ImageView is
         * allowed.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

}
