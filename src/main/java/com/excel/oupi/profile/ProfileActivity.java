/*
 * Shows the signed-in user's profile in an edit form, loads it from the server, and sends edits
 * back. onCreate first asks for the security question list. handleIntent receives each response,
 * dispatching on the parcelType extra, which matches the tag given to EncryptedBroadcaster. The
 * question response builds the dropdown popup and triggers the profile fetch, and the profile
 * response fills the form from SessionPrefs. The update button validates the fields, submits them,
 * and on success copies the sent values into SessionPrefs. A progress dialog spans each request
 * and is hidden in handleIntent.
 */
package com.excel.oupi.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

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
import com.excel.oupi.common.CustomToolbar;
import com.excel.oupi.common.InputValidator;
import com.excel.oupi.parentapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import io.fabric.sdk.android.Fabric;
import com.crashlytics.android.Crashlytics;
import android.support.v4.content.res.ResourcesCompat;

public class ProfileActivity extends AppCompatActivity implements IntentListener {

    /**
     * Created at the end of onCreate and used only by sendTrackingRecord when the activity pauses.
     */
    TrackingStore tracker;
    /**
     * Set in onCreate to this class's fully qualified name. It serves both as the broadcast action
     * the receiver listens for and as the name handed to every EncryptedBroadcaster.
     */
    String activityName = "";
    EditText firstNameField;
    EditText lastNameField;
    EditText emailField;
    EditText phoneField;
    EditText addressField;
    EditText securityQuestionField;
    ImageView dropdownImage;
    EditText securityAnswerField;
    Button updateButton;

    /**
     * Stamped in onResume and paired with sessionEnd in onPause, so each resume-to-pause span
     * becomes one tracking record.
     */
    String sessionStart = "";
    String sessionEnd = "";
    /**
     * Looked up by the name "ProfileActivity" in onCreate. Its parentId and id become the module
     * and page ids of each tracking record.
     */
    ModuleInfo trackingInfo;

    /**
     * Registered in onCreate for the activityName action and unregistered in onDestroy. Responses
     * reach handleIntent only between those two calls.
     */
    private BroadcastReceiver responseReceiver;

    /**
     * Stays null until the security question response arrives. Until then the dropdown click
     * listener returns without showing anything.
     */
    private PopupWindow securityQuestionPopup;
    private Toolbar toolbar;
    private ArrayList<String> securityQuestions;
    /**
     * Holds the SessionPrefs.getEmptyKey value when that value is non-empty, otherwise the empty
     * string. The value "1", compared case-insensitively, locks the form in setFieldsEnabled and
     * adds the user id to the profile request in buildProfileRequest.
     */
    String loginType = "";


    private void hideKeyboard(Context context) {
        AppUtils.hideKeyboard(context);
    }

    /**
     * Every message in this screen uses the same information title and a single OK button with no
     * click action.
     */
    private void showMessage(String message) {
        MessageDialogs.showMessageDialog(this, message, getResources().getString(R.string.information),
                getResources().getString(R.string.ok), null, null, null);
    }

    /**
     * Builds the popup but does not show it; dropdownClickListener sizes and shows it. It is
     * rebuilt each time a question list arrives. Choosing row i copies questions.get(i) into the
     * security question field and dismisses the popup.
     */
    private void showSecurityQuestionPopup(final ArrayList<String> questions) {
        securityQuestionPopup = new PopupWindow(this);
        final TextListAdapter adapter = new TextListAdapter(this, questions);
        View securityQuestionView = this.getLayoutInflater().inflate(R.layout.popup, null);
        ListView securityQuestionsList = securityQuestionView.findViewById(R.id.drop_down_list_view);
        securityQuestionsList.setAdapter(adapter);
        securityQuestionsList.setDividerHeight(1);
        securityQuestionPopup.setContentView(securityQuestionView);
        securityQuestionPopup.setOutsideTouchable(true);
        securityQuestionPopup.setFocusable(true);
        securityQuestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    String question = questions.get(i);
                    securityQuestionField.setText(question);
                    securityQuestionPopup.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Checks the fields in form order and stops at the first failure, showing a message and
     * focusing that field. Only when every check passes does it call submitProfileUpdate. Each
     * check is skipped when its field is null.
     */
    public View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // First name is the only name field that must be filled: both EMPTY and INVALID block
            // the update.
            if (firstNameField != null) {
                String firstName = firstNameField.getText().toString();
                InputValidator validator = new InputValidator();
                InputValidator.ValidationResult result = validator.validateName(firstName);
                if (result == InputValidator.ValidationResult.VALID) {

                } else if (result == InputValidator.ValidationResult.EMPTY) {
                    showMessage(getString(R.string.first_name_empty_message));
                    firstNameField.requestFocus();
                    return;
                } else if (result == InputValidator.ValidationResult.INVALID) {
                    showMessage(getString(R.string.first_name_invalid_message));
                    firstNameField.requestFocus();
                    return;
                }
            }

            // Last name, email, phone and address may be left empty; only an INVALID result blocks
            // the update.
            if (lastNameField != null) {
                String lastName = lastNameField.getText().toString();
                InputValidator validator = new InputValidator();
                InputValidator.ValidationResult result = validator.validateLetters(lastName);
                if (result == InputValidator.ValidationResult.VALID) {

                } else if (result == InputValidator.ValidationResult.EMPTY) {

                } else if (result == InputValidator.ValidationResult.INVALID) {
                    showMessage(getString(R.string.last_name_invalid_message));
                    lastNameField.requestFocus();
                    return;
                }
            }

            if (emailField != null) {
                String email = emailField.getText().toString();
                InputValidator validator = new InputValidator();
                InputValidator.ValidationResult result = validator.validateEmail(email);
                if (result == InputValidator.ValidationResult.VALID) {

                } else if (result == InputValidator.ValidationResult.EMPTY) {

                } else if (result == InputValidator.ValidationResult.INVALID) {
                    showMessage(getString(R.string.email_invalid_message));
                    emailField.requestFocus();
                    return;
                }
            }

            if (phoneField != null) {
                String phone = phoneField.getText().toString();
                InputValidator validator = new InputValidator();
                InputValidator.ValidationResult result = validator.validatePhoneNumber(phone);
                if (result == InputValidator.ValidationResult.VALID) {

                } else if (result == InputValidator.ValidationResult.EMPTY) {

                } else if (result == InputValidator.ValidationResult.INVALID) {
                    showMessage(getString(R.string.phone_invalid_message));
                    phoneField.requestFocus();
                    return;
                }
            }

            if (addressField != null) {
                String address = addressField.getText().toString();
                InputValidator validator = new InputValidator();
                InputValidator.ValidationResult result = validator.validateAddress(address);
                if (result == InputValidator.ValidationResult.VALID) {

                } else if (result == InputValidator.ValidationResult.EMPTY) {

                } else if (result == InputValidator.ValidationResult.INVALID) {
                    showMessage(getString(R.string.address_invalid_message));
                    addressField.requestFocus();
                    return;
                }
            }

            // Compares the field with the default prompt string. Only an EMPTY result blocks the
            // update; an INVALID result passes through.
            if (securityQuestionField != null) {
                String securityQuestion = securityQuestionField.getText().toString();
                String selectText = getString(R.string.securityQuestion_default_string);
                InputValidator validator = new InputValidator();
                InputValidator.ValidationResult result = validator.validateMatching(securityQuestion, selectText);
                if (result == InputValidator.ValidationResult.VALID) {

                } else if (result == InputValidator.ValidationResult.EMPTY) {
                    showMessage(getString(R.string.securityQuestion_invalid_message));
                    securityQuestionField.requestFocus();
                    return;
                } else if (result == InputValidator.ValidationResult.INVALID) {
                }

            }

            if (securityAnswerField != null) {
                String securityAnswer = securityAnswerField.getText().toString();
                InputValidator validator = new InputValidator();
                InputValidator.ValidationResult result = validator.validateNotEmpty(securityAnswer);
                if (result == InputValidator.ValidationResult.VALID) {

                } else if (result == InputValidator.ValidationResult.EMPTY) {
                    showMessage(getString(R.string.securityAnswer_invalid_message));
                    securityAnswerField.requestFocus();
                    return;
                } else if (result == InputValidator.ValidationResult.INVALID) {

                }

                // A non-empty answer still needs at least four characters. For example "abc" has
                // length 3 and is rejected, while "abcd" passes.
                if (securityAnswer.length() < 4) {
                    showMessage("Security answer should have at least 4 characters");
                    securityAnswerField.requestFocus();
                    return;
                }
            }
            submitProfileUpdate();
        }
    };


    /**
     * Back key, back press and the toolbar navigation icon all end up here. When AppUtils.enabled
     * is true the user is sent to ward selection instead of this activity being finished.
     */
    private void handleExit() {
        if (AppUtils.enabled) {
            AppUtils.navigateToWardSelection(ProfileActivity.this);
        } else {
            finish();
        }
    }

    private View.OnClickListener keyboardHideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard(ProfileActivity.this);
        }
    };

    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleExit();
        }
    };

    /**
     * Tapping either the question field or the arrow image opens the list. The popup is stretched
     * to the parent's width, sized to its content's height, and anchored directly below the
     * question field with no offset.
     */
    private View.OnClickListener dropdownClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard(ProfileActivity.this);
            if (securityQuestionPopup == null) {
                return;
            }
            securityQuestionPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            securityQuestionPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            securityQuestionPopup.setBackgroundDrawable(new ColorDrawable(ResourcesCompat.getColor(getResources(), R.color.gray_color, null)));
            findViewById(R.id.scrollView);
            securityQuestionPopup.showAsDropDown(securityQuestionField, 0, 0);
        }
    };

    /**
     * Must run after loginType is set and after the views are looked up, as initViews does. With
     * loginType "1" every input, the dropdown image and the update button are disabled, leaving
     * the profile read-only.
     */
    private void setFieldsEnabled() {
        boolean isEnabled = true;
        if (loginType.equalsIgnoreCase("1")) {
            isEnabled = false;
            firstNameField.setEnabled(isEnabled);
        } else {
            firstNameField.setEnabled(isEnabled);
        }
        lastNameField.setEnabled(isEnabled);
        emailField.setEnabled(isEnabled);
        phoneField.setEnabled(isEnabled);
        addressField.setEnabled(isEnabled);
        securityQuestionField.setEnabled(isEnabled);
        securityAnswerField.setEnabled(isEnabled);
        updateButton.setEnabled(isEnabled);
        dropdownImage.setEnabled(isEnabled);
    }

    /**
     * The request always carries the stored user name and password. The stored user id is added
     * only when loginType is "1"; otherwise an empty string is passed in its place.
     */
    private JSONObject buildProfileRequest() {
        String username = SessionPrefs.getUserName(ProfileActivity.this);
        String password = SessionPrefs.getPassword(ProfileActivity.this);
        JSONObject loginRequest = new JSONObject();
        if (loginType.equalsIgnoreCase("1")) {
            String userId = SessionPrefs.getUserId(ProfileActivity.this);
            loginRequest = new ProfileHelper().buildLoginRequest(username, password, userId);
        } else {
            loginRequest = new ProfileHelper().buildLoginRequest(username, password, "");
        }

        return loginRequest;
    }


    private void setupToolbar() {

        CustomToolbar customToolbar = new CustomToolbar(this, toolbar, R.layout.custom_toolbar);
        // set icons
        customToolbar.setIcon(CustomToolbar.ToolbarElement.NAVIGATION_ICON, R.drawable.ic_back);
        // visibility controls
        customToolbar.hideView(CustomToolbar.ToolbarElement.LOGO);
        customToolbar.showView(CustomToolbar.ToolbarElement.HEADER);
        customToolbar.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
        customToolbar.hideView(CustomToolbar.ToolbarElement.USAGE_REPORT_ICON);
        customToolbar.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_COUNT);
        // set click listener to navigation button
        customToolbar.setIconClickListener(CustomToolbar.ToolbarElement.NAVIGATION_ICON, navigationClickListener);
        // set header text
        customToolbar.setHeaderText(getString(R.string.edit_profile_text));
    }

    /**
     * Looks up every view the listeners use and attaches the listeners. Tapping the background
     * layout hides the keyboard. The textStyles tags are set here so that TextStyler, called later
     * in onCreate, can style these views.
     */
    private void initViews() {
        ConstraintLayout profileLayout = findViewById(R.id.profileConstraintLayout);
        profileLayout.setOnClickListener(keyboardHideListener);
        toolbar = findViewById(R.id.activities_toolbar);
        setupToolbar();

        firstNameField = findViewById(R.id.firstname_edit_text);
        firstNameField.setTag(R.id.textStyles, getResources().getString(R.string.edit_profile_edittext_text));
        lastNameField = findViewById(R.id.lastname_edit_text);
        lastNameField.setTag(R.id.textStyles, getResources().getString(R.string.edit_profile_edittext_text));
        emailField = findViewById(R.id.email_edit_text);
        emailField.setTag(R.id.textStyles, getResources().getString(R.string.edit_profile_edittext_text));
        phoneField = findViewById(R.id.phone_edit_text);
        phoneField.setTag(R.id.textStyles, getResources().getString(R.string.edit_profile_edittext_text));
        addressField = findViewById(R.id.address_edit_text);
        addressField.setTag(R.id.textStyles, getResources().getString(R.string.edit_profile_edittext_text));
        securityQuestionField = findViewById(R.id.security_question_edit_text);
        securityQuestionField.setTag(R.id.textStyles, getResources().getString(R.string.edit_profile_edittext_text));
        securityQuestionField.setOnClickListener(dropdownClickListener);
        dropdownImage = findViewById(R.id.spinner_dropdown_image);
        dropdownImage.setOnClickListener(dropdownClickListener);
        securityAnswerField = findViewById(R.id.editText_security_answer);
        securityAnswerField.setTag(R.id.textStyles, getResources().getString(R.string.edit_profile_edittext_text));
        securityAnswerField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Drop every typed or pasted character that is outside the allowed set
                try {
                    String text = charSequence.toString();
                    // Allows only ASCII letters, digits, period, comma, hyphen, underscore and
                    // space. For example, typing "ab#c" leaves "abc" in the field and shows the
                    // warning dialog.
                    String ch = "[^A-Za-z0-9.,\\-_ ]";
                    if (!text.replaceAll(ch, "").equals(text)) {
                        securityAnswerField.setText(text.replaceAll(ch, ""));
                        // setText puts the cursor back at the start, so it is moved to the end to
                        // let typing continue where it was.
                        securityAnswerField.setSelection(securityAnswerField.length());
                        MessageDialogs.showMessageDialog(ProfileActivity.this, getResources().getString(R.string.special_characters_other_than), getResources().getString(R.string.information), getResources().getString(R.string.ok),
                                null, null, null);
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        
        updateButton = findViewById(R.id.updateButton);
        updateButton.setTag(R.id.textStyles, getResources().getString(R.string.registration_buttons_text));
        updateButton.setOnClickListener(updateClickListener);
        setFieldsEnabled();
    }

    /**
     * Reads only from SessionPrefs, so it shows whatever the last saveUserProfile or
     * storeProfileData stored. Because setText fires the answer field's watcher, a stored answer
     * with disallowed characters is stripped and the warning dialog appears.
     */
    private void populateFields() {
        firstNameField.setText(SessionPrefs.getFirstName(ProfileActivity.this));
        lastNameField.setText(SessionPrefs.getLastName(ProfileActivity.this));
        emailField.setText(SessionPrefs.getEmail(ProfileActivity.this));
        phoneField.setText(SessionPrefs.getMobileNumber(ProfileActivity.this));
        addressField.setText(SessionPrefs.getAddress(ProfileActivity.this));
        securityQuestionField.setText(SessionPrefs.getSecurityQuestion(ProfileActivity.this));
        securityAnswerField.setText(SessionPrefs.getSecurityAnswer(ProfileActivity.this));
    }

    /**
     * Checks for a network connection before reading the fields. The form values go out under the
     * "updateProfileData" tag, and the result is handled in the third case of handleIntent.
     */
    private void submitProfileUpdate() {
        String userId;
        String firstName;
        String lastName;
        String email;
        String phone;
        String address;
        String securityQuestion;
        String securityAnswer;

        String errorMessage = "";

        if (AppUtils.isNetworkAvailable(ProfileActivity.this)) {

            userId = SessionPrefs.getUserId(ProfileActivity.this);
            firstName = firstNameField.getText().toString();
            lastName = lastNameField.getText().toString();
            email = emailField.getText().toString();
            phone = phoneField.getText().toString();
            address = addressField.getText().toString();
            securityQuestion = securityQuestionField.getText().toString();
            securityAnswer = securityAnswerField.getText().toString();

            // When all seven fields equal their stored values, nothing is sent. A change to any
            // single field, even trailing spaces, counts as an edit.
            if (firstName.equals(SessionPrefs.getFirstName(ProfileActivity.this)) &&
                    lastName.equals(SessionPrefs.getLastName(ProfileActivity.this)) &&
                    email.equals(SessionPrefs.getEmail(ProfileActivity.this)) &&
                    phone.equals(SessionPrefs.getMobileNumber(ProfileActivity.this)) &&
                    address.equals(SessionPrefs.getAddress(ProfileActivity.this)) &&
                    securityQuestion.equals(SessionPrefs.getSecurityQuestion(ProfileActivity.this)) &&
                    securityAnswer.equals(SessionPrefs.getSecurityAnswer(ProfileActivity.this))) {

                errorMessage = "No changes made";
                showMessage(errorMessage);
                return;
            }

            // Hidden in handleIntent once the update response, a service error, or a parse failure
            // arrives.
            ProgressDialogManager.showWithMessage(this, getResources().getString(R.string.please_wait));

            JSONObject profileDetails = new JSONObject();

            try {
                profileDetails.put(AppUtils.userIdKey, userId);
                profileDetails.put(AppUtils.firstNameKey, firstName);
                profileDetails.put(AppUtils.lastNameKey, lastName);
                profileDetails.put(AppUtils.emailKey, email);
                profileDetails.put(AppUtils.phoneKey, phone);
                // The country code is always sent as the fixed value "+91"; it is not taken from
                // the form.
                profileDetails.put(AppUtils.countryCodeKey, "+91");
                profileDetails.put(AppUtils.addressKey, address);
                profileDetails.put(AppUtils.securityQuestionKey, securityQuestion);
                profileDetails.put(AppUtils.securityAnswerKey, securityAnswer);

                // profileDetails is passed both as the callback data and as the request body.
                // handleIntent later stores the profile from the callback data when the update
                // succeeds.
                new EncryptedBroadcaster(this.getApplicationContext(), activityName, "updateProfileData", profileDetails).sendRequest(
                        ResponseType.JSON_OBJECT,
                        Request.Method.POST,
                        ApiEndpoints.profileUpdateUrl,
                        profileDetails);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            showMessage(getString(R.string.check_your_internet));
        }

    }

    /**
     * Reads every value with getString, so a missing key throws JSONException. handleIntent
     * catches that and shows the service error. The user id key is not stored here.
     */
    private void storeProfileData(JSONObject request) throws JSONException {
        SessionPrefs.setFirstName(this, request.getString(AppUtils.firstNameKey));
        SessionPrefs.setLastName(this, request.getString(AppUtils.lastNameKey));
        SessionPrefs.setEmail(this, request.getString(AppUtils.emailKey));
        SessionPrefs.setMobileNumber(this, request.getString(AppUtils.phoneKey));
        SessionPrefs.setAddress(this, request.getString(AppUtils.addressKey));
        SessionPrefs.setSecurityQuestion(this, request.getString(AppUtils.securityQuestionKey));
        SessionPrefs.setSecurityAnswer(this, request.getString(AppUtils.securityAnswerKey));
    }


    @Override
    public void handleIntent(Intent intent) {
        // The response body is stored under an extra whose key is the parcelType value. For
        // example, parcelType "getProfileData" means the body is in the extra named
        // "getProfileData".
        String parcelType = intent.getExtras().getString("parcelType", "");
        String responseString = intent.getExtras().getString(parcelType, "");

        String callBackString;
        JSONObject callBackData = new JSONObject();
        try {
            // A missing or empty callBackData extra leaves callBackData as an empty object. A
            // malformed one is logged and also leaves it empty.
            callBackString = intent.getExtras().getString("callBackData", "");
            if (callBackString != null && callBackString.length() > 0) {
                callBackData = new JSONObject(callBackString);
                callBackData.optJSONObject("request");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("ResponseString",""+responseString);


        // "serviceError" is a response string handled the same way for every parcel type.
        if (responseString.equals("serviceError")) {
            ProgressDialogManager.hide();
            showMessage(getString(R.string.service_error));
        } else {
            // Turns the parcel tag into a case number: 0 for the question list, 1 for the profile
            // fetch, 2 for the update. An unknown tag gives -1, which the switch below ignores.
            int pos = -1;
            switch (parcelType) {
                case "DownloadSecurityQuestion":
                    pos = 0;
                    break;
                case "getProfileData":
                    pos = 1;
                    break;
                case "updateProfileData":
                    pos = 2;
                    break;
                default:
                    break;

            }

            try {
                switch (pos) {
                    case 0:
                        // Expects the questions as strings under response.securityQuestions. If
                        // that path is missing, the outer catch hides the progress dialog and
                        // shows the service error.
                        JSONObject jsonObjectResponse = new JSONObject(responseString);
                        JSONArray jsonSecurityArray = jsonObjectResponse.getJSONObject("response").getJSONArray("securityQuestions");
                        securityQuestions = new ArrayList<String>();
                        for (int i = 0; i < jsonSecurityArray.length(); i++) {
                            securityQuestions.add(jsonSecurityArray.getString(i));
                        }

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, securityQuestions);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        showSecurityQuestionPopup(securityQuestions);


                        // The profile is fetched only after the questions arrive, so the progress
                        // dialog shown in onCreate stays up through both requests. The login
                        // request is also carried as a string under "request" in the callback
                        // data.
                        JSONObject loginRequest = buildProfileRequest();
                        JSONObject callbacksData = new JSONObject();
                        try {
                            callbacksData.put("request", loginRequest.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new EncryptedBroadcaster(this.getApplicationContext(), activityName, "getProfileData", callbacksData).sendRequest(
                                ResponseType.JSON_OBJECT,
                                Request.Method.POST,
                                ApiEndpoints.loginUrl,
                                loginRequest);
                        break;

                    case 1:
                        // Errors here close the progress dialog and show the service error
                        try {
                            // This case has its own catch, so a bad profile response is handled
                            // here and never reaches the outer handler.
                            JSONObject profileResponse = new JSONObject(responseString);
                            String statusCode = profileResponse.getString("statusCode");
                            // S001 and L002 both count as success: the profile is saved, the form
                            // is filled from SessionPrefs, and the dialog closes.
                            if (statusCode.equals("S001") || statusCode.equals("L002")) {
                                ProfileHelper.saveUserProfile(ProfileActivity.this, profileResponse.getJSONObject("response"));
                                populateFields();
                                ProgressDialogManager.hide();
                            } else if (profileResponse.getString("statusCode").equals("L000")) {
                                ProgressDialogManager.hide();
                                MessageDialogs.showMessageDialog(ProfileActivity.this, profileResponse.getString("statusMessage"),
                                        getResources().getString(R.string.Login_failed), getResources().getString(R.string.ok),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent resultIntent = new Intent();
                                                setResult(RESULT_OK, resultIntent);
                                                finish();
                                            }
                                        }, null, null);
                            } else {
                                ProgressDialogManager.hide();

                                MessageDialogs.showMessageDialog(ProfileActivity.this, getResources().getString(R.string.auto_login_error), getResources().getString(R.string.information),
                                        getResources().getString(R.string.ok), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent resultIntent = new Intent();
                                                setResult(RESULT_OK, resultIntent);
                                                finish();
                                            }
                                        }, null, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ProgressDialogManager.hide();
                            showMessage(getString(R.string.service_error));
                        }
                        break;

                    case 2:
                        String message = "";
                        // Only statusCode S001 counts as success and stores the submitted values.
                        // Any other code leaves SessionPrefs unchanged, so populateFields would
                        // still show the old values.
                        String code = new JSONObject(responseString).getString("statusCode");
                        if (code.equals("S001")) {

                            storeProfileData(callBackData);
                            message = getString(R.string.profile_update_successfull);
                        } else {
                            message = getString(R.string.profile_update_error);
                        }
                        showMessage(message);

                        ProgressDialogManager.hide();
                        break;
                    default:
                        break;
                }


            } catch (Exception e) {
                e.printStackTrace();
                ProgressDialogManager.hide();
                showMessage(getString(R.string.service_error));
            }
        }
    }

    /**
     * Any exception while building or saving the record, such as a null trackingInfo, is caught
     * and dropped, so pausing never fails here.
     */
    public void sendTrackingRecord(String sessionStart, String sessionEnd) {
        try {
            AnalyticsEvent analyticsEvent = new AnalyticsEvent();
            analyticsEvent.endTime = sessionEnd;
            analyticsEvent.startTime = sessionStart;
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
    public void onBackPressed() {
        handleExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_profile);
        // loginType must be set before initViews, because setFieldsEnabled reads it there.
        if (!SessionPrefs.getEmptyKey(this).isEmpty()) {
            loginType = SessionPrefs.getEmptyKey(this);
        }
        initViews();
        activityName = ProfileActivity.class.getName();
        // The receiver is built around this activity as its IntentListener and registered for the
        // activityName action. Responses with that action are routed to handleIntent.
        responseReceiver = new WeakIntentReceiver(this);
        registerReceiver(responseReceiver, new IntentFilter(activityName));
        TextStyler.getInstance().applyStyles(this, getWindow().getDecorView().getRootView(), true);

        // Without a network connection no request is sent, so the question popup is never built
        // and the form stays empty.
        if (AppUtils.isNetworkAvailable(ProfileActivity.this)) {
            ProgressDialogManager.showWithMessage(this, getResources().getString(R.string.please_wait));
            new EncryptedBroadcaster(this, activityName, "DownloadSecurityQuestion", new JSONObject()).sendRequest(
                    ResponseType.JSON_OBJECT,
                    Request.Method.POST,
                    ApiEndpoints.securityQuestionsUrl,
                    new JSONObject());
        } else
            showMessage(getString(R.string.check_your_internet));
        // The tracker is created after the first request is sent. It only needs to exist by the
        // first onPause, which reads it through sendTrackingRecord.
        tracker = new TrackingStore(this);
        trackingInfo = tracker.findModuleByName("ProfileActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(responseReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so it always goes through handleExit instead of
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the sessionStart stamped in the matching onResume, so each record covers one
        // visible period.
        sessionEnd = AppUtils.currentTimestamp();
        sendTrackingRecord(sessionStart, sessionEnd);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionStart = AppUtils.currentTimestamp();
    }
}
