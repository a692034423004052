/*
 * Lists comments in a RecyclerView and lets the user act on each one in Firebase Realtime
 * Database. Four caller-owned lists run in parallel by position: commentIds and idpostl locate a
 * comment at Post/<postid>/Commnt/<commentId>, while Commant and Scommant supply the two texts
 * shown. Each row's two buttons store the row position in pss and open a confirm dialog. The
 * dialog's positive button then either resets the comment's Signale field to 0 through restF or
 * deletes the comment through DeletC.
 */
package com.melvivel.chatalgeria.ui.Manage;

import static android.content.ContentValues.TAG;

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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class commant_User_manage_adapt extends RecyclerView.Adapter<commant_User_manage_adapt.ViewHolder> {
    List<String> commentIds;
    List<String> idpostl;
    List<String> Commant;
    List<String> Scommant;
    private DatabaseReference DatabaseDeletC, DatabaseEditSign;
    LayoutInflater inflater;
    Context ctx;
    Intent intent;

    /**
     * Keeps the lists by reference, so entries the caller adds later appear once the adapter is
     * notified; ctx is used only to obtain the inflater.
     */
    public commant_User_manage_adapt(Context ctx, List<String> commentIds, List<String> commant, List<String> Scommant, List<String> idpostl) {
        this.commentIds = commentIds;
        this.Commant = commant;
        this.Scommant = Scommant;
        this.idpostl = idpostl;
        inflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.commant_user_manage_adapt, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Commant and Scommant must hold at least as many entries as commentIds, since
        // getItemCount is based on commentIds alone.
        holder.Commante.setText(Commant.get(position));
        holder.Compte.setText(Scommant.get(position));
    }

    @Override
    public int getItemCount() {
        return commentIds.size();
    }

    /**
     * Formats epoch milliseconds with the given SimpleDateFormat pattern in the device's default
     * time zone and locale, building a new formatter on each call.
     */
    public String getDate(long timestamp, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return formatter.format(calendar.getTime());
    }


public class ViewHolder extends RecyclerView.ViewHolder {
    TextView Commante;
    TextView Compte;

    Button restC;
    Button Delete;
    /**
     * Row position captured when a button is tapped and read later by whichever dialog button the
     * user presses; both dialogs of this holder share it.
     */
    int pss = 0;
    AlertDialog alertDialogR;
    AlertDialog alertDialogD;

    public ViewHolder(View itemView) {
        super(itemView);
        Commante = itemView.findViewById(R.id.Commante);
        Compte = itemView.findViewById(R.id.Compte);

        restC = itemView.findViewById(R.id.restC);
        Delete = itemView.findViewById(R.id.Delete);
        restC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken at tap time rather than bind time, so it still names the
                // right entry if rows have shifted since binding.
                pss= getAdapterPosition();
                alertDialogR.show();
            }
        });
        Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pss= getAdapterPosition();
                alertDialogD.show();
            }
        });
        // Both dialogs are built once per holder. The click listeners above only reference them,
        // and they are assigned before any tap can run those listeners.
        alertDialogR = new AlertDialog.Builder(itemView.getContext()).create();
        alertDialogR.setTitle("Do you want to Rest this Commante");
        alertDialogR.setButton(AlertDialog.BUTTON_POSITIVE, "Rest", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "getItemCount   hh "+getAdapterPosition() );
                Log.d(TAG, "idpostl   hh "+idpostl.get(pss) );
                Log.d(TAG, "IDcl   hh "+commentIds.get(pss) );
                // Looks up the post and comment ids at the captured position and clears the
                // comment's flag.
                restF(idpostl.get(pss),commentIds.get(pss));

            }
        });
        alertDialogR.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialogR.dismiss();
            }
        });


        alertDialogD = new AlertDialog.Builder(itemView.getContext()).create();
        alertDialogD.setTitle("Do you want to Rest this Commante");
        alertDialogD.setButton(AlertDialog.BUTTON_POSITIVE, "Delte", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removes the whole comment node; the lists and the adapter are left as they are,
                // so the row stays until the caller reloads them.
                DeletC(idpostl.get(pss),commentIds.get(pss));


            }
        });
        alertDialogD.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialogR.dismiss();
            }
        });
    }
    /**
     * updateChildren writes only Signale and leaves the comment's other fields untouched. The
     * write is asynchronous and its outcome is not checked. DatabaseEditSign is the adapter-wide
     * field and is reassigned on each call.
     */
    void restF(String postid ,String idc) {


        Log.d(TAG, "restF ww  "+postid );
        Log.d(TAG, "restF xx  "+idc );
        DatabaseEditSign = FirebaseDatabase.getInstance().getReference().child("Post").child(postid).child("Commnt").child(idc);

        Map<String, Object> taskMap = new HashMap<>();
        taskMap.put("Signale", 0);
        DatabaseEditSign.updateChildren(taskMap);
    }
    /**
     * removeValue deletes the node at Post/<postid>/Commnt/<idc> together with all its children;
     * like restF, it does not check the result.
     */
    public void DeletC(String postid,String idc) {
        DatabaseDeletC = FirebaseDatabase.getInstance().getReference().child("Post").child(postid).child("Commnt").child(idc);
        DatabaseDeletC.removeValue();

    }


}

/**
 * Downloads one image on a background thread and shows it in bmImage on the main thread. Only
 * urls[0] is read. Any exception is logged and leaves the result null, so onPostExecute then calls
 * setImageBitmap(null).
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
            InputStream in = new java.net.URL(urldisplay).openStream();
            mIcon11 = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return mIcon11;
    }
    protected void onPostExecute(Bitmap result) {
        bmImage.setImageBitmap(result);
    }
}


}
