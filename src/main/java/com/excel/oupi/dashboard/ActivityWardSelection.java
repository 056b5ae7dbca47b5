/*
 * Shows a parent's list of wards with an Overview/Assessment toggle, a navigation drawer and a
 * toolbar, and opens the dashboard for a tapped ward. Each server call goes through an
 * EncryptedBroadcaster given screenTag and a request name. onCreate registers a receiver for the
 * screenTag action, and handleIntent branches on the parcelType extra to handle
 * GetAllWardsSummary, GetUnReadNotificationCount, SaveTokenDetails and LogIn replies. A successful
 * ward summary rebuilds the static wards list and its adapter and then sends LogIn, whose reply
 * rewrites the profile fields kept in SessionPrefs. The selectedTab, toggleRight, animating and
 * loading fields decide which toggle taps are accepted, and time spent on each tab is logged from
 * onResume or a toggle tap until onPause or the next tap.
 */
package com.excel.oupi.dashboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bridge.CryptoUtils;
import app.bridge.EncryptedBroadcaster;
import app.bridge.IntentListener;
import app.bridge.ResponseType;
import app.bridge.WeakIntentReceiver;
import app.security.RootDetector;
import app.storage.ApiEndpoints;
import app.storage.AppUtils;
import app.storage.MessageDialogs;
import app.storage.ProgressDialogManager;
import app.storage.SessionPrefs;
import app.storage.BitmapScaler;
import app.tracking.AnalyticsEvent;
import app.tracking.ModuleInfo;
import app.tracking.TrackingStore;
import app.ui.style.TextStyler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.android.volley.Request;
import com.excel.oupi.common.ActivityEntry;
import com.excel.oupi.common.CustomToolbar;
import com.excel.oupi.more.MoreActivity;
import com.excel.oupi.notification.NotificationActivity;
import com.excel.oupi.parentapp.R;
import com.excel.oupi.profile.ChangePasswordActivity;
import com.excel.oupi.profile.LoginActivity;
import com.excel.oupi.profile.ProfileActivity;
import com.excel.oupi.profile.ProfilePhotoEditActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import io.fabric.sdk.android.Fabric;
import com.crashlytics.android.Crashlytics;

/**
 * Implements IntentListener so that the WeakIntentReceiver built around this activity in onCreate
 * can hand broadcast replies to handleIntent.
 */
public class ActivityWardSelection extends AppCompatActivity  implements IntentListener {
    private RecyclerView wardRecyclerView;
    /**
     * Set to the fully qualified class name in onCreate. The same string is the IntentFilter
     * action and the tag given to each EncryptedBroadcaster, so it must be assigned before any
     * request is sent; onCreate sets it before bindViews and loadWardSummary.
     */
    private String screenTag = "";
    /**
     * Static, so it outlives this instance and is shared by every instance of the activity. It is
     * replaced on each successful GetAllWardsSummary reply, and onRestart checks it for null.
     */
    private static ArrayList<StudentDashboardData> wards;
    private ImageView navigationClose;
    private ConstraintLayout profileLayout, moreLayout, logoutLayout,changePasswordLayout;
    private TextView userEmailText, userNameText,  profileText,changePasswordText, moreText, logoutText,  menuText, noItemText,overviewPortText,assessmentText;
    private DrawerLayout drawerLayout;
    private CircleImageView userImageView;
    private Toolbar toolbar;
    private DisplayMetrics displayMetrics;
    private View toggleView;
    /**
     * 0 for Overview and 1 for Assessment. It is sent as isAssessment in the summary request,
     * stored in SessionPrefs as a string, passed to DashboardActivity, and used by saveActivityLog
     * to pick a tracker.
     */
    private int selectedTab = 0;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * True while Overview is selected. Only then is an Assessment tap accepted, and only when it
     * is false is an Overview tap accepted. animateToggle reads it to pick the indicator
     * background and flips it when the pulse ends.
     */
    private boolean toggleRight = true;
    private ConstraintLayout switchLayout;
    /**
     * animating is set by a toggle tap and cleared when animateToggle finishes. loading is set by
     * pull-to-refresh and cleared when a GetAllWardsSummary reply arrives. While either is true,
     * both toggle listeners ignore taps, so a second tap cannot start another animation or summary
     * load.
     */
    private boolean loading=false,animating=false;
    /**
     * Timestamps from AppUtils.currentTimestamp that bound one stretch on a tab. startTime is set
     * in onResume and after each toggle, endTime in onPause and at each toggle, and each pair goes
     * to saveActivityLog.
     */
    String startTime="",endTime="";
    TrackingStore analyticsTracker;
    /**
     * Looked up by module name in onCreate. saveActivityLog takes module and page ids from
     * overviewTracker for tab 0 and from assessmentTracker otherwise.
     */
    ModuleInfo overviewTracker;
    ModuleInfo assessmentTracker;
    /**
     * Copied from SessionPrefs.getEmptyKey in onCreate when that value is non-empty, otherwise
     * left as "". It must be set before bindViews and buildLoginBody run, because both compare it
     * with "1".
     */
    String userType = "";
    CustomToolbar toolbarHelper;
    WardSelectionAdapter wardAdapter;
    /**
     * Registered in onCreate for the screenTag action and unregistered in onDestroy, so the two
     * calls must stay paired.
     */
    private BroadcastReceiver resultReceiver;
    /**
     * Opens ProfilePhotoEditActivity only when a network is available. bindViews disables
     * userImageView when userType is "1", so this listener is not invoked in that case.
     */
    View.OnClickListener photoClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(AppUtils.isNetworkAvailable(ActivityWardSelection.this)) {
                Intent intent = new Intent(ActivityWardSelection.this, ProfilePhotoEditActivity.class);
                startActivity(intent);
            } else {
                AppUtils.showNetworkError(ActivityWardSelection.this);
            }
        }
    };


    /**
     * Pull-to-refresh re-requests both the unread notification count and the ward summary for the
     * current tab. It passes showLoader false, so only the swipe spinner is visible, and
     * handleIntent stops that spinner when the summary reply arrives. Offline, the spinner is
     * stopped here instead.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Set before the network check. It stays true, and toggle taps stay blocked, until
            // handleIntent receives a GetAllWardsSummary reply.
            loading=true;
            if(AppUtils.isNetworkAvailable(ActivityWardSelection.this)) {
                EncryptedBroadcaster encryptedBroadcaster = new EncryptedBroadcaster(ActivityWardSelection.this, screenTag, "GetUnReadNotificationCount", null);
                encryptedBroadcaster.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.unreadNotificationCountUrl, buildNotificationCountBody());
                loadWardSummary(selectedTab, false);
            } else {
                swipeRefresh.setRefreshing(false);
                AppUtils.showNetworkError(ActivityWardSelection.this);
            }
        }
    };

    /**
     * Posts a GetAllWardsSummary request with the given tab value as isAssessment. With showLoader
     * true, a please-wait dialog is shown first, and every path of the summary branch in
     * handleIntent hides it. When offline, only the network error is shown and no request is sent.
     */
    private void loadWardSummary (int isAssessment, boolean showLoader) {
        if(AppUtils.isNetworkAvailable(this)) {
            if(showLoader) {
                ProgressDialogManager.showWithMessage(this, getResources().getString(R.string.please_wait));
            }
            EncryptedBroadcaster encryptedBroadcaster = new EncryptedBroadcaster(getApplicationContext(), screenTag, "GetAllWardsSummary", null);
            encryptedBroadcaster.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.allWardsSummaryUrl, buildSummaryRequest(isAssessment));
        } else {
            AppUtils.showNetworkError(ActivityWardSelection.this);
        }
    }

    /**
     * On a tap, stores the ward's userId in SessionPrefs and starts DashboardActivity with the
     * whole wards list, the tapped position, the current tab, and that ward's class and login
     * names. It then stores the ward's first and last names. The adapter is built from the same
     * wards list, so position indexes straight into it.
     */
    private WardSelectionAdapter.OnItemClickListener wardClickListener = new WardSelectionAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            if(AppUtils.isNetworkAvailable(ActivityWardSelection.this)) {
                SessionPrefs.setWardId(ActivityWardSelection.this, wards.get(position).userId);
                Intent intent = new Intent(ActivityWardSelection.this, DashboardActivity.class);
                // The list goes in as a parcelable extra, so StudentDashboardData has to stay
                // Parcelable for this call to compile.
                intent.putParcelableArrayListExtra(AppUtils.wardObjectKey, wards);
                intent.putExtra(AppUtils.positionKey, position);
                intent.putExtra(AppUtils.isAssessmentKey, selectedTab);
                intent.putExtra(AppUtils.classNameKey, wards.get(position).className);
                intent.putExtra(AppUtils.userNameKey, wards.get(position).loginName);
                startActivity(intent);
                SessionPrefs.setWardFirstName(ActivityWardSelection.this, wards.get(position).firstName);
                SessionPrefs.setWardSecondName(ActivityWardSelection.this, wards.get(position).lastName);
            } else {
                AppUtils.showNetworkError(ActivityWardSelection.this);
            }
        }
    };

    /**
     * Pulses the tapped label: it grows from 1 to 1.2 times its size, then shrinks back, each
     * phase lasting duration ms. Both callers pass 80, so the pulse takes 160 ms. The colour swap,
     * the indicator background, the toggleRight flip, clearing animating and the summary reload
     * all wait until the shrink has ended.
     */
    private void animateToggle (View currView, long duration, View prevView) {
        // The pivot sits at 20% of the label's own width and height. For a 100 by 40 px label it
        // is at (20, 8), so the label grows mostly right and down.
        ScaleAnimation scup = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, .2f, Animation.RELATIVE_TO_SELF, .2f);
        ScaleAnimation scdown = new ScaleAnimation(1.2f, 1, 1.2f, 1, Animation.RELATIVE_TO_SELF, .2f, Animation.RELATIVE_TO_SELF, .2f);
        scup.setDuration(duration);
        scdown.setDuration(duration);
        // setAnimation holds one animation per view, so the shrink is started from the grow's end
        // listener rather than being set here as well.
        currView.setAnimation(scup);
        scup.start();

        // Attaching the listener after start still works, because start only marks the animation
        // to begin on the next drawn frame.
        scup.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                currView.setAnimation(scdown);
                scdown.start();
            }
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
        });

        scdown.setAnimationListener(new Animation.AnimationListener() {
            // Both views are cast to TextView, so callers must pass the two toggle labels. The
            // chosen one turns white and the other turns blue.
            public void onAnimationEnd(Animation animation) {
                ((TextView)currView).setTextColor(Color.WHITE);
                ((TextView)prevView).setTextColor(getResources().getColor(R.color.blue_color));
                // toggleRight is read before it flips. Choosing Assessment from the initial state
                // (true) gives the right-rounded shape and leaves it false. Choosing Overview
                // after that gives the left-rounded shape and sets it back to true.
                if (toggleRight) {
                    toggleView.setBackground(getResources().getDrawable(R.drawable.right_radius_shape));
                } else {
                    toggleView.setBackground(getResources().getDrawable(R.drawable.left_radius_shape));
                }
                toggleRight = !toggleRight;
                animating = false;
                // animating is cleared before this reload and loading is not set, so toggle taps
                // are accepted again while the request runs. The progress dialog shown here covers
                // that wait.
                loadWardSummary(selectedTab, true);
            }

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Profile and change password both start with request code 0. onActivityResult ignores the
     * code and logs the user out on any RESULT_OK, so either screen ends the session by finishing
     * with RESULT_OK.
     */
    View.OnClickListener profileClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(AppUtils.isNetworkAvailable(ActivityWardSelection.this)) {
                Intent intent = new Intent(ActivityWardSelection.this, ProfileActivity.class);
                startActivityForResult(intent, 0);
            } else {
                AppUtils.showNetworkError(ActivityWardSelection.this);
            }
        }
    };

    View.OnClickListener changePasswordClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(AppUtils.isNetworkAvailable(ActivityWardSelection.this)) {
                Intent intent = new Intent(ActivityWardSelection.this, ChangePasswordActivity.class);
                intent.putExtra("previousClass", "");
                startActivityForResult(intent, 0);
            } else {
                AppUtils.showNetworkError(ActivityWardSelection.this);
            }
        }
    };

    View.OnClickListener moreClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(AppUtils.isNetworkAvailable(ActivityWardSelection.this)) {
                Intent intent = new Intent(ActivityWardSelection.this, MoreActivity.class);
                startActivity(intent);
            } else {
                AppUtils.showNetworkError(ActivityWardSelection.this);
            }
        }
    };

    /**
     * Opens the drawer, then shows a confirm dialog. OK runs logoutConfirmListener, and the cancel
     * button is given null as its listener.
     */
    View.OnClickListener logoutClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            drawerLayout.openDrawer(Gravity.LEFT);
            MessageDialogs.showMessageDialog(
                    ActivityWardSelection.this,
                    getResources().getString(R.string.logout_message),
                    getResources().getString(R.string.confirm_popup),
                    getResources().getString(R.string.ok),
                    logoutConfirmListener,
                    getResources().getString(R.string.registration_cancel_text),
                    null
            );
        }
    };

    /**
     * Clears the stored user id, password and user name, then replaces this screen with
     * LoginActivity; finish removes it from the back stack. The same three clears and jump also
     * appear in onActivityResult and in the failed LogIn dialog, so a change to logout belongs in
     * all three places.
     */
    View.OnClickListener logoutConfirmListener = new View.OnClickListener() {
        public void onClick(View v) {
            SessionPrefs.setUserId(ActivityWardSelection.this, "");
            SessionPrefs.setPassword(ActivityWardSelection.this, "");
            SessionPrefs.setUserName(ActivityWardSelection.this, "");
            Intent intent = new Intent(ActivityWardSelection.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    };

    View.OnClickListener openDrawerListener = new View.OnClickListener() {
        public void onClick(View v) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    };

    /**
     * Opens NotificationActivity with nType set to nTypeParent, only when a network is available.
     */
    View.OnClickListener notificationClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(AppUtils.isNetworkAvailable(ActivityWardSelection.this)) {
                Intent intent = new Intent(ActivityWardSelection.this, NotificationActivity.class);
                intent.putExtra("nType", "nTypeParent");
                startActivity(intent);
            } else {
                AppUtils.showNetworkError(ActivityWardSelection.this);
            }
        }
    };

    View.OnClickListener usageReportClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Intentionally does nothing.
        }
    };

    View.OnClickListener navCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            drawerLayout.closeDrawers();
        }
    };

    /**
     * Re-sends the stored credentials as a LogIn request; handleIntent calls this after each
     * successful ward summary. The please-wait dialog shown here is hidden by the LogIn branch of
     * handleIntent.
     */
    private void logIn() {
        ProgressDialogManager.showWithMessage(this, getResources().getString(R.string.please_wait));
        EncryptedBroadcaster encryptedBroadcaster = new EncryptedBroadcaster(getApplicationContext(), screenTag, "LogIn", null);
        encryptedBroadcaster.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.loginUrl, buildLoginBody());
    }

    /**
     * When userType is "1", only the stored userId is sent; any other value, including the empty
     * default, sends the stored user name and password instead. roleName is Parent in both cases,
     * so the body is either {userId, roleName} or {userName, password, roleName}. A JSONException
     * is printed and the fields put so far are returned.
     */
    private JSONObject buildLoginBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            String name = SessionPrefs.getUserName(ActivityWardSelection.this);
            String password = SessionPrefs.getPassword(ActivityWardSelection.this);
            String userId = SessionPrefs.getUserId(ActivityWardSelection.this);
            if (userType.equalsIgnoreCase("1")) {
                jsonObject.put("userId", userId);
            } else {
                jsonObject.put("userName", name);
                jsonObject.put("password", password);
            }
            jsonObject.put("roleName", "Parent");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  jsonObject;
    }

    /**
     * Body for the unread notification count: the stored userId and isParent "0". Used by the
     * refresh listener and by onResume.
     */
    private JSONObject buildNotificationCountBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", SessionPrefs.getUserId(ActivityWardSelection.this));
            jsonObject.put("isParent", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  jsonObject;
    }

    private JSONObject buildSummaryRequest(int isAssessment) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", SessionPrefs.getUserId(ActivityWardSelection.this));
            // isAssessment is put as an int, 0 or 1 from selectedTab, not as a string like
            // isParent.
            jsonObject.put("isAssessment", isAssessment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }



    /**
     * Must run after toolbar is assigned; bindViews finds the toolbar view first and then calls
     * this. The notification badge starts hidden and is shown only by a GetUnReadNotificationCount
     * reply with a non-zero count. The organization logo is set only when a logo path is stored,
     * and the LogIn reply repeats that check once fresh values are saved.
     */
    private void setupToolbar() {
        toolbarHelper = new CustomToolbar(this, toolbar, R.layout.custom_toolbar);
        toolbarHelper.setIcon(CustomToolbar.ToolbarElement.NAVIGATION_ICON, R.drawable.ic_menu);
        toolbarHelper.showView(CustomToolbar.ToolbarElement.LOGO);
        toolbarHelper.hideView(CustomToolbar.ToolbarElement.HEADER);
        toolbarHelper.showView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
        toolbarHelper.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_COUNT);
        toolbarHelper.hideView(CustomToolbar.ToolbarElement.USAGE_REPORT_ICON);
        toolbarHelper.setIcon(CustomToolbar.ToolbarElement.LOGO, R.drawable.ic_logo_small);

        toolbarHelper.setIconClickListener(CustomToolbar.ToolbarElement.NAVIGATION_ICON, openDrawerListener);
        toolbarHelper.setIconClickListener(CustomToolbar.ToolbarElement.NOTIFICATION_ICON, notificationClickListener);
        toolbarHelper.setIconClickListener(CustomToolbar.ToolbarElement.USAGE_REPORT_ICON, usageReportClickListener);
        if(!SessionPrefs.getOrganizationLogo(ActivityWardSelection.this).isEmpty()) {
            toolbarHelper.setIcon(CustomToolbar.ToolbarElement.ORGANIZATION_LOGO, R.drawable.ic_logo_small);
        }
    }

    /**
     * Finds the drawer, list, toggle and header views and wires their click and refresh listeners.
     * Views marked for styling get their R.id.textStyles tag here, so any new styled view needs
     * its tag set in this method.
     */
    private void bindViews() {
        wardRecyclerView = findViewById(R.id.wardRecyclerView);
        wardRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.navigation_view);

        navigationClose = findViewById(R.id.navigation_close);
        navigationClose.setOnClickListener(navCloseListener);
        profileLayout = findViewById(R.id.user_profile_layout);
        profileLayout.setOnClickListener(profileClickListener);

        changePasswordLayout = findViewById(R.id.change_password_layout);
        changePasswordLayout.setOnClickListener(changePasswordClickListener);

        moreLayout = findViewById(R.id.more_layout);
        moreLayout.setOnClickListener(moreClickListener);
        logoutLayout = findViewById(R.id.logout_layout);
        logoutLayout.setOnClickListener(logoutClickListener);
        userEmailText = findViewById(R.id.user_email_text_view);
        userEmailText.setTag(R.id.textStyles, getResources().getString(R.string.drawer_user_detail_text));
        userEmailText.setVisibility(View.GONE);
        userNameText = findViewById(R.id.user_name_text_view);
        userNameText.setTag(R.id.textStyles, getResources().getString(R.string.drawer_user_detail_text));
        profileText = findViewById(R.id.drawer_user_profile_text);
        profileText.setTag(R.id.textStyles, getResources().getString(R.string.drawer_list_text));

        changePasswordText = findViewById(R.id.drawer_change_password_text);
        changePasswordText.setTag(R.id.textStyles, getResources().getString(R.string.drawer_list_text));

        moreText = findViewById(R.id.drawer_more_text);
        moreText.setTag(R.id.textStyles, getResources().getString(R.string.drawer_list_text));
        logoutText = findViewById(R.id.drawer_logout_text);
        logoutText.setTag(R.id.textStyles, getResources().getString(R.string.drawer_list_text));
        menuText = findViewById(R.id.drawer_menu);
        menuText.setTag(R.id.textStyles, getResources().getString(R.string.drawer_menu_text));
        swipeRefresh = findViewById(R.id.mSwipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(refreshListener);
        noItemText = findViewById(R.id.textNoItem);
        switchLayout = findViewById(R.id.switch_layout);
        userImageView = findViewById(R.id.user_image_view);
        // Relies on userType already being set, which onCreate does before calling this. For "1",
        // the change-password entry is hidden and the photo cannot be tapped.
        if (userType.equalsIgnoreCase("1")) {
            changePasswordLayout.setVisibility(View.GONE);
            userImageView.setEnabled(false);
        } else {
            changePasswordLayout.setVisibility(View.VISIBLE);
            userImageView.setEnabled(true);
        }
        toggleView = findViewById(R.id.toggle_view);
        overviewPortText = findViewById(R.id.overview_port_text);
        overviewPortText.setTag(R.id.textStyles, getResources().getString(R.string.ward_toggle_selected_text));
        assessmentText = findViewById(R.id.assessment_text);
        assessmentText.setTag(R.id.textStyles, getResources().getString(R.string.ward_toggle_unselected_text));
        // The stored photo value is a path appended to ApiEndpoints.rootRepositoryUrl and loaded
        // with fit(). onResume loads the same path again with a fixed 60x60 resize, or sets the
        // default icon when no path is stored.
        if(!SessionPrefs.getPhoto(ActivityWardSelection.this).isEmpty()) {
            String url = ApiEndpoints.rootRepositoryUrl + SessionPrefs.getPhoto(ActivityWardSelection.this);
            RequestCreator requestCreator = Picasso.with(this).load(url);
            requestCreator.placeholder(R.drawable.ic_user_default);
            requestCreator.error(R.drawable.ic_user_default);
            requestCreator.fit();
            requestCreator.into(userImageView);
        }
        userImageView.setOnClickListener(photoClickListener);
        toolbar = findViewById(R.id.ward_selection_toolbar);
        setupToolbar();
    }

    /**
     * Sends the device's Firebase token for this user, with ApplicationCode OUPI, PlatForm "0" and
     * UserReferenceID taken from the stored userId. FirebaseInstanceId.getToken can return null
     * before a token is issued, and org.json's put removes the key for a null value, so TokenID is
     * then left out of the body.
     */
    private JSONObject buildTokenBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            jsonObject.put("ApplicationCode", "OUPI");
            jsonObject.put("TokenID", token);
            jsonObject.put("PlatForm", "0");
            jsonObject.put("UserReferenceID", SessionPrefs.getUserId(ActivityWardSelection.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // The computed diagonal is not used.
    private void computeScreenDiagonal() {
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        float dpiX = displayMetrics.xdpi;
        float dpiY = displayMetrics.ydpi;

        float widthDpi = widthPixels / dpiX;
        float heightDpi = heightPixels / dpiY;
        double screenInches = Math.sqrt(widthDpi * widthDpi + heightDpi * heightDpi);
    }

    /**
     * Fills the drawer header from SessionPrefs. It is called in onCreate and on each onResume, so
     * values saved by a LogIn reply appear on the next resume. If both names are empty, the name
     * line shows a single space.
     */
    private void updateUserInfo() {
        try {
            userNameText.setText(SessionPrefs.getFirstName(ActivityWardSelection.this) + " " + SessionPrefs.getLastName(ActivityWardSelection.this));
            userEmailText.setText(SessionPrefs.getEmail(ActivityWardSelection.this));
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        boolean success = false;
        String response = "";
        String errorStatus = "";
        String responseCode = "";
        // Each reply names its kind in the parcelType extra and carries its JSON text in an extra
        // with that same name. Kinds not listed fall through the switch unhandled. getExtras() is
        // dereferenced directly, so every intent reaching here must carry extras.
        String key = intent.getExtras().getString("parcelType", "");
        switch (key) {
            case "GetAllWardsSummary":
                try {
                    // Cleared as soon as a summary reply arrives and before parsing, so even an
                    // unparsable reply unblocks the toggle.
                    loading=false;
                    response = intent.getExtras().getString(key, "");
                    JSONObject jsonObject = new JSONObject(response);
                    responseCode = jsonObject.getString("statusCode");
                    // Only a statusCode of S001 is parsed. Any other code just hides the dialog
                    // and spinner, and the list already on screen stays as it was.
                    if (responseCode.equals("S001")) {
                        JSONArray responseArray = jsonObject.getJSONArray("response");
                        // A new list replaces the static wards before the loop fills it. If a
                        // field is missing, getString throws, the catch hides the dialog and
                        // spinner, and wards keeps the entries added up to that point.
                        wards = new ArrayList<>();
                        for (int i = 0; i < responseArray.length(); i++) {
                            JSONObject studentData = responseArray.getJSONObject(i);
                            StudentDashboardData ward = new StudentDashboardData();
                            // userId and loginName arrive encrypted and are decrypted with
                            // CryptoUtils; the other ward fields are stored as received.
                            ward.userId = CryptoUtils.decrypt(studentData.getString(AppUtils.userIdAltKey));
                            ward.firstName = studentData.getString(AppUtils.firstNameAltKey);
                            ward.lastName = studentData.getString(AppUtils.lastNameAltKey);
                            ward.loginName = CryptoUtils.decrypt(studentData.getString(AppUtils.loginNameKey));
                            ward.className = studentData.getString(AppUtils.classNameAltKey);
                            ward.logoPath = studentData.getString(AppUtils.userLogoPathKey);
                            ward.sectionName = studentData.getString(AppUtils.sectionNameKey);
                            // An empty overallPerformance becomes "0": "" is stored as "0", while
                            // "72" stays "72".
                            ward.overallPerformance = studentData.getString(AppUtils.overallPerformanceKey).length() == 0 ? "0" : studentData.getString(AppUtils.overallPerformanceKey);
                            ward.admissionNumber = studentData.getString(AppUtils.admissionNumberKey);
                            // Each ward's subjects array becomes a list of ActivityEntry, in
                            // server order. An empty array gives an empty list.
                            JSONArray subjectArray = studentData.getJSONArray(AppUtils.subjectsKey);
                            ArrayList<ActivityEntry> subjectList = new ArrayList<>();
                            for (int j = 0; j < subjectArray.length(); j++) {
                                JSONObject subjectObject = subjectArray.getJSONObject(j);
                                ActivityEntry subject = new ActivityEntry();
                                subject.subjectId = subjectObject.getString(AppUtils.subjectIdKey);
                                subject.subjectName = subjectObject.getString(AppUtils.subjectNameKey);
                                subject.percentage = subjectObject.getString(AppUtils.subjectPercentageKey).length() == 0 ? "" : subjectObject.getString(AppUtils.subjectPercentageKey);
                                subject.subjectCode = subjectObject.getString(AppUtils.subjectCodeKey);
                                subject.subjectOrder = subjectObject.getString(AppUtils.subjectOrderKey);
                                subject.planClassId = subjectObject.getString(AppUtils.planClassIdKey);
                                subjectList.add(subject);
                            }
                            ward.subjects = subjectList;
                            wards.add(ward);
                        }
                        ProgressDialogManager.hide();
                        swipeRefresh.setRefreshing(false);
                        // With at least one ward, the toggle and list are shown with a fresh
                        // adapter. With none, the empty-message text is shown and the toggle is
                        // hidden, so the tab cannot be switched until a refresh returns wards.
                        if(wards.size()!=0) {
                            switchLayout.setVisibility(View.VISIBLE);
                            wardRecyclerView.setVisibility(View.VISIBLE);
                            noItemText.setVisibility(View.INVISIBLE);
                            wardAdapter = new WardSelectionAdapter(ActivityWardSelection.this, wards);
                            wardRecyclerView.setAdapter(wardAdapter);
                            wardAdapter.setListener(wardClickListener);
                        } else {
                            noItemText.setVisibility(View.VISIBLE);
                            wardRecyclerView.setVisibility(View.GONE);
                            switchLayout.setVisibility(View.GONE);
                        }
                        // LogIn is sent after every successful summary, whether or not any ward
                        // came back, which refreshes the session fields it stores.
                        logIn();
                    } else {
                        ProgressDialogManager.hide();
                        swipeRefresh.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ProgressDialogManager.hide();
                    swipeRefresh.setRefreshing(false);
                }
                break;
            case "GetUnReadNotificationCount":
                try {
                    response = intent.getExtras().getString(key, "");
                    JSONObject jsonObject = new JSONObject(response);
                    responseCode = jsonObject.getString("statusCode");
                    if (responseCode.equals("S001")) {
                        // The count is read from the first element of the response array. An empty
                        // array throws, the catch prints it, and the badge stays as it was.
                        String notificationCount = jsonObject.getJSONArray("response").getJSONObject(0).getString(AppUtils.notificationUnReadCountKey);
                        SessionPrefs.setNotificationCount(ActivityWardSelection.this, notificationCount);
                        // The value is saved to SessionPrefs first. Then "" or "0" hides the
                        // badge, while "3", for example, shows the badge with 3.
                        if (notificationCount.isEmpty() || notificationCount.equals("0")) {
                            toolbarHelper.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_COUNT);
                        } else {
                            toolbarHelper.showView(CustomToolbar.ToolbarElement.NOTIFICATION_COUNT);
                            toolbarHelper.setNotificationCount(notificationCount);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "SaveTokenDetails":
                try {
                    response = intent.getExtras().getString(key, "");
                    JSONObject jsonObject = new JSONObject(response);
                    responseCode = jsonObject.getString("statusCode");
                    success = responseCode.equals("S001");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "LogIn":
                try {
                    response = intent.getExtras().getString(key, "");
                    JSONObject jsonObject = new JSONObject(response);
                        responseCode = jsonObject.getString("statusCode");
                        // Both S001 and L002 lead to every profile field being decrypted and
                        // saved. Any other code shows the auto-login error dialog.
                        if (responseCode.equals("S001") || responseCode.equals("L002")) {
                            JSONObject responseObject = jsonObject.getJSONObject("response");
                            // Each field is decrypted before it is saved. A missing key throws
                            // inside the try, and the fields after it are not saved.
                            SessionPrefs.setUserId(ActivityWardSelection.this, CryptoUtils.decrypt(responseObject.getString("userId")));
                            SessionPrefs.setUserName(ActivityWardSelection.this, CryptoUtils.decrypt(responseObject.getString("loginName")));
                            SessionPrefs.setFullName(ActivityWardSelection.this, CryptoUtils.decrypt(responseObject.getString("fullName")));
                            SessionPrefs.setMobileNumber(ActivityWardSelection.this, CryptoUtils.decrypt(responseObject.getString("mobileNumber")));
                            SessionPrefs.setAddress(ActivityWardSelection.this, CryptoUtils.decrypt(responseObject.getString("address")));
                            SessionPrefs.setPhoto(ActivityWardSelection.this, CryptoUtils.decrypt(responseObject.getString("photo")));
                            SessionPrefs.setUserType(ActivityWardSelection.this, (CryptoUtils.decrypt(responseObject.getString("userType"))));
                            SessionPrefs.setDateOfBirth(ActivityWardSelection.this, CryptoUtils.decrypt(responseObject.getString("dob")));
                            SessionPrefs.setLastName(ActivityWardSelection.this, CryptoUtils.decrypt(responseObject.getString("lastName")));
                            SessionPrefs.setFirstName(ActivityWardSelection.this, CryptoUtils.decrypt(responseObject.getString("firstName")));
                            SessionPrefs.setEmail(ActivityWardSelection.this, CryptoUtils.decrypt(responseObject.getString("email")));

                            SessionPrefs.setSecurityQuestion(ActivityWardSelection.this, CryptoUtils.decrypt(responseObject.getString("securityQuestion")));
                            SessionPrefs.setSecurityAnswer(ActivityWardSelection.this, CryptoUtils.decrypt(responseObject.getString("securityAnswer")));
                            SessionPrefs.setIsFirstTimePasswordUpdated(ActivityWardSelection.this, CryptoUtils.decrypt(responseObject.getString("isFirstTimePasswordUpdated")));
                            SessionPrefs.setOrganizationId(ActivityWardSelection.this, CryptoUtils.decrypt(responseObject.getString("organizationId")));
                            SessionPrefs.setOrganizationLogo(ActivityWardSelection.this, CryptoUtils.decrypt(responseObject.getString("organizationLogo")));
                            // The organization logo is set only once a non-empty logo path has
                            // been saved from this reply.
                            if(toolbarHelper != null && !SessionPrefs.getOrganizationLogo(ActivityWardSelection.this).isEmpty()) {
                                toolbarHelper.setIcon(CustomToolbar.ToolbarElement.ORGANIZATION_LOGO, R.drawable.ic_logo_small);
                            }
                            ProgressDialogManager.hide();
                        }
                        else {
                            // Automatic login failed: clear the session and go back to the login screen.
                            ProgressDialogManager.hide();
                            MessageDialogs.showMessageDialog(this, getResources().getString(R.string.auto_login_error), getResources().getString(R.string.Login_failed), getResources().getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SessionPrefs.setUserId(ActivityWardSelection.this, "");
                                    SessionPrefs.setPassword(ActivityWardSelection.this, "");
                                    SessionPrefs.setUserName(ActivityWardSelection.this, "");
                                    Intent intent = new Intent(ActivityWardSelection.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }, null, null);
                        }

                } catch (Exception er) {
                    er.printStackTrace();
                }
                break;
        }
    }

    /**
     * Records one stretch on a tab. Tab 0 takes moduleId and pageId from overviewTracker, and any
     * other value takes them from assessmentTracker; the stored organization and user ids are
     * added. Any exception raised while building or saving the event is caught here, so it does
     * not propagate into onPause or a toggle tap.
     */
    public void saveActivityLog(String startTime, String endTime, int tab) {
        try{
            AnalyticsEvent myEvent = new AnalyticsEvent();
            myEvent.endTime = endTime;
            myEvent.startTime = startTime;
            myEvent.moduleId = tab==0?overviewTracker.parentId:assessmentTracker.parentId;
            myEvent.pageId = tab==0?overviewTracker.id:assessmentTracker.id;
            myEvent.organizationId = SessionPrefs.getOrganizationId(this);
            myEvent.userId = SessionPrefs.getUserId(this);
            analyticsTracker.saveTrackingRequest(myEvent);

        }catch (Exception err){
            err.getMessage();
        }
    }
    /**
     * Looks up the platform dimen status_bar_height by name. getIdentifier returns 0 when no such
     * resource exists, and the method then returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            SessionPrefs.setUserId(this, "");
            SessionPrefs.setPassword(this, "");
            SessionPrefs.setUserName(this, "");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_ward_selection);
        screenTag = ActivityWardSelection.class.getName();
        // The receiver is registered before loadWardSummary sends the first request, so this
        // screen is already listening when the reply is broadcast.
        resultReceiver = new WeakIntentReceiver(this);
        IntentFilter filter = new IntentFilter(screenTag);
        registerReceiver(resultReceiver, filter);
        if (!SessionPrefs.getEmptyKey(this).isEmpty()) {
            userType = SessionPrefs.getEmptyKey(this);
        }
        bindViews();
        // Runs after bindViews, so the style tags set there are already on the views when the root
        // view is walked.
        TextStyler.getInstance().applyStyles(this, getWindow().getDecorView().getRootView(), true);
        // Stores the starting tab, 0, as the string "0".
        SessionPrefs.setIsAssessment(this, String.valueOf(selectedTab));
        // AppUtils.enabled is false while this screen exists; onDestroy sets it back to true.
        AppUtils.enabled = false;
        displayMetrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
        computeScreenDiagonal();
        // On API 21 and above, the statusBar view is sized to the system status bar height, or to
        // 0 if the dimen is not found.
        if (Build.VERSION.SDK_INT >= 21) {
            int densityDpi = displayMetrics.densityDpi;
            RelativeLayout mStatusBar = findViewById(R.id.statusBar);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mStatusBar.getLayoutParams();
            layoutParams.height = getStatusBarHeight();
            mStatusBar.setLayoutParams(layoutParams);
        }
        analyticsTracker = new TrackingStore(this);
        overviewTracker = analyticsTracker.findModuleByName("Overview_ActivityWardSelection");
        assessmentTracker = analyticsTracker.findModuleByName("Assessment_ActivityWardSelection");

        updateUserInfo();
        // First summary load, for tab 0, with the progress dialog. A successful reply then
        // triggers LogIn.
        loadWardSummary(selectedTab, true);
        android.support.v7.app.ActionBarDrawerToggle drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.open_drawer, R.string.open_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // The toggle's own drawer indicator is turned off, so the drawer is opened through the
        // toolbar's navigation icon, wired to openDrawerListener.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        overviewPortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppUtils.isNetworkAvailable(ActivityWardSelection.this)) {
                    // Accepted only while Assessment is current (toggleRight false) and no
                    // animation or refresh is running. The Assessment stretch is logged before
                    // selectedTab changes, so saveActivityLog receives tab 1 for it.
                    if (!toggleRight && !animating && !loading) {
                        animating = true;
                        endTime=AppUtils.currentTimestamp();
                        saveActivityLog(startTime,endTime,selectedTab);
                        startTime=AppUtils.currentTimestamp();
                        selectedTab = 0;
                        SessionPrefs.setIsAssessment(ActivityWardSelection.this, String.valueOf(selectedTab));
                        TranslateAnimation translateAnimation =
                                new TranslateAnimation(toggleView.getWidth(), 0, 0, 0);
                        translateAnimation.setDuration(200);
                        translateAnimation.setFillAfter(true);
                        translateAnimation.setInterpolator(new AccelerateInterpolator());
                        toggleView.startAnimation(translateAnimation);
                        animateToggle(view, 80, assessmentText);
                    }
                } else {
                    AppUtils.showNetworkError(ActivityWardSelection.this);
                }
            }
        });

        assessmentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppUtils.isNetworkAvailable(ActivityWardSelection.this)) {
                    // Mirrors the Overview tap. It is accepted only while Overview is current,
                    // logs the Overview stretch with tab 0, and then slides the indicator from its
                    // origin to one width right, where fillAfter holds it.
                    if (toggleRight && !animating && !loading) {
                        animating = true;
                        endTime=AppUtils.currentTimestamp();
                        saveActivityLog(startTime,endTime,selectedTab);
                        startTime=AppUtils.currentTimestamp();
                        selectedTab = 1;
                        SessionPrefs.setIsAssessment(ActivityWardSelection.this, String.valueOf(selectedTab));
                        TranslateAnimation translateAnimation =
                                new TranslateAnimation(0, toggleView.getWidth(), 0, 0);
                        translateAnimation.setDuration(200);
                        translateAnimation.setFillAfter(true);
                        translateAnimation.setInterpolator(new AccelerateInterpolator());
                        toggleView.startAnimation(translateAnimation);
                        animateToggle(view, 80, overviewPortText);

                    }
                } else {
                    AppUtils.showNetworkError(ActivityWardSelection.this);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the AppUtils flag that onCreate cleared.
        AppUtils.enabled = true;
        Log.e("WardSelection","On destroy");
        unregisterReceiver(resultReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer first and otherwise finishes the activity. Returning true
        // skips the default back handling in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the stretch opened in onResume or at the last toggle and logs it under the
        // current tab.
        endTime=AppUtils.currentTimestamp();
        saveActivityLog(startTime,endTime,selectedTab);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // wards is static and stays null until a summary reply sets it. When it is null on
        // restart, a new instance of this screen is started and this one is finished, so loading
        // begins again from onCreate.
        if(wards == null) {
            Intent intent = new Intent(this, ActivityWardSelection.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens a new timed stretch that onPause or the next toggle tap will close.
        startTime=AppUtils.currentTimestamp();
        Log.e("WardSelection","On resume");
        try {
            // On each resume, when online, the unread count is requested again and the Firebase
            // token is sent again. Both replies come back through handleIntent.
            if(AppUtils.isNetworkAvailable(this)) {
                EncryptedBroadcaster encryptedBroadcaster = new EncryptedBroadcaster(getApplicationContext(), screenTag, "GetUnReadNotificationCount", null);
                encryptedBroadcaster.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.unreadNotificationCountUrl, buildNotificationCountBody());
                EncryptedBroadcaster tokenBroadcaster = new EncryptedBroadcaster(getApplicationContext(), screenTag, "SaveTokenDetails", null);
                tokenBroadcaster.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.saveTokenDetailsUrl, buildTokenBody());
            }
            if(!SessionPrefs.getPhoto(ActivityWardSelection.this).isEmpty()) {
                String url = ApiEndpoints.rootRepositoryUrl + SessionPrefs.getPhoto(ActivityWardSelection.this);
                RequestCreator requestCreator = Picasso.with(this).load(url);
                // BitmapScaler(1024, 768) is applied as a Picasso transform, along with resize(60,
                // 60). With no stored path, the default icon is set directly, so the view does not
                // keep an earlier image.
                requestCreator.transform(new BitmapScaler(1024, 768));
                requestCreator.placeholder(R.drawable.ic_user_default);
                requestCreator.error(R.drawable.ic_user_default);
                requestCreator.resize(60, 60);
                requestCreator.into(userImageView);
            } else {
                userImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_default));
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
        updateUserInfo();
        // A root check is started on every resume, after the profile header has been refreshed.
        RootDetector rootDetector = new RootDetector();
        rootDetector.startRootCheck(this);
    }
}
