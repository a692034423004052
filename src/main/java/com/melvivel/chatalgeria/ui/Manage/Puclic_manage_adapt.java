/*
 * Shows posts for moderation in a RecyclerView, built from four parallel lists where index i of
 * each describes the same post: picture URL, text, report count and post key. Each row loads its
 * picture on a background task. Tapping the text opens User_Prof_manage with the third
 * underscore-separated part of the post key. Two confirmation dialogs either reset the post's
 * Signale child to zero or delete the whole node under Post/<key>.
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

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Puclic_manage_adapt extends RecyclerView.Adapter<Puclic_manage_adapt.ViewHolder> {

    /**
     * The lists are the caller's own objects, kept by reference. They must have at least as many
     * entries as idpostl, or binding a position throws.
     */
    List<String> Images;
    List<String> Commant;
    List<String> Scommant;
    List<String> idpostl;

    LayoutInflater inflater;
    Context ctx;

    public Puclic_manage_adapt(Context ctx, List<String> Images, List<String> Commant, List<String> Scommant, List<String> idpostl){
        this.Images=Images;
        this.Commant=Commant;
        this.Scommant=Scommant;
        this.idpostl=idpostl;
        this.ctx=ctx;
        inflater =LayoutInflater.from(ctx);
    }
    @NonNull
    @Override
    public Puclic_manage_adapt.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.puclic_manage_adapt,parent,false);
        Puclic_manage_adapt.ViewHolder viewHolder = new Puclic_manage_adapt.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull Puclic_manage_adapt.ViewHolder holder, int position) {
        // Reset to the placeholder first, so a recycled row does not keep the previous post's
        // picture while the new download runs.
        holder.post_image.setImageResource(R.drawable.person);
        holder.Commante.setText(Commant.get(position));


        holder.Compte.setText(Scommant.get(position));

        // Each bind starts a fresh download of Images[position] away from the main thread. The
        // view keeps its latest task, so an older one that ends later does not show its picture.
        holder.post_image.setTag(new Puclic_manage_adapt.DownloadImageTask(holder.post_image)
                .execute(Images.get(position)));
    }
    /**
     * Loads one bitmap from a URL. doInBackground runs off the main thread and onPostExecute runs
     * on it.
     */
    class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Reads only urls[0]. Any failure, such as a bad URL, a network error or undecodable data,
         * is logged and yields null.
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
     /**
      * Applies the result only if this task is still the one stored in the view's tag. A null
      * result clears the picture.
      */
     protected void onPostExecute(Bitmap result) {
            if (bmImage.getTag() == this) {
                bmImage.setImageBitmap(result);
            }
        }
    }



    /**
     * The row count follows idpostl, so the other three lists need at least as many entries.
     */
    @Override
    public int getItemCount() {
        return idpostl.size();
    }


    /**
     * Formats epoch milliseconds with the given SimpleDateFormat pattern, using the device's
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
    /**
     * Holds one row's views and its two dialogs, which are built once per holder and reused on
     * every show.
     */
    public class ViewHolder extends  RecyclerView.ViewHolder{
        TextView Commante,Compte;
        ImageView post_image;
        Button restC,Delete;
        /**
         * The adapter position captured when Rest or Delete is tapped. The dialog's positive
         * button later reads idpostl at this position.
         */
        int pass=0;
        AlertDialog alertDialogR,alertDialogD;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            Commante= itemView.findViewById(R.id.Commante);
            Compte= itemView.findViewById(R.id.Compte);
            restC=itemView.findViewById(R.id.restC);
            Delete=itemView.findViewById(R.id.Delete);

            post_image=itemView.findViewById(R.id.post_image);
            Commante.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(v.getContext(), User_Prof_manage.class);
                    // NEW_TASK lets startActivity work from a context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle extras=new Bundle();

                    // Post keys are split on underscores and the third part is passed on, so key
                    // a_b_c gives IDc = c. A key with fewer than three parts throws here.
                    final String[] separated = idpostl.get(getAdapterPosition()).split("_");
                    Log.d(TAG, "separated[2]  "+separated[2]);
                    extras.putString("IDc",separated[2]);

                    intent.putExtras(extras);
                    v.getContext().startActivity(intent);
                }
            });


            restC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

            alertDialogR.setButton(AlertDialog.BUTTON_POSITIVE, "Rest",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            restF(idpostl.get(pass));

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

                            DeletC(idpostl.get(pass));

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
         * Writes only the Signale child of Post/<id> to 0 through updateChildren, leaving the
         * post's other children as they are. The result is neither awaited nor checked.
         */
        void restF(String id){

            DatabaseEditSign= FirebaseDatabase.getInstance().getReference().child("Post").child(id);

            Map<String,Object> datamap= new HashMap<>();
            datamap.put("Signale",0);

            DatabaseEditSign.updateChildren(datamap);

        }


        /**
         * Removes the whole Post/<id> node, including its text, image path and Signale. The
         * adapter's lists are not changed here.
         */
        public void DeletC(String id) {
            DatabaseDeletC = FirebaseDatabase.getInstance().getReference().child("Post").child(id);

            DatabaseDeletC.removeValue();

        }
    }
    /**
     * Each of restF and DeletC rebuilds its reference from the key on every call and stores it
     * here.
     */
    private DatabaseReference DatabaseEditSign,DatabaseDeletC;

    /**
     * Reused for every profile tap; each click replaces it with a new Intent.
     */
    Intent intent;

}
