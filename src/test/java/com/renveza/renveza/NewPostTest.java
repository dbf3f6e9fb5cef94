/*
 * Writes a post into a place through the new-post screen, which opens from a place's btn_favorite
 * button. For a camera photo, a capture app is registered and a 40 x 20 JPEG is written into the
 * file behind the FileProvider Uri taken from the capture intent. For a gallery photo, a
 * RoboCursor maps the content Uri to a temp file. Both paths hand the activity result back and
 * then send the entry. Results are checked in the place feed or in the server's JSON, and each
 * photo is fetched from the server at 1024 x 512. Other tests cover the storage permission
 * request, refused entries, and a result delivered after the activity is recreated.
 */
package com.renveza.renveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.renveza.renveza.fragments.F_MediaDetay;
import com.renveza.renveza.fragments.F_NewPost;
import com.renveza.renveza.fragments.F_Place;
import com.renveza.renveza.fragments.F_Produc;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/** Writing: a new post from a place. */
public class NewPostTest extends AppTestBase {
    /**
     * One external storage directory shared by every test in the class. camera() creates it lazily
     * on first use.
     */
    private static Path sdcard;
    /**
     * Both storage permissions, used together for granting, denying and the expected permission
     * request.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void cameraPhotoPostShowsInThePlaceFeed() throws Exception {
        server.phone(UUID).balance = 5;
        newPost(2);
        assertEquals("Kuzey Kampüs", text(R.id.text_uni));
        assertEquals("Normal", text(R.id.text_yazi_tipi));
        inTop(R.id.text_yazi_tipi).performClick();
        // The second choice in the type dialog changes the type text from "Normal" to "Turuncu".
        pick(1);
        assertEquals("Turuncu", text(R.id.text_yazi_tipi));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // A capture app must be registered before btn_take is tapped, so that an activity resolves
        // ACTION_IMAGE_CAPTURE.
        camera();
        inTop(R.id.btn_take).performClick();
        IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // the camera writes into the file behind the Uri it was handed (external-path "Pictures/")
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.renveza.renveza.provider", output.getAuthority());
        // The Uri's last path segment is the file name under sdcard/Pictures, which is the folder
        // that the external-path root maps to.
        try (OutputStream out = new FileOutputStream(sdcard.resolve("Pictures").resolve(output.getLastPathSegment()).toFile())) {
            jpeg(out);
        }
        // The result carries no data Intent, so the photo can only come from the file behind the
        // EXTRA_OUTPUT Uri.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        waitForToast("Resim seçildi.");
        send("Kuzey kampüste yeni kafe açıldı.");

        waitFor(() -> top() instanceof F_Place);
        final RecyclerView feed = inTop(R.id.r_list);
        // Six rows are the place header plus posts, so the new post sits at row 1, just below the
        // header.
        waitFor(() -> count(feed) == 6);
        assertEquals("Kuzey kampüste yeni kafe açıldı.", ((TextView) row(feed, 1).findViewById(R.id.text_post)).getText().toString());
        assertEquals(0, server.phone(UUID).balance);
        row(feed, 1).findViewById(R.id.image_post).performClick();
        waitFor(() -> top() instanceof F_MediaDetay);
        assertJpeg(((F_MediaDetay) top()).photo);
    }

    @Test
    public void galleryPhotoPostGoesToThePickedPlace() throws Exception {
        newPost(2);
        inTop(R.id.text_uni).performClick();
        pick(3);
        assertEquals("Sahil Yerleşkesi", text(R.id.text_uni));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        inTop(R.id.btn_take_galery).performClick();
        IntentForResult pickIntent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pickIntent.intent.getAction());
        // The file lies outside the fake sdcard, because the gallery path reads the picture
        // through the cursor's DATA column instead of through the FileProvider.
        File file = File.createTempFile("gallery", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            jpeg(out);
        }
        // the gallery app hands back a content Uri whose data column is the picture's file
        Uri picked = Uri.parse("content://gallery.example/images/7");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][] {{file.getPath()}});
        // The app's query on the returned Uri gets this one-row cursor, which holds the file's
        // path.
        shadowOf(activity.getContentResolver()).setCursor(picked, row);
        shadowOf(activity).receiveResult(pickIntent.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitForToast("Resim seçildi.");
        send("Sahilde gün batımı harika.");

        waitFor(() -> top() instanceof F_Place);
        // Reads the place's posts straight from the server. The first entry in payload.data must
        // be the post just sent.
        JSONObject post = new JSONObject(get("places/4/posts")).getJSONObject("payload").getJSONArray("data").getJSONObject(0);
        assertEquals("Sahilde gün batımı harika.", post.getString("entry"));
        assertJpeg(post.getString("photo"));
    }

    @Test
    public void photoWithoutStoragePermissionAsksForItFirst() throws Exception {
        newPost(1);
        camera();
        // Permissions are denied after camera() runs, so a capture app exists and only the missing
        // permission can stop the intents.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        ShadowActivity shadow = shadowOf(activity);
        inTop(R.id.btn_take).performClick();
        ShadowActivity.PermissionsRequest camera = shadow.getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(camera.requestedPermissions));
        inTop(R.id.btn_take_galery).performClick();
        // Each tap makes a fresh permission request for both storage permissions instead of
        // reusing the earlier one.
        assertNotSame(camera, shadow.getLastRequestedPermission());
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));
        // Drains every activity started for a result and checks that none of them is the camera or
        // the gallery picker.
        for (IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null; ) {
            assertFalse(Arrays.asList(MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_PICK).contains(started.intent.getAction()));
        }
    }

    @Test
    public void emptyEntryOrTooDearATypeIsRefused() throws Exception {
        newPost(1);
        // An empty entry is refused with a toast, and the screen stays on F_NewPost.
        send("");
        waitForToast("Gönderi boş olamaz.");
        assertTrue(top() instanceof F_NewPost);
        inTop(R.id.text_yazi_tipi).performClick();
        pick(1);
        // This test sets no balance, so the paid type gets the no-credit toast and the products
        // screen opens.
        send("Turuncu ama kredisiz.");
        waitForToast("Bu işlem için yeterli krediniz yok.");
        waitFor(() -> top() instanceof F_Produc);
    }

    @Test
    public void aPhotoTakenWhileThePhoneTurnedIsDroppedWithoutACrash() throws Exception {
        newPost(2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        camera();
        inTop(R.id.btn_take).performClick();
        IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        // Recreates the activity between starting the camera and receiving its result. The test
        // passes as long as the idles throw nothing.
        controller.recreate();
        // recreate() replaces the activity instance, so the field must point at the new one before
        // the result is delivered to it.
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the new-post screen from the place at position p of the places tab. */
    private void newPost(int p) throws Exception {
        launch();
        openPlace(p);
        inTop(R.id.btn_favorite).performClick();
        waitFor(() -> top() instanceof F_NewPost);
    }

    /** A phone with a camera app, and its public Pictures folder in the external storage. */
    private Path camera() throws Exception {
        if (sdcard == null) {
            sdcard = Files.createTempDirectory("sdcard"); // one for all tests: FileProvider keeps its roots
        }
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        return sdcard;
    }

    /**
     * Sets the entry text and taps send without waiting; callers wait for the resulting toast or
     * screen.
     */
    private void send(String entry) throws Exception {
        ((EditText) inTop(R.id.edit_post)).setText(entry);
        inTop(R.id.btn_right).performClick();
    }

    private String text(int id) {
        return ((TextView) inTop(id)).getText().toString();
    }

    private static void jpeg(OutputStream out) throws Exception {
        // A fresh TYPE_INT_RGB BufferedImage has all pixels zero, so this writes an all-black 40 x
        // 20 JPEG.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", out);
    }

    /** The photo URL is the server's and serves the 40 x 20 picture, scaled to 1024 x 512. */
    private void assertJpeg(String url) throws Exception {
        // The URL itself is the failure message, so a wrong host or path shows in the assertion
        // error.
        assertTrue(url, url.startsWith(server.baseUrl() + "photos/"));
        BufferedImage photo = ImageIO.read(new URL(url));
        assertEquals(Arrays.asList(1024, 512), Arrays.asList(photo.getWidth(), photo.getHeight()));
    }

    private String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // The uuid header identifies the phone to the server, the same one the app registered.
        c.setRequestProperty("uuid", UUID);
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\A" delimiter only matches at the start of the input, so next() returns the
            // whole response body as one token.
            return s.useDelimiter("\\A").next();
        }
    }
}
