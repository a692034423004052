package com.melvivel.chatalgeria.ui.Publicatio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.melvivel.chatalgeria.MainActivity;
import com.melvivel.chatalgeria.R;
import com.melvivel.chatalgeria.Screens;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the feed tests: the app started on its feed, rows, dialogs and the database read back. */
class Feed {
    // Newest post of the seed (Sara's, 5 likes) and my own newest post (two comments, by Karim and Nadia).
    static final String SARA_POST = "1780008006943_229_uSara03";
    static final String MY_POST = "1779998393053_530_uMe001";

    /** The app as the README starts it, its feed's first page loaded. */
    static MainActivity start() throws InterruptedException {
        Screens.host();
        return launch();
    }

    static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        Screens.settle();
        return activity;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Screens.settle();
        return activity;
    }

    static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /** The row at a position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String title() {
        TextView title = dialog().findViewById(R.id.alertTitle);
        return title.getText().toString();
    }

    /** Clicks the positive button of the dialog on screen, which must read as given. */
    static void confirm(String button) throws InterruptedException {
        Button positive = dialog().getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(button, positive.getText().toString());
        positive.performClick();
        Screens.settle();
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    static String value(String path, String child) {
        return Screens.children(path).get(child).getValue(String.class);
    }
}
