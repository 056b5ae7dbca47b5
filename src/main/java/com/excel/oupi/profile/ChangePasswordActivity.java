/*
 * Lets a signed-in user change their password, or reset it without the current one when launched
 * with a non-empty "previousClass" extra. onCreate reads that extra into previousClassName, and
 * both bindViews and the update click handler check it to pick the mode. Change mode pre-fills and
 * checks the old password, then posts to changePasswordUrl. Reset mode hides that field and posts
 * the new password with the stored security question and answer to passwordCheckUrl. Requests go
 * through EncryptedBroadcaster tagged with this class's name as the action, and the receiver
 * registered for that action in onCreate hands replies to handleIntent, which switches on the
 * reply's parcel type.
 */
package com.excel.oupi.profile;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.bridge.EncryptedBroadcaster;
import app.bridge.IntentListener;
import app.bridge.ResponseType;
import app.bridge.WeakIntentReceiver;
import app.storage.ApiEndpoints;
import app.storage.AppUtils;
import app.storage.MessageDialogs;
import app.storage.ProgressDialogManager;
import app.storage.SessionPrefs;
import app.tracking.AnalyticsEvent;
import app.tracking.ModuleInfo;
import app.tracking.TrackingStore;
import app.ui.style.TextStyler;

import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;
import com.excel.oupi.parentapp.R;

import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements IntentListener {
    private TextView titleView;
    private EditText oldPasswordField, newPasswordField, confirmPasswordField;
    Button updateButton, cancelButton;
    private ConstraintLayout mainLayout;
    private TextInputLayout currentPasswordLayout;
    private BroadcastReceiver resultReceiver;
    /**
     * Set to this class's fully qualified name in onCreate. The same string is the filter action
     * registered there and the action given to every EncryptedBroadcaster, so it must be set
     * before any request is sent.
     */
    String receiverAction = "";
    /**
     * Empty means change mode, and any non-empty value from the "previousClass" extra means reset
     * mode. Only its emptiness is ever tested.
     */
    private String previousClassName = "";
    /**
     * Holds the new password between sending a change request and its reply. handleIntent takes it
     * once and clears it, so a second ChangePassword reply, or one that arrives with nothing
     * pending, is ignored.
     */
    private String pendingPassword = null;
    /**
     * Timestamp taken in onResume, paired with sessionEnd from onPause to form one tracking event
     * per visible period.
     */
    String sessionStart = "";
    String sessionEnd = "";

    TrackingStore tracker;

    /**
     * Looked up by the name "ChangePasswordActivity" in onCreate, and supplies the module and page
     * ids for tracking events.
     */
    ModuleInfo trackingInfo;
    /**
     * Attached to the root layout so that tapping outside a field dismisses the soft keyboard.
     */
    private View.OnClickListener hideKeyboardListener = new View.OnClickListener() {
        public void onClick(View v) {
            AppUtils.hideKeyboard(ChangePasswordActivity.this);
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        // Finishes without calling setResult, so the caller gets the default canceled result.
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener updateClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Offline, no validation or request happens; the else branch only shows a network
            // dialog.
            if (AppUtils.isNetworkAvailable(ChangePasswordActivity.this)) {
                // All three fields are trimmed before the checks and before sending, so "  abcd "
                // is checked and sent as "abcd".
                String oldPassword = oldPasswordField.getText().toString().trim();
                String newPassword = newPasswordField.getText().toString().trim();
                String confirmPassword = confirmPasswordField.getText().toString().trim();

                // The old password is checked only in change mode; in reset mode its field is
                // hidden and left empty.
                if (previousClassName.isEmpty()) {
                    if (oldPassword.isEmpty()) {
                        MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.old_password));
                        return;
                    }

                    // The minimum is four characters after trimming: "abc" (3) is rejected and
                    // "abcd" passes. Each check returns on its first failure, so only one snackbar
                    // is shown.
                    if (oldPassword.length() < 4) {
                        MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.password_length_validation));
                        return;
                    }
                }

                if (newPassword.isEmpty()) {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.ne_password));
                    return;
                }

                if (newPassword.length() < 4) {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.password_length_validation));
                    return;
                }

                if (confirmPassword.isEmpty()) {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.new_confrim_password));
                    return;
                }

                if (confirmPassword.length() < 4) {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.password_length_validation));
                    return;
                }

                // Both values are already trimmed, so "abcd " and "abcd" count as equal here.
                if (!newPassword.equals(confirmPassword)) {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.same_confirm_and_password));
                    return;
                }

                // In reset mode oldPassword is empty while newPassword has at least four
                // characters, so this check cannot fire there.
                if (newPassword.equals(oldPassword)) {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.new_password_same_as_old_password));
                    return;
                }

                // The dialog stays up until handleIntent hides it when a reply arrives.
                ProgressDialogManager.showWithMessage(ChangePasswordActivity.this, getResources().getString(R.string.please_wait));
                JSONObject parameters = new JSONObject();

                try {
                    if (previousClassName.isEmpty()) {
                        parameters.put("userId", SessionPrefs.getUserId(ChangePasswordActivity.this));
                        parameters.put("password", newPassword);
                        parameters.put("oldPassword", oldPassword);

                        // Recorded before sending so that handleIntent saves exactly the value
                        // that was requested, even if the field is edited while waiting.
                        pendingPassword = newPassword;
                        // Tagged "ChangePassword" so that the reply lands in that case of
                        // handleIntent. buildPasswordJson re-reads the new password field, which
                        // still holds the validated value at this point.
                        new EncryptedBroadcaster(getApplicationContext(), receiverAction, "ChangePassword", buildPasswordJson())
                                .sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST,
                                        ApiEndpoints.changePasswordUrl, parameters);
                    } else {

                        // Reset mode sends empty loginName and oldPassword, and identifies the
                        // user by id plus the security question and answer held in SessionPrefs.
                        parameters.put("loginName", "");
                        parameters.put("userId", SessionPrefs.getUserId(ChangePasswordActivity.this));
                        parameters.put("oldPassword", "");
                        parameters.put("password", newPassword);
                        parameters.put("secretQuestion", SessionPrefs.getSecurityQuestion(ChangePasswordActivity.this));
                        parameters.put("hintanswer", SessionPrefs.getSecurityAnswer(ChangePasswordActivity.this));

                        parameters.put("isAcceptedTC", "0");

                        // Tagged "IsFristTImePasswordUpdate" with no extra JSON, so the reply goes
                        // to the matching case in handleIntent.
                        new EncryptedBroadcaster(getApplicationContext(), receiverAction,
                                "IsFristTImePasswordUpdate", null)
                                .sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST,
                                        ApiEndpoints.passwordCheckUrl, parameters);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                MessageDialogs.showMessageDialog(ChangePasswordActivity.this,
                        getResources().getString(R.string.check_your_internet),
                        getResources().getString(R.string.network_error),
                        getResources().getString(R.string.ok), null, null, null);
            }
        }
    };

    /**
     * Must run after setContentView and after previousClassName is read, since it looks up views
     * and applies the chosen mode to them. It tags each styled view with a textStyles string
     * before onCreate calls TextStyler.applyStyles on the root view.
     */
    private void bindViews() {
        titleView = findViewById(R.id.change_password_text);
        titleView.setTag(R.id.textStyles, getResources().getString(R.string.registration_header_text));

        oldPasswordField = findViewById(R.id.current_password_edittext);
        oldPasswordField.setTag(R.id.textStyles, getResources().getString(R.string.registration_edittext_text));

        newPasswordField = findViewById(R.id.new_password_edittext);
        newPasswordField.setTag(R.id.textStyles, getResources().getString(R.string.registration_edittext_text));

        confirmPasswordField = findViewById(R.id.confirm_password_edittext);
        confirmPasswordField.setTag(R.id.textStyles, getResources().getString(R.string.registration_edittext_text));


        updateButton = findViewById(R.id.change_password_update_button);
        updateButton.setTag(R.id.textStyles, getResources().getString(R.string.registration_buttons_text));

        cancelButton = findViewById(R.id.change_password_cancel_button);
        cancelButton.setTag(R.id.textStyles, getResources().getString(R.string.registration_buttons_text));

        currentPasswordLayout = findViewById(R.id.current_password_textinputlayout);


        // Reset mode hides the current-password input and relabels the title and button. Change
        // mode pre-fills the old password from SessionPrefs so the user need not retype it.
        if (!previousClassName.isEmpty()) {
            currentPasswordLayout.setVisibility(View.GONE);
            titleView.setText(getResources().getString(R.string.Reset_password));
            updateButton.setText(getResources().getString(R.string.Reset_password));
        } else
            oldPasswordField.setText(SessionPrefs.getPassword(this));

        mainLayout = findViewById(R.id.mainConstrain);
        mainLayout.setOnClickListener(hideKeyboardListener);

        cancelButton.setOnClickListener(cancelClickListener);
        updateButton.setOnClickListener(updateClickListener);
    }

    /**
     * Wraps the trimmed new password under "password", and returns an empty object if put throws.
     */
    private JSONObject buildPasswordJson() {
        JSONObject passwordjson = new JSONObject();

        try {
            passwordjson.put("password", newPasswordField.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return passwordjson;
    }


    @Override
    public void handleIntent(Intent intent) {
        // Hidden first so that every reply, including ones ignored below, dismisses the wait
        // dialog.
        ProgressDialogManager.hide();

        // The reply's payload is stored under a key equal to its parcel type. Unmatched types do
        // nothing beyond hiding the dialog.
        String extrasReturned = intent.getExtras().getString("parcelType", "");
        switch (extrasReturned) {
            case "ChangePassword":
                if (pendingPassword == null) {
                    break;
                }
                String requestedPassword = pendingPassword;
                pendingPassword = null;
                try {
                    String userDetails = intent.getExtras().getString(extrasReturned, "");
                    JSONObject userJSON = new JSONObject(userDetails);
                    // Only S001 stores the requested password in SessionPrefs and closes. E003
                    // shows a dialog whose OK button returns RESULT_OK to the caller, and any
                    // other code shows the server's statusMessage.
                    if (userJSON.getString("statusCode").equals("S001")) {

                        SessionPrefs.setPassword(ChangePasswordActivity.this, requestedPassword);

                        Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.password_updated_successfully), Toast.LENGTH_LONG).show();
                        finish();
                    } else if (userJSON.getString("statusCode").equals("E003")) {
                        MessageDialogs.showMessageDialog(ChangePasswordActivity.this, getResources().getString(R.string.auto_login_error), getResources().getString(R.string.information), getResources().getString(R.string.ok), new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent in = new Intent();
                                setResult(RESULT_OK, in);
                                finish();
                            }
                        }, null, null);
                    } else
                        MessageDialogs.showMessageDialog(ChangePasswordActivity.this,
                                userJSON.getString("statusMessage"),
                                getResources().getString(R.string.network_error),
                                getResources().getString(R.string.ok), null, null, null);

                } catch (Exception e) {
                    // Malformed JSON or a missing statusCode ends here with a generic dialog.
                    // pendingPassword has already been cleared, so the user must submit again.
                    e.printStackTrace();
                    MessageDialogs.showMessageDialog(ChangePasswordActivity.this,
                            getResources().getString(R.string.validating_user_name_password),
                            getResources().getString(R.string.network_error),
                            getResources().getString(R.string.ok), null, null, null);
                }
                break;

            case "IsFristTImePasswordUpdate":

                try {
                    String userLoginDetails = intent.getExtras().getString(extrasReturned, "");
                    JSONObject statusJSON = new JSONObject(userLoginDetails);

                    // On S001 the caller gets RESULT_OK. Every other code and any parse failure
                    // show the same generic dialog and keep the screen open.
                    if (statusJSON.getString("statusCode").equals("S001")) {

                        Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.re_set_password_success), Toast.LENGTH_LONG).show();
                        Intent intentExtras = new Intent();
                        setResult(RESULT_OK, intentExtras);
                        finish();

                    } else
                        MessageDialogs.showMessageDialog(ChangePasswordActivity.this,
                                getResources().getString(R.string.validating_user_name_password),
                                getResources().getString(R.string.network_error),
                                getResources().getString(R.string.ok), null, null, null);

                } catch (Exception e) {
                    MessageDialogs.showMessageDialog(ChangePasswordActivity.this,
                            getResources().getString(R.string.validating_user_name_password),
                            getResources().getString(R.string.network_error),
                            getResources().getString(R.string.ok), null, null, null);
                }
                break;

        }
    }

    /**
     * Builds one AnalyticsEvent from the tracked module, user and organization and hands it to
     * TrackingStore. Any exception, such as a NullPointerException when trackingInfo is null, is
     * swallowed so that pausing never fails.
     */
    public void sendTrackingRecord(String sessionStart, String sessionEnd)
    {
        try
        {
            //ActionTrack Data
            AnalyticsEvent appTrackingEvent = new AnalyticsEvent();
            appTrackingEvent.moduleId= trackingInfo.parentId;
            appTrackingEvent.pageId=trackingInfo.id;
            appTrackingEvent.startTime=sessionStart;
            appTrackingEvent.endTime=sessionEnd;
            appTrackingEvent.userId=SessionPrefs.getUserId(ChangePasswordActivity.this);
            appTrackingEvent.organizationId=SessionPrefs.getOrganizationId(ChangePasswordActivity.this);
            tracker.saveTrackingRequest(appTrackingEvent);
        } catch (Exception e)
        {
            e.getMessage();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_change_password);
        // The receiver is registered before bindViews wires the buttons, so no request can be sent
        // before a listener exists for its reply.
        receiverAction = ChangePasswordActivity.class.getName();
        resultReceiver = new WeakIntentReceiver(this);
        registerReceiver(resultReceiver, new IntentFilter(receiverAction));

        try {
            // getExtras returns null when the intent carries no extras. The resulting exception is
            // caught here, and change mode is used.
            previousClassName = getIntent().getExtras().getString("previousClass", "");
        } catch (Exception e) {
            previousClassName = "";
        }

        bindViews();
        TextStyler.getInstance().applyStyles(this, getWindow().getDecorView().getRootView(), true);
        tracker = new TrackingStore(this);
        trackingInfo = tracker.findModuleByName("ChangePasswordActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate; replies that arrive after this are no longer
        // delivered.
        unregisterReceiver(resultReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause records one event covering the period since the last onResume.
        sessionEnd = AppUtils.currentTimestamp();
        sendTrackingRecord(sessionStart, sessionEnd);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionStart = AppUtils.currentTimestamp();
    }

}
