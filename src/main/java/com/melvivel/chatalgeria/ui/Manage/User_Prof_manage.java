/*
 * Shows one user for moderation, the one whose id arrives in the IDc extra. A child listener on
 * that user's Profile sets the name from its psido child. Firebase Storage is asked for the
 * download URL of the object named by the same id, and Picasso loads that URL into the round
 * image. Three buttons each start a moderation list for this user by passing the same IDc extra
 * through open.
 */
package com.melvivel.chatalgeria.ui.Manage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.melvivel.chatalgeria.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The moderation profile of the user in the IDc extra: name and photo, and the buttons that open
 * that user's posts, room messages and comments.
 */
public class User_Prof_manage extends AppCompatActivity {

    String IDc;
    TextView nameuser;
    CircleImageView imageuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_prof_manage);

        IDc = getIntent().getExtras().getString("IDc");
        nameuser = findViewById(R.id.nameuser);
        imageuser = findViewById(R.id.imageuser);

        // Borrows Commant_User_manage.Listener for its empty handlers, so every Profile child is
        // seen once as added and all but psido are skipped; a later change to psido does not
        // update the name.
        FirebaseDatabase.getInstance().getReference().child("Users").child(IDc).child("Profile").addChildEventListener(new Commant_User_manage.Listener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName) {
                if (snapshot.getKey().equals("psido")) {
                    nameuser.setText(snapshot.getValue(String.class));
                }
            }
        });

        // The URL and then the bitmap arrive asynchronously, so the image keeps the layout's own
        // picture until both are done; no failure listener is set, so on failure that picture
        // stays.
        FirebaseStorage.getInstance().getReference().child(IDc).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                Picasso.get().load(uri.toString()).into(imageuser);
            }
        });

        open(findViewById(R.id.posts_user), Puclica_User_manage.class);
        open(findViewById(R.id.room_user), Room_User_manage.class);
        open(findViewById(R.id.comments_user), Commant_User_manage.class);
    }

    /**
     * Every target screen reads its user from the IDc extra, so this key must match what those
     * screens read; IDc is set in onCreate before any button can be clicked.
     */
    void open(Button button, final Class<?> activity) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(User_Prof_manage.this, activity);
                intent.putExtra("IDc", IDc);
                startActivity(intent);
            }
        });
    }
}
