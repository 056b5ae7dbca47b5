/*
 * Shows a student's per-subject activity counts for a date range and lets the user change the
 * range or open one subject's details. onCreate picks the first range from the SELECTED_ACTIVITY
 * extra (one day, a Sunday-to-Saturday week or a calendar month) and calls loadDetails, which
 * posts studentId, startDate and endDate through EncryptedBroadcaster. handleIntent parses the
 * reply tagged GetSubjectsDetailsAsset into activityItems and the list. The two picker listeners
 * check a new date with compareDates before storing it and reloading, so startDate and endDate are
 * the state shared by every request and by the details page. Screen time is saved on each pause,
 * using the stamp taken on resume.
 */
package com.excel.oupi.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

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
import app.bridge.EncryptedBroadcaster;
import app.bridge.IntentListener;
import app.bridge.ResponseType;
import app.bridge.WeakIntentReceiver;
import app.ui.style.TextStyler;

import com.android.volley.Request;
import com.excel.oupi.common.ActivityEntry;
import com.excel.oupi.common.CustomToolbar;
import com.excel.oupi.notification.NotificationDateUtils;
import com.excel.oupi.parentapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import io.fabric.sdk.android.Fabric;
import com.crashlytics.android.Crashlytics;

public class ActivityListPage extends AppCompatActivity implements IntentListener {
    /**
     * Set in onCreate to this class's full name. It is the action the receiver listens for and is
     * also passed to each EncryptedBroadcaster request.
     */
    private String className = "";
    /**
     * analyticsManager is created in onCreate. analyticsTracker is looked up by the isAssessment
     * flag and stays null when that flag is neither "0" nor "1".
     */
    TrackingStore analyticsManager;
    ModuleInfo analyticsTracker;
    private TextView startDateView, endDateView, noDataView;
    private RecyclerView recyclerView;
    private ActivityListAdapter listAdapter;
    /**
     * Rebuilt on each successful reply. itemClickListener indexes into it by adapter position, so
     * it must be the same list the current adapter was built from.
     */
    private ArrayList<ActivityEntry> activityItems;
    private Toolbar toolbar;
    private BroadcastReceiver refreshReceiver;
    /**
     * Dates in yyyy-MM-dd form, except that picker-set values are not zero padded. Both go into
     * every request and to the details page. They stay empty unless onCreate sets them for type 1,
     * 2 or 3.
     */
    private String studentId = "", startDate = "", endDate = "";
    /**
     * From SELECTED_ACTIVITY: 1 is a single day, 2 a week and 3 a month. It is 0 when the extra is
     * absent, which leaves both dates empty.
     */
    private int selectedType;
    /**
     * resumeStamp is taken in onResume and paired with pauseStamp in onPause for sendReport.
     */
    String resumeStamp = "", pauseStamp = "";
    /**
     * Opens a picker seeded with the current startDate. The network check comes first because
     * accepting a date triggers a reload.
     */
    View.OnClickListener startDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkAvailable(ActivityListPage.this)) {
                DatePickerHelper datePickerHelper = new DatePickerHelper();
                datePickerHelper.showDatePickerForCalendar(ActivityListPage.this, parseDate(startDate, "yyyy-MM-dd"), R.id.notification_header_startDate, new OnDateSetCallback() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int day) {
                        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
                        Calendar cal = Calendar.getInstance();
                        // This calendar holds the picked day only so the short month name can be
                        // formatted for the label, in the default locale.
                        cal.set(view.getYear(), view.getMonth(), view.getDayOfMonth(), 0, 0, 0);
                        String displayStartDate = dayOfMonth + " " + monthFormat.format(cal.getTime()) + " " + year;

                        // monthOfYear is zero-based, so 1 is added. Fields are not zero padded, so
                        // month index 2 and day 5 end in -3-5.
                        String currentDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        // In single-day mode the end follows the start. The comparison below then
                        // sees equal dates, and the pick is always accepted.
                        if (selectedType == 1) {
                            endDate = currentDate;
                        }
                        // A start later than endDate gives "3" and is refused with a message.
                        // Equal or earlier starts, and a failed parse, fall to the else branch.
                        String finalValue = compareDates(currentDate, endDate);
                        if (finalValue.equals("4")) {
                            MessageDialogs.showMessageDialog(ActivityListPage.this, getResources().getString(R.string.Enddate_validation_message1),
                                    getResources().getString(R.string.date_validation), getResources().getString(R.string.ok), null, null, null);
                            return;
                        } else if (finalValue.equals("3")) {
                            MessageDialogs.showMessageDialog(ActivityListPage.this, getResources().getString(R.string.Enddate_validation_message3),
                                    getResources().getString(R.string.date_validation), getResources().getString(R.string.ok), null, null, null);
                            return;
                        } else {
                            // The new start is stored and shown only after the check, and then the
                            // list reloads for the new range.
                            startDate = currentDate;
                            startDateView.setText(displayStartDate);
                            loadDetails();
                        }

                    }
                });
            } else {
                AppUtils.showNetworkError(ActivityListPage.this);
            }
            Log.e("selectedStartDate", "" + startDate);
        }
    };
    /**
     * Works like the start picker but checks the picked end against startDate. In single-day mode
     * startDate is moved to the pick first, so both dates stay the same day.
     */
    View.OnClickListener endDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkAvailable(ActivityListPage.this)) {
                DatePickerHelper datePickerHelper = new DatePickerHelper();
                datePickerHelper.showDatePickerForCalendar(ActivityListPage.this, parseDate(endDate, "yyyy-MM-dd"), R.id.notification_header_endDate, new OnDateSetCallback() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int day) {
                        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
                        Calendar cal = Calendar.getInstance();
                        cal.set(view.getYear(), view.getMonth(), view.getDayOfMonth(), 0, 0, 0);

                        String displayEndDate = dayOfMonth + " " + monthFormat.format(cal.getTime()) + " " + year;

                        String currentDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        if (selectedType == 1) {
                            startDate = currentDate;
                        }
                        String finalValue = compareDates(startDate, currentDate);
                        // An equal or later end is accepted, and "3" means it falls before
                        // startDate. An empty result from a failed parse matches no branch, so the
                        // pick is dropped without a message.
                        if (finalValue.equals("1") || finalValue.equals("2")) {
                            endDateView.setText(displayEndDate);
                            endDate = currentDate;
                            loadDetails();
                        } else if (finalValue.equals("3")) {
                            MessageDialogs.showMessageDialog(ActivityListPage.this, getResources().getString(R.string.enddate_lesser_than_startdate),
                                    getResources().getString(R.string.date_validation), getResources().getString(R.string.ok), null, null, null);
                            return;
                        } else if (finalValue.equals("4")) {
                            MessageDialogs.showMessageDialog(ActivityListPage.this, getResources().getString(R.string.Enddate_validation_message1),
                                    getResources().getString(R.string.date_validation), getResources().getString(R.string.ok), null, null, null);
                            return;
                        } else if (finalValue.equals("5")) {
                            MessageDialogs.showMessageDialog(ActivityListPage.this, getResources().getString(R.string.Enddate_validation_message2),
                                    getResources().getString(R.string.date_validation), getResources().getString(R.string.ok), null, null, null);
                            return;
                        }
                    }
                });
            } else {
                AppUtils.showNetworkError(ActivityListPage.this);
            }
        }
    };
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishPage();
        }
    };

    /**
     * Parses with an English-locale formatter. It returns null when the text does not match, as
     * with the empty dates left when selectedType is 0.
     */
    private Calendar parseDate(String dateValue, String format) {
        try {
            Calendar cal = Calendar.getInstance();
            Date date = (new SimpleDateFormat(format, Locale.ENGLISH)).parse(dateValue);
            cal.setTime(date);
            return cal;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Opens the details page for the tapped row, passing its subject and teacher fields along with
     * the current startDate and endDate.
     */
    private ActivityListAdapter.ActivityClickListener itemClickListener = new ActivityListAdapter.ActivityClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            if (AppUtils.isNetworkAvailable(ActivityListPage.this)) {
                Intent intent = new Intent(ActivityListPage.this, ActivityDetailsListPage.class);
                intent.putExtra(AppUtils.studentIdKey, studentId);
                intent.putExtra(AppUtils.subjectIdCapKey, activityItems.get(position).subjectId);
                intent.putExtra(AppUtils.subjectNameCapKey, activityItems.get(position).subjectName);
                intent.putExtra(AppUtils.subjectTeacherKey, activityItems.get(position).teacherName);
                intent.putExtra(AppUtils.startDateKey, startDate);
                intent.putExtra(AppUtils.endDateKey, endDate);
                intent.putExtra(AppUtils.teacherIdAltKey, activityItems.get(position).teacherId);
                startActivity(intent);
            } else {
                AppUtils.showNetworkError(ActivityListPage.this);
            }

        }
    };

    private void loadDetails() {
        // The pickers stay disabled while a request is outstanding. They are re-enabled when its
        // response or its service error is handled.
        if (AppUtils.isNetworkAvailable(ActivityListPage.this)) {
            startDateView.setEnabled(false);
            endDateView.setEnabled(false);
            // Both the list and the no-data text are hidden while loading. A reply that parses in
            // handleIntent shows one of them again.
            noDataView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.GONE);
            ProgressDialogManager.showWithMessage(ActivityListPage.this, getResources().getString(R.string.please_wait));
            // The GetSubjectsDetailsAsset tag is the case handleIntent switches on for this reply.
            EncryptedBroadcaster broadcaster = new EncryptedBroadcaster(getApplicationContext(), className, "GetSubjectsDetailsAsset", null);
            broadcaster.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.subjectDetailsAssetUrl, buildRequestJson());
        } else {
            AppUtils.showNetworkError(ActivityListPage.this);
        }
    }

    /**
     * isAssessment is sent as a number parsed from the stored string flag. A JSONException keeps
     * the keys already put and returns the partial object.
     */
    private JSONObject buildRequestJson() {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("studentId", studentId);
            requestJson.put("startDate", startDate);
            requestJson.put("endDate", endDate);
            requestJson.put("isAssessment", Integer.valueOf(SessionPrefs.getIsAssessment(ActivityListPage.this)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestJson;
    }

    /**
     * Moves today to the last day of the current month with getActualMaximum, giving 28 or 29 in
     * February and 30 or 31 otherwise. It then sets endDate and returns it.
     */
    private String setEndDateToMonthEnd() {
        Calendar cal = Calendar.getInstance(); // creates calendar

        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String lastDayOfMonth = sdf.format(new Date(cal.getTimeInMillis()));
        Log.e("DATE", "1st day of month: " + lastDayOfMonth);
        endDate = sdf.format(new Date(cal.getTimeInMillis()));
        Log.e("ssssdateee", "" + endDate);
        return endDate;
    }

    /**
     * Moves today to day 1 of the current month, sets startDate and returns it. onCreate assigns
     * the return value to startDate again.
     */
    private String setStartDateToMonthStart() {
        Calendar cal = Calendar.getInstance(); // creates calendar

        cal.set(Calendar.DAY_OF_MONTH, 1);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String firstDayOfMonth = sdf.format(new Date(cal.getTimeInMillis()));
        Log.e("DATE", "1st day of month: " + firstDayOfMonth);
        startDate = sdf.format(new Date(cal.getTimeInMillis()));
        Log.e("ssssdateee", "" + startDate);
        return startDate;
    }

    /**
     * Sets endDate to the Saturday of the current week and returns it. The week starts on Sunday,
     * whatever the locale's first day of week, so a Wednesday gives the Saturday three days later
     * and the range ends six days after setStartDateToWeekStart's Sunday.
     */
    private String setEndDateToWeekEnd() {
        Calendar cal = Calendar.getInstance(); // creates calendar
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY); // sets calendar to Saturday of the current week
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String endDateOfWeek = sdf.format(new Date(cal.getTimeInMillis()));
        Log.e("DATE", "Date before 7 Days: " + endDateOfWeek);
        endDate = sdf.format(new Date(cal.getTimeInMillis()));
        Log.e("ssssdateee", "" + endDate);
        return endDate;
    }

    /**
     * Takes zero to six steps back: a Sunday stays where it is and a Saturday goes back six days.
     * This is the same Sunday week start that setEndDateToWeekEnd uses, and the method sets
     * startDate and returns it.
     */
    private String setStartDateToWeekStart() {
        Calendar cal = Calendar.getInstance(); // creates calendar
        while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) // steps back one day at a time until it reaches Sunday
        {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String startDateOfWeek = sdf.format(new Date(cal.getTimeInMillis()));
        Log.e("DATE", "Date before 7 Days: " + startDateOfWeek);
        startDate = sdf.format(new Date(cal.getTimeInMillis()));
        Log.e("ssssdateee", "" + startDate);
        return startDate;
    }

    /**
     * The back icon runs finishPage. The notification views are hidden, although the count is
     * still set.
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
        customToolbar.setNotificationCount(SessionPrefs.getNotificationCount(ActivityListPage.this));
    }

    /**
     * Each date view and the no-data view carries a textStyles tag naming a style string. toolbar
     * must be found before setupToolbar runs, because setupToolbar wraps it.
     */
    private void bindViews() {
        startDateView = findViewById(R.id.activity_start_date);
        startDateView.setTag(R.id.textStyles, this.getResources().getString(R.string.left_hand_date_text));
        startDateView.setOnClickListener(startDateClickListener);
        endDateView = findViewById(R.id.activity_end_date);
        endDateView.setTag(R.id.textStyles, this.getResources().getString(R.string.right_hand_date_text));
        endDateView.setOnClickListener(endDateClickListener);
        recyclerView = findViewById(R.id.dashboard_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        noDataView = findViewById(R.id.nodata);
        noDataView.setTag(R.id.textStyles, this.getResources().getString(R.string.no_data_text));
        toolbar = findViewById(R.id.activities_toolbar);
        setupToolbar();
    }

    private void finishPage() {
        finish();
    }

    @Override
    public void handleIntent(Intent intent) {
        // The parcelType extra names the extra that holds the reply body. A body of exactly
        // serviceError means the request failed, so the dialog is closed, the pickers are
        // re-enabled and a message is shown.
        String parcelReceiverId = intent.getExtras().getString("parcelType", "");
        String responseData = intent.getExtras().getString(parcelReceiverId, "");
        if (responseData.equals("serviceError")) {
            ProgressDialogManager.hide();

            ProgressDialogManager.hide();
            startDateView.setEnabled(true);
            endDateView.setEnabled(true);
            MessageDialogs.showMessageDialog(ActivityListPage.this, getResources().getString(R.string.service_error),
                    getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
            return;
        }
        // Only the GetSubjectsDetailsAsset reply is handled; any other tag is ignored.
        switch (parcelReceiverId) {
            case "GetSubjectsDetailsAsset":
                try {
                    // The pickers are re-enabled before parsing, so they still work if the parsing
                    // below throws.
                    startDateView.setEnabled(true);
                    endDateView.setEnabled(true);
                    JSONObject response = new JSONObject(responseData);
                    // Any status other than S001 shows the no-data text instead of the list.
                    if (response.getString("statusCode").equals("S001")) {
                        JSONArray responseArray = response.getJSONArray("response");
                        activityItems = new ArrayList<>();
                        for (int i = 0; i < responseArray.length(); i++) {
                            JSONObject currentObject = responseArray.getJSONObject(i);
                            ActivityEntry item = new ActivityEntry();
                            item.subjectId = currentObject.getString(AppUtils.subjectIdKey);
                            item.subjectName = currentObject.getString(AppUtils.subjectNameKey);
                            item.subjectCode = currentObject.getString(AppUtils.subjectCodeKey);
                            item.assetCount = currentObject.getString(AppUtils.assetCountKey);
                            item.teacherName = currentObject.getString(AppUtils.teacherNameKey);
                            item.teacherName = currentObject.getString(AppUtils.teacherNameKey);
                            item.teacherId = currentObject.getString(AppUtils.teacherIdKey);
                            JSONArray activityCountArray = currentObject.getJSONArray(AppUtils.activityCountResponseKey);
                            // Only the first count object is read. An empty array gives all-zero
                            // counts for the row.
                            if (activityCountArray.length() != 0) {
                                JSONObject activityCountObject = activityCountArray.getJSONObject(0);
                                item.completedCount = activityCountObject.getString(AppUtils.completedCountKey);
                                item.overdueCount = activityCountObject.getString(AppUtils.overdueCountKey);
                                item.notStartedCount = activityCountObject.getString(AppUtils.notStartedCountKey);
                                item.lateSubmissionCount = activityCountObject.getString(AppUtils.lateSubmissionCountKey);
                                item.count = activityCountObject.getString(AppUtils.countKey);
                            } else {
                                item.completedCount = "0";
                                item.overdueCount = "0";
                                item.notStartedCount = "0";
                                item.lateSubmissionCount = "0";
                                item.count = "0";
                            }
                            activityItems.add(item);
                        }
                        ProgressDialogManager.hide();
                        // Each reply sets a new adapter, and the click listener is attached to it
                        // afterwards.
                        if (activityItems.size() != 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.INVISIBLE);
                            listAdapter = new ActivityListAdapter(ActivityListPage.this, activityItems);
                            recyclerView.setAdapter(listAdapter);
                            listAdapter.setListener(itemClickListener);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ProgressDialogManager.hide();
                        noDataView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // A missing key or a malformed body ends here. The list and no-data text stay
                    // hidden, as loadDetails left them.
                    ProgressDialogManager.hide();
                    MessageDialogs.showMessageDialog(ActivityListPage.this, getResources().getString(R.string.service_error),
                            getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
                }
                break;
        }
    }

    /**
     * Saves one usage record for the span from resume to pause, with the page and module ids from
     * analyticsTracker. Any exception, such as one from a null tracker, is discarded.
     */
    public void sendReport(String resumeStamp, String pauseStamp) {
        try {
            AnalyticsEvent trackedEvent = new AnalyticsEvent();
            trackedEvent.endTime = pauseStamp;
            trackedEvent.startTime = resumeStamp;
            trackedEvent.moduleId = analyticsTracker.parentId;
            trackedEvent.pageId = analyticsTracker.id;
            trackedEvent.organizationId = SessionPrefs.getOrganizationId(ActivityListPage.this);
            trackedEvent.userId = SessionPrefs.getUserId(ActivityListPage.this);
            analyticsManager.saveTrackingRequest(trackedEvent);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Parses both yyyy-MM-dd strings and returns "3" if date2 is before date1, "2" if it is after
     * and "1" if they are equal. It returns an empty string if any parse fails. For example, date1
     * ending -3-5 and date2 ending -3-4 gives "3".
     */
    public String compareDates(String date1, String date2) {
        String result = "";
        Date dt1 = null, dt2 = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            dt1 = sdf.parse(date1);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            dt2 = sdf1.parse(date2);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            String myDate = NotificationDateUtils.getCurrentDateTime();
            java.util.Date todaydate = sdf2.parse(myDate);
            if (dt2.before(dt1)) {
                result = "3";//enddate lesser than startdate
            }
            if (dt2.after(dt1)) {
                result = "2";//enddate greater than startdate
            }
            if (dt2.equals(dt1)) {
                result = "1";//startdate and enddate equal
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activities_page);
        className = ActivityListPage.class.getName();
        refreshReceiver = new WeakIntentReceiver(this);
        // The receiver is registered before loadDetails sends the first request and is
        // unregistered in onDestroy.
        registerReceiver(refreshReceiver, new IntentFilter(className));
        bindViews();
        try {
            selectedType = getIntent().getIntExtra("SELECTED_ACTIVITY", 0);
            studentId = SessionPrefs.getWardId(ActivityListPage.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Single-day mode: both dates are today and only one picker shows. Its label uses endDate,
        // which equals startDate here.
        if (selectedType == 1) {
            startDate = NotificationDateUtils.getCurrentDateTime();
            endDate = NotificationDateUtils.getCurrentDateTime();
            startDateView.setVisibility(View.VISIBLE);
            endDateView.setVisibility(View.GONE);
            startDateView.setText(NotificationDateUtils.formatDisplayDate(endDate));
        }
        // Week mode runs from Sunday to Saturday of the current week, with both pickers shown.
        if (selectedType == 2) {
            startDateView.setVisibility(View.VISIBLE);
            endDateView.setVisibility(View.VISIBLE);
            startDate = setStartDateToWeekStart();
            endDate = setEndDateToWeekEnd();
            startDateView.setText(NotificationDateUtils.formatDisplayDate(startDate));
            endDateView.setText(NotificationDateUtils.formatDisplayDate(endDate));
        }
        // Month mode runs from the first to the last day of the current month.
        if (selectedType == 3) {
            startDate = setStartDateToMonthStart();
            endDate = setEndDateToMonthEnd();
            startDateView.setVisibility(View.VISIBLE);
            endDateView.setVisibility(View.VISIBLE);
            startDateView.setText(NotificationDateUtils.formatDisplayDate(startDate));
            endDateView.setText(NotificationDateUtils.formatDisplayDate(endDate));
        }
        // Runs for every selectedType, including 0, where the request carries empty dates.
        loadDetails();
        TextStyler.getInstance().applyStyles(this, getWindow().getDecorView().getRootView(), true);
        // screen usage tracking
        analyticsManager = new TrackingStore(ActivityListPage.this);
        if (SessionPrefs.getIsAssessment(ActivityListPage.this).equals("0")) {
            this.analyticsTracker = this.analyticsManager.findModuleByName("Overview_ActivityListPage");
        } else if (SessionPrefs.getIsAssessment(ActivityListPage.this).equals("1")) {
            this.analyticsTracker = this.analyticsManager.findModuleByName("Assessment_ActivityListPage");

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Back closes the page; every other key goes on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        // Each pause reports the span since the most recent resume.
        super.onPause();
        pauseStamp = AppUtils.currentTimestamp();
        sendReport(resumeStamp, pauseStamp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeStamp = AppUtils.currentTimestamp();
    }
}
