/*
 * Publishes posts through the Ajoupost screen and reads the result back from the Post node.
 * newPost compares the Post keys taken before a send with those after it and expects exactly one
 * new key. A text-only post and an image post are sent from the feed's button. For the image, the
 * result Intents are passed by hand between Ajoupost, CropImageActivity and the test, because
 * Robolectric records started activities instead of launching them. Refusals are driven by the
 * profile values SAcount and Suspand, written through Feed.write, and read back as the dialog
 * title.
 */
package com.melvivel.chatalgeria.ui.Publicatio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.melvivel.chatalgeria.MainActivity;
import com.melvivel.chatalgeria.R;
import com.melvivel.chatalgeria.Screens;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Publishing a post from the feed's button, text only or with a picked image, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class AjoupostTest {

    @Test
    public void publishTextOnlyThenWithAPickedImageUploadedFirst() throws Exception {
        MainActivity main = Feed.start();
        Ajoupost ajoupost = openFromFeed(main);
        // The Post keys present before the send, kept for newPost.
        Set<String> seed = Screens.children("Post").keySet();
        send(ajoupost, "Hello from the feed");
        // A successful send closes the screen.
        assertTrue(ajoupost.isFinishing());
        DataSnapshot post = newPost(seed);
        // The new post's key ends with the author's id.
        assertTrue(post.getKey().endsWith("_uMe001"));
        assertEquals("Amine", post.child("Name").getValue(String.class));
        assertEquals("Hello from the feed", post.child("txt").getValue(String.class));
        // Like is stored as the string "0", while Signale is stored as a number.
        assertEquals("0", post.child("Like").getValue(String.class));
        // With no image picked, Image holds "cod_null_null_null".
        assertEquals("cod_null_null_null", post.child("Image").getValue(String.class));
        assertEquals(0L, (long) post.child("Signale").getValue(Long.class));

        // With an image: the cropper stand-in asks for one, returns its copy, the post goes out after the upload.
        ajoupost = openFromFeed(main);
        seed = Screens.children("Post").keySet();
        ajoupost.findViewById(R.id.imagpost).performClick();
        // The click records a for-result Intent toward the cropper instead of starting it.
        ShadowActivity.IntentForResult crop = shadowOf(ajoupost).getNextStartedActivityForResult();
        CropImageActivity cropper = Feed.open(CropImageActivity.class, crop.intent);
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File picked = new File("stubs/seed/storage/uKarim02").getAbsoluteFile();
        // The gallery request is answered with the file's URI, as if the user had picked it.
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(cropper.isFinishing());
        // The cropper's result code and Intent are handed back to Ajoupost as the reply to its own
        // request.
        shadowOf(ajoupost).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        send(ajoupost, "Look at this");
        // This toast text, trailing space included, marks the upload finishing before the post is
        // written.
        assertEquals("Uploaded ", ShadowToast.getTextOfLatestToast());
        post = newPost(seed);
        String image = post.child("Image").getValue(String.class);
        // The Image value holds two digit groups and the author's id, and the assertion message
        // shows it if it fails.
        assertTrue(image, image.matches("cod_\\d+_\\d+_uMe001"));
        assertEquals("Look at this", post.child("txt").getValue(String.class));
        // The file stored under target/storage, named by the Image value, must match the picked
        // file byte for byte.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File("target/storage", image).toPath()));
    }

    @Test
    public void refusesWhenDisabledOrSuspendedAndSendsNoBlankPost() throws Exception {
        Screens.host();
        Set<String> seed = Screens.children("Post").keySet();
        // SAcount "2" makes a send show the disabled dialog.
        Feed.write("Users/uMe001/Profile/SAcount", "2");
        Ajoupost ajoupost = Feed.open(Ajoupost.class, null);
        send(ajoupost, "Hello");
        assertEquals("Your account is disabled", Feed.title());

        Feed.write("Users/uMe001/Profile/SAcount", "1");
        // A Suspand time later than now gives the suspended dialog, whose title goes on to name
        // the end time.
        Feed.write("Users/uMe001/Profile/Suspand", System.currentTimeMillis() + 86400000L);
        ajoupost = Feed.open(Ajoupost.class, null);
        send(ajoupost, "Hello");
        assertTrue(Feed.title().startsWith("Your account is suspended until "));

        // With Suspand at 0 and SAcount at "1" there is no refusal, so only the blank text can
        // stop the send.
        Feed.write("Users/uMe001/Profile/Suspand", 0L);
        ajoupost = Feed.open(Ajoupost.class, null);
        send(ajoupost, "   ");
        // Text of spaces only neither closes the screen nor adds a post.
        assertFalse(ajoupost.isFinishing());
        assertEquals(seed, Screens.children("Post").keySet());
    }

    @Test
    public void aClosedPostScreenListensNoMore() throws Exception {
        Screens.host();
        ActivityController<Ajoupost> screen = Robolectric.buildActivity(Ajoupost.class).setup();
        Screens.settle();
        screen.destroy();
        // A removal followed by a new value makes two changes, and neither may reach the destroyed
        // screen.
        Feed.write("Users/uMe001/Profile/SAcount", null);
        Feed.write("Users/uMe001/Profile/SAcount", "2");
        Screens.settle();
        // The field keeps "1", the value it held at destroy.
        assertEquals("1", screen.get().SAcount);
    }

    private static Ajoupost openFromFeed(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.fab).performClick();
        // Feed.started picks up the Intent that the fab click recorded.
        return Feed.open(Ajoupost.class, Feed.started(main));
    }

    private static void send(Ajoupost ajoupost, String text) throws InterruptedException {
        ((EditText) ajoupost.findViewById(R.id.post_txt)).setText(text);
        // Then it settles, so the write and any dialog have happened before the caller checks.
        ajoupost.findViewById(R.id.envoipost).performClick();
        Screens.settle();
    }

    private static DataSnapshot newPost(Set<String> before) {
        Map<String, DataSnapshot> posts = Screens.children("Post");
        // The key set is copied so that removeAll does not change the map it came from.
        Set<String> added = new HashSet<>(posts.keySet());
        added.removeAll(before);
        // Each send must add exactly one post.
        assertEquals(1, added.size());
        return posts.get(added.iterator().next());
    }
}
