/*
 * Shows one row per reported comment and lets a moderator act on it. The adapter keeps the
 * caller's four lists and reads them all by the same position: IDc for the row count and comment
 * ids, Commant and Scommant for the text and count shown, and idpostl for the post each comment
 * sits under. Tapping the text opens User_Prof_manage for the id's third part. The restC button
 * writes 0 to the comment's "Signale" field, and Delete removes the whole comment node under
 * Post/<post>/Commnt. Each holder builds its two confirmation dialogs once and stores the tapped
 * position in pass for their buttons.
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvivel.chatalgeria.R;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Commant_manage_adapt extends RecyclerView.Adapter<Commant_manage_adapt.ViewHolder> {

    private DatabaseReference DatabaseEditSign;
    private DatabaseReference DatabaseDeletC;

    AlertDialog alertDialogR;
    AlertDialog alertDialogD;

    List<String> IDc;
    List<String> Scommant;
    List<String> Commant;
    List<String> idpostl;

    LayoutInflater inflater;
    Context ctx;

    /**
     * Only the references are stored, so later changes the caller makes to these lists show up
     * here. Commant and Scommant must have at least IDc.size() entries.
     */
    public Commant_manage_adapt(Context ctx, List<String> IDc, List<String> Commant, List<String> Scommant, List<String> idpostl) {
        this.IDc = IDc;
        this.Commant = Commant;
        this.Scommant = Scommant;
        this.idpostl = idpostl;
        this.ctx = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public Commant_manage_adapt.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.commant_manage_adapt, parent, false);
        Commant_manage_adapt.ViewHolder holder = new Commant_manage_adapt.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Commant_manage_adapt.ViewHolder holder, final int Position) {
        // Commant and Scommant are read at the same position as IDc, whose size sets the row
        // count.
        holder.Commante.setText(Commant.get(Position));
        holder.Compte.setText(Scommant.get(Position));

    }

    @Override
    public int getItemCount() {
        // The row count comes from IDc alone.
        return IDc.size();
    }

    /**
     * Shared by all rows; each text tap replaces it with a new Intent before starting it.
     */
    Intent intent;



    /**
     * Pattern letters follow SimpleDateFormat. Both the formatter and Calendar use the device's
     * default time zone, so the same milliseconds can print as a different day on another device.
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

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView Commante, Compte;
        Button restC, Delete;
        // The row's position when Reset or Delete was tapped, for the dialog's buttons
        int pass = 0;
        // Dialogs belong to this row, so their buttons act on this row's position
        AlertDialog alertDialogR, alertDialogD;

        /**
         * Click listeners and dialogs are set up once per holder. Because RecyclerView reuses
         * holders, they read the position at click time rather than capturing it here.
         */
        public ViewHolder(final View itemView) {
            super(itemView);
            Commante = itemView.findViewById(R.id.Commante);
            Compte = itemView.findViewById(R.id.Compte);
            restC = itemView.findViewById(R.id.restC);
            Delete = itemView.findViewById(R.id.Delete);

            Commante.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(itemView.getContext(), User_Prof_manage.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle b = new Bundle();

                    // getAdapterPosition() returns -1 (NO_POSITION) while the holder is detached
                    // or its row has a pending change, and get(-1) throws.
                    // The comment id's third "_"-separated part identifies its author
                    String[] separated = IDc.get(getAdapterPosition()).split("_");
                    // The id needs at least two underscores; with fewer, separated[2] throws
                    // ArrayIndexOutOfBoundsException.
                    Log.d(TAG, "separated[2]  "+separated[2]);

                    b.putString("IDc", separated[2]);
                    intent.putExtras(b);

                    itemView.getContext().startActivity(intent);

                }
            });
            restC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pass = getAdapterPosition();
                    alertDialogR.show();
                }
            });
            Delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pass = getAdapterPosition();
                    alertDialogD.show();

                }
            });

            // The dialog is built with the row's context and only shown on tap; its title and
            // buttons are fixed here.
            alertDialogR = new AlertDialog.Builder(itemView.getContext()).create();
            alertDialogR.setTitle("Do you want to Rest this Commante");
            alertDialogR.setButton(AlertDialog.BUTTON_POSITIVE, "Rest",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The position was kept when Reset was tapped: a new layout of the list
                            // while the dialog is open takes the holder off its row (position -1).
                            restF(idpostl.get(pass), IDc.get(pass) );
                        }
                    });
            alertDialogR.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialogR.dismiss();
                        }
                    });

            alertDialogD = new AlertDialog.Builder(itemView.getContext()).create();
            alertDialogD.setTitle("Do you want to Rest this Commante");
            alertDialogD.setButton(AlertDialog.BUTTON_POSITIVE, "Delte",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            DeletC(idpostl.get(pass), IDc.get(pass) );
                        }
                    });
            alertDialogD.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialogR.dismiss();
                        }
                    });

        }

        /**
         * updateChildren writes only the "Signale" key, leaving "txt" and any other field of the
         * comment in place. The Integer 0 is stored as a number, which RedCommanteC reads back as
         * a Long.
         */
        void restF(String postID, String idComm){
            DatabaseEditSign = FirebaseDatabase.getInstance().getReference().child("Post").child(postID).child("Commnt").child(idComm);

            Map<String, Object> childUpdatessign = new HashMap<>();

            childUpdatessign.put("Signale", 0);
            DatabaseEditSign.updateChildren(childUpdatessign);

        }

        public void DeletC(String postID, String idComm){

            // removeValue deletes the comment node together with all of its fields.
            DatabaseDeletC = FirebaseDatabase.getInstance().getReference().child("Post").child(postID).child("Commnt").child(idComm);
            DatabaseDeletC.removeValue();

        }

    }


    /**
     * Loads a bitmap from a URL in doInBackground, off the main thread, and sets it on the given
     * ImageView in onPostExecute, on the main thread.
     */
    class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Only the first URL is used. Any exception is logged and the result stays null;
         * BitmapFactory.decodeStream also returns null when the data can't be decoded.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // A null result leaves the view with no bitmap.
            bmImage.setImageBitmap(result);
        }
    }

}
