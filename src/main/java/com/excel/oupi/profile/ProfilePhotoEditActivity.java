/*
 * Lets the signed-in user replace or remove their profile photo. It loads the current photo with
 * Picasso, offers gallery, camera and remove options, and sends the chosen change when the toolbar
 * tick is pressed. Picking a photo first passes through a permission chain: the camera prompt,
 * then the storage prompt, then the capture or picker intent. onActivityResult turns the returned
 * image into a local file path in selectedImagePath. The save handler either uploads that file on
 * an AsyncTask or, when the path is empty, posts a delete request; both replies come back as
 * broadcasts filtered on the class name, and handleIntent uses them to update the photo stored in
 * SessionPrefs. onResume and onPause bracket each visit with timestamps for a tracking record.
 */
package com.excel.oupi.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bridge.EncryptedBroadcaster;
import app.bridge.IntentListener;
import app.bridge.ResponseType;
import app.bridge.UploadRequest;
import app.bridge.WeakIntentReceiver;
import app.storage.ApiEndpoints;
import app.storage.AppUtils;
import app.storage.FileStorage;
import app.storage.MessageDialogs;
import app.storage.ProgressDialogManager;
import app.storage.SessionPrefs;
import app.tracking.AnalyticsEvent;
import app.tracking.ModuleInfo;
import app.tracking.TrackingStore;
import com.android.volley.Request;
import com.excel.oupi.common.CustomToolbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.excel.oupi.parentapp.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import java.io.ByteArrayOutputStream;

/**
 * Acts as the IntentListener for its own WeakIntentReceiver, so network replies broadcast under
 * activityTag come back through handleIntent.
 */
public class ProfilePhotoEditActivity extends AppCompatActivity implements IntentListener {

    private Toolbar dashboardToolbar;
    private CustomToolbar toolbarController;
    /**
     * Set to the fully qualified class name in onCreate. It is both the action the receiver's
     * IntentFilter matches and the tag given to each EncryptedBroadcaster, so the two must stay
     * equal for replies to arrive.
     */
    private String activityTag = "";
    private BroadcastReceiver uploadReceiver;
    private ImageView profileImageView;
    private ImageView cameraButton;
    private ImageView choosePhotoButton;
    /**
     * Created anew on each showPhotoOptionsDialog call; the dialog's row listeners read it, so
     * they only run after that method has set it.
     */
    private Dialog photoDialog = null;
    /**
     * Absolute path of the image picked or captured during this visit. Empty means nothing was
     * chosen or the photo was removed, and the save handler treats empty as a request to delete
     * the server photo.
     */
    private String selectedImagePath = "";
    /**
     * Starts as the stored photo path from SessionPrefs when the device is online; an empty value
     * hides the Remove row in the photo dialog. Save sets it to the local file before an upload or
     * clears it before a delete.
     */
    String uploadedImagePath = "";
    /**
     * Named from the user id plus the current milliseconds with a .png suffix in openCamera; only
     * startCrop reads it.
     */
    private File photoFile;
    /**
     * MediaStore row created in openCamera that the camera app writes into; the code-3 result
     * reads the captured image from here. startCrop overwrites it with its FileProvider URI on N
     * and later.
     */
    private Uri photoUri;
    /**
     * Timestamps taken in onResume and onPause that frame one tracking record per visit.
     */
    String sessionStart = "";
    String sessionEnd = "";
    TrackingStore tracker;
    /**
     * Looked up by page name in onCreate; its parentId and id become the module and page ids of
     * each tracking record.
     */
    ModuleInfo trackingInfo;

    /*GET DEVICE ORIENTATION FOR IMAGES*/
    public static float getExifRotation(Context context, Uri imageUri) throws IOException {
        // Maps the EXIF orientation tag to a clockwise angle: ROTATE_90 gives 90, ROTATE_180 gives
        // 180, ROTATE_270 gives 270, and every other value, mirrored ones included, leaves 0.
        float exifRotationDegrees = 0;
        InputStream inputStream = context.getContentResolver().openInputStream(imageUri);

        ExifInterface ei;
        // The InputStream constructor of ExifInterface exists only from N (API 24). Older versions
        // read the tags by file path, which MediaStore gives for the content URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            ei = new ExifInterface(inputStream);
        else {
            // The DATA column of the first row is taken as the file path for the path-based
            // ExifInterface constructor.
            Cursor cursor = context.getContentResolver().query(imageUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            cursor.moveToFirst();
            ei = new ExifInterface(cursor.getString(0));
            cursor.close();
        }
        // A missing tag falls back to ORIENTATION_NORMAL, which the switch below turns into 0
        // degrees.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        inputStream.close();

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                exifRotationDegrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                exifRotationDegrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                exifRotationDegrees = 270;
                break;
        }
        return exifRotationDegrees;
    }

    /*CHANGE IMAGE ORIENTATION FOR IMAGES*/
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        // Builds a new bitmap from the whole source run through a rotation matrix, with filtering
        // on to smooth the resampled pixels. For 90 or 270 degrees, width and height swap, so a
        // 3000x4000 capture comes back as 4000x3000.
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 320x320 with the data returned in the
     * result. It uses request code 3, the same code onActivityResult uses for camera captures, so
     * both results go through the same branch.
     */
    private void startCrop(File fileUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(fileUri), "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // From N the file is exposed through the FileProvider authority formed from the
            // package name plus .provider. The explicit grants to the camera package and the
            // intent flags let the crop app read and overwrite that URI, which is also passed as
            // EXTRA_OUTPUT.
            Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", fileUri);
            grantUriPermission("com.android.camera", photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission("com.android.camera", photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(photoURI, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            photoUri = photoURI;
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Shows a permission message with Cancel and Settings buttons. Settings opens this app's
     * details screen so the user can change its permissions there.
     */
    private void showSettingsAlert(String errorMessage) {
        alertDialog = new AlertDialog.Builder(ProfilePhotoEditActivity.this).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_header));

        alertDialog.setMessage(errorMessage);

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.profile_cancel_text), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.action_settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package-scheme URI with this app's package name is the form the app-details
                // settings screen takes as its data.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                Log.v("packagePermission", "packagePermission" + uri);
                intent.setData(uri);
                startActivityForResult(intent, 4865);
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Holds the dialog most recently built by showSettingsAlert; each call replaces it.
     */
    AlertDialog alertDialog = null;

    /**
     * Bound to the toolbar tick icon, which starts hidden and is only shown after a photo is
     * picked, captured or removed, so a save always follows a change.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppUtils.isNetworkAvailable(ProfilePhotoEditActivity.this)) {
                try {
                    if (!selectedImagePath.isEmpty()) {
                        uploadedImagePath = selectedImagePath;
                        File file = new File(uploadedImagePath);
                        // Sizes use integer division, so the real limit is six whole MiB. For
                        // example, 6,291,455 bytes gives 6143 KB and 5 MB and is uploaded, while
                        // 6,291,456 bytes gives 6144 KB and 6 MB and is refused.
                        long fileSizeForKb = file.length() / 1024;
                        long fileSizeForMb = fileSizeForKb / 1024;
                        Log.i(" kjsdhfk", fileSizeForKb + "");
                        if (fileSizeForMb > 5) {
                            MessageDialogs.showMessageDialog(ProfilePhotoEditActivity.this, getResources().getString(R.string.file_size_message), getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
                        } else {
                            // The progress dialog stays up until handleIntent receives the reply
                            // and hides it.
                            ProgressDialogManager.showWithMessage(ProfilePhotoEditActivity.this, getResources().getString(R.string.please_wait));
                            UploadRequest uploadRequest = new UploadRequest();
                            uploadRequest.setFileName(file.getName());
                            uploadRequest.setFile(file);
                            // The user id goes into the request's name slot and the upload URL
                            // into its userId slot. ImageUploadTask reads getUserId back as the
                            // server URL and passes getName as the third upload argument.
                            uploadRequest.setName(SessionPrefs.getUserId(ProfilePhotoEditActivity.this));
                            uploadRequest.setUserId(ApiEndpoints.imageUploadUrl);
                            new ImageUploadTask().execute(uploadRequest);
                        }
                    } else {
                        // An empty path here means the user removed the photo, so the server is
                        // asked to clear it instead of receiving a file.
                        uploadedImagePath = "";
                        ProgressDialogManager.showWithMessage(ProfilePhotoEditActivity.this, getResources().getString(R.string.please_wait));
                        // The tag and the name DeleteUserProfileImage route the reply back to the
                        // matching case in handleIntent.
                        EncryptedBroadcaster encryptedBroadcaster = new EncryptedBroadcaster(getApplicationContext(), activityTag, "DeleteUserProfileImage", null);
                        encryptedBroadcaster.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.deleteProfileImageUrl, buildPhotoRequestJson());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Offline saves stop here with a message and leave every field unchanged, so the
                // user can retry once connected.
                MessageDialogs.showMessageDialog(ProfilePhotoEditActivity.this, getResources().getString(R.string.check_your_internet), getResources().getString(R.string.network_error), getResources().getString(R.string.ok), null, null, null);
            }
        }
    };
    View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeActivity();
        }
    };
    private View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            requestCameraPermission();
        }
    };
    private View.OnClickListener choosePhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showPhotoOptionsDialog();
        }
    };
    /**
     * Only clears the local choice and the preview; nothing is sent until the tick is pressed,
     * which then takes the delete branch because selectedImagePath is empty.
     */
    private View.OnClickListener removePhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            profileImageView.setImageResource(R.drawable.ic_userplaceholder);
            toolbarController.showView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
            selectedImagePath = "";
            if (photoDialog.isShowing()) {
                photoDialog.dismiss();
            }
        }
    };
    private View.OnClickListener galleryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog is dismissed right after the permission check, whether that opens the
            // picker directly or shows the system prompt.
            requestGalleryPermission();
            if (photoDialog.isShowing()) {
                photoDialog.dismiss();
            }
        }
    };
    private View.OnClickListener cameraOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same permission chain as the standalone camera button, started from the dialog's
            // camera row.
            requestCameraPermission();
            if (photoDialog.isShowing()) {
                photoDialog.dismiss();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_photo_edit);
        // The receiver has to be registered before any request is sent, because replies are
        // broadcast under this action; onDestroy unregisters it.
        activityTag = ProfilePhotoEditActivity.class.getName();
        uploadReceiver = new WeakIntentReceiver(this);
        registerReceiver(uploadReceiver, new IntentFilter(activityTag));

        profileImageView = findViewById(R.id.imageViewProfile);
        cameraButton = findViewById(R.id.imageViewCamera);
        choosePhotoButton = findViewById(R.id.imageViewChoosePhoto);
        choosePhotoButton.setOnClickListener(choosePhotoClickListener);
        cameraButton.setOnClickListener(cameraClickListener);
        dashboardToolbar = findViewById(R.id.dashboard_toolbar);
        setupToolbar();
        if (AppUtils.isNetworkAvailable(this)) {
            // The full URL joins the repository root with the stored photo path. Picasso shows the
            // placeholder while loading and on failure, and fit() scales the image to the view's
            // size.
            String profilePhotoPath = ApiEndpoints.rootRepositoryUrl + SessionPrefs.getPhoto(this);
            // Only set while online; offline it stays empty, and the Remove row is then hidden in
            // the photo dialog.
            uploadedImagePath = SessionPrefs.getPhoto(ProfilePhotoEditActivity.this);
            if (!profilePhotoPath.isEmpty()) {
                RequestCreator requestBuilder = Picasso.with(this).load(profilePhotoPath);
                requestBuilder.placeholder(R.drawable.ic_userplaceholder);
                requestBuilder.error(R.drawable.ic_userplaceholder);
                requestBuilder.fit();
                requestBuilder.into(profileImageView);
            } else {
                profileImageView.setImageResource(R.drawable.ic_userplaceholder);
            }
        } else {
            AppUtils.showNetworkError(this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The module lookup by page name happens once here, and sendTrackingRecord reuses its ids
        // on every pause.
        tracker = new TrackingStore(this);
        trackingInfo = tracker.findModuleByName("ProfilePhotoEditActivity");
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; replies arriving after this point no longer
        // reach handleIntent.
        unregisterReceiver(uploadReceiver);
        super.onDestroy();
    }

    @Override
    public void handleIntent(Intent intent) {
        // Each reply carries its parcel name under parcelType and its body under a key equal to
        // that name; a missing body reads as an empty string.
        String parcelType = intent.getExtras().getString("parcelType", "");
        String message = intent.getExtras().getString(parcelType, "");
        // A serviceError body applies to either request, so it is checked before dispatching on
        // the parcel name.
        if (message.equals("serviceError")) {
            ProgressDialogManager.hide();
            MessageDialogs.showMessageDialog(ProfilePhotoEditActivity.this, getResources().getString(R.string.service_error), getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
        } else {
            switch (parcelType) {
                case "DeleteUserProfileImage":
                    try {
                        ProgressDialogManager.hide();
                        // A body that is not JSON or lacks statusCode throws and is only logged;
                        // the progress dialog has already been hidden above.
                        JSONObject finalResponse = new JSONObject(message);
                        String statusCode = finalResponse.getString("statusCode");
                        // S001 is the only status treated as success; any other code shows the
                        // generic service error.
                        if (statusCode.equals("S001")) {
                            Toast.makeText(ProfilePhotoEditActivity.this, getResources().getString(R.string.profile_updated_removed), Toast.LENGTH_SHORT).show();
                            // Hiding the tick after success stops the same change from being sent
                            // twice.
                            toolbarController.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
                            SessionPrefs.setPhoto(ProfilePhotoEditActivity.this, "");
                        } else {
                            MessageDialogs.showMessageDialog(ProfilePhotoEditActivity.this, getResources().getString(R.string.service_error), getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "ImageUpload":
                    try {
                        ProgressDialogManager.hide();
                        JSONObject finalResponse = new JSONObject(message);
                        String statusCode = finalResponse.getString("statusCode");
                        if (statusCode.equals("S001")) {
                            Toast.makeText(ProfilePhotoEditActivity.this, getResources().getString(R.string.profile_updated), Toast.LENGTH_SHORT).show();
                            toolbarController.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
                            // The stored path is replaced only when the server returns a non-empty
                            // file path; otherwise the previous value remains in SessionPrefs.
                            if (!finalResponse.getString(AppUtils.filepathKey).isEmpty()) {
                                SessionPrefs.setPhoto(ProfilePhotoEditActivity.this, finalResponse.getString(AppUtils.filepathKey));
                            }

                        } else {
                            MessageDialogs.showMessageDialog(ProfilePhotoEditActivity.this, getResources().getString(R.string.service_error), getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Back closes the screen; every other key goes to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closeActivity();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores one tracking record per visit, with the resume timestamp as startTime and the pause
     * timestamp as endTime. Every exception is discarded.
     */
    public void sendTrackingRecord(String from, String to) {
        try {
            AnalyticsEvent analyticsEvent = new AnalyticsEvent();
            analyticsEvent.startTime = from;
            analyticsEvent.endTime = to;
            analyticsEvent.moduleId = trackingInfo.parentId;
            analyticsEvent.pageId = trackingInfo.id;
            analyticsEvent.organizationId = SessionPrefs.getOrganizationId(this);
            analyticsEvent.userId = SessionPrefs.getUserId(this);
            tracker.saveTrackingRequest(analyticsEvent);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // sessionStart was set by the preceding onResume, so each pause closes the interval that
        // the last resume opened.
        sessionEnd = AppUtils.currentTimestamp();
        sendTrackingRecord(sessionStart, sessionEnd);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request brings empty results and counts as cancelled.
        if (grantResults.length == 0) {
            return;
        }
        String errorMessage;
        // Codes: 3 is the camera prompt, 4 is the storage prompt that follows it, and 2 is the
        // storage prompt for the gallery.
        switch (requestCode) {
            case 3:
                // Camera step: when the camera was granted, or denied while storage is still
                // missing, the flow moves on to the storage request. Only a camera denial with
                // storage already granted ends here with the camera message.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults[0] == PackageManager.PERMISSION_DENIED && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)))
                    requestStoragePermission();
                else {
                    errorMessage = getString(R.string.access_camera_text);
                    showSettingsAlert(errorMessage);
                }
                break;
            case 4:
                // Storage step, decided by current permission state rather than grantResults.
                // Storage missing with camera granted shows the storage message. Camera and
                // storage both granted opens the camera. Camera, read and write all missing shows
                // the combined message. Every other case, such as camera denied with storage
                // granted or only one storage permission missing, shows the camera message.
                if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    errorMessage = getString(R.string.access_storage_text);
                    showSettingsAlert(errorMessage);
                } else if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        errorMessage = getString(R.string.access_camera_and_storage_text);
                        showSettingsAlert(errorMessage);
                    }
                } else {
                    errorMessage = getString(R.string.access_camera_text);
                    showSettingsAlert(errorMessage);
                }
                break;
            case 2:
                // Only the first result, READ_EXTERNAL_STORAGE, decides whether the picker opens.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    errorMessage = getString(R.string.access_storage_text);
                    showSettingsAlert(errorMessage);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionStart = AppUtils.currentTimestamp();
    }

    /**
     * Opens the camera straight away when camera, read and write storage are all granted, or below
     * M where permissions are granted at install. Otherwise it asks for the camera alone, and the
     * code-3 result chains on to the storage request.
     */
    private void requestCameraPermission() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openCamera();
            return;
        }
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
    }

    /**
     * Reached only from the code-3 result. It skips the prompt and goes straight to the camera
     * when both storage permissions are already held.
     */
    private void requestStoragePermission() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openCamera();
            return;
        }
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
    }

    /**
     * Storage is the only permission the picker needs; the prompt's answer returns under code 2.
     */
    private void requestGalleryPermission() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openGallery();
            return;
        }
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    private void closeActivity() {
        finish();
    }

    /*UPLOAD THE SELECTED IMAGE IN THE BACKGROUND*/
    private class ImageUploadTask extends AsyncTask<UploadRequest, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(UploadRequest... uploadRequests) {
            // Runs the upload off the main thread. The server reply is delivered as an ImageUpload
            // broadcast to handleIntent, so the task itself returns null and onPostExecute does
            // nothing with the result.
            try {
                String serverUrl = uploadRequests[0].getUserId();
                UploadRequest uploadRequest = uploadRequests[0];
                EncryptedBroadcaster encryptedBroadcaster = new EncryptedBroadcaster(getApplicationContext(), activityTag, "ImageUpload", null);
                encryptedBroadcaster.uploadAndNotify(serverUrl, uploadRequest, uploadRequests[0].getName());
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Body for the delete call: the user's id with an empty photoPath. A JSONException is only
     * logged, and the keys already added are kept.
     */
    private JSONObject buildPhotoRequestJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", SessionPrefs.getUserId(ProfilePhotoEditActivity.this));
            jsonObject.put("photoPath", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Reuses the notification slot as the save tick: it gets the tick icon and saveClickListener
     * but starts hidden until a change is made. The navigation icon becomes a close button that
     * finishes the screen.
     */
    private void setupToolbar() {
        toolbarController = new CustomToolbar(this, dashboardToolbar, R.layout.custom_toolbar);
        toolbarController.setIcon(CustomToolbar.ToolbarElement.NAVIGATION_ICON, R.drawable.ic_close);
        toolbarController.hideView(CustomToolbar.ToolbarElement.LOGO);
        toolbarController.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
        toolbarController.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_COUNT);
        toolbarController.hideView(CustomToolbar.ToolbarElement.USAGE_REPORT_ICON);
        toolbarController.hideView(CustomToolbar.ToolbarElement.HEADER);
        toolbarController.setIcon(CustomToolbar.ToolbarElement.NOTIFICATION_ICON, R.drawable.ic_tick);
        toolbarController.setIconClickListener(CustomToolbar.ToolbarElement.NAVIGATION_ICON, navigationClickListener);
        toolbarController.setIconClickListener(CustomToolbar.ToolbarElement.NOTIFICATION_ICON, saveClickListener);
    }

    /**
     * Builds a fresh dialog on every call and wires the gallery, camera and remove rows to the
     * listeners above; each of those listeners dismisses this dialog.
     */
    private void showPhotoOptionsDialog() {
        photoDialog = new Dialog(this);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(R.layout.choose_photo_dialog_box);

        RelativeLayout relativeLayoutContainer = photoDialog.findViewById(R.id.relativeLayoutMain);

        TextView textViewChoosePhoto = photoDialog.findViewById(R.id.textViewChoosePhoto);
        textViewChoosePhoto.setTag(R.id.textStyles, getResources().getString(R.string.editprofile_popup_layout_text));
        textViewChoosePhoto.setText(getResources().getString(R.string.p_choose_photo));

        LinearLayout galleryLayout = photoDialog.findViewById(R.id.linearLayoutGallery);
        ImageView galleryIcon = photoDialog.findViewById(R.id.imageViewGallery);
        TextView textViewGallery = photoDialog.findViewById(R.id.textViewGallery);
        textViewGallery.setTag(R.id.textStyles, getResources().getString(R.string.editprofile_popup_dialog_text));
        textViewGallery.setText(getResources().getString(R.string.p_gallery));
        galleryLayout.setOnClickListener(galleryClickListener);

        LinearLayout cameraLayout = photoDialog.findViewById(R.id.linearLayoutCamera);
        ImageView cameraIcon = photoDialog.findViewById(R.id.imageViewCamera);
        TextView textViewCamera = photoDialog.findViewById(R.id.textViewCamera);
        textViewCamera.setTag(R.id.textStyles, getResources().getString(R.string.editprofile_popup_dialog_text));
        textViewCamera.setText(getResources().getString(R.string.p_camera));
        cameraLayout.setOnClickListener(cameraOptionClickListener);

        LinearLayout removePhotoLayout = photoDialog.findViewById(R.id.linearLayoutRemovePhoto);
        ImageView removePhotoIcon = photoDialog.findViewById(R.id.imageViewRemovePhoto);
        TextView textViewRemovePhoto = photoDialog.findViewById(R.id.textViewRemovePhoto);
        textViewRemovePhoto.setTag(R.id.textStyles, getResources().getString(R.string.editprofile_popup_dialog_text));
        textViewRemovePhoto.setText(getResources().getString(R.string.p_remove_photo));

        // With no stored photo there is nothing to remove, so the row is hidden.
        if (uploadedImagePath.length() == 0) {
            removePhotoLayout.setVisibility(View.GONE);
        }

        removePhotoLayout.setOnClickListener(removePhotoClickListener);


        photoDialog.show();
    }

    /**
     * Writes the bitmap into the MediaStore images collection through insertImage and returns the
     * content URI it reports. The title is image_ followed by a number from 1 to 100; for example,
     * nextInt returning 41 gives image_42.
     */
    public Uri saveBitmapToGallery(Context context, Bitmap bitmap, Uri filename) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "image_" + (new Random().nextInt(100) + 1), null);
        return Uri.parse(path);
    }

    /**
     * Resolves a MediaStore content URI to a file path through the DATA column of the cursor's
     * first row.
     */
    public String getRealPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    public void openCamera() {
        // The file is created before the capture starts and is read only by the crop path.
        photoFile = FileStorage.getInstance(this).createFile(SessionPrefs.getUserId(ProfilePhotoEditActivity.this) + String.valueOf(System.currentTimeMillis()) + ".png");
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "New Picture");
            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
            // The capture target is a new MediaStore row with a fixed title and description. It is
            // passed as EXTRA_OUTPUT so the camera app writes the full image there instead of
            // returning it in the result intent.
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // When no app handles the capture intent, nothing is launched and no message is shown.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openGallery() {
        // GET_CONTENT with CATEGORY_OPENABLE limits the picker to images that can be opened as a
        // stream; the choice returns under code 2.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, 2);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks skip all branches below and leave every field unchanged.
        if (resultCode == RESULT_OK) {
            // The captured image is read back from photoUri, turned upright by its EXIF angle and
            // saved as a new MediaStore image, whose file path becomes selectedImagePath. The
            // saved JPEG holds the rotated pixels, so the uploaded file no longer depends on an
            // orientation tag.
            if (requestCode == 3) {
                try {
                    ContentResolver contentResolver = getContentResolver();
                    // For example, a portrait shot stored sideways with ROTATE_90 is turned by 90
                    // degrees before it is saved.
                    float exifRotation = getExifRotation(this, photoUri);
                    /*RotateImage Camera*/
                    Bitmap bitmap = rotateBitmap(MediaStore.Images.Media.getBitmap(contentResolver, photoUri), exifRotation);
                    /*Save Rotated Image*/
                    Uri uri = saveBitmapToGallery(getApplicationContext(), bitmap, photoUri);
                    File file = new File(getRealPathFromUri(uri));
                    selectedImagePath = file.getAbsolutePath();
                    profileImageView.setImageURI(uri);
                    // The tick appears only once the rotated copy has been saved and its path
                    // resolved.
                    toolbarController.showView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
                } catch (Exception e) {
                    try {
                        Toast.makeText(getApplicationContext(), "Failed to load image", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    } catch (Exception toastException) {
                        // Fallback message when even the error toast fails
                        Toast.makeText(getApplicationContext(), " myLearn does not have permission to access gallery", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 1) {
                try {
                    startCrop(photoFile);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), " myLearn does not have permission to access gallery", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 2) {
                try {
                    Uri uri = Uri.parse(String.valueOf(data.getData()));
                    Log.d("file_Pat32531h:", uri.toString());
                    if (uri == null) {
                        Toast.makeText(getApplicationContext(), "serverErrr", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String path;
                    // The picked URI's source decides how a local path is obtained: Drive
                    // documents are copied into a cache file, Downloads documents go through
                    // getFileNameFromUri, and everything else goes through getPathFromUri.
                    if (AppUtils.isGoogleDriveUri(uri)) {
                        path = AppUtils.copyUriToCacheFile(getApplicationContext(), uri);
                    } else if (AppUtils.isDownloadsDocument(uri)) {
                        path = AppUtils.getFileNameFromUri(getApplicationContext(), uri);
                    } else {
                        path = AppUtils.getPathFromUri(getApplicationContext(), uri);
                    }

                    profileImageView.setImageURI(uri);
                    File file = new File(path);
                    Log.d("file_Path:", path);
                    // A path that does not exist on disk stops here, leaving selectedImagePath and
                    // the tick as they were.
                    if (!file.exists()) {
                        Toast.makeText(getApplicationContext(), "File type not supoorted", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (file.exists())
                        selectedImagePath = file.getAbsolutePath();
                    else {
                        Toast.makeText(getApplicationContext(), "File not exist", Toast.LENGTH_SHORT).show();
                    }
                    // Shown only after a file that exists on disk has been chosen.
                    toolbarController.showView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
                } catch (Exception exception) {
                    try {
                        Toast.makeText(getApplicationContext(), "filetypenot supported", Toast.LENGTH_SHORT).show();
                        exception.printStackTrace();
                    } catch (Exception toastException) {
                        Toast.makeText(getApplicationContext(), " myLearn does not have permission to access gallery", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        // Every result, including the settings screen's 4865 and codes not handled above, is also
        // passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
