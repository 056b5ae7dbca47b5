/*
 * Shows one student's dashboard: an overall percentage circle, a sideways list of subject points,
 * the name and photo, a two-page tab pager, a toolbar with back, notification and usage-report
 * icons, and a PAL entry for some class levels. onCreate takes the student out of a parcelable
 * list in the intent extras and finishes at once if that fails. Each onResume posts an
 * unread-count request whose action is this class's name, the same action the receiver is
 * registered for. handleIntent turns a matching reply into the toolbar badge. Each span from
 * resume to pause is saved as a tracking event in onPause.
 */
package com.excel.oupi.dashboard;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.bridge.EncryptedBroadcaster;
import app.bridge.IntentListener;
import app.bridge.ResponseType;
import app.bridge.WeakIntentReceiver;
import app.storage.ApiEndpoints;
import app.storage.AppUtils;
import app.storage.SessionPrefs;
import app.tracking.AnalyticsEvent;
import app.tracking.ModuleInfo;
import app.tracking.TrackingStore;
import app.ui.style.TextStyler;

import com.android.volley.Request;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.excel.oupi.activities.PALActivity;
import com.excel.oupi.common.CirclePercentView;
import com.excel.oupi.common.CustomToolbar;
import com.excel.oupi.notification.NotificationActivity;
import com.excel.oupi.parentapp.R;
import com.excel.oupi.usageReport.UsageReportActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import io.fabric.sdk.android.Fabric;
import com.crashlytics.android.Crashlytics;

public class DashboardActivity extends android.support.v7.app.AppCompatActivity implements IntentListener {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager tabPager;
    private CirclePercentView percentView;
    private RecyclerView recyclerView;
    private TextView kidNameText, performanceText;
    private CircleImageView profileImage;
    private ConstraintLayout palNavigateLayout;
    /**
     * Set once in onCreate. bindStudent reads it, and so does buildRequestBody, for the userId
     * sent with every unread-count request.
     */
    private StudentDashboardData student;
    CustomToolbar toolbarHelper;
    private BroadcastReceiver notificationReceiver;
    /**
     * tabType comes from SessionPrefs and chooses both the toolbar header and the tracking module.
     * "0" means overview and "1" means assessment, and any other value selects neither.
     */
    private String tabType,userName,classLevel;
    /**
     * Holds the class name, which serves both as the broadcast action the receiver listens for and
     * as the target passed to EncryptedBroadcaster.
     */
    private String activityName = "";
    private SubjectPointsAdapter subjectAdapter;

    TrackingStore reportClient;
    ModuleInfo reportConfig;
    /**
     * Both stay empty until the first onResume and onPause fill them with AppUtils timestamps.
     * sendReport receives them as the start and end of the span.
     */
    String resumeTime = "";
    String pauseTime = "";


    /**
     * PAL opens only when a network is available and receives the user name under the user-name
     * key. Otherwise the shared network error is shown.
     */
    View.OnClickListener palClickListener = view -> {
        if (AppUtils.isNetworkAvailable(DashboardActivity.this)) {
            Intent palIntent = new Intent(DashboardActivity.this, PALActivity.class);
            palIntent.putExtra(AppUtils.userNameKey,userName);
            startActivity(palIntent);
        }else
            AppUtils.showNetworkError(DashboardActivity.this);
    };
    /**
     * The toolbar back icon takes the same exit path as the hardware back key.
     */
    View.OnClickListener backClickListener = view -> {
        exitScreen();
    };
    /**
     * Opens the notification list with nType set to nTypeWard. Like the other toolbar actions, it
     * only shows the network error when offline.
     */
    View.OnClickListener notificationClickListener = view -> {
        if (AppUtils.isNetworkAvailable(DashboardActivity.this)) {
            Intent notificationIntent = new Intent(DashboardActivity.this, NotificationActivity.class);
            notificationIntent.putExtra("nType", "nTypeWard");
            startActivity(notificationIntent);
        }else
            AppUtils.showNetworkError(DashboardActivity.this);
    };
    View.OnClickListener usageClickListener = view -> {
        if (AppUtils.isNetworkAvailable(DashboardActivity.this)) {
            Intent usageReportActivity = new Intent(DashboardActivity.this, UsageReportActivity.class);
            startActivity(usageReportActivity);
        }else
            AppUtils.showNetworkError(DashboardActivity.this);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_dashboard);
        activityName = DashboardActivity.class.getName();
        // The receiver is registered before the extras are read, so even the early finish paths
        // below leave a registered receiver for onDestroy to unregister.
        notificationReceiver = new WeakIntentReceiver(this);
        registerReceiver(notificationReceiver, new IntentFilter(activityName));

        try {
            // The extras carry the whole ward list under wardObjectKey and an index under
            // positionKey, so a position of 2 picks the third student. Missing extras, an index
            // out of range or a wrong element type all throw and end in the catch, which finishes
            // the activity.
            student = (StudentDashboardData) getIntent().getExtras().getParcelableArrayList(AppUtils.wardObjectKey)
                    .get(getIntent().getExtras().getInt(AppUtils.positionKey));
            tabType = SessionPrefs.getIsAssessment(this);
            userName = getIntent().getExtras().getString(AppUtils.userNameKey);
            classLevel = getIntent().getExtras().getString(AppUtils.classNameKey, "");
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        // A null entry in the list also ends the screen. Returning here keeps initViews and
        // bindStudent from running without a student.
        if(student == null) {
            finish();
            return;
        }
        // initViews must come before the pager setup and TextStyler. It finds tabLayout and
        // tabPager and sets the style tags before applyStyles runs over the window.
        initViews();
        TextStyler.getInstance().applyStyles(this, getWindow().getDecorView().getRootView(), true);

        // The page count is the number of tabs in the layout, and the adapter builds fragments
        // only for positions 0 and 1.
        DashboardPagerAdapter dashboardPagerAdapter = new DashboardPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        tabPager.setAdapter(dashboardPagerAdapter);
        // Swipes move the tab indicator through this listener, and tab taps move the pager through
        // the listener below, which keeps the two in step.
        tabPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabPager.setCurrentItem(tab.getPosition());
                tabLayout.setScrollPosition(tab.getPosition(), 0f, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Report Library....................................
        reportClient = new TrackingStore(this);

        // Looks up the tracking module by name for the current tab type. sendReport later reads
        // its parentId and id.
        if (tabType.equals("0")){
            reportConfig = reportClient.findModuleByName("Overview_DashboardActivity");}
        else if (tabType.equals("1")){
            reportConfig = reportClient.findModuleByName("Assessment_DashboardActivity");}

        bindStudent(student);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(notificationReceiver);
    }

    /**
     * The steps run in order inside one try, and any exception silently stops the rest. A
     * non-numeric or null overallPerformance, for example, leaves the subject list, photo and name
     * unset. A value such as "72.5" becomes 72.5 for the circle.
     */
    private void bindStudent(StudentDashboardData student) {
        try {
            double percent = Double.parseDouble(student.overallPerformance);
            percentView.setPercent(percent);
            subjectAdapter = new SubjectPointsAdapter(this, student.subjects);
            recyclerView.setAdapter(subjectAdapter);
            String imageUrl = student.logoPath;
            // The logo path is appended to the repository root and backslashes become forward
            // slashes, so logos\kid.png turns into rootRepositoryUrl followed by logos/kid.png.
            imageUrl = (ApiEndpoints.rootRepositoryUrl + imageUrl).replace("\\", "/");
            RequestCreator picassoRequest = Picasso.with(this).load(imageUrl);
            // The default user icon covers both loading and a failed load, and fit sizes the image
            // to profileImage.
            picassoRequest.placeholder(R.drawable.ic_user_default);
            picassoRequest.error(R.drawable.ic_user_default);
            picassoRequest.fit();
            picassoRequest.into(profileImage);
            kidNameText.setText(student.firstName + " " + student.lastName);
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        exitScreen();
    }

    /**
     * AppUtils.enabled decides between returning to ward selection and simply finishing.
     */
    private void exitScreen(){
        if(AppUtils.enabled)
            AppUtils.navigateToWardSelection(this);
        else finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here; every other key goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitScreen();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the unread-count body with userId from the student and isParent set to "1". On a
     * JSONException the object comes back with whatever was put before the failure. A null userId
     * leaves that key out, since JSONObject.put with a null value removes the mapping.
     */
    private JSONObject buildRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", student.userId);
            jsonObject.put("isParent", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void initViews() {
        percentView = findViewById(R.id.dashboard_circle_graph);
        recyclerView = findViewById(R.id.dashboard_horizontal_recycler_view);
        // A horizontal, non-reversed layout makes the subject chips scroll sideways. It must be
        // set before bindStudent attaches the adapter.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DashboardActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        tabLayout = findViewById(R.id.dashboard_tab_layout);
        tabPager = findViewById(R.id.dashboard_tab_layout_pager);
        kidNameText = findViewById(R.id.dashboard_kid_name_textview);
        kidNameText.setTag(R.id.textStyles, getResources().getString(R.string.dashboard_kid_name_text));
        performanceText = findViewById(R.id.overall_performance_text);
        performanceText.setTag(R.id.textStyles, getResources().getString(R.string.dashboard_overall_performance_text));
        profileImage = findViewById(R.id.profileImage);
        toolbar = findViewById(R.id.dashboard_toolbar);
        setupToolbar();
        palNavigateLayout = findViewById(R.id.palNavigate);
        palNavigateLayout.setOnClickListener(palClickListener);
        // The PAL entry shows only for class levels VI, VII and VIII. A missing class extra reads
        // as "" and hides it.
        if(classLevel.equals("VI")||classLevel.equals("VII")||classLevel.equals("VIII"))
            palNavigateLayout.setVisibility(View.VISIBLE);
        else
            palNavigateLayout.setVisibility(View.GONE);
    }

    /**
     * The notification count starts hidden, and only handleIntent shows it. The header text
     * depends on tabType, and for any value other than "0" or "1" no header text is set here.
     */
    private void setupToolbar() {
        toolbarHelper = new CustomToolbar(this, toolbar, R.layout.custom_toolbar);
        toolbarHelper.setIcon(CustomToolbar.ToolbarElement.NAVIGATION_ICON, R.drawable.ic_back);
        toolbarHelper.setIcon(CustomToolbar.ToolbarElement.NOTIFICATION_ICON, R.drawable.ic_ward_notification);
        toolbarHelper.hideView(CustomToolbar.ToolbarElement.LOGO);
        toolbarHelper.showView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
        toolbarHelper.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_COUNT);
        toolbarHelper.showView(CustomToolbar.ToolbarElement.USAGE_REPORT_ICON);
        toolbarHelper.showView(CustomToolbar.ToolbarElement.HEADER);
        toolbarHelper.setIcon(CustomToolbar.ToolbarElement.LOGO,R.drawable.ic_logo_small);
        toolbarHelper.setIconClickListener(CustomToolbar.ToolbarElement.NAVIGATION_ICON, backClickListener);
        toolbarHelper.setIconClickListener(CustomToolbar.ToolbarElement.NOTIFICATION_ICON, notificationClickListener);
        toolbarHelper.setIconClickListener(CustomToolbar.ToolbarElement.USAGE_REPORT_ICON, usageClickListener);

        if(tabType.equals("0")){
            toolbarHelper.setHeaderText(getResources().getString(R.string.overview_port_text));
        }
        if(tabType.equals("1")){
            toolbarHelper.setHeaderText(getResources().getString(R.string.assessment_report_text));
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // Only the unread-count message type is handled. Any other parcelType, or none, falls
        // through the switch with no effect.
        String messageType = intent.getExtras().getString("parcelType", "");
        switch (messageType) {
            case "GetUnReadNotificationCount":
                try {
                    JSONObject response = new JSONObject(intent.getExtras().getString(messageType, ""));
                    // Only a statusCode of S001 counts as success. Other replies leave the stored
                    // count and the badge untouched.
                    if (response.getString("statusCode").equals("S001")) {
                        JSONArray notificationInfo = response.getJSONArray("response");
                        // The count is read from the first element of the response array and
                        // stored in SessionPrefs before the badge changes, so a reply of "3" shows
                        // a badge reading 3.
                        String notificationCount = notificationInfo.getJSONObject(0).getString(AppUtils.notificationUnReadCountKey);
                        SessionPrefs.setNotificationCount(DashboardActivity.this, notificationCount);
                        // A count that is empty or "0" hides the badge. Otherwise the badge shows it.
                        if (notificationCount.isEmpty() || notificationCount.equals("0")) {
                            toolbarHelper.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_COUNT);
                        } else {
                            toolbarHelper.showView(CustomToolbar.ToolbarElement.NOTIFICATION_COUNT);
                            toolbarHelper.setNotificationCount(notificationCount);
                        }
                    }
                } catch (Exception e) {
                    // Parsing errors, including an empty response array, are printed and leave the
                    // badge as it was.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The span from the last resume to now is recorded on every pause.
        pauseTime = AppUtils.currentTimestamp();
        sendReport(resumeTime, pauseTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen starts a new tracking span and refreshes the unread count.
        // With no network, no request is sent and the badge keeps its last state.
        resumeTime = AppUtils.currentTimestamp();

        if (AppUtils.isNetworkAvailable(this)) {
            EncryptedBroadcaster broadcaster = new EncryptedBroadcaster(getApplicationContext(), activityName,
                    "GetUnReadNotificationCount", null);
            broadcaster.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.unreadNotificationCountUrl,
                    buildRequestBody());
        }
    }

    //SEND VALUES TO REPORT.................................................................
    public void sendReport(String startTime, String endTime) {
        // Module and page ids come from the tracking module chosen in onCreate, and organization
        // and user ids come from SessionPrefs. Any exception, such as reportConfig being null for
        // an unknown tabType, is swallowed and no event is saved.
        try {
            AnalyticsEvent report = new AnalyticsEvent();
            report.endTime = endTime;
            report.startTime = startTime;
            report.moduleId = reportConfig.parentId;
            report.pageId = reportConfig.id;
            report.organizationId = SessionPrefs.getOrganizationId(this);
            report.userId = SessionPrefs.getUserId(this);
            reportClient.saveTrackingRequest(report);

        } catch (Exception e) {
            e.getMessage();
        }
    }
}
