/*
 * Launch screen that signs a parent in and then routes to the login, first-time-login or
 * ward-selection screen. onStart registers a receiver on an action named after this class, and
 * every request goes out through EncryptedBroadcaster with that action, so replies return to
 * handleIntent keyed by "LogIn" or "authenticateERP". A launch intent with a TokenID first sends
 * an ERP token check, whose success triggers a user-id login. Otherwise, after a two-second delay
 * and a root check, saved credentials are replayed. The static isAutoLogin flag marks the ERP path
 * and changes how LogIn replies route the user and set the SessionPrefs empty-key flag.
 */
package com.excel.oupi.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import app.bridge.CryptoUtils;
import app.bridge.EncryptedBroadcaster;
import app.bridge.IntentListener;
import app.bridge.ResponseType;
import app.bridge.WeakIntentReceiver;
import app.security.RootDetector;
import app.security.SignatureChecker;
import app.storage.ApiEndpoints;
import app.storage.AppUtils;
import app.storage.MessageDialogs;
import app.storage.ProgressDialogManager;
import app.storage.SessionPrefs;
import app.tracking.TrackingStore;
import app.ui.style.TextStyler;
import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;

import com.excel.oupi.dashboard.ActivityWardSelection;
import com.excel.oupi.parentapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements IntentListener{

    /**
     * Static, so it is shared across instances. onCreate resets it to false, and it becomes true
     * only after a successful ERP check (U001), just before the user-id login is sent.
     */
    public static boolean isAutoLogin = false;
    private TextView versionText;
    /**
     * Stays null until onStart registers it. onStart creates it only once per instance, so
     * repeated onStart calls do not register it twice.
     */
    private BroadcastReceiver receiver;
    /**
     * Set in onStart to this class's name. It is both the receiver's filter action and the action
     * given to each EncryptedBroadcaster, so it must be set before any request is sent.
     */
    String actionName = "";
    /**
     * Filled from the launch intent's TokenID and OrgCode extras. onCreate resets both to "".
     */
    String tokenId,orgCode;

    /* Root Detection Fields */
    private boolean delayElapsed = false;
    /**
     * Passed to SignatureChecker.verifySignature in release builds. The handler acts only on a
     * message with what == 1 whose obj is Boolean true, and then runs "pm clear" for this package,
     * which wipes the app's data.
     */
    private Handler clearDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && msg.obj != null) {
                try {
                    // A non-Boolean obj throws ClassCastException here, which the catch below
                    // swallows, so nothing happens.
                    Boolean clearCache = (Boolean) msg.obj;
                    if (clearCache) {
                        Context context = getApplicationContext();
                        String packageName = context.getPackageName();
                        Runtime runtime = Runtime.getRuntime();
                        runtime.exec("pm clear " + packageName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Sends a login by user id with the Parent role. It is used after a successful ERP check,
     * either directly or from the "yes" button of the different-user dialog. The reply comes back
     * as a "LogIn" parcel and goes through the same handler as a saved-credential login. Unlike
     * the other senders, this one shows no progress dialog.
     */
    private void loginWithUserId(String userId) {
        if (AppUtils.isNetworkAvailable(this)) {
            String requestUrl = ApiEndpoints.loginUrl;
            JSONObject postObject = new JSONObject();

            try {
                postObject.put("userId", userId);
                postObject.put("roleName","Parent");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EncryptedBroadcaster sender = new EncryptedBroadcaster(getApplicationContext(),actionName, "LogIn", null);
            sender.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, requestUrl, postObject);
        } else {
            // Without a network, the dialog's only button closes the splash screen, leaving no
            // path forward.
            MessageDialogs.showMessageDialog(this,
                    getResources().getString(R.string.check_your_internet),
                    getResources().getString(R.string.network_error),
                    getResources().getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, null, null);
        }
    }

    /**
     * Posts the ERP token and organization code with the Parent role. The progress dialog shown
     * here is hidden at the top of handleIntent when the "authenticateERP" reply arrives.
     */
    private void authenticateErp(String tokenId,String orgCode) {
        if (AppUtils.isNetworkAvailable(this)) {
            String requestUrl = ApiEndpoints.authenticateErpTokenUrl;
            JSONObject postObject = new JSONObject();
            try {
                postObject.put("token", tokenId);
                postObject.put("orgId",orgCode);
                postObject.put("roleName", "Parent");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ProgressDialogManager.showWithMessage(this, getResources().getString(R.string.please_wait));
            EncryptedBroadcaster sender = new EncryptedBroadcaster(this, actionName, "authenticateERP", null);
            sender.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, requestUrl, postObject);
        } else {
            MessageDialogs.showMessageDialog(
                    this,
                    getResources().getString(R.string.check_your_internet),
                    getResources().getString(R.string.network_error),
                    getResources().getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    },
                    null,
                    null
            );
        }
    }

    /**
     * Builds the same name, password and Parent role body as ProfileHelper.buildLoginRequest
     * builds when no userId is given.
     */
    private JSONObject buildLoginJson(String username, String password) {
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("userName", username);
            postObject.put("password", password);
            postObject.put("roleName", "Parent");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postObject;
    }

    /**
     * Replays the saved credentials as a login unless the empty-key flag forces the login screen.
     * Success and failure are handled later in the "LogIn" case of handleIntent, not here.
     */
    private void checkSavedLogin() {
        String savedData = SessionPrefs.getEmptyKey(this);
        // Either branch leaves savedData unchanged: a non-empty value is read again, and an empty
        // value is set to "".
        if(savedData.isEmpty() ? false : true)
            savedData = SessionPrefs.getEmptyKey(this);
        else
            savedData="";
        // The LogIn handler sets this flag to "1" after an ERP login that changes the user, or
        // when the flag was not "0". The next launch then skips the silent login and opens
        // LoginActivity.
        if (savedData.equalsIgnoreCase("1")) {
            openLoginScreen();
            return;
        }

        String savedUserName = SessionPrefs.getUserName(this);
        String savedPassword = SessionPrefs.getPassword(this);

        try {
            // The login screen opens only when a value is non-null and empty. A null name or
            // password does not match, so it falls through to the network branch.
            if ((savedUserName != null && savedUserName.isEmpty()) ||
                    (savedPassword != null && savedPassword.isEmpty())) {
                openLoginScreen();

            } else if (AppUtils.isNetworkAvailable(this)) {
                ProgressDialogManager.showWithMessage(this, getResources().getString(R.string.please_wait));

                String requestUrl = ApiEndpoints.loginUrl;
                JSONObject postObject = buildLoginJson(savedUserName, savedPassword);

                // Uses the application context, but the reply still reaches this activity because
                // delivery depends only on actionName.
                EncryptedBroadcaster sender = new EncryptedBroadcaster(getApplicationContext(), actionName, "LogIn", null);
                sender.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, requestUrl, postObject);

            } else {
                MessageDialogs.showMessageDialog(
                        this,
                        getResources().getString(R.string.check_your_internet),
                        getResources().getString(R.string.network_error),
                        getResources().getString(R.string.ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        },
                        null,
                        null
                );
            }
        } catch (Exception e) {
            // Any exception on this path deletes the whole shared_prefs directory, which clears
            // all stored session values.
            e.printStackTrace();
            SessionPrefs.deletePath("/data/data/" + getPackageName() + "/shared_prefs/");
        }
    }


    /**
     * Finishes the splash screen so the back button does not return to it.
     */
    private void openLoginScreen() {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Receives every reply broadcast for actionName. The parcelType extra names the request
     * ("LogIn" or "authenticateERP"), and the reply body is stored under an extra with that same
     * name.
     */
    @Override
    public void handleIntent(Intent intent) {
        // Hidden first, so every outcome below, including the error and parse-failure paths,
        // starts with no progress dialog on screen.
        ProgressDialogManager.hide();

        // Uses getExtras() with no null check, so a broadcast with no extras throws before any
        // branch runs.
        String requestType = intent.getExtras().getString("parcelType", "");
        String intentData = intent.getExtras().getString(requestType, "");

        // The "serviceError" body shows an information dialog with no listener, and the user stays
        // on the splash screen.
        if (intentData.equals("serviceError")) {
            ProgressDialogManager.hide();
            MessageDialogs.showMessageDialog(
                    SplashActivity.this,
                    getResources().getString(R.string.service_error),
                    getResources().getString(R.string.information),
                    getResources().getString(R.string.ok),
                    null, null, null
            );
            return;
        }
        // Any other parcel type falls through the switch and does nothing.
        switch (requestType) {
            case "LogIn":
                try {
                    JSONObject loginResponse = new JSONObject(intentData);
                    // Both S001 and L002 mean success here. They store the profile in the same way
                    // and differ only in whether a message dialog appears before navigation.
                    if (loginResponse.getString("statusCode").equals("S001") ||
                            loginResponse.getString("statusCode").equals("L002")) {
                        final JSONObject responseObject = loginResponse.getJSONObject("response");
                        String loggedInUserId = CryptoUtils.decrypt(responseObject.getString("userId"));
                        // Read before the setUserId call below overwrites it, so the comparison
                        // sees the user from before this login.
                        String existingUserId = SessionPrefs.getUserId(this);

                        // The flag stays "0" only when the ERP user matches the stored one and the
                        // flag was already "0". For example, a stored user 5 with flag "0" and an
                        // ERP login as user 5 keeps "0". An ERP login as user 6, or any flag other
                        // than "0", sets it to "1".
                        if(isAutoLogin) {
                            String premiumLoginFlag = SessionPrefs.getEmptyKey(SplashActivity.this);
                            if (loggedInUserId.equalsIgnoreCase(existingUserId) && premiumLoginFlag.equalsIgnoreCase("0")) {
                                SessionPrefs.setEmptyKey(this, "0");
                            } else {
                                SessionPrefs.setEmptyKey(this, "1");
                            }
                        }

                        // Every value is decrypted before storing. A missing key throws and jumps
                        // to the catch, which opens the login screen after any earlier fields have
                        // already been saved.
                        SessionPrefs.setUserId(this, CryptoUtils.decrypt(responseObject.getString("userId")));
                        SessionPrefs.setUserName(this, CryptoUtils.decrypt(responseObject.getString("loginName")));
                        SessionPrefs.setFullName(this, CryptoUtils.decrypt(responseObject.getString("fullName")));
                        SessionPrefs.setMobileNumber(this, CryptoUtils.decrypt(responseObject.getString("mobileNumber")));
                        SessionPrefs.setAddress(this, CryptoUtils.decrypt(responseObject.getString("address")));
                        SessionPrefs.setPhoto(this, CryptoUtils.decrypt(responseObject.getString("photo")));
                        SessionPrefs.setUserType(this, CryptoUtils.decrypt(responseObject.getString("userType")));
                        SessionPrefs.setDateOfBirth(this, CryptoUtils.decrypt(responseObject.getString("dob")));
                        SessionPrefs.setLastName(this, CryptoUtils.decrypt(responseObject.getString("lastName")));
                        SessionPrefs.setFirstName(this, CryptoUtils.decrypt(responseObject.getString("firstName")));
                        SessionPrefs.setEmail(this, CryptoUtils.decrypt(responseObject.getString("email")));
                        SessionPrefs.setSecurityQuestion(this, CryptoUtils.decrypt(responseObject.getString("securityQuestion")));
                        SessionPrefs.setSecurityAnswer(this, CryptoUtils.decrypt(responseObject.getString("securityAnswer")));
                        SessionPrefs.setIsFirstTimePasswordUpdated(this, CryptoUtils.decrypt(responseObject.getString("isFirstTimePasswordUpdated")));
                        SessionPrefs.setOrganizationId(this, CryptoUtils.decrypt(responseObject.getString("organizationId")));
                        SessionPrefs.setOrganizationLogo(this, CryptoUtils.decrypt(responseObject.getString("organizationLogo")));
                        // On L002 the server's statusMessage is shown first, and navigation
                        // happens only when the user taps OK.
                        if (loginResponse.getString("statusCode").equals("L002")) {
                            MessageDialogs.showMessageDialog(SplashActivity.this, loginResponse.getString("statusMessage"), getResources().getString(R.string.information), getResources().getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        String value = "";
                                        // An empty decrypted security answer on a manual login
                                        // sends the user to FirstTimeLoginActivity. The return
                                        // skips finish(), so the splash screen stays on the back
                                        // stack in that case.
                                        if (!isAutoLogin) {
                                            value = CryptoUtils.decrypt(responseObject.getString("securityAnswer"));
                                            if(value.length()==0){
                                                Intent newintent = new Intent(SplashActivity.this, FirstTimeLoginActivity.class);
                                                startActivity(newintent);
                                                return;
                                            }else{
                                                Intent newintent = new Intent(SplashActivity.this, ActivityWardSelection.class);
                                                startActivity(newintent);
                                            }
                                        } else {
                                            Intent newintent4 = new Intent(SplashActivity.this, ActivityWardSelection.class);
                                            startActivity(newintent4);
                                        }
                                        finish();
                                    } catch (Exception e) {

                                    }
                                }

                            }, null, null);
                        } else {

                            // On S001, a manual login with an empty security answer goes to
                            // LoginActivity rather than FirstTimeLoginActivity. An ERP login
                            // always goes to ward selection.
                            if (!isAutoLogin) {
                                String value = CryptoUtils.decrypt(responseObject.getString("securityAnswer"));
                                if(value.length()==0){
                                    Intent intent1 = new Intent(SplashActivity.this, LoginActivity.class);
                                    startActivity(intent1);
                                }else{
                                    Intent intent1 = new Intent(SplashActivity.this, ActivityWardSelection.class);
                                    startActivity(intent1);
                                }
                            }else{
                                Intent intent1 = new Intent(SplashActivity.this, ActivityWardSelection.class);
                                startActivity(intent1);
                            }
                            finish();
                        }
                    } else {
                    // L000 shows the server's message, and OK opens the login screen.
                    if (loginResponse.getString("statusCode").equals("L000")) {
                            MessageDialogs.showMessageDialog(SplashActivity.this, loginResponse.getString("statusMessage"), getResources().getString(R.string.Login_failed), getResources().getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openLoginScreen();
                                }
                            }, null, null);
                        } else{
                            // NA002 shows a license message with no listener, so the splash screen
                            // stays open after the dialog closes.
                            if(loginResponse.getString("statusCode").equals("NA002")){
                                MessageDialogs.showMessageDialog(SplashActivity.this, getResources().getString(R.string.error_lincense_code_is_not_approved), getResources().getString(R.string.Login_failed), getResources().getString(R.string.ok), null, null, null);
                            }else{
                                // Any other status code closes the app screen on the ERP path, or
                                // falls back to the login screen after a saved-credential login.
                                if(isAutoLogin){
                                    MessageDialogs.showMessageDialog(SplashActivity.this, getResources().getString(R.string.erp_error_text), getResources().getString(R.string.Login_failed), getResources().getString(R.string.ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }, null, null);
                                }else{
                                    MessageDialogs.showMessageDialog(SplashActivity.this, getResources().getString(R.string.auto_login_error), getResources().getString(R.string.Login_failed), getResources().getString(R.string.ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            openLoginScreen();
                                        }
                                    }, null, null);
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    // Covers malformed JSON, missing keys and decryption failures alike by sending
                    // the user to the login screen.
                    e.printStackTrace();
                    openLoginScreen();
                }
                break;

            case "authenticateERP":
                try {
                    JSONObject erpResponse = new JSONObject(intentData);
                    String savedUserId;
                    if (erpResponse.getString("statusCode").equals("U001")) {

                        String userId="";
                        // Unlike the LogIn reply, this userID is used as sent, with no decryption,
                        // and is compared with the stored user id as it stands.
                        userId = erpResponse.getString("userID");
                        savedUserId = SessionPrefs.getUserId(this);
                        // The == "" test compares references. The isEmpty() check already covers
                        // empty strings.
                        if(userId == null || userId.isEmpty() ||userId  == ""){
                            MessageDialogs.showMessageDialog(SplashActivity.this,
                                    getResources().getString(R.string.erp_error_text),
                                    getResources().getString(R.string.Login_failed),
                                    getResources().getString(R.string.ok),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }, null, null);
                            // Leaves the switch, so isAutoLogin stays false when the ERP reply
                            // carries no user id.
                            break;
                        }
                        // Must be set before loginWithUserId sends its request, so the LogIn reply
                        // applies the ERP routing and the empty-key flag rules.
                        isAutoLogin = true;
                        // Asks before replacing a different stored user, compared
                        // case-insensitively. "No" closes the screen, and "yes" logs in as the ERP
                        // user, which also makes the LogIn handler set the empty-key flag to "1".
                        if (savedUserId != null && !savedUserId.isEmpty() && savedUserId != "" && !userId.equalsIgnoreCase(savedUserId)) {
                            final String finalUserId = userId;
                            MessageDialogs.showMessageDialog(
                                    this,
                                    getResources().getString(R.string.mutiple_user_not_allowed_error_text),
                                    getResources().getString(R.string.Login_failed),
                                    getResources().getString(R.string.no_text),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    },
                                    getResources().getString(R.string.yes_text),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loginWithUserId(finalUserId);
                                        }
                                    }
                            );
                            return;
                        }
                        loginWithUserId(userId);

                    } else if (erpResponse.getString("statusCode").equals("E001")) {
                        MessageDialogs.showMessageDialog(SplashActivity.this,
                                getResources().getString(R.string.not_registered_text),
                                getResources().getString(R.string.Login_failed),
                                getResources().getString(R.string.ok),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                }, null, null);

                    } else if (erpResponse.getString("statusCode").equals("E000")) {
                        MessageDialogs.showMessageDialog(SplashActivity.this,
                                getResources().getString(R.string.erp_error_text),
                                getResources().getString(R.string.Login_failed),
                                getResources().getString(R.string.ok),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                }, null, null);
                    } else {
                        MessageDialogs.showMessageDialog(SplashActivity.this,
                                getResources().getString(R.string.erp_error_text),
                                getResources().getString(R.string.Login_failed),
                                getResources().getString(R.string.ok),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                }, null, null);
                    }
                } catch (Exception e) {
                    // A parse failure or missing statusCode or userID key is reported as the
                    // generic ERP error, and the screen then closes.
                    e.printStackTrace();
                    MessageDialogs.showMessageDialog(SplashActivity.this,
                            getResources().getString(R.string.erp_error_text),
                            getResources().getString(R.string.Login_failed),
                            getResources().getString(R.string.ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }, null, null);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts Fabric with Crashlytics before the layout is set, so crash reporting is active
        // for the rest of startup.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);

        tokenId = "";
        orgCode="";
        // Resets the static flag, which could otherwise still be true from an earlier instance's
        // ERP login.
        isAutoLogin = false;

        versionText = findViewById(R.id.textViewVersionName);
        versionText.setText("Version: 5.4");
        // The tag names a style key that TextStyler.applyStyles reads when it styles the whole
        // view tree on the next line.
        versionText.setTag(R.id.textStyles, getResources().getString(R.string.more_about_version));
        TextStyler.getInstance().applyStyles(SplashActivity.this, getWindow().getDecorView().getRootView(), true);

        String checkSecure = SessionPrefs.getIsSecure(this);

        // Runs once while the marker reads "NoVal": every shared preference is wiped, and the
        // marker is written after the wipe so it survives and later launches skip this step.
        if (checkSecure.equals("NoVal")) {
            SessionPrefs.deletePath("/data/data/" + getPackageName() + "/shared_prefs/");
            SessionPrefs.setIsSecure(this, "isVal");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Initialized on each start, before any styling or dialogs below use it.
        TextStyler.initialize(this);

        try {
            // Set before the receiver and any sender are created, because both depend on it.
            actionName = this.getClass().getName();

            if (receiver == null) {
                receiver = new WeakIntentReceiver(this);

                registerReceiver(receiver, new IntentFilter(actionName));
            }

            // Created and asked to fetch modules on every start, independently of the login flow.
            final TrackingStore trackingStore = new TrackingStore(this);
            trackingStore.fetchModules();

            Intent intent = getIntent();
            // An ERP launch sends the token immediately and skips the delay, the root check, the
            // saved-login replay and the signature check.
            if (intent.getStringExtra("TokenID") != null) {
                tokenId = intent.getStringExtra("TokenID");
                // A missing OrgCode is sent as "0".
                orgCode = intent.getStringExtra("OrgCode") != null ? intent.getStringExtra("OrgCode") : "0";
                authenticateErp(tokenId, orgCode);
            } else {

                // Handler to wait for 2 seconds before executing the remaining code.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs two seconds after onStart. On a rooted device it clears caches and
                        // stops, so no login is attempted and the screen stays open. Otherwise it
                        // replays the saved login.
                        delayElapsed = true;

                        // Root Detection Logic
                        if (RootDetector.isRooted(SplashActivity.this)) {
                            System.out.println("Root Check: rooted");

                            RootDetector rootDetector = new RootDetector();
                            rootDetector.clearAppCaches(false, SplashActivity.this);
                            return;
                        } else {
                            // Continue with saved login logic if not rooted
                            checkSavedLogin();
                        }
                    }
                }, 2000);  // Delay for 2000 milliseconds

                // Signature verification for release builds only
                boolean isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                // Only release builds, those without FLAG_DEBUGGABLE, verify the signature. This
                // starts at once, in parallel with the delayed login, and may trigger a data wipe
                // through clearDataHandler.
                if (!isDebuggable) {
                    SignatureChecker.verifySignature(SplashActivity.this, clearDataHandler);
                }
            }
        } catch (Exception e) {
            // Any failure during start-up wipes all shared preferences and leaves the screen
            // without navigation.
            SessionPrefs.deletePath("/data/data/" + getPackageName() + "/shared_prefs/");
        }
    }

}
