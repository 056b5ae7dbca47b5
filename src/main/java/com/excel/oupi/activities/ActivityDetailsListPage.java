/*
 * Shows one subject's activities for a student and lets the user filter them by status. onCreate
 * reads the student, subject, teacher and date range from the launching intent, binds the views,
 * and posts a request through EncryptedBroadcaster. The reply comes back as a broadcast whose
 * action is this class's name, and the registered WeakIntentReceiver hands it to handleIntent.
 * handleIntent turns the JSON reply into the shared activities list and installs the list and
 * filter adapters; the filter listener later rebuilds the list adapter from that same list without
 * sending a new request. The startDate and endDate fields feed the request first, and onResume and
 * onPause then reuse them as visit timestamps for sendAnalytics.
 */
package com.excel.oupi.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import app.tracking.AnalyticsEvent;
import app.tracking.ModuleInfo;
import app.tracking.TrackingStore;
import app.ui.style.TextStyler;

import com.android.volley.Request;
import com.excel.oupi.common.CustomToolbar;
import com.excel.oupi.notification.NotificationActivity;
import com.excel.oupi.parentapp.R;
import com.excel.oupi.usageReport.UsageReportActivity;

import model.ActivityItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import io.fabric.sdk.android.Fabric;
import com.crashlytics.android.Crashlytics;

public class ActivityDetailsListPage extends AppCompatActivity implements IntentListener{

    private RecyclerView activitiesRecyclerView, filterRecyclerView;
    private BroadcastReceiver resultReceiver;
    private RelativeLayout legendsLayout, filterLayout;
    private ActivityDetailAdapter activityAdapter;
    private FilterAdapter filterAdapter;
    /**
     * Full list from the last successful reply, and null until then. Filtering never changes this
     * list; it only builds new lists from it, so choosing All brings back every item.
     */
    private ArrayList<ActivityItem> activities;
    private TextView subjectNameText,teacherNameText, completedLegendText, pendingLegendText, notStartedLegendText, overdueLegendText, noItemText;
    private ImageView showLegendsIcon, filterCancelIcon;
    private FloatingActionButton fabFilter;
    /**
     * Built once in initFilterItems. Each item's subtitle holds the status code that filter
     * matches, and the filter adapter reports a click by the item's position in this list.
     */
    private ArrayList<FilterItem> filterItems;
    private Toolbar toolbar;
    /**
     * 0 while the subject and teacher names show, 1 while the legend panel shows in their place.
     */
    private int legendsVisibleState = 0;
    /**
     * startDate and endDate hold the intent's date range only until the first onResume and onPause
     * overwrite them with timestamps. pageName is both the receiver's action and the reply target
     * given to EncryptedBroadcaster.
     */
    private String pageName = "",startDate = "",endDate = "",studentId = "",subjectId = "", subjectName = "", teacherName = "",teacherId = "";

    ModuleInfo trackingModule;
    TrackingStore trackingStore;


    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closePage();
        }
    };

    /**
     * Opens the notification page with nType "nTypeWard" only when a network is available;
     * otherwise it shows the network error and does not navigate.
     */
    View.OnClickListener notificationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkAvailable(ActivityDetailsListPage.this)) {
                Intent intent = new Intent(ActivityDetailsListPage.this, NotificationActivity.class);
                intent.putExtra("nType", "nTypeWard");
                startActivity(intent);
            } else {
                AppUtils.showNetworkError(ActivityDetailsListPage.this);
            }
        }
    };

    /**
     * Same network check as the notification listener, but it opens the usage report page with no
     * extras.
     */
    View.OnClickListener usageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkAvailable(ActivityDetailsListPage.this)) {
                Intent intent = new Intent(ActivityDetailsListPage.this, UsageReportActivity.class);
                startActivity(intent);
            } else {
                AppUtils.showNetworkError(ActivityDetailsListPage.this);
            }
        }
    };


    /**
     * Rebuilds the list from the in-memory activities without a new request, though it still needs
     * a network connection and shows the network error otherwise. Subtitle "5" (All) shows the
     * full list, and any other code keeps only the items whose activityStatus equals it. Example:
     * with statuses 1, 4, 1, 3, Completed ("1") gives the two "1" items and Overdue ("3") gives
     * one. This listener is attached only after a non-empty reply, so activities is set whenever
     * it runs.
     */
    private FilterAdapter.FilterClickListener filterSelectListener = new FilterAdapter.FilterClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            if (AppUtils.isNetworkAvailable(ActivityDetailsListPage.this)) {
                String filterType = filterItems.get(position).getSubtitle();
                if (!filterType.equals("5")) {
                    ArrayList<ActivityItem> filteredActivities = new ArrayList<>();
                    for (int i = 0; i < activities.size(); i++) {
                        if (activities.get(i).activityStatus.equals(filterType)) {
                            filteredActivities.add(activities.get(i));
                        }
                    }
                    // the "2" filter also lists the activities with status "1"
                    if (filterType.equals("2")) {
                        for (int i = 0; i < activities.size(); i++) {
                            if (activities.get(i).activityStatus.equals("1")) {
                                filteredActivities.add(activities.get(i));
                            }
                        }
                    }
                    // An empty result hides the list and shows the no-item text instead of an
                    // empty list. The filter panel closes after the list is updated in either
                    // case.
                    if (filteredActivities.size() != 0) {
                        activityAdapter = new ActivityDetailAdapter(ActivityDetailsListPage.this, filteredActivities);
                        activitiesRecyclerView.setAdapter(activityAdapter);
                        activityAdapter.refresh();
                        activitiesRecyclerView.setVisibility(View.VISIBLE);
                        noItemText.setVisibility(View.GONE);
                    } else {
                        noItemText.setVisibility(View.VISIBLE);
                        noItemText.setText("No activities found...!");
                        activitiesRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    activitiesRecyclerView.setVisibility(View.VISIBLE);
                    noItemText.setVisibility(View.GONE);
                    activityAdapter = new ActivityDetailAdapter(ActivityDetailsListPage.this, activities);
                    activitiesRecyclerView.setAdapter(activityAdapter);
                }
                filterLayout.setVisibility(View.GONE);
            } else {
                AppUtils.showNetworkError(ActivityDetailsListPage.this);
            }
        }
    };

    /**
     * Toggles on legendsVisibleState. The names become INVISIBLE, not GONE, so they keep their
     * space and the layout does not shift while the legend panel shows over them.
     */
    private View.OnClickListener legendsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (legendsVisibleState == 0) {
                legendsVisibleState = 1;
                legendsLayout.setVisibility(View.VISIBLE);
                teacherNameText.setVisibility(View.INVISIBLE);
                subjectNameText.setVisibility(View.INVISIBLE);
            } else {
                legendsVisibleState = 0;
                legendsLayout.setVisibility(View.GONE);
                teacherNameText.setVisibility(View.VISIBLE);
                subjectNameText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The floating button opens the filter panel and the cancel icon closes it. Neither one
     * changes the list that is currently shown.
     */
    private View.OnClickListener showFilterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            filterLayout.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener hideFilterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            filterLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Builds the POST body for the activities request from the values read in onCreate, so it must
     * run before onResume replaces startDate and endDate. isAssessment is sent as an integer
     * parsed from the stored string flag, so "1" goes out as 1. A JSONException is printed, and
     * the object built so far is still returned.
     */
    private JSONObject buildRequestParams() {
        JSONObject param = new JSONObject();
        try {
            param.put("studentId", studentId);
            param.put("subjectId", subjectId);
            param.put("startDate", startDate);
            param.put("endDate", endDate);
            param.put("teacherId",teacherId);
            param.put("isAssessment",Integer.valueOf(SessionPrefs.getIsAssessment(ActivityDetailsListPage.this)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Creates four filter entries in the order Completed, Not started, Overdue, All, with
     * subtitles "1", "4", "3" and "5". The listener reads the subtitle at the clicked position, so
     * reordering this list changes which code a position matches. All starts selected, which
     * matches the full list shown after the reply. The overdue label follows the assessment flag
     * the same way the overdue legend does in onCreate.
     */
    private void initFilterItems() {
        filterItems = new ArrayList<>();
        FilterItem filterItem = new FilterItem();
        filterItem.setSelected(false);
        filterItem.setIconResId(R.drawable.round_button_completed);
        filterItem.setName(getResources().getString(R.string.completed_text));
        filterItem.setSubtitle("1");
        FilterItem filterItem1 = new FilterItem();
        filterItem1.setSelected(false);
        filterItem1.setIconResId(R.drawable.round_button_not_started);
        filterItem1.setName(getResources().getString(R.string.not_started_text));
        filterItem1.setSubtitle("4");
        FilterItem filterItem2 = new FilterItem();
        filterItem2.setSelected(false);
        filterItem2.setIconResId(R.drawable.round_button_over_due);
        if (SessionPrefs.getIsAssessment(ActivityDetailsListPage.this).equals("0")) {
            filterItem2.setName(getResources().getString(R.string.overdue_text));
        }
        else {
            filterItem2.setName(getResources().getString(R.string.overdue));
        }
        filterItem2.setSubtitle("3");
        FilterItem filterItem3 = new FilterItem();
        filterItem3.setSelected(true);
        filterItem3.setIconResId(R.drawable.round_button_all);
        filterItem3.setName(getResources().getString(R.string.all_text));
        filterItem3.setSubtitle("5");

        filterItems.add(filterItem);
        filterItems.add(filterItem1);
        filterItems.add(filterItem2);
        filterItems.add(filterItem3);
    }

    /**
     * Shows only the back icon and the header, and the back icon closes the page through
     * backClickListener. The notification count is still set even though its view is hidden here.
     */
    private void setupToolbar() {
        CustomToolbar customToolbar = new CustomToolbar(this, toolbar, R.layout.custom_toolbar);
        customToolbar.setIcon(CustomToolbar.ToolbarElement.NAVIGATION_ICON, R.drawable.ic_back);
        customToolbar.hideView(CustomToolbar.ToolbarElement.LOGO);
        customToolbar.showView(CustomToolbar.ToolbarElement.HEADER);
        customToolbar.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
        customToolbar.hideView(CustomToolbar.ToolbarElement.USAGE_REPORT_ICON);
        customToolbar.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_COUNT);
        customToolbar.setIconClickListener(CustomToolbar.ToolbarElement.NAVIGATION_ICON, backClickListener);
        customToolbar.setHeaderText("Activities");
        customToolbar.setNotificationCount(SessionPrefs.getNotificationCount(ActivityDetailsListPage.this));
    }

    /**
     * Finds and configures the views and calls setupToolbar last, so it must run before onCreate
     * touches any text view. Each styled text view gets a style name tagged under R.id.textStyles.
     * onCreate runs TextStyler.applyStyles on the root view only after this method has set those
     * tags.
     */
    private void bindViews() {
        activitiesRecyclerView = findViewById(R.id.activities_detail_recyclerview);
        activitiesRecyclerView.setHasFixedSize(true);
        activitiesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        Parcelable recyclerViewState;
        recyclerViewState = activitiesRecyclerView.getLayoutManager().onSaveInstanceState(); //save recyclerview state
        activitiesRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);  //restore recyclerview state
        legendsLayout = findViewById(R.id.legends_layout);
        subjectNameText = findViewById(R.id.activities_detail_subject_name);
        subjectNameText.setTag(R.id.textStyles, getResources().getString(R.string.activity_subject_name));
        teacherNameText = findViewById(R.id.activities_detail_subject_teacher);
        teacherNameText.setTag(R.id.textStyles, getResources().getString(R.string.activity_teacher_name));
        showLegendsIcon = findViewById(R.id.show_legends_icon);
        showLegendsIcon.setOnClickListener(legendsClickListener);
        filterLayout = findViewById(R.id.filter_layout);
        filterCancelIcon = findViewById(R.id.filter_cancel_icon);
        filterCancelIcon.setOnClickListener(hideFilterListener);
        fabFilter = findViewById(R.id.filter_floating_action_button);
        fabFilter.setOnClickListener(showFilterListener);
        completedLegendText = findViewById(R.id.completed_legend_text);
        completedLegendText.setTag(R.id.textStyles, getResources().getString(R.string.activity_detail_legends_text));
        pendingLegendText = findViewById(R.id.pending_legend_text);
        pendingLegendText.setTag(R.id.textStyles, getResources().getString(R.string.activity_detail_legends_text));
        notStartedLegendText = findViewById(R.id.not_started_legend_text);
        notStartedLegendText.setTag(R.id.textStyles, getResources().getString(R.string.activity_detail_legends_text));
        overdueLegendText = findViewById(R.id.overdue_legend_text);
        overdueLegendText.setTag(R.id.textStyles, getResources().getString(R.string.activity_detail_legends_text));
        noItemText = findViewById(R.id.textViewNoItem);
        noItemText.setTag(R.id.textStyles, getResources().getString(R.string.no_data_text));
        filterRecyclerView = findViewById(R.id.filter_recyclerview);
        filterRecyclerView.setHasFixedSize(true);
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        toolbar = findViewById(R.id.activity_detail_toolbar);
        setupToolbar();
    }

    private void closePage() {
        finish();
    }

    @Override
    public void handleIntent(Intent intent) {
        // parcelType names the extra that holds the payload. For example, parcelType
        // "GetSubjectActivities" means the JSON reply is the string stored under
        // "GetSubjectActivities". A missing parcelType gives empty strings, which fall through to
        // the default case and change nothing.
        String parcelName = intent.getExtras().getString("parcelType", "");
        String parcelValue = intent.getExtras().getString(parcelName, "");
        // A payload of "serviceError" means the request failed. The progress dialog shown in
        // onCreate is hidden, and an error message replaces the list update.
        if (parcelValue.equals("serviceError")) {
            ProgressDialogManager.hide();
            ProgressDialogManager.hide();
            MessageDialogs.showMessageDialog(this, getResources().getString(R.string.service_error), getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
        } else {
            switch (parcelName) {
                case "GetSubjectActivities":
                    try {
                        JSONObject jsonObject = new JSONObject(parcelValue);
                        String statusCode = jsonObject.getString("statusCode");
                        // Only status "S001" counts as success. Any other code shows the
                        // no-subjects message and leaves the shown list and adapters as they were.
                        if (statusCode.equals("S001")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("response");
                            // A fresh list replaces any earlier one, so a second reply does not
                            // append to the first.
                            activities = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                ActivityItem item = new ActivityItem();
                                // getString throws when a key is absent, and one bad element drops
                                // the whole response into the catch below, which reports a service
                                // error.
                                item.activityOrder = json.getString(AppUtils.activityOrderKey);
                                item.activityId = json.getString(AppUtils.activityIdKey);
                                item.activityName = json.getString(AppUtils.activityNameKey);
                                item.activityType = json.getString(AppUtils.activityTypeKey);
                                item.chapterName = json.getString(AppUtils.chapterNameKey);
                                item.activityStatus = json.getString(AppUtils.activityStatusKey);
                                item.obtainedMarks = json.getString(AppUtils.obtainedMarksKey);
                                item.totalMarks = json.getString(AppUtils.totalMarksKey);
                                item.startDate = json.getString(AppUtils.startDateAltKey);
                                item.endDate = json.getString(AppUtils.endDateAltKey);
                                item.lessonName = json.getString(AppUtils.lessonNameKey);
                                item.contentType = json.getString(AppUtils.contentTypeKey);
                                item.isLateSubmitted = json.getString(AppUtils.isLateSubmittedKey);
                                activities.add(item);
                            }
                            ProgressDialogManager.hide();
                            // Only a non-empty reply shows both lists and creates the filter
                            // adapter with its listener. Until then the filter panel has no items
                            // to click.
                            if (activities.size() != 0) {
                                activitiesRecyclerView.setVisibility(View.VISIBLE);
                                noItemText.setVisibility(View.GONE);
                                filterRecyclerView.setVisibility(View.VISIBLE);
                                activityAdapter = new ActivityDetailAdapter(this, activities);
                                activitiesRecyclerView.setAdapter(activityAdapter);
                                filterAdapter = new FilterAdapter(this, filterItems);
                                filterRecyclerView.setAdapter(filterAdapter);
                                filterAdapter.setListener(filterSelectListener);
                            }
                            else {
                                // An empty response array hides both lists and also shows the
                                // no-subjects dialog.
                                noItemText.setVisibility(View.VISIBLE);
                                noItemText.setText("No activities found...!");
                                activitiesRecyclerView.setVisibility(View.GONE);
                                filterRecyclerView.setVisibility(View.GONE);
                                MessageDialogs.showMessageDialog(ActivityDetailsListPage.this, getResources().getString(R.string.no_subjects), getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
                            }
                        }
                        else {
                            ProgressDialogManager.hide();
                            MessageDialogs.showMessageDialog(ActivityDetailsListPage.this, getResources().getString(R.string.no_subjects), getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ProgressDialogManager.hide();
                        MessageDialogs.showMessageDialog(this, getResources().getString(R.string.service_error), getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores one tracking record for the time between onResume and onPause. trackingModule is set
     * only when the assessment flag is "0" or "1"; for any other value the trackingModule access
     * throws, and the catch below drops the record.
     */
    public void sendAnalytics(String startTimestamp, String endTimestamp) {
        try {
            AnalyticsEvent event = new AnalyticsEvent();
            event.endTime = endTimestamp;
            event.startTime = startTimestamp;
            event.moduleId = trackingModule.parentId;
            event.pageId = trackingModule.id;
            event.organizationId = SessionPrefs.getOrganizationId(ActivityDetailsListPage.this);
            event.userId = SessionPrefs.getUserId(ActivityDetailsListPage.this);
            trackingStore.saveTrackingRequest(event);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activities_detail_page);
        pageName = ActivityDetailsListPage.class.getName();
        // The receiver uses the same pageName that is passed to EncryptedBroadcaster below, so the
        // request's reply reaches handleIntent. onDestroy unregisters it.
        resultReceiver = new WeakIntentReceiver(this);
        registerReceiver(resultReceiver, new IntentFilter(pageName));
        try {
            // Each value falls back to an empty string when its extra is absent. If the extras
            // bundle itself is missing, the exception is printed and finish is called.
            startDate = getIntent().getExtras().getString(AppUtils.startDateKey, "");
            endDate = getIntent().getExtras().getString(AppUtils.endDateKey, "");
            studentId = getIntent().getExtras().getString(AppUtils.studentIdKey, "");
            subjectId = getIntent().getExtras().getString(AppUtils.subjectIdCapKey, "");
            subjectName = getIntent().getExtras().getString(AppUtils.subjectNameCapKey, "");
            teacherName = getIntent().getExtras().getString(AppUtils.subjectTeacherKey, "");
            teacherId = getIntent().getExtras().getString(AppUtils.teacherIdAltKey, "");
        }
        catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        if (studentId == null || studentId.isEmpty()) {
            finish();
        }
        bindViews();
        if (!subjectName.isEmpty()) {
            subjectNameText.setText(subjectName);
        }
        else {
            subjectNameText.setText("");
        }
        if (!teacherName.isEmpty()) {
            teacherNameText.setText(teacherName);
        }
        else {
            teacherNameText.setText("");
        }
        // Runs after bindViews, so the style tags are already on the text views when styles are
        // applied.
        TextStyler.getInstance().applyStyles(this, this.getWindow().getDecorView().getRootView(), true);
        initFilterItems();
        // Both lists stay hidden and a progress dialog shows until handleIntent processes the
        // reply; the success, failure and serviceError paths there each hide the dialog. Without a
        // network no request is sent, and only the network error is shown.
        if (AppUtils.isNetworkAvailable(ActivityDetailsListPage.this)) {
            filterRecyclerView.setVisibility(View.GONE);
            activitiesRecyclerView.setVisibility(View.GONE);
            ProgressDialogManager.showWithMessage(this, getResources().getString(R.string.please_wait));
            // "GetSubjectActivities" is the name handleIntent matches in its switch to parse this
            // reply.
            new EncryptedBroadcaster(this.getApplicationContext(), pageName, "GetSubjectActivities", null).sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST,
                    ApiEndpoints.subjectActivitiesUrl,
                    buildRequestParams());
        } else {
            AppUtils.showNetworkError(this);
        }
        // The overdue legend label follows the assessment flag, using the same strings as the
        // overdue filter item.
        if (SessionPrefs.getIsAssessment(ActivityDetailsListPage.this).equals("0")) {
            overdueLegendText.setText(getResources().getString(R.string.overdue_text));
        }
        else {
            overdueLegendText.setText(getResources().getString(R.string.overdue));
        }
        trackingStore = new TrackingStore(this);
        // The tracking module is looked up by a name fixed per assessment mode. With any other
        // flag value, trackingModule stays null.
        if (SessionPrefs.getIsAssessment(ActivityDetailsListPage.this).equals("0")) {
            trackingModule = trackingStore.findModuleByName("Overview_ActivityDetailsListPage");
        }
        else if (SessionPrefs.getIsAssessment(ActivityDetailsListPage.this).equals("1")) {
            trackingModule = trackingStore.findModuleByName("Assessment_ActivityDetailsListPage");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so the receiver is released together
        // with the page.
        this.unregisterReceiver(this.resultReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page and returns true to consume the key. Every other key goes to the
        // default handling.
        switch ( keyCode ) {
            case KeyEvent.KEYCODE_BACK :
                closePage();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Together with the startDate set in onResume, this bounds one visit. For example, a
        // resume followed by a pause stores one event that spans the time the page was shown.
        endDate = AppUtils.currentTimestamp();
        sendAnalytics(startDate, endDate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Overwrites the intent's start date. The request has already gone out in onCreate, which
        // runs before the first onResume.
        startDate = AppUtils.currentTimestamp();
    }

}
