/*
 * Lets a user who forgot their password prove who they are with a login name, a security question
 * and its answer. On creation it registers a receiver filtered on its own class name and posts a
 * request for the list of security questions, which later fills a drop-down popup under the
 * question field. Continue posts the three values as a second request. Both replies come back
 * through handleIntent, which tells them apart by parcel type. A successful check stores the
 * returned account details in SessionPrefs and opens ChangePasswordActivity for a result, and this
 * screen closes once that activity reports RESULT_OK.
 */
package com.excel.oupi.profile;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.storage.ApiEndpoints;
import app.storage.AppUtils;
import app.storage.MessageDialogs;
import app.storage.ProgressDialogManager;
import app.storage.SessionPrefs;
import app.bridge.EncryptedBroadcaster;
import app.bridge.IntentListener;
import app.bridge.ResponseType;
import app.bridge.WeakIntentReceiver;
import app.ui.style.TextStyler;

import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;

import com.excel.oupi.parentapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class contains all methods related Forgot Password
 * Activity .It contains security question and security answer fields
 * for confirming user authentication.
 *
 */
public class ForgotPasswordActivity extends AppCompatActivity implements IntentListener {

    /**
     * Set in onCreate to the fully qualified class name and empty before that. It serves as the
     * broadcast filter action, as the reply target given to each EncryptedBroadcaster, and as the
     * "previousClass" extra for ChangePasswordActivity.
     */
    String activityClassName = "";

    private EditText usernameEditText, securityQuestionEditText, securityAnswerEditText;
    private BroadcastReceiver resultReceiver;
    /**
     * Stays null until the question list has arrived and been parsed in showSecurityQuestions. A
     * failed or pending download therefore leaves the drop-down inert.
     */
    private PopupWindow dropDownWindow;

    /**
     * Attached to the root layout, so tapping empty space around the form hides the soft keyboard.
     */
    private View.OnClickListener hideKeyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppUtils.hideKeyboard(ForgotPasswordActivity.this);
        }
    };

    /**
     * Shared by the question field and the drop-down arrow image, so tapping either one opens the
     * list. The keyboard is hidden first so it does not cover the popup.
     */
    private View.OnClickListener showDropDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils.hideKeyboard(ForgotPasswordActivity.this);
            // Returns silently while the questions have not loaded, because no popup exists yet to
            // show.
            if (dropDownWindow == null) {
                return;
            }
            // The size and background are set again on each show: full width, height fitted to the
            // list, and a transparent background so only the inflated layout is visible.
            dropDownWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            dropDownWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            dropDownWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dropDownWindow.showAsDropDown(securityQuestionEditText, 0, 0);
        }
    };

    /**
     * Checks connectivity first. It then validates the login name, the question and the answer in
     * that order and reports only the first empty one in a snackbar. Text is not trimmed, so a
     * field holding only spaces passes validation.
     */
    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkAvailable(ForgotPasswordActivity.this)) {
                String loginName = usernameEditText.getText().toString();
                String securityAnswer = securityAnswerEditText.getText().toString();
                String securityQuestion = securityQuestionEditText.getText().toString();
                if (loginName.isEmpty()) {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.login_name));
                } else if (securityQuestion.isEmpty()) {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.select_security_question));
                } else if (securityAnswer.isEmpty()) {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.enter_securityAnswer));
                } else {
                    // The progress dialog opened here is closed at the top of handleIntent when
                    // the reply arrives.
                    ProgressDialogManager.showWithMessage(ForgotPasswordActivity.this, getResources().getString(R.string.please_wait));
                    JSONObject jsonObj = new JSONObject();
                    // A failure while filling the body is only logged. The request is still sent
                    // with whatever keys were added.
                    try {
                        jsonObj.put("userName", loginName);
                        jsonObj.put("securityQuestion", securityQuestion);
                        jsonObj.put("securityAnswer", securityAnswer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sends userName, securityQuestion and securityAnswer as the POST body. A
                    // separate object with the login name under "loginName" goes along as callback
                    // data and is read back in the S001 branch. The tag "ForgotPassword" matches
                    // the case label in handleIntent.
                    new EncryptedBroadcaster(ForgotPasswordActivity.this.getApplicationContext(), activityClassName, "ForgotPassword",
                            buildLoginNameJson()).sendRequest(ResponseType.JSON_OBJECT,
                            Request.Method.POST,
                            ApiEndpoints.forgotPasswordUrl,
                            jsonObj);
                }
            } else {
                // The arguments run as message, title, button label, followed by three unused
                // handler slots.
                MessageDialogs.showMessageDialog(ForgotPasswordActivity.this,
                        getResources().getString(R.string.check_your_internet),
                        getResources().getString(R.string.network_error),
                        getResources().getString(R.string.ok),
                        null, null, null);
            }
        }
    };

    /**
     * Cancel and the back key both end the screen through closeActivity without sending anything.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeActivity();
        }
    };

    /**
     * Builds a new popup on every call and replaces any earlier one, but does not show it. Showing
     * waits for a tap handled by showDropDownListener.
     */
    private void showSecurityQuestions(final ArrayList<String> securityQuestions) {
        dropDownWindow = new PopupWindow(this);

        TextListAdapter textListAdapter = new TextListAdapter(this, securityQuestions);
        View rootView = getLayoutInflater().inflate(R.layout.popup, null);
        ListView textListView = rootView.findViewById(R.id.drop_down_list_view);
        textListView.setAdapter(textListAdapter);
        textListView.setDividerHeight(1);
        dropDownWindow.setContentView(rootView);
        // Outside touches and focus are enabled so the popup takes input while it is open instead
        // of the form beneath it.
        dropDownWindow.setOutsideTouchable(true);
        dropDownWindow.setFocusable(true);
        textListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen question is copied into the read-only-style question field, and the
                // popup closes. Any exception here is only logged, and the popup then stays open.
                try {
                    securityQuestionEditText.setText(securityQuestions.get(position));
                    dropDownWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Finishes without a result, so a caller that started this screen for a result receives
     * RESULT_CANCELED.
     */
    private void closeActivity() {
        this.finish();
    }

    /**
     * Tags each styled view under R.id.textStyles with a style key. These tags must be in place
     * before TextStyler.applyStyles runs in onCreate.
     */
    private void initViews() {
        findViewById(R.id.forgot_password_text).setTag(R.id.textStyles, getResources().getString(R.string.registration_header_text));
        usernameEditText = findViewById(R.id.forgot_password_username_edittext);
        usernameEditText.setTag(R.id.textStyles, getResources().getString(R.string.registration_edittext_text));
        securityAnswerEditText = findViewById(R.id.security_answer_edittext);
        securityAnswerEditText.setTag(R.id.textStyles, getResources().getString(R.string.registration_edittext_text));
        // Focus is cleared from the answer field and then requested on the username field, so the
        // form opens on the login name.
        securityAnswerEditText.clearFocus();
        Button continueButton = findViewById(R.id.forgot_password_continue_button);
        continueButton.setTag(R.id.textStyles, getResources().getString(R.string.registration_buttons_text));
        continueButton.setOnClickListener(continueClickListener);
        Button cancelButton = findViewById(R.id.forgot_password_cancel_button);
        cancelButton.setTag(R.id.textStyles, getResources().getString(R.string.registration_buttons_text));
        cancelButton.setOnClickListener(cancelClickListener);
        securityQuestionEditText = findViewById(R.id.security_question_edit_text);
        securityQuestionEditText.setTag(R.id.textStyles, getResources().getString(R.string.registration_edittext_text));
        securityQuestionEditText.setOnClickListener(showDropDownListener);
        ConstraintLayout containerConstraintLayout = findViewById(R.id.mainConstrain);
        containerConstraintLayout.setOnClickListener(hideKeyboardListener);
        usernameEditText.requestFocus();
        ImageView spinnerDropdownImageView = findViewById(R.id.spinner_dropdown_image);
        spinnerDropdownImageView.setOnClickListener(showDropDownListener);
    }

    /**
     * Reads the username at the moment Continue is tapped, which is the same text placed in the
     * request body.
     */
    private JSONObject buildLoginNameJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("loginName", usernameEditText.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Hides the progress dialog before parsing, for both request types. The intent is expected to
     * carry extras, and a parcel type other than the two handled ones is ignored.
     */
    @Override
    public void handleIntent(Intent intent) {
        ProgressDialogManager.hide();
        String parcelType = intent.getExtras().getString("parcelType", "");
        switch (parcelType) {
            case "DownloadSecurityQuestion":
                try {
                    // The reply text sits in an extra whose key is the parcel type itself. For
                    // example, a parcelType of "DownloadSecurityQuestion" means the JSON is read
                    // from the "DownloadSecurityQuestion" extra.
                    String responseString = intent.getExtras().getString(parcelType, "");
                    JSONObject rootObj = new JSONObject(responseString);
                    JSONObject responseObj = rootObj.getJSONObject("response");
                    // Expects response.securityQuestions to be an array. A missing key or
                    // malformed JSON falls to the catch, shows the network dialog and leaves
                    // dropDownWindow unset.
                    JSONArray securityQuestionArray = responseObj.getJSONArray("securityQuestions");
                    ArrayList<String> securityQuestions = new ArrayList<>();
                    // Copies the entries as strings in server order. An empty array yields a popup
                    // with an empty list.
                    for (int i = 0; i < securityQuestionArray.length(); i++) {
                        securityQuestions.add(securityQuestionArray.getString(i));
                    }
                    showSecurityQuestions(securityQuestions);
                } catch (Exception e) {
                    e.printStackTrace();
                    MessageDialogs.showMessageDialog(ForgotPasswordActivity.this,
                            getResources().getString(R.string.check_your_internet),
                            getResources().getString(R.string.network_error),
                            getResources().getString(R.string.ok),
                            null, null, null);
                }
                break;
            case "ForgotPassword":
                try {
                    String responseString = intent.getExtras().getString(parcelType, "");
                    // The callback data is the object from buildLoginNameJson that was sent with
                    // the request.
                    String callBackData = intent.getExtras().getString("callBackData", "");
                    JSONObject resObject = new JSONObject(responseString);
                    JSONObject reqObject = new JSONObject(callBackData);
                    // The message value is discarded. The call still throws when "statusMessage"
                    // is missing, which sends the reply to the catch and its login-failed dialog.
                    resObject.getString("statusMessage");
                    final String statusCode = resObject.getString("statusCode");
                    String errorTitle, errorMessage, buttonText;
                    switch (statusCode) {
                        case "S001":
                            // Stores the user id, secret question, secret answer and school code
                            // from the response, and the login name from the callback data. It
                            // then opens ChangePasswordActivity with request code 0.
                            JSONObject responseObject = resObject.getJSONObject("response");
                            SessionPrefs.setUserId(ForgotPasswordActivity.this, responseObject.getString("userId"));
                            SessionPrefs.setSecurityQuestion(ForgotPasswordActivity.this, responseObject.getString("secretQuestion"));
                            SessionPrefs.setSecurityAnswer(ForgotPasswordActivity.this, responseObject.getString("secretAnswer"));
                            SessionPrefs.setSchoolCode(ForgotPasswordActivity.this, responseObject.getString("schoolCode"));
                            SessionPrefs.setUserName(ForgotPasswordActivity.this, reqObject.getString("loginName"));
                            Intent changePasswordIntent = new Intent(this, ChangePasswordActivity.class);
                            changePasswordIntent.putExtra("previousClass",activityClassName);
                            startActivityForResult(changePasswordIntent, 0);
                            break;
                        // E001 and E002 fall through to the same invalid-login-name dialog.
                        case "E001":
                        case "E002":
                            errorTitle = getResources().getString(R.string.information);
                            errorMessage = getResources().getString(R.string.invalid_login_name);
                            buttonText = getResources().getString(R.string.ok);
                            MessageDialogs.showMessageDialog(ForgotPasswordActivity.this, errorMessage, errorTitle, buttonText, null, null, null);
                            break;
                        case "E003":
                            errorTitle = getResources().getString(R.string.information);
                            errorMessage = getResources().getString(R.string.invalid_security_qus);
                            buttonText = getResources().getString(R.string.ok);
                            MessageDialogs.showMessageDialog(ForgotPasswordActivity.this, errorMessage, errorTitle, buttonText, null, null, null);
                            break;
                        // Any other status code shows the generic login-failed dialog.
                        default:
                            errorTitle = getResources().getString(R.string.Login_failed);
                            errorMessage = getResources().getString(R.string.validating_user_name_password);
                            buttonText = getResources().getString(R.string.ok);
                            MessageDialogs.showMessageDialog(ForgotPasswordActivity.this, errorMessage, errorTitle, buttonText, null, null, null);
                            break;
                    }
                } catch (Exception e) {
                    // Parse and missing-key failures end in the same dialog as an unknown status
                    // code.
                    String errorTitle = getResources().getString(R.string.Login_failed);
                    String errorMessage = getResources().getString(R.string.validating_user_name_password);
                    String buttonText = getResources().getString(R.string.ok);
                    MessageDialogs.showMessageDialog(ForgotPasswordActivity.this, errorMessage, errorTitle, buttonText, null, null, null);
                    e.printStackTrace();
                }
        }
    }
    /**
     * Closes this screen only when the started activity returns RESULT_OK. The request code is not
     * checked, because ChangePasswordActivity is the only activity started for a result here. Any
     * other result leaves the form up for another try.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        if(resultCode==RESULT_OK)
            finish();
    }

    /**
     * The receiver is registered before the question request goes out, so the reply has a
     * listener. initViews runs before applyStyles so the style tags already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_forgot_password);
        activityClassName = ForgotPasswordActivity.class.getName();

        resultReceiver = new WeakIntentReceiver(this);
        registerReceiver(resultReceiver, new IntentFilter(activityClassName));

        initViews();

        TextStyler.getInstance().applyStyles(ForgotPasswordActivity.this, this.getWindow().getDecorView().getRootView(), true);

        if (AppUtils.isNetworkAvailable(ForgotPasswordActivity.this)) {
            ProgressDialogManager.showWithMessage(ForgotPasswordActivity.this, getResources().getString(R.string.please_wait));
            // No callback data is attached, and the body is an empty JSON object. The
            // "DownloadSecurityQuestion" tag selects the first case in handleIntent.
            new EncryptedBroadcaster(ForgotPasswordActivity.this.getApplicationContext(), activityClassName, "DownloadSecurityQuestion",
                    null).sendRequest(ResponseType.JSON_OBJECT,
                    Request.Method.POST,
                    ApiEndpoints.securityQuestionsUrl,
                    new JSONObject());
        } else {
            // When offline at start, no question list is requested, so the drop-down does nothing
            // until the screen is reopened.
            MessageDialogs.showMessageDialog(ForgotPasswordActivity.this,
                    getResources().getString(R.string.check_your_internet),
                    getResources().getString(R.string.network_error),
                    getResources().getString(R.string.ok),
                    null, null, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(resultReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through closeActivity and returns true, so the default back handling
        // does not also run.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
