/*
 * Shows the current ward's overall score beside the class average, then one pair of bars per
 * subject in a horizontal list. onCreate reads the ward id, registers a receiver whose action is
 * this class name, and posts the request through EncryptedBroadcaster. The reply reaches
 * handleIntent, which parses it into a ParcelableCategory and hands the subject entries to
 * PerformanceAdapter. A progress dialog covers the request, and each reply path for it hides the
 * dialog. Separately, onResume and onPause bracket each visible period, and sendUsageRecord stores
 * that period through TrackingStore under the module chosen in onCreate.
 */
package com.excel.oupi.overallperformance;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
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
import com.excel.oupi.common.ActivityEntry;
import com.excel.oupi.common.CustomToolbar;
import com.excel.oupi.common.CustomToolbar.ToolbarElement;
import com.excel.oupi.common.ParcelableCategory;
import com.excel.oupi.notification.NotificationActivity;
import com.excel.oupi.parentapp.R;
import com.excel.oupi.usageReport.UsageReportActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import io.fabric.sdk.android.Fabric;
import com.crashlytics.android.Crashlytics;

public class OverallPerformanceActivityNew extends AppCompatActivity implements IntentListener {

    private RecyclerView performanceRecyclerView;
    private Toolbar toolbar;
    private TextView wardNameText, classPerformanceNameText, noDataText, wardPerformanceCountText, classPerformanceCountText;
    private BroadcastReceiver receiver;
    private ParcelableCategory performanceCategory;
    /**
     * This stays empty until onCreate reads it; a null or empty value closes the screen before any
     * request is sent.
     */
    private String wardId = "";
    TrackingStore trackingStore;
    ModuleInfo moduleInfo;
    /**
     * These are timestamps set by onResume and onPause; each pause records the span since the last
     * resume.
     */
    String startTime="",endTime="";
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    View.OnClickListener notificationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppUtils.isNetworkAvailable(OverallPerformanceActivityNew.this)) {
                Intent notificationIntent = new Intent(OverallPerformanceActivityNew.this, NotificationActivity.class);
                notificationIntent.putExtra("nType","nTypeWard");
                startActivity(notificationIntent);
            } else {
                AppUtils.showNetworkError(OverallPerformanceActivityNew.this);
            }
        }
    };
    View.OnClickListener usageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppUtils.isNetworkAvailable(OverallPerformanceActivityNew.this)) {
                Intent usageIntent= new Intent(OverallPerformanceActivityNew.this, UsageReportActivity.class);
                startActivity(usageIntent);
            } else {
                AppUtils.showNetworkError(OverallPerformanceActivityNew.this);
            }
        }
    };
    /**
     * Sends the ward id as studentId and the stored assessment flag as a number, e.g. the saved
     * string "1" is put as 1.
     */
    private JSONObject buildRequestBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("studentId", this.wardId);
            body.put("isAssessment", Integer.valueOf(SessionPrefs.getIsAssessment(this)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts Crashlytics crash reporting before the layout is built.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_overall_performance_new);
        String name= OverallPerformanceActivityNew.class.getName();
        // The receiver is registered before the ward check and before the request, so the reply
        // has a listener, and onDestroy can unregister it even after an early finish.
        this.receiver = new WeakIntentReceiver(this);
        registerReceiver(this.receiver, new IntentFilter(name));
        try {
            this.wardId = SessionPrefs.getWardId(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.wardId == null || this.wardId.isEmpty()) {
            // finish() only schedules closing, so onCreate stops here and sends no request.
            finish();
            return;
        }
        // bindViews must run before the ward name is set and before applyStyles walks the tagged
        // views.
        bindViews();
        this.wardNameText.setText(SessionPrefs.getWardFirstName(this) + " " + SessionPrefs.getWardSecondName(this));
        TextStyler.getInstance().applyStyles(this, getWindow().getDecorView().getRootView(), true);
        // Without a network no request is sent and the dialog never opens, so the screen keeps its
        // layout defaults.
        if (AppUtils.isNetworkAvailable(this)) {
            ProgressDialogManager.showWithMessage(this, getResources().getString(R.string.please_wait));
            // The broadcaster gets this class name, which is the action the receiver listens for,
            // and the tag "GetOverallPerformance", which handleIntent later finds as parcelType.
            new EncryptedBroadcaster(getApplicationContext(), name, "GetOverallPerformance", null).sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.overallPerformanceUrl, buildRequestBody());
        } else {
            AppUtils.showNetworkError(this);
        }
        trackingStore=new TrackingStore(this);
        // The flags "0" and "1" pick different tracking modules; any other value leaves moduleInfo
        // null, and sendUsageRecord then records nothing.
        if(SessionPrefs.getIsAssessment(this).equals("0")){
            moduleInfo=trackingStore.findModuleByName("Overview_OverallPerformanceActivityNew");
        }else if(SessionPrefs.getIsAssessment(this).equals("1")){
            moduleInfo=trackingStore.findModuleByName("OverallPerformanceActivityNew");
        }
    }

    /**
     * Shows only the back icon and the header; the count is hidden first and is passed to
     * setNotificationCount only when the stored count is non-empty and not "0", e.g. "4".
     */
    private void setupToolbar() {
        CustomToolbar customToolbar = new CustomToolbar(this, this.toolbar, R.layout.custom_toolbar);
        customToolbar.setIcon(ToolbarElement.NAVIGATION_ICON, R.drawable.ic_back);
        customToolbar.hideView(ToolbarElement.LOGO);
        customToolbar.hideView(ToolbarElement.NOTIFICATION_ICON);
        customToolbar.hideView(ToolbarElement.USAGE_REPORT_ICON);
        customToolbar.showView(ToolbarElement.HEADER);
        customToolbar.hideView(ToolbarElement.NOTIFICATION_COUNT);
        customToolbar.setIconClickListener(ToolbarElement.NAVIGATION_ICON, this.backClickListener);
        customToolbar.setHeaderText("Overall Performance");
        String notificationCount = SessionPrefs.getNotificationCount(this);
        if (notificationCount.isEmpty() || notificationCount.equals("0")) {
            customToolbar.hideView(ToolbarElement.NOTIFICATION_COUNT);
            return;
        }
        customToolbar.setNotificationCount(notificationCount);
    }

    /**
     * Each text view gets its style-key tag here; applyStyles in onCreate then walks the whole
     * window.
     */
    private void bindViews() {
        this.performanceRecyclerView = findViewById(R.id.overall_performance_horizontal_recycler_view);
        this.wardNameText = findViewById(R.id.kid_overall_performance_name);
        this.wardNameText.setTag(R.id.textStyles, getResources().getString(R.string.kid_performance_text));
        this.wardPerformanceCountText = findViewById(R.id.kid_overall_performance_count);
        this.wardPerformanceCountText.setTag(R.id.textStyles, getResources().getString(R.string.kid_performance_text));
        this.classPerformanceNameText = findViewById(R.id.class_performance_name);
        this.classPerformanceNameText.setTag(R.id.textStyles, getResources().getString(R.string.class_performance_text));
        this.classPerformanceCountText = findViewById(R.id.overall_class_performance_count);
        this.classPerformanceCountText.setTag(R.id.textStyles, getResources().getString(R.string.class_performance_text));
        this.noDataText = findViewById(R.id.overall_performance_no_date_text_view);
        this.noDataText.setTag(R.id.textStyles, getResources().getString(R.string.no_data_text));
        this.toolbar = findViewById(R.id.overall_performance_toolbar);
        setupToolbar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registration at the start of onCreate, which runs on every path.
        unregisterReceiver(this.receiver);
    }


    @Override
    public void handleIntent(Intent intent) {
        // The extra "parcelType" names the request, and the response text is stored under that
        // same key.
        String parcelType = intent.getExtras().getString("parcelType", "");
        String response = intent.getExtras().getString(parcelType, "");
        // A "serviceError" reply is checked before the type, so it ends any request with the error
        // dialog.
        if (response.equals("serviceError")) {
            ProgressDialogManager.hide();
            MessageDialogs.showMessageDialog(this, getResources().getString(R.string.service_error), this.getResources().getString(R.string.information), this.getResources().getString(R.string.ok), null, null, null);
            return;
        }
        if (parcelType.equals("GetOverallPerformance")) {
            try {
                JSONObject json = new JSONObject(response);
                // Only status code "S001" is processed. Other codes only close the dialog.
                if (json.getString("statusCode").equals("S001")) {
                    // Only the first element of overAllResponse is read; an empty array throws and
                    // goes to the catch below, which shows the service error.
                    JSONObject overall = json.getJSONArray("overAllResponse").getJSONObject(0);
                    this.performanceCategory = new ParcelableCategory();
                    this.performanceCategory.classPerformance = overall.getString(AppUtils.overAllClassPerformanceKey);
                    this.performanceCategory.studentPerformance = overall.getString(AppUtils.overAllStudentPerformanceKey);
                    // Missing keys already throw from getString above; only present-but-empty
                    // values are defaulted to "0" here.
                    if (this.performanceCategory.studentPerformance == null || this.performanceCategory.studentPerformance.isEmpty()) {
                        this.performanceCategory.studentPerformance = "0";
                    }
                    if (this.performanceCategory.classPerformance == null || this.performanceCategory.classPerformance.isEmpty()) {
                        this.performanceCategory.classPerformance = "0";
                    }
                    JSONArray subjectArray = overall.getJSONArray(AppUtils.subjectResponseKey);
                    int length = subjectArray.length();
                    ArrayList<ActivityEntry> entries = new ArrayList<>();
                    // The dialog is hidden before the empty checks so that both early returns
                    // leave no dialog open.
                    ProgressDialogManager.hide();
                    // With no subjects only the list is hidden; the summary views keep their
                    // layout visibility.
                    if (length == 0) {
                        this.performanceRecyclerView.setVisibility(View.GONE);
                        return;
                    }
                    for (int i = 0; i < length; i++) {
                        JSONObject subjectJson = subjectArray.getJSONObject(i);
                        ActivityEntry activityEntry = new ActivityEntry();
                        activityEntry.subjectId = subjectJson.getString(AppUtils.subjectIdKey);
                        activityEntry.subjectOrder = subjectJson.getString(AppUtils.subjectOrderKey);
                        activityEntry.subjectName = subjectJson.getString(AppUtils.subjectNameKey);
                        // optString fills in absent keys; the checks below also cover keys present
                        // with empty text, e.g. a classAverage of "" becomes "0" and a colorCode
                        // of "" becomes "#226eb8".
                        activityEntry.colorCode = subjectJson.optString(AppUtils.subjectCodeKey, "#226eb8");
                        activityEntry.studentAverage = subjectJson.optString(AppUtils.studentAverageKey, "0");
                        activityEntry.classAverage = subjectJson.optString(AppUtils.classAverageKey, "0");
                        if (activityEntry.classAverage.isEmpty()) {
                            activityEntry.classAverage = "0";
                        }
                        if (activityEntry.studentAverage.isEmpty()) {
                            activityEntry.studentAverage = "0";
                        }
                        if (activityEntry.colorCode.isEmpty()) {
                            activityEntry.colorCode = "#226eb8";
                        }
                        // Both averages hold at least "0" by this point, so a subject is dropped
                        // only when its name is empty.
                        if (!activityEntry.studentAverage.isEmpty() && !activityEntry.studentAverage.isEmpty() && !activityEntry.subjectName.isEmpty()) {
                            entries.add(activityEntry);
                        }
                    }
                    // If every subject was dropped, the whole summary and both dividers are
                    // hidden.
                    if (entries.size() == 0) {
                        this.performanceRecyclerView.setVisibility(View.GONE);
                        this.wardPerformanceCountText.setVisibility(View.GONE);
                        this.classPerformanceCountText.setVisibility(View.GONE);
                        this.classPerformanceNameText.setVisibility(View.GONE);
                        this.wardNameText.setVisibility(View.GONE);
                        findViewById(R.id.deviderLine).setVisibility(View.GONE);
                        findViewById(R.id.deviderLineTop).setVisibility(View.GONE);
                        return;
                    }
                    findViewById(R.id.overall_performance_kid_info_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.class_performance_info_layout).setVisibility(View.VISIBLE);
                    // The summary uses the overall values from the response, not a figure computed
                    // from the subject entries.
                    this.wardPerformanceCountText.setText(AppUtils.formatDecimal(this.performanceCategory.studentPerformance) + "%");
                    this.classPerformanceCountText.setText(AppUtils.formatDecimal(this.performanceCategory.classPerformance) + "%");
                    this.performanceCategory.items = entries;
                    PerformanceAdapter performanceAdapter = new PerformanceAdapter(this, this.performanceCategory.items);
                    // Subjects scroll horizontally, one column per entry, in the order of the
                    // response array.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                    this.performanceRecyclerView.setLayoutManager(layoutManager);
                    this.performanceRecyclerView.setAdapter(performanceAdapter);
                } else {
                    ProgressDialogManager.hide();
                }
            } catch (Exception e) {
                // Any parse failure, such as a missing key or a response that is not JSON, hides
                // the dialog and shows the service error.
                e.printStackTrace();
                ProgressDialogManager.hide();
                MessageDialogs.showMessageDialog(this, getResources().getString(R.string.service_error), this.getResources().getString(R.string.information), this.getResources().getString(R.string.ok), null, null, null);
            }
        }
    }
    /**
     * Each pause closes the interval opened by the matching onResume and saves it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        endTime=AppUtils.currentTimestamp();
        sendUsageRecord(startTime,endTime);
    }
    @Override
    protected void onResume() {
        super.onResume();
        startTime=AppUtils.currentTimestamp();
    }
    /**
     * Builds an AnalyticsEvent from the given times, the module's parentId and id, and the
     * session's organization and user, then saves it through trackingStore; any failure, including
     * a null moduleInfo, is swallowed so that pausing is never interrupted.
     */
    public void sendUsageRecord(String prev,String curr){
        try {
            AnalyticsEvent analyticsEvent=new AnalyticsEvent();
            analyticsEvent.endTime=curr;
            analyticsEvent.startTime=prev;
            analyticsEvent.moduleId=this.moduleInfo.parentId;
            analyticsEvent.pageId=this.moduleInfo.id;
            analyticsEvent.organizationId=SessionPrefs.getOrganizationId(this);
            analyticsEvent.userId=SessionPrefs.getUserId(this);
            this.trackingStore.saveTrackingRequest(analyticsEvent);
        } catch (Exception exception) {
            exception.getMessage();
        }
    }
}
