/*
 * Runs the first-login screen: the user sets a new password, picks a security question, answers it
 * and accepts the terms. onCreate registers a receiver for this class's name as action and then
 * sends a request for the question list. handleIntent gets the results of that request and of the
 * later password update, and tells them apart by the parcelType extra. The list fills a drop-down
 * popup, and taps on the question field or its arrow only open it once the list has arrived. When
 * the update succeeds, the new values are saved to SessionPrefs and the ward selection screen
 * replaces this one.
 */
package com.excel.oupi.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.bridge.EncryptedBroadcaster;
import app.bridge.IntentListener;
import app.bridge.ResponseType;
import app.bridge.WeakIntentReceiver;
import app.storage.ApiEndpoints;
import app.storage.AppUtils;
import app.storage.MessageDialogs;
import app.storage.ProgressDialogManager;
import app.storage.SessionPrefs;
import app.ui.style.TextStyler;

import com.android.volley.Request;
import com.excel.oupi.dashboard.ActivityWardSelection;
import com.excel.oupi.more.MoreLinksPlayActivity;
import com.excel.oupi.parentapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstTimeLoginActivity extends AppCompatActivity implements IntentListener{
    /**
     * Action string shared by the receiver's IntentFilter and every EncryptedBroadcaster; onCreate
     * sets it to the class name before either uses it.
     */
    String actionName = "";
    private EditText newPasswordField, confirmPasswordField, securityAnswerField, securityQuestionField;
    private CheckBox agreeCheckBox;
    private TextView termsTextView;
    private ImageView questionDropdownImage;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens only while the activity
     * exists.
     */
    private BroadcastReceiver resultReceiver;
    /**
     * Stays null until the question list arrives, which is how the drop-down listener knows there
     * is nothing to show yet.
     */
    private PopupWindow dropDownPopup;

    //To display the initial screen , we have to get the security question from the server....
    //On Click on "I agree to the terms and Conditions" it will move to terms and condition screen
    //After Click on continue button it called web service by using name "IsFristTImePasswordUpdate" for set new password
    private void initViews() {
        // Each styled view gets a style string under the R.id.textStyles tag key, before onCreate
        // runs TextStyler.applyStyles over the root view.
        newPasswordField = findViewById(R.id.editText_newPassword);
        newPasswordField.setTag(R.id.textStyles, getResources().getString(R.string.registration_edittext_text));
        confirmPasswordField = findViewById(R.id.editText_confirm);
        confirmPasswordField.setTag(R.id.textStyles, getResources().getString(R.string.registration_edittext_text));
        securityAnswerField = findViewById(R.id.editText_security_answer);
        securityAnswerField.setTag(R.id.textStyles, getResources().getString(R.string.registration_edittext_text));
        agreeCheckBox = findViewById(R.id.checkBox_iagree);
        agreeCheckBox.setTag(R.id.textStyles, getResources().getString(R.string.registration_edittext_text));
        termsTextView = findViewById(R.id.checkbox_textview);
        termsTextView.setTag(R.id.textStyles, getResources().getString(R.string.registration_edittext_text));
        // ORs the underline flag into the existing paint flags, so flags already set on the view
        // are kept.
        termsTextView.setPaintFlags(termsTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsTextView.setOnClickListener(termsClickListener);
        Button continueButton = findViewById(R.id.button_continue);
        continueButton.setTag(R.id.textStyles, getResources().getString(R.string.registration_buttons_text));
        continueButton.setOnClickListener(continueClickListener);
        ConstraintLayout mainLayout = findViewById(R.id.mainConstrain);
        mainLayout.setOnClickListener(mainLayoutClickListener);
        securityQuestionField = findViewById(R.id.security_question_edit_text);
        securityQuestionField.setTag(R.id.textStyles, getResources().getString(R.string.registration_edittext_text));
        // The question field and the arrow image share one listener, so a tap on either opens the
        // same popup under the view that was tapped.
        securityQuestionField.setOnClickListener(dropDownClickListener);
        securityAnswerField.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Drop every typed or pasted character that is not in the allowed set
                    if (!s.toString().matches("[A-Za-z0-9.,\\-_ ]*")) {
                        securityAnswerField.setText(s.toString().replaceAll("[^A-Za-z0-9.,\\-_ ]", ""));
                        securityAnswerField.setSelection(securityAnswerField.length());
                        MessageDialogs.showMessageDialog(FirstTimeLoginActivity.this, getResources().getString(R.string.special_characters_other_than), getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
                    }
                } catch (Exception exc) {
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        questionDropdownImage = findViewById(R.id.spinner_dropdown_image);
        questionDropdownImage.setOnClickListener(dropDownClickListener);
    }

    private void showSecurityQuestions(final ArrayList<String> questions) {
        // Builds the popup but does not show it; dropDownClickListener shows it on a later tap.
        dropDownPopup = new PopupWindow(this);
        TextListAdapter adapter = new TextListAdapter(this, questions);
        View popup = getLayoutInflater().inflate(R.layout.popup, null);
        ListView listview = popup.findViewById(R.id.drop_down_list_view);
        listview.setAdapter(adapter);
        listview.setDividerHeight(1);
        this.dropDownPopup.setContentView(popup);
        this.dropDownPopup.setOutsideTouchable(true);
        this.dropDownPopup.setFocusable(true);
        listview.setOnItemClickListener(new OnItemClickListener() {
            // The position indexes the same list given to the adapter, and the chosen text goes
            // into the read-only-by-use question field.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    securityQuestionField.setText(questions.get(position));
                    dropDownPopup.dismiss();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        });
    }

    //This coding for open the PopUp
    private OnClickListener dropDownClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Before the questions have downloaded, or if their parsing failed, taps do nothing.
            if (dropDownPopup == null) {
                return;
            }
            // Full width and content height; the popup opens right under the anchor view with no
            // offset.
            dropDownPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            dropDownPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            dropDownPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dropDownPopup.showAsDropDown(v, 0, 0);
        }
    };

    //This coding for open the the terms and condition screen
    private OnClickListener termsClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Opens the terms page in MoreLinksPlayActivity, passing the URL and the page title as
            // extras, but only with a network; otherwise the shared network error is shown.
            if (AppUtils.isNetworkAvailable(FirstTimeLoginActivity.this)) {
                Intent intent = new Intent(FirstTimeLoginActivity.this, MoreLinksPlayActivity.class);
                intent.putExtra("url", ApiEndpoints.termsUrl);
                intent.putExtra("pageName", "Terms And Conditions");
                startActivity(intent);
            } else {
                AppUtils.showNetworkError(FirstTimeLoginActivity.this);
            }
        }
    };
    //For Hide the Keyboard
    private OnClickListener mainLayoutClickListener = new OnClickListener() {
        // A tap on empty layout space hides the soft keyboard.
        public void onClick(View v) {
            AppUtils.hideKeyboard(FirstTimeLoginActivity.this);
        }
    };

    //This function is For Validation

    private OnClickListener continueClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Checks run in a fixed order and only the first failure is shown as a snackbar.
            // Passwords are compared after trimming, so " abcd " and "abcd" match. For example,
            // new "abc" fails the 4-character minimum before the confirm field is looked at. The
            // question is not trimmed, and it is only checked for emptiness.
            if (AppUtils.isNetworkAvailable(FirstTimeLoginActivity.this)) {
                String newPassword = newPasswordField.getText().toString().trim();
                String confirmPassword = confirmPasswordField.getText().toString().trim();
                String securityAnswer = securityAnswerField.getText().toString().trim();
                String securityQuestion = securityQuestionField.getText().toString();
                if (newPassword.isEmpty()) {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.ne_password));
                } else if (!(newPassword.length() >= 4)) {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.password_length_validation));
                } else if (confirmPassword.isEmpty()) {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.new_confrim_password));
                } else if (!(confirmPassword.length() >= 4)) {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.password_length_validation));
                } else if (!newPassword.equals(confirmPassword)) {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.same_confirm_and_password));
                } else if (newPassword.equals(SessionPrefs.getPassword(FirstTimeLoginActivity.this))) {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.new_password_same_as_old_password));
                } else if (securityQuestion.isEmpty()) {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.security_question_empty_message));
                } else if (securityAnswer.isEmpty()) {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.enter_securityAnswer));
                } else if (!(securityAnswer.length() >= 4)) {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.security_answer_length_validation));
                } else if (agreeCheckBox.isChecked()) {
                    ProgressDialogManager.showWithMessage(FirstTimeLoginActivity.this, getResources().getString(R.string.please_wait));
                    JSONObject jsondata = new JSONObject();
                    // A put failure is only logged, and the request still goes out with whatever
                    // fields were set.
                    try {
                        jsondata.put("loginName", SessionPrefs.getUserName(FirstTimeLoginActivity.this));
                        jsondata.put("userId", SessionPrefs.getUserId(FirstTimeLoginActivity.this));
                        jsondata.put("oldPassword", SessionPrefs.getPassword(FirstTimeLoginActivity.this));
                        jsondata.put("password", newPassword);
                        jsondata.put("secretQuestion", securityQuestion);
                        jsondata.put("hintanswer", securityAnswer);
                        jsondata.put("isAcceptedTC", "1");
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                    // The tag "IsFristTImePasswordUpdate" is the parcelType that handleIntent
                    // switches on. The fourth argument rebuilds the entered values from the
                    // fields, and its keys are the ones the success branch reads back from
                    // callBackData.
                    EncryptedBroadcaster encryptedReq = new EncryptedBroadcaster(getApplicationContext(), actionName, "IsFristTImePasswordUpdate", buildPasswordUpdateJson());
                    encryptedReq.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.passwordCheckUrl, jsondata);
                } else {
                    MessageDialogs.showSnackbar(getCurrentFocus(), getResources().getString(R.string.agree_the_condition));
                }
            } else {
                AppUtils.showNetworkError(FirstTimeLoginActivity.this);
            }
        }
    };

    /**
     * Reads the fields again at call time and uses the same trimming as the validation step:
     * password and answer are trimmed, the question is not.
     */
    private JSONObject buildPasswordUpdateJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("password", newPasswordField.getText().toString().trim());
            jsonObject.put("securityAnswer", securityAnswerField.getText().toString().trim());
            jsonObject.put("securityQuestion", securityQuestionField.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void handleIntent(Intent intent) {
        // The progress dialog is hidden first for every result, including a parcelType that
        // matches neither case.
        ProgressDialogManager.hide();
        switch (intent.getExtras().getString("parcelType", "")) {
            case "DownloadSecurityQuestion":
                try {
                    // The payload is stored under an extra named like the parcelType, and the
                    // questions are read from response.securityQuestions as an array of strings.
                    // If any step fails, no popup is built and a network error dialog is shown.
                    JSONObject responseObject = new JSONObject(intent.getExtras().getString("DownloadSecurityQuestion", ""));
                    JSONArray questionsArray = responseObject.getJSONObject("response").getJSONArray("securityQuestions");
                    ArrayList<String> questions = new ArrayList();
                    for (int i = 0; i < questionsArray.length(); i++) {
                        questions.add(questionsArray.getString(i));
                    }
                    showSecurityQuestions(questions);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    MessageDialogs.showMessageDialog(FirstTimeLoginActivity.this, getResources().getString(R.string.check_your_internet), getResources().getString(R.string.network_error), getResources().getString(R.string.ok), null, null, null);
                }

                break;
            case "IsFristTImePasswordUpdate":
                try {
                    JSONObject statusObject = new JSONObject(intent.getExtras().getString("IsFristTImePasswordUpdate", ""));
                    // Only the status code "S001" counts as success; any other code, or a parse
                    // error, shows the same validation dialog.
                    if (statusObject.getString("statusCode").equals("S001")) {
                        JSONObject jsonObject = new JSONObject(intent.getExtras().getString("callBackData", ""));
                        // The saved password, question and answer come from the callback data
                        // attached to the request, not from the server response.
                        SessionPrefs.setPassword(FirstTimeLoginActivity.this, jsonObject.getString("password"));
                        SessionPrefs.setSecurityQuestion(FirstTimeLoginActivity.this, jsonObject.getString("securityQuestion"));
                        SessionPrefs.setSecurityAnswer(FirstTimeLoginActivity.this, jsonObject.getString("securityAnswer"));
                        startActivity(new Intent(FirstTimeLoginActivity.this, ActivityWardSelection.class));
                        // Finishing takes this screen off the back stack after the ward selection
                        // screen starts.
                        finish();
                    } else {
                        MessageDialogs.showMessageDialog(FirstTimeLoginActivity.this, getResources().getString(R.string.validating_user_name_password), getResources().getString(R.string.network_error), getResources().getString(R.string.ok), null, null, null);
                    }
                    // Returns on both paths of the try, so the break below is only reached after
                    // an exception.
                    return;

                } catch (Exception exc) {
                    exc.printStackTrace();
                    MessageDialogs.showMessageDialog(FirstTimeLoginActivity.this, getResources().getString(R.string.validating_user_name_password), getResources().getString(R.string.network_error), getResources().getString(R.string.ok), null, null, null);
                }

                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time_login);
        // Must be set before the receiver is registered and before any request is sent, since both
        // use this value as the action.
        actionName = FirstTimeLoginActivity.class.getName();
        resultReceiver = new WeakIntentReceiver(this);
        // The RECEIVER_NOT_EXPORTED flag exists only from API 33, so older versions use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(resultReceiver, new IntentFilter(actionName), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(resultReceiver, new IntentFilter(actionName));
        }
        SessionPrefs.getPassword(FirstTimeLoginActivity.this);
        // Views and listeners must exist before the request below, because its result fills the
        // popup through them.
        initViews();
        TextStyler.getInstance().applyStyles(this, getWindow().getDecorView().getRootView(), true);
        if (AppUtils.isNetworkAvailable(FirstTimeLoginActivity.this)) {
            ProgressDialogManager.showWithMessage(FirstTimeLoginActivity.this, getResources().getString(R.string.please_wait));
            // The question request sends an empty JSON body and no callback data.
            EncryptedBroadcaster encryptedReq = new EncryptedBroadcaster(getApplicationContext(), actionName, "DownloadSecurityQuestion", null);
            encryptedReq.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.securityQuestionsUrl, new JSONObject());
        } else {
            MessageDialogs.showMessageDialog(FirstTimeLoginActivity.this, getResources().getString(R.string.check_your_internet), getResources().getString(R.string.network_error), getResources().getString(R.string.ok), null, null, null);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate for the same receiver instance.
        unregisterReceiver(resultReceiver);
    }
}
