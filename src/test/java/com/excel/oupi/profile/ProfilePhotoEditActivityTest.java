/*
 * Robolectric tests that drive the profile photo screen the way a user reaches it from ward
 * selection, against the backend replacement that the Backend rule starts on fresh seed data for
 * each test. The @Before step stores a signed-in parent and an existing server photo path. Each
 * test opens the screen through open(), which checks that ward selection really started it, then
 * uses option() to pick from the choose-photo dialog. Uploads and removals are saved with the
 * toolbar icon, while the permission tests call onRequestPermissionsResult by hand to see which
 * permission is asked next and which alert follows a refusal.
 */
package com.excel.oupi.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.storage.SessionPrefs;

import com.excel.oupi.dashboard.ActivityWardSelection;
import com.excel.oupi.parentapp.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.Backend;
import testing.Screens;
import testing.Waiter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePhotoEditActivityTest {
    @Rule
    public Backend backend = new Backend();

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Both the gallery test's up-front grant and the refusal tests' expected request use this
     * array, so its order must match what the screen requests for assertArrayEquals to pass.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void signedIn() {
        // The user id P1001 stored here is the same id that appears in the upload path asserted
        // after the gallery pick.
        Backend.signInParent(context);
        SessionPrefs.setPhoto(context, "Photos/Parents/P1001.png");
    }

    /** Opens the photo screen from the ward selection's photo. */
    private ProfilePhotoEditActivity open() {
        ActivityWardSelection wards = Screens.wardSelection();
        // The started intent is read back and reused to build the photo screen, so any extras that
        // ward selection puts on it reach the screen as they would in the app.
        wards.findViewById(R.id.user_image_view).performClick();
        Intent intent = shadowOf(wards).getNextStartedActivity();
        assertEquals(ProfilePhotoEditActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before the test clicks them.
        return Robolectric.buildActivity(ProfilePhotoEditActivity.class, intent).setup().get();
    }

    /**
     * This only works while the choose-photo dialog is the newest dialog, because the option row
     * is looked up in ShadowDialog.getLatestDialog().
     */
    private void option(ProfilePhotoEditActivity photo, int id) {
        photo.findViewById(R.id.imageViewChoosePhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void galleryPictureIsUploadedAndItsPathSaved() throws Exception {
        // Granting storage before opening lets the gallery choice go straight to the picker,
        // whereas refusedStorageShowsTheSettingsAlert sees the same choice request permission
        // first.
        shadowOf(context).grantPermissions(STORAGE);
        ProfilePhotoEditActivity photo = open();
        option(photo, R.id.linearLayoutGallery);
        ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = File.createTempFile("holiday", ".png");
        // A real PNG from the app's drawables is copied into the temp file, so the picker result
        // points at an image that can be read.
        Files.copy(Paths.get("src/main/res/drawable/ic_user_default.png"), picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // This delivers RESULT_OK with the file's URI to the screen, as if the picker had returned
        // it.
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        photo.findViewById(R.id.toolbar_notification_icon).performClick();
        // Waiting for either a toast or an alert means a failed upload also ends the wait, and the
        // assertion below then reports the mismatch instead of the test timing out.
        Waiter.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || Screens.dialogMessage() != null);
        assertEquals(photo.getString(R.string.profile_updated), ShadowToast.getTextOfLatestToast());
        // After the upload, the path stored in prefs is the one the server returned, which
        // replaces the Photos/Parents path set in signedIn().
        assertEquals("ProfileImages/P1001_1.png", SessionPrefs.getPhoto(context));
    }

    @Test
    public void removedPhotoIsDeletedOnTheServer() {
        ProfilePhotoEditActivity photo = open();
        option(photo, R.id.linearLayoutRemovePhoto);
        // Choosing removal swaps in the placeholder drawable straight away, before anything is
        // sent to the server.
        assertEquals(R.drawable.ic_userplaceholder, shadowOf(((android.widget.ImageView) photo.findViewById(R.id.imageViewProfile)).getDrawable()).getCreatedFromResId());
        photo.findViewById(R.id.toolbar_notification_icon).performClick();
        // The stored photo path becomes empty only after the save, so this wait covers the server
        // round trip.
        Waiter.waitFor(() -> SessionPrefs.getPhoto(context).isEmpty());
        assertEquals(photo.getString(R.string.profile_updated_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraAsksForCameraThenStorage() {
        ProfilePhotoEditActivity photo = open();
        photo.findViewById(R.id.imageViewCamera).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(photo).getLastRequestedPermission().requestedPermissions);
        // The test answers as request code 3 with the camera denied, and the screen still goes on
        // to request the storage pair.
        photo.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertArrayEquals(STORAGE, shadowOf(photo).getLastRequestedPermission().requestedPermissions);
        photo.onRequestPermissionsResult(4, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Once storage is also denied, the alert shows the combined camera-and-storage text rather
        // than the storage-only text.
        assertEquals(photo.getString(R.string.access_camera_and_storage_text), Screens.dialogMessage());
    }

    @Test
    public void refusedStorageShowsTheSettingsAlert() {
        ProfilePhotoEditActivity photo = open();
        option(photo, R.id.linearLayoutGallery);
        // Without a storage grant, the gallery choice asks for permission under request code 2
        // instead of starting the picker.
        assertEquals(2, shadowOf(photo).getLastRequestedPermission().requestCode);
        photo.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(photo.getString(R.string.access_storage_text), Screens.dialogMessage());
    }
}
