/*
 * Signs a parent in. It validates the username and password, posts them to the login endpoint and
 * waits for the reply on a broadcast receiver keyed by this class's name. The password travels
 * alongside the request as callback data, so it can be stored once the reply confirms the login.
 * On status S001 or L002, handleIntent decrypts each profile field from the response into
 * SessionPrefs. It then opens either the first-time setup screen or ward selection, depending on
 * whether a security answer exists, and finishes. Other status codes, service errors and parse
 * failures show a dialog and keep the form open.
 */
package com.excel.oupi.profile;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.storage.ApiEndpoints;
import app.storage.AppUtils;
import app.storage.MessageDialogs;
import app.storage.ProgressDialogManager;
import app.storage.SessionPrefs;
import app.bridge.CryptoUtils;
import app.bridge.EncryptedBroadcaster;
import app.bridge.IntentListener;
import app.bridge.ResponseType;
import app.bridge.WeakIntentReceiver;
import app.ui.style.TextStyler;

import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;

import com.excel.oupi.dashboard.ActivityWardSelection;
import com.excel.oupi.parentapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains methods related to Parent Login.
 * After Successful login user management and
 * other session related data are stored.
 *
 */
public class LoginActivity extends AppCompatActivity implements IntentListener {

    private EditText usernameEditText, passwordEditText;
    private Button loginButton,forgotPasswordButton;
    private ConstraintLayout constraintLayout;
    /**
     * Empty until onCreate sets it to the fully qualified class name. It is the broadcast filter
     * action and the reply target handed to EncryptedBroadcaster.
     */
    String activityClassName = "";
    private BroadcastReceiver resultReceiver;

    /**
     * Attached to the root layout so taps outside the fields hide the keyboard.
     */
    private View.OnClickListener hideKeyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppUtils.hideKeyboard(LoginActivity.this);
        }
    };

    /**
     * Opens ForgotPasswordActivity only when the network is up, because that screen fetches its
     * question list on creation. When offline it uses AppUtils.showNetworkError rather than the
     * dialog used elsewhere in this class.
     */
    private View.OnClickListener forgotPasswordClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
                Intent intent=new Intent(LoginActivity.this,ForgotPasswordActivity.class);
                startActivity(intent);
            } else {
                AppUtils.showNetworkError(LoginActivity.this);
            }
        }
    };

    /**
     * Checks connectivity, then reports the first empty field (username before password) in a
     * snackbar. Only when both fields are non-empty does it send the request. Whitespace counts as
     * content.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
                String username=usernameEditText.getText().toString();
                String password=passwordEditText.getText().toString();
                if (username.isEmpty()) {
                    MessageDialogs.showSnackbar(getCurrentFocus(),
                            getResources().getString(R.string.enter_user_name));
                } else if (password.isEmpty()) {
                    MessageDialogs.showSnackbar(getCurrentFocus(),
                            getResources().getString(R.string.enter_password));
                }
                else {
                    // The progress dialog is closed at the top of handleIntent.
                    ProgressDialogManager.showWithMessage(LoginActivity.this,
                            getResources().getString(R.string.please_wait));

                    // The body comes from buildLoginRequest. The password-only object from
                    // buildPasswordJson goes along as callback data. The "LogIn" tag is the only
                    // parcel type handleIntent acts on.
                    new EncryptedBroadcaster(LoginActivity.this.getApplicationContext(), activityClassName, "LogIn",
                            buildPasswordJson()).sendRequest(ResponseType.JSON_OBJECT,
                            Request.Method.POST,
                            ApiEndpoints.loginUrl,
                            buildLoginRequest());
                }
            } else {
                MessageDialogs.showMessageDialog(LoginActivity.this,
                        getResources().getString(R.string.check_your_internet),
                        getResources().getString(R.string.network_error),
                        getResources().getString(R.string.ok),
                        null, null, null);
            }

        }
    };

    /**
     * Builds the login body with userName, password and the fixed roleName "Parent". A JSON
     * failure is only logged and yields a partly filled object.
     */
    private JSONObject buildLoginRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userName", usernameEditText.getText().toString());
            jsonObject.put("password", passwordEditText.getText().toString());
            jsonObject.put("roleName", "Parent");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Tags each styled view for TextStyler, which runs after this in onCreate. Both fields start
     * empty.
     */
    private void initViews() {
        findViewById(R.id.login_sign_in_textview).setTag(R.id.textStyles, getResources().getString(R.string.registration_header_text));
        usernameEditText = findViewById(R.id.login_username_edittext);
        usernameEditText.setTag(R.id.textStyles, getResources().getString(R.string.registration_edittext_text));
        passwordEditText = findViewById(R.id.login_password_edittext);
        passwordEditText.setTag(R.id.textStyles, getResources().getString(R.string.registration_edittext_text));
        loginButton = findViewById(R.id.login_button);
        loginButton.setTag(R.id.textStyles, getResources().getString(R.string.registration_buttons_text));
        forgotPasswordButton=findViewById(R.id.login_forgot_password_button);
        forgotPasswordButton.setTag(R.id.textStyles,getResources().getString(R.string.registration_buttons_text));
        forgotPasswordButton.setOnClickListener(forgotPasswordClickListener);
        constraintLayout = findViewById(R.id.constraint_layout);
        constraintLayout.setOnClickListener(hideKeyboardListener);
        usernameEditText.setText("");
        passwordEditText.setText("");
        loginButton.setOnClickListener(loginClickListener);
    }

    /**
     * The password is carried as callback data because the login reply has no password field.
     * handleIntent reads it back from "callBackData" and stores it with SessionPrefs.setPassword.
     */
    private JSONObject buildPasswordJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("password", passwordEditText.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * The reply text sits in an extra named after its parcel type. A value of exactly
     * "serviceError" short-circuits every parcel type into the service-error dialog before any
     * JSON is parsed.
     */
    @Override
    public void handleIntent(Intent intent) {
        ProgressDialogManager.hide();
        String parcelType = intent.getExtras().getString("parcelType", "");
        String responseString = intent.getExtras().getString(parcelType, "");
        if (responseString.equals("serviceError")) {
            ProgressDialogManager.hide();
            MessageDialogs.showMessageDialog(LoginActivity.this, getResources().getString(R.string.service_error), getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
            return;
        }
        // Only "LogIn" has a case. Any other parcel type is ignored after the progress dialog
        // closes.
        switch (parcelType) {
            case "LogIn":
                try {
                    String callBackData = intent.getExtras().getString("callBackData", "");
                    JSONObject reqObject = new JSONObject(callBackData);
                    JSONObject resObject = new JSONObject(responseString);
                    // S001 and L002 share the session-saving path. They differ only in whether a
                    // dialog comes before navigation.
                    if (resObject.getString("statusCode").equals("S001") || resObject.getString("statusCode").equals("L002")) {
                        JSONObject responseObject = resObject.getJSONObject("response");
                        // Each profile value is passed through CryptoUtils.decrypt before it is
                        // stored. A missing key throws into the catch partway through, so the
                        // fields written before it stay stored while the user sees the
                        // login-failed dialog.
                        SessionPrefs.setUserId(LoginActivity.this, CryptoUtils.decrypt(responseObject.getString("userId")));
                        SessionPrefs.setUserName(LoginActivity.this, CryptoUtils.decrypt(responseObject.getString("loginName")));
                        SessionPrefs.setFullName(LoginActivity.this, CryptoUtils.decrypt(responseObject.getString("fullName")));
                        SessionPrefs.setMobileNumber(LoginActivity.this, CryptoUtils.decrypt(responseObject.getString("mobileNumber")));
                        SessionPrefs.setAddress(LoginActivity.this, CryptoUtils.decrypt(responseObject.getString("address")));
                        SessionPrefs.setPhoto(LoginActivity.this, CryptoUtils.decrypt(responseObject.getString("photo")));
                        SessionPrefs.setUserType(LoginActivity.this, CryptoUtils.decrypt(responseObject.getString("userType")));
                        SessionPrefs.setDateOfBirth(LoginActivity.this, CryptoUtils.decrypt(responseObject.getString("dob")));
                        SessionPrefs.setLastName(LoginActivity.this, CryptoUtils.decrypt(responseObject.getString("lastName")));
                        SessionPrefs.setFirstName(LoginActivity.this, CryptoUtils.decrypt(responseObject.getString("firstName")));
                        SessionPrefs.setEmail(LoginActivity.this, CryptoUtils.decrypt(responseObject.getString("email")));
                        SessionPrefs.setSecurityQuestion(LoginActivity.this, CryptoUtils.decrypt(responseObject.getString("securityQuestion")));
                        // Held in a final local because the L002 dialog's click listener reads it
                        // later to choose the next screen.
                        final String securityAnswer = CryptoUtils.decrypt(responseObject.getString("securityAnswer"));
                        SessionPrefs.setSecurityAnswer(LoginActivity.this, securityAnswer);
                        SessionPrefs.setIsFirstTimePasswordUpdated(LoginActivity.this, CryptoUtils.decrypt(responseObject.getString("isFirstTimePasswordUpdated")));
                        SessionPrefs.setOrganizationId(LoginActivity.this, CryptoUtils.decrypt(responseObject.getString("organizationId")));
                        // Stored as plain request text from the callback data, not decrypted,
                        // because it never passed through the response.
                        SessionPrefs.setPassword(LoginActivity.this, reqObject.getString("password"));
                        SessionPrefs.setOrganizationLogo(LoginActivity.this, CryptoUtils.decrypt(responseObject.getString("organizationLogo")));
                        SessionPrefs.setEmptyKey(LoginActivity.this,"0");
                        // For L002 the server's own statusMessage is shown first. Navigation waits
                        // until the user taps OK, and dismissing the dialog another way leaves
                        // this screen open.
                        if (resObject.getString("statusCode").equals("L002")) {
                            MessageDialogs.showMessageDialog(LoginActivity.this,
                                    resObject.getString("statusMessage"),
                                    getResources().getString(R.string.information),
                                    getResources().getString(R.string.ok),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent;
                                            try {
                                                // An empty decrypted answer routes to
                                                // FirstTimeLoginActivity, for example when
                                                // securityAnswer decrypts to "". Anything else
                                                // routes to ActivityWardSelection. Finishing
                                                // afterwards removes the login screen from the back
                                                // stack.
                                                if (securityAnswer.length() == 0) {
                                                    intent = new Intent(LoginActivity.this, FirstTimeLoginActivity.class);
                                                    LoginActivity.this.startActivity(intent);
                                                } else {
                                                    intent = new Intent(LoginActivity.this, ActivityWardSelection.class);
                                                    LoginActivity.this.startActivity(intent);
                                                }
                                                LoginActivity.this.finish();
                                            } catch (Exception e1) {

                                            }
                                        }
                                    },
                                    null, null);
                        } else {
                            // For S001 the same routing rule applies immediately, without a
                            // dialog.
                            Intent nextIntent;
                            if (securityAnswer.length() == 0) {
                                nextIntent = new Intent(LoginActivity.this, FirstTimeLoginActivity.class);
                                LoginActivity.this.startActivity(nextIntent);
                            } else {
                                nextIntent = new Intent(LoginActivity.this, ActivityWardSelection.class);
                                LoginActivity.this.startActivity(nextIntent);
                            }
                            LoginActivity.this.finish();
                        }
                    } else if (resObject.getString("statusCode").equals("L000")) {
                        MessageDialogs.showMessageDialog(LoginActivity.this,
                                resObject.getString("statusMessage"),
                                getResources().getString(R.string.Login_failed),
                                getResources().getString(R.string.ok),
                                null, null, null);
                    } else if(resObject.getString("statusCode").equals("NA002")){
                        MessageDialogs.showMessageDialog(LoginActivity.this,
                                getResources().getString(R.string.error_lincense_code_is_not_approved),
                                getResources().getString(R.string.Login_failed),
                                getResources().getString(R.string.ok),
                                null, null, null);
                    }
                    else {
                        MessageDialogs.showMessageDialog(LoginActivity.this,
                                getResources().getString(R.string.validating_user_name_password),
                                getResources().getString(R.string.Login_failed),
                                getResources().getString(R.string.ok),
                                null, null, null);
                    }
                } catch (Exception e) {
                    // Malformed reply or callback JSON and missing keys all end here with the
                    // generic login-failed dialog.
                    e.printStackTrace();
                    MessageDialogs.showMessageDialog(LoginActivity.this,
                            getResources().getString(R.string.validating_user_name_password),
                            getResources().getString(R.string.Login_failed),
                            getResources().getString(R.string.ok),
                            null, null, null);
                }
                break;
        }
    }

    /**
     * The receiver is registered before any request can be sent, because sending only happens from
     * the login button after setup. initViews must run before applyStyles so the style tags exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_login);
        activityClassName = LoginActivity.class.getName();

        resultReceiver = new WeakIntentReceiver(this);
        registerReceiver(resultReceiver, new IntentFilter(activityClassName));

        initViews();

        TextStyler.getInstance().applyStyles(LoginActivity.this, this.getWindow().getDecorView().getRootView(), true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(resultReceiver);
    }
}
