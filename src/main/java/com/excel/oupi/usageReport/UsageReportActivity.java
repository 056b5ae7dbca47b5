/*
 * Shows a ward's device usage for a chosen date range, which starts with today as both start and
 * end. onCreate registers a receiver for this class's name, then requestUsageReport posts the
 * range through EncryptedBroadcaster. The reply is handled in handleIntent, which fills the total
 * time and a UsageReportAdapter list or shows the no-data text. Tapping either date opens a
 * picker, and compareDates checks the choice before it is stored in reportData and the report is
 * fetched again; swipe-to-refresh refetches the same range. Each stretch between onResume and
 * onPause is saved as a tracking event.
 */
package com.excel.oupi.usageReport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import app.bridge.EncryptedBroadcaster;
import app.bridge.IntentListener;
import app.bridge.ResponseType;
import app.bridge.WeakIntentReceiver;
import app.storage.ApiEndpoints;
import app.storage.AppUtils;
import app.storage.DatePickerHelper;
import app.storage.MessageDialogs;
import app.storage.OnDateSetCallback;
import app.storage.ProgressDialogManager;
import app.storage.SessionPrefs;
import app.tracking.AnalyticsEvent;
import app.tracking.ModuleInfo;
import app.tracking.TrackingStore;
import app.ui.style.TextStyler;

import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;
import com.excel.oupi.common.CustomToolbar;
import com.excel.oupi.notification.NotificationDateUtils;
import com.excel.oupi.parentapp.R;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import model.UsageReportData;
import model.UsageReportItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsageReportActivity extends AppCompatActivity implements IntentListener, View.OnClickListener {
    UsageReportAdapter adapter;
    Context appContext;
    /**
     * Broadcast action shared by the registered receiver and every request. onCreate sets it to
     * the class name before either is used.
     */
    String receiverAction = "";
    TrackingStore requestHelper;
    /**
     * Holds the selected start and end date strings sent with each request, plus the last parsed
     * total and rows.
     */
    UsageReportData reportData = new UsageReportData();
    private BroadcastReceiver receiver;

    private SwipeRefreshLayout swipeRefresh;
    private TextView startDateView;
    private TextView endDateView;
    private TextView totalUsageView;
    private TextView noDataView;
    private TextView studentNameView;
    private RecyclerView recyclerView;
    private String userId = "";

    private String firstName = "";

    private String lastName = "";

    /**
     * Rows of the latest reply; handleIntent replaces this with a new list on every call.
     */
    ArrayList<UsageReportItem> reports;

    UsageReportItem currentReport;

    /**
     * sessionStart is set in onResume and sessionEnd in onPause, so each pair brackets one stretch
     * on screen for sendReport.
     */
    String sessionStart = "";

    String sessionEnd = "";

    /**
     * Found by module name in onCreate. Its parentId and id become the module and page of each
     * tracking event.
     */
    ModuleInfo reportConfig;

    private Toolbar toolbar;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {

            // The spinner is stopped here only when offline. Online, handleIntent stops it when
            // the reply is handled.
            if (AppUtils.isNetworkAvailable(UsageReportActivity.this)) {

                requestUsageReport();
            } else {
                swipeRefresh.setRefreshing(false);

                AppUtils.showNetworkError(UsageReportActivity.this);
            }
        }
    };

    /**
     * A Utility method used to convert String into Calendar Object.
     *
     * @param date : date string that needs to be Parsed.
     * @param pattern : date pattern String.
     * @return {@link Calendar}
     */
    private Calendar parseCalendar(String date, String pattern) {
        // Only the leading part matching the pattern is read, so a stored value with a time after
        // the date still parses. Any failure is logged and returns null, and that null is then
        // passed to the date picker as its starting date.
        try {
            SimpleDateFormat parseFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(parseFormat.parse(date));
            return mCalendar;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Toolbar setup to Display Toolbar.
     */
    private void setupToolbar() {
        CustomToolbar toolbar = new CustomToolbar(this, this.toolbar, R.layout.custom_toolbar);
        toolbar.setIcon(CustomToolbar.ToolbarElement.NAVIGATION_ICON, R.drawable.ic_close);
        toolbar.hideView(CustomToolbar.ToolbarElement.LOGO);
        toolbar.showView(CustomToolbar.ToolbarElement.HEADER);
        toolbar.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
        toolbar.hideView(CustomToolbar.ToolbarElement.USAGE_REPORT_ICON);
        toolbar.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_COUNT);
        // The navigation icon shows the close drawable, and its click finishes the activity.
        toolbar.setIconClickListener(CustomToolbar.ToolbarElement.NAVIGATION_ICON, navigationClickListener);
        toolbar.setHeaderText(getString(R.string.Usage_report_text));
    }

    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void handleIntent(Intent intent) {
        // The progress dialog is hidden first, so every reply clears it, even one with another
        // parcelType. Extras must be present, because both the parcel type and the body, stored
        // under a key named by that type, are read from them.
        ProgressDialogManager.hide();
        String parcelType = intent.getExtras().getString("parcelType", "");
        switch (parcelType) {
            case "UsageReport":
                // Any exception from here on, such as a missing statusCode, responseReport or
                // timeSpentTotal, lands in the catch below and shows the no-data state.
                try {
                    String content = intent.getExtras().getString(parcelType, "");
                    reports = new ArrayList<UsageReportItem>();
                    // handleIntent reads a callBackData extra holding a request key, matching the
                    // wrapper built in requestUsageReport. An unreadable one is logged and does
                    // not stop the response from being parsed.
                    try {
                        String params = intent.getExtras().getString("callBackData", "");
                        if (params != null && params.length() > 0) {
                            JSONObject requestJSON = new JSONObject(params);
                            JSONObject request = requestJSON.optJSONObject("request");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    JSONObject contentJSON = new JSONObject(content);
                    // Only the status code S001 leads to rows; any other code goes to the no-data
                    // branch.
                    if (contentJSON.getString("statusCode").equals("S001")) { //Success
                        if (contentJSON.has("response") && !contentJSON.isNull("response")) {
                            JSONObject response = contentJSON.optJSONObject("response");
                            // The list is made visible before the rows are read. If reading then
                            // fails, the catch hides it again.
                            recyclerView.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);
                            JSONArray array = response.getJSONArray("responseReport");
                            String totalTime = response.getString("timeSpentTotal");
                            // The total is stored before the row count is checked, but with an
                            // empty array the screen shows 00:00:00 instead.
                            reportData.setTotalTimeSpent(totalTime);
                            if (array.length() != 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json = array.getJSONObject(i);
                                    currentReport = new UsageReportItem();
                                    currentReport.setDeviceName(json.getString("deviceName"));
                                    currentReport.setTimeSpent(json.getString("timeSpent"));
                                    currentReport.setNumberOfVisits(json.getString("numberOfVisits"));
                                    // Rows keep the server's order.
                                    reports.add(i, currentReport);
                                }
                                // Each successful reply builds a new layout manager and a new
                                // adapter over reportData's rows, rather than updating the
                                // previous adapter.
                                swipeRefresh.setRefreshing(false);
                                swipeRefresh.setVisibility(View.VISIBLE);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

                                reportData.setReports(reports);
                                // A total of exactly "0" is shown as 00:00:00; any other string is
                                // shown as sent.
                                if (reportData.getTotalTimeSpent().equals("0")) {
                                    totalUsageView.setText("00:00:00");
                                } else {
                                    totalUsageView.setText(reportData.getTotalTimeSpent());
                                }
                                adapter = new UsageReportAdapter(appContext, reportData.getReports());

                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                ProgressDialogManager.hide();
                            } else{
                                // For an empty responseReport, the spinner stops, the total is
                                // zeroed and the list is swapped for the no-data text. The same
                                // steps run for a null response, a failed status and a parse
                                // error.
                                swipeRefresh.setRefreshing(false);
                                totalUsageView.setText("00:00:00");
                                reports.clear();
                                swipeRefresh.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            swipeRefresh.setRefreshing(false);
                            totalUsageView.setText("00:00:00");
                            reports.clear();
                            swipeRefresh.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        swipeRefresh.setRefreshing(false);
                        totalUsageView.setText("00:00:00");
                        reports.clear();
                        swipeRefresh.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    totalUsageView.setText("00:00:00");
                    reports.clear();
                    swipeRefresh.setRefreshing(false);
                    swipeRefresh.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    // The dialog is hidden again here, after the steps above.
                    ProgressDialogManager.hide();
                    e.printStackTrace();
                }
        }
    }

    /**
     * startTime and endTime are the timestamps taken in onResume and onPause, passed on as given.
     */
    public void sendReport(String startTime, String endTime) {
        // Any exception, including one from a null reportConfig or requestHelper, is dropped, and
        // the visit then goes unrecorded.
        try {
            AnalyticsEvent event = new AnalyticsEvent();
            event.endTime = endTime;
            event.startTime = startTime;
            event.moduleId = reportConfig.parentId;
            event.pageId = reportConfig.id;
            event.organizationId = SessionPrefs.getOrganizationId(this);
            event.userId = SessionPrefs.getUserId(this);
            requestHelper.saveTrackingRequest(event);

        } catch (Exception e) {
        }
    }

    public String compareDates(String date1, String date2) {

        String flag = "";
        // Each string must begin with a yyyy-MM-dd date. Text after it, such as a 00:00:00 time,
        // is ignored, and a month or day without a leading zero still parses. If any parse fails,
        // the empty flag is returned.
        try {
            Date startDate = new SimpleDateFormat("yyyy-MM-dd").parse(date1);
            Date endDate = new SimpleDateFormat("yyyy-MM-dd").parse(date2);
            Date currentDate = new SimpleDateFormat("yyyy-MM-dd").parse(NotificationDateUtils.getCurrentDateTime());

            // The checks run in this order and the first match wins: start after today gives 4,
            // end after today 5, end before start 3, end after start 2, and same day 1. For
            // example, a start of tomorrow with an end of last week gives 4, not 3.
            if (startDate.after(currentDate)) {         //validation for choose date and current date
                flag = "4";                       //alertdialog for validation.
            } else if (endDate.after(currentDate)) {
                flag = "5";
            } else if (endDate.before(startDate)) {        //validation #3 alert dialog.
                flag = "3";
            } else if (endDate.after(startDate)) {
                flag = "2";
            } else if (endDate.equals(startDate)) {
                flag = "1";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public void requestUsageReport() {
        // Offline, the progress dialog is closed and a network error dialog is shown. No request
        // is sent, so handleIntent is not reached.
        if (AppUtils.isNetworkAvailable(this)) {
            JSONObject json = buildRequestJson();
            JSONObject callBackJson = new JSONObject();
            try {
                // The request body is stored as a string under request in the wrapper passed to
                // the broadcaster.
                callBackJson.put("request", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // receiverAction and the UsageReport type match the receiver registered in onCreate
            // and the case handleIntent handles.
            EncryptedBroadcaster broadcaster = new EncryptedBroadcaster(getApplicationContext(), receiverAction, "UsageReport", callBackJson);
            broadcaster.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.usageReportUrl, json);
        } else {
            ProgressDialogManager.hide();
            MessageDialogs.showMessageDialog(this, this.getResources().getString(R.string.check_your_internet), this.getResources().getString(R.string.network_error), this.getResources().getString(R.string.ok), null, null, null);
        }

    }

    public void initViews() {
        this.toolbar = findViewById(R.id.activities_toolbar);
        setupToolbar();
        startDateView = findViewById(R.id.notification_header_startDate);
        // Every style tag is set before the single applyStyles call at the end, which is given the
        // whole window.
        startDateView.setTag(R.id.textStyles, getResources().getString(R.string.left_hand_date_text));
        endDateView = findViewById(R.id.notification_header_endDate);
        endDateView.setTag(R.id.textStyles, getResources().getString(R.string.right_hand_date_text));
        noDataView = findViewById(R.id.nodata);
        noDataView.setTag(R.id.textStyles, getResources().getString(R.string.no_data_text));
        studentNameView = findViewById(R.id.student_name);
        TextView studentNameText = findViewById(R.id.textView_student_name_text);
        totalUsageView = findViewById(R.id.total_usage);
        TextView totalUsageText = findViewById(R.id.textView_total_usage_text);
        recyclerView = findViewById(R.id.recyclerView_usageReport);
        swipeRefresh = findViewById(R.id.mSwipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(refreshListener);
        findViewById(R.id.textView_student_name_text).setTag(R.id.textStyles, getResources().getString(R.string.usage_report_stu_name_text));
        findViewById(R.id.student_name).setTag(R.id.textStyles, getResources().getString(R.string.usage_report_stu_name));
        findViewById(R.id.textView_total_usage_text).setTag(R.id.textStyles, getResources().getString(R.string.usage_report_total_usage_text));
        findViewById(R.id.total_usage).setTag(R.id.textStyles, getResources().getString(R.string.usage_report_total_usage));
        TextStyler.getInstance().applyStyles(this, getWindow().getDecorView().getRootView(), true);
    }

    public JSONObject buildRequestJson() {
        JSONObject requestJson = new JSONObject();
        try {
            // userId is the ward id read in onCreate, or empty if reading it failed. Both dates
            // are sent exactly as stored: the current date-time string, or a picked value such as
            // year-3-5 00:00:00.
            requestJson.put("userId", userId);
            requestJson.put("startDate", reportData.getStartDate());
            requestJson.put("endDate", reportData.getEndDate());
            String organizationId = SessionPrefs.getOrganizationId(appContext);
            requestJson.put("organizationId", organizationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestJson;
    }

    @Override
    public void onClick(View v) {
        DatePickerHelper datePicker;
        // Both cases open a picker at the stored date and build two forms of the pick: fullDate
        // for display (day, short month name, year) and serverDate for storage.
        switch (v.getId()) {
            case R.id.notification_header_startDate:
                datePicker = new DatePickerHelper();
                datePicker.showDatePickerForCalendar(UsageReportActivity.this, parseCalendar(reportData.getStartDate(), "yyyy-MM-dd"), R.id.notification_header_startDate, new OnDateSetCallback() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth, int requestId) {

                        SimpleDateFormat mSDF = new SimpleDateFormat("MMM");
                        Calendar calendar = Calendar.getInstance();
                        // The Calendar is used only for the short month name, with its time set to
                        // midnight.
                        calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth(), 0, 0, 0);
                        String fullDate = dayOfMonth + " " + mSDF.format(calendar.getTime()) + " " + year;
                        // The zero-based month gets one added and nothing is zero-padded, so month
                        // index 2 and day 5 give year-3-5 00:00:00.
                        String serverDate = year + "-" + (month + 1) + "-" + dayOfMonth + " " + "00:00:00";
                        // The new start is checked against the stored end. Flags 4 (start after
                        // today) and 3 (end before start) reject it. Any other flag, including 5
                        // and the empty string from a failed parse, stores it, updates the label
                        // and refetches.
                        String flag = compareDates(serverDate, reportData.getEndDate());
                        if (flag.equals("4")) {
                            MessageDialogs.showMessageDialog(UsageReportActivity.this, UsageReportActivity.this.getResources().getString(R.string.Enddate_validation_message1), UsageReportActivity.this.getResources().getString(R.string.date_validation), UsageReportActivity.this.getResources().getString(R.string.ok), null, null, null);
                        } else if (flag.equals("3")) {
                            MessageDialogs.showMessageDialog(UsageReportActivity.this, UsageReportActivity.this.getResources().getString(R.string.Enddate_validation_message3), UsageReportActivity.this.getResources().getString(R.string.date_validation), UsageReportActivity.this.getResources().getString(R.string.ok), null, null, null);
                        } else {
                            reportData.setStartDate(serverDate);
                            startDateView.setText(fullDate);
                            ProgressDialogManager.showWithMessage(UsageReportActivity.this, getResources().getString(R.string.please_wait));
                            requestUsageReport();
                        }

                    }
                });
                break;
            case R.id.notification_header_endDate:
                datePicker = new DatePickerHelper();
                datePicker.showDatePickerForCalendar(UsageReportActivity.this, parseCalendar(reportData.getEndDate(), "yyyy-MM-dd"), R.id.notification_header_endDate, new OnDateSetCallback() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth, int requestId) {

                        SimpleDateFormat mSDF = new SimpleDateFormat("MMM");
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth(), 0, 0, 0);
                        String fullDate = dayOfMonth + " " + mSDF.format(calendar.getTime()) + " " + year;
                        String serverDate = year + "-" + (month + 1) + "-" + dayOfMonth + " " + "00:00:00";

                        // Here the stored start is checked against the new end. Only flags 1 and 2
                        // store it and refetch; 3, 4 and 5 each show their own message, and the
                        // empty string from a failed parse does nothing.
                        String flag = compareDates(reportData.getStartDate(), serverDate);
                        if (flag.equals("1") || flag.equals("2")) {
                            reportData.setEndDate(serverDate);
                            endDateView.setText(fullDate);
                            ProgressDialogManager.showWithMessage(UsageReportActivity.this, getResources().getString(R.string.please_wait));
                            requestUsageReport();
                        } else if (flag.equals("3")) {
                            MessageDialogs.showMessageDialog(UsageReportActivity.this, UsageReportActivity.this.getResources().getString(R.string.enddate_lesser_than_startdate), UsageReportActivity.this.getResources().getString(R.string.date_validation), UsageReportActivity.this.getResources().getString(R.string.ok), null, null, null);
                        } else if (flag.equals("4")) {
                            MessageDialogs.showMessageDialog(UsageReportActivity.this, UsageReportActivity.this.getResources().getString(R.string.Enddate_validation_message1), UsageReportActivity.this.getResources().getString(R.string.date_validation), UsageReportActivity.this.getResources().getString(R.string.ok), null, null, null);
                        } else if (flag.equals("5")) {
                            MessageDialogs.showMessageDialog(UsageReportActivity.this, UsageReportActivity.this.getResources().getString(R.string.Enddate_validation_message2), UsageReportActivity.this.getResources().getString(R.string.date_validation), UsageReportActivity.this.getResources().getString(R.string.ok), null, null, null);
                        }
                    }
                });


                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_usage_report);
        // A failure while reading the ward resets only userId. The names keep whatever was read
        // before the failure, or their empty defaults.
        try {
            userId = SessionPrefs.getWardId(this);
            firstName = SessionPrefs.getWardFirstName(this);
            lastName = SessionPrefs.getWardSecondName(this);
        } catch (Exception e) {
            userId = "";

        }
        // The dialog stays up until handleIntent or the offline branch of requestUsageReport hides
        // it.
        ProgressDialogManager.showWithMessage(this, getResources().getString(R.string.please_wait));
        // The receiver is registered before the first request below, so the reply has a listener
        // when it arrives.
        receiverAction = UsageReportActivity.class.getName();
        receiver = new WeakIntentReceiver(this);
        registerReceiver(receiver, new IntentFilter(receiverAction));
        appContext = getApplicationContext();
        // The views must exist before requestUsageReport runs, because handleIntent writes to
        // them.
        initViews();
        Date currentDate = null;
        try {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -1);
            currentDate = cal.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateToStr = sdf.format(currentDate.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both ends of the range start as the current date-time string, so the first report covers
        // today only.
        reportData.setStartDate(NotificationDateUtils.getCurrentDateTime());
        reportData.setEndDate(NotificationDateUtils.getCurrentDateTime());
        requestUsageReport();
        studentNameView.setText(firstName + " " + lastName);
        startDateView.setText(NotificationDateUtils.formatDisplayDate(reportData.getStartDate()));
        endDateView.setText(NotificationDateUtils.formatDisplayDate(reportData.getEndDate()));
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        // requestHelper and reportConfig are set only after the first request is sent. sendReport
        // reads both when the activity pauses.
        requestHelper = new TrackingStore(this);
        reportConfig = requestHelper.findModuleByName("UsageReportActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; once it runs, replies to this action are no
        // longer delivered here.
        unregisterReceiver(receiver);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause closes the span opened by the last onResume and saves it as one tracking
        // event.
        sessionEnd = AppUtils.currentTimestamp();
        sendReport(sessionStart, sessionEnd);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This start time is kept until the next onPause reads it.
        sessionStart = AppUtils.currentTimestamp();
    }
}
