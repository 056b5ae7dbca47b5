/*
 * Shows a student's recap report for a date range as a vertical list of months, each holding
 * per-subject percentages. The range defaults to today as the end and two months earlier as the
 * start. Picking either date checks it against the other with compareDates and then reloads.
 * loadReport posts a request built from startDate, endDate and session values, and the reply comes
 * back as a broadcast on receiverAction to handleIntent. handleIntent parses months and entries
 * into ParcelableGroup lists for MonthlyRecapAdapter. All dates are kept as dd MMM yyyy strings
 * with English month names.
 */
package com.excel.oupi.recapReport;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import app.ui.style.TextStyler;

import com.android.volley.Request;
import com.excel.oupi.common.ActivityEntry;
import com.excel.oupi.common.ParcelableGroup;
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

public class MonthlyRecapFragment extends Fragment implements IntentListener {
    /**
     * Action string for the response broadcast. It is set to this class's name in onCreateView and
     * passed to the broadcaster as the reply action.
     */
    private String receiverAction = "";
    private BroadcastReceiver responseReceiver;
    RecyclerView recyclerView;
    private TextView startDateView, endDateView, noDataView,classPerformanceView;
    private ConstraintLayout reportLayout;
    /**
     * The current range as dd MMM yyyy text. These fields, not the views, are what
     * buildRequestJson sends and what the date checks compare.
     */
    private String startDate,endDate;

    @Override
    public void onDestroy() {
        // responseReceiver is only set once the view is built. Unregistering a receiver that was
        // never registered throws, hence the check.
        if (responseReceiver != null)
            getActivity().unregisterReceiver(responseReceiver);
        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_monthly_recap, container, false);
        // The receiver listens on this action, and loadReport gives the same action to the
        // broadcaster so the reply reaches this fragment.
        receiverAction = MonthlyRecapFragment.class.getName();
        responseReceiver = new WeakIntentReceiver(this);
        // The receiver is registered with the hosting activity, so onDestroy must unregister it
        // through the same activity.
        getActivity().registerReceiver(responseReceiver, new IntentFilter(receiverAction));

        recyclerView = rootView.findViewById(R.id.monthly_recap_vertical_recycler_view);
        reportLayout = rootView.findViewById(R.id.monthly_reports_recap_layout);
        startDateView = rootView.findViewById(R.id.monthly_recap_start_date);
        // All style tags are set before applyStyles runs over the root view at the end of this
        // method.
        startDateView.setTag(R.id.textStyles, getResources().getString(R.string.left_hand_date_text));
        startDateView.setOnClickListener(startDateClickListener);
        endDateView = rootView.findViewById(R.id.monthly_recap_end_date);
        endDateView.setTag(R.id.textStyles, getResources().getString(R.string.right_hand_date_text));
        endDateView.setOnClickListener(endDateClickListener);
        noDataView = rootView.findViewById(R.id.nodata);
        noDataView.setTag(R.id.textStyles, getResources().getString(R.string.no_data_text));

        // The end date must parse as dd MMM yyyy for shiftStartDate to move it back. If it
        // doesn't, the start is left equal to the end.
        String todayDisplay = NotificationDateUtils.formatDisplayDate(
                NotificationDateUtils.getCurrentDateTime());
        endDate = todayDisplay;

        // Default range starts two months before the end date
        startDate = shiftStartDate(endDate);
        classPerformanceView = rootView.findViewById(R.id.reports_recap_class_performance_text);
        classPerformanceView.setTag(R.id.textStyles, getResources().getString(R.string.class_performance_text));

        startDateView.setText(startDate);
        endDateView.setText(endDate);
        // The default range is loaded at once, before styling is applied to the inflated tree.
        loadReport();
        TextStyler.getInstance().applyStyles(getActivity(), rootView, true);
        return rootView;
    }
    /**
     * With no network, only an error is shown and the current list stays as it is. Otherwise a
     * progress dialog opens, and handleIntent hides it when any reply arrives. The type string
     * "getMonthlyRecapReport" is the case handleIntent switches on.
     */
    private void loadReport() {
        if (AppUtils.isNetworkAvailable(getActivity()))
        {
            ProgressDialogManager.showWithMessage(getActivity(), getResources().getString(R.string.please_wait));
            EncryptedBroadcaster broadcaster = new EncryptedBroadcaster(getActivity(), receiverAction, "getMonthlyRecapReport", null);
            broadcaster.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.monthlyRecapUrl, buildRequestJson());
        } else  {
            AppUtils.showNetworkError(getActivity());
        }
    }

    /**
     * Opens a date picker seeded with the current start date. parseDate returns null if startDate
     * does not parse, and that null is passed to the helper as is.
     */
    View.OnClickListener startDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                new DatePickerHelper().showDatePickerWithMaxDate(getActivity(),
                        parseDate(startDate,"dd MMM yyyy"), R.id.notification_header_startDate, new OnDateSetCallback() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int id) {

                                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                                Calendar selectedCalendar = Calendar.getInstance();
                                // The picked date is read from the DatePicker itself at midnight,
                                // then formatted back to dd MMM yyyy so it can be compared and
                                // sent like the other stored dates.
                                selectedCalendar.set(view.getYear(), view.getMonth(),
                                        view.getDayOfMonth(), 0, 0, 0);
                                String selectedStartDate = sdf.format(selectedCalendar.getTime());
                                String dateCompareResult = compareDates(selectedStartDate, endDate);
                                // A result of "3" means the picked start falls after endDate, and
                                // it is rejected with a dialog. Equal or earlier dates are
                                // accepted. The empty result that compareDates returns on a parse
                                // failure is accepted too, because it falls to default.
                                switch (dateCompareResult){
                                    case "3":
                                        MessageDialogs.showMessageDialog(getActivity(), getResources().getString(R.string.Enddate_validation_message3),
                                                getResources().getString(R.string.date_validation), getResources().getString(R.string.ok), null, null, null);
                                        break;
                                    case "2":
                                    case "1":
                                    default:
                                        // startDate is assigned before loadReport so the request
                                        // carries the new start.
                                        startDate = selectedStartDate;
                                        startDateView.setText(selectedStartDate);
                                        loadReport();

                                }

                            }
                        });
            }else {
                AppUtils.showNetworkError(getActivity());
            }
            // This logs before the picker callback runs, so it shows the start date as it was
            // before the selection.
            Log.e("selectedStartDate", "" + startDate);
        }
    };
    /**
     * Mirrors the start picker: the picked end is compared against startDate and rejected if it is
     * earlier.
     */
    View.OnClickListener endDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                new DatePickerHelper().showDatePickerWithMaxDate(getActivity(),
                        parseDate(endDate,"dd MMM yyyy"), R.id.notification_header_endDate, new OnDateSetCallback() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int id) {
                                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                            Calendar selectedCalendar = Calendar.getInstance();
                            selectedCalendar.set(view.getYear(), view.getMonth(),
                                    view.getDayOfMonth(), 0, 0, 0);
                            String selectedEndDate = sdf.format(selectedCalendar.getTime());
                                String dateCompareResult = compareDates(startDate, selectedEndDate);
                                // Here "3" means the picked end is before startDate. An end equal
                                // to the start is allowed, which gives a single-day range.
                                switch (dateCompareResult) {
                                    case "3":
                                        MessageDialogs.showMessageDialog(getActivity(), getResources().getString(R.string.enddate_lesser_than_startdate),
                                                getResources().getString(R.string.date_validation), getResources().getString(R.string.ok), null, null, null);
                                        break;
                                    case "2":
                                    case "1":
                                    default:
                                        endDateView.setText(selectedEndDate);
                                        endDate = selectedEndDate;
                                        loadReport();
                                }
                        }
                    });
            }else {
                AppUtils.showNetworkError(getActivity());
            }
        }
    };
    /**
     * Compares two dd MMM yyyy strings and returns a code: "3" when finish is before commence, "2"
     * when it is after, "1" when they are equal, and "" when either fails to parse. For example,
     * in the same month and year, commence day 10 and finish day 5 give "3".
     */
    public String compareDates(String commence,String finish) {
        Date d1 = null;
        Date d2 = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            d1 = sdf.parse(commence);
            d2 = sdf.parse(finish);

            if (d2.before(d1)) {
                return "3";
            } else if (d2.after(d1)) {
                return "2";
            }else if (d2.equals(d1)){
                return "1";
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        // Reached only on a parse failure, since before, after and equals cover every ordering of
        // two Dates.
        return "";
    }



    /**
     * Moves a dd MMM yyyy date back two calendar months and reformats it. The day is kept where
     * possible. A day past the end of the target month is clamped to that month's last day, so day
     * 31 moved into a 30-day month becomes day 30. Input that doesn't parse comes back unchanged.
     */
    private String shiftStartDate(String startDate) {
        Calendar calendar = parseDate(startDate,"dd MMM yyyy");
        if (calendar != null) {
            calendar.add(Calendar.MONTH, -2);
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            startDate = displayFormat.format(calendar.getTime());

        }
        return startDate;
    }

    /**
     * Returns a Calendar for dateStr in the given pattern with English month names, or null on any
     * parse failure. shiftStartDate and formatMonthLabel check for null; the click listeners pass
     * the result straight to the picker helper.
     */
    private Calendar parseDate(String dateStr,String format) {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            calendar.setTime(sdf.parse(dateStr));
            return calendar;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Builds the POST body from the ward id, the current start and end strings, and the assessment
     * flag converted to an integer. A JSONException is printed, and the partly filled object is
     * still returned.
     */
    private JSONObject buildRequestJson() {
        JSONObject requestObj = new JSONObject();

        try {
            requestObj.put("studentId",
                    SessionPrefs.getWardId(getActivity()));
            requestObj.put("startDate",
                    startDate);
            requestObj.put("endDate",
                    endDate);
            requestObj.put("isAssessment",
                    Integer.valueOf(SessionPrefs.getIsAssessment(getActivity())));
            Log.e("Object", "" + requestObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestObj;
    }
    /**
     * Each reply first closes the progress dialog. The reply type is read from the parcelType
     * extra, and the payload from the extra named by that type, so a missing payload reads as
     * empty text. A payload of serviceError shows a dialog and stops.
     */
    @Override
    public void handleIntent(Intent intent) {
        ProgressDialogManager.hide();
        String requestType = intent.getExtras().getString("parcelType", "");
        String parcelStr = intent.getExtras().getString(requestType, "");

        if (parcelStr.equals("serviceError")) {
            ProgressDialogManager.hide();
            MessageDialogs.showMessageDialog(getActivity(), getResources().getString(R.string.service_error),
                    getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
            return;
        }

        // Only getMonthlyRecapReport is handled; any other type is ignored once the dialog has
        // closed.
        switch (requestType) {
            case "getMonthlyRecapReport":
                try {
                    JSONObject json;
                    String statusCode;

                    json = new JSONObject(parcelStr);
                    statusCode =  json.getString("statusCode");

                    // S001 is the status this code treats as success. Any other status hides the
                    // list and shows the service error dialog.
                    if (statusCode.equals("S001")) {
                        JSONArray responseArray = json.getJSONArray("response");
                        // An empty response array shows the no-data view without a dialog. A
                        // non-empty one rebuilds the list from scratch.
                        if(responseArray != null && responseArray.length() > 0) {
                            noDataView.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                            reportLayout.setVisibility(View.VISIBLE);
                            // Each response element becomes one ParcelableGroup: subtitle holds
                            // monthId, title holds the month label, and items holds the subject
                            // entries.
                            ArrayList<ParcelableGroup> monthlyRecap = new ArrayList<>();
                            for (int i = 0; i < responseArray.length(); i++) {
                                JSONObject monthObj = responseArray.getJSONObject(i);
                                if(monthObj != null) {

                                    ParcelableGroup month = new ParcelableGroup();
                                    month.items = new ArrayList<>();
                                    // If monthId is empty or not numeric, title is not assigned
                                    // here. The adapter's split of that row then throws, and its
                                    // catch leaves the row's texts unset.
                                    month.subtitle = monthObj.getString("monthId");
                                    try {
                                        if(month.subtitle != null && !month.subtitle.isEmpty()) {
                                            int monthOffset = Integer.parseInt(month.subtitle);
                                            month.title = formatMonthLabel(monthOffset);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    JSONArray responseReportArr = monthObj.getJSONArray("responseReport");
                                    if(responseReportArr != null && responseReportArr.length() > 0) {
                                        ArrayList<ActivityEntry> activity = new ArrayList<>();
                                        // Entries keep the server's order, and subjectTitle fills
                                        // both subjectTitle and subjectName.
                                        for (int j = 0; j < responseReportArr.length(); j++) {
                                            JSONObject responseReportObj = responseReportArr.getJSONObject(j);
                                            if(responseReportObj != null) {
                                                ActivityEntry activityItem = new ActivityEntry();
                                                // getString throws on a missing key and the outer
                                                // catch absorbs it. One malformed entry therefore
                                                // drops the whole reply, hides the previous display
                                                // and shows the service error. Blank percentages
                                                // become "0" and a blank subjectCode becomes a hex
                                                // colour string.
                                                activityItem.subjectTitle = responseReportObj.getString("subjectTitle");
                                                activityItem.subjectId = responseReportObj.getString("subjectId");
                                                activityItem.subjectCode = responseReportObj.getString("subjectCode");
                                                activityItem.subjectName = responseReportObj.getString("subjectTitle");
                                                activityItem.classPercentage = responseReportObj.getString("classPercentage");
                                                activityItem.studentPercentage = responseReportObj.getString("studentPercentage");
                                                if(activityItem.classPercentage.isEmpty()){
                                                    activityItem.classPercentage  = "0";
                                                }
                                                if(activityItem.studentPercentage.isEmpty()){
                                                    activityItem.studentPercentage  = "0";
                                                }
                                                if(activityItem.subjectCode.isEmpty()){
                                                    activityItem.subjectCode = "#226eb8";
                                                }
                                                if(activityItem.studentPercentage!= null && !activityItem.studentPercentage.isEmpty()) {
                                                    activity.add(activityItem);
                                                }
                                            }
                                        }
                                        // A month with no report entries keeps its empty items and
                                        // is still added to the list.
                                        month.items = activity;
                                    }
                                    monthlyRecap.add(month);
                                }
                            }

                            // A new adapter is built for each successful reply, which resets its
                            // lastAnimatedPosition so the rows slide in again.
                            MonthlyRecapAdapter recapAdapter = new MonthlyRecapAdapter(getActivity(), monthlyRecap);
                            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                            recyclerView.setLayoutManager(layoutManager);

                            recyclerView.setAdapter(recapAdapter);
                        }else{
                            noDataView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                            reportLayout.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.INVISIBLE);
                        reportLayout.setVisibility(View.INVISIBLE);
                        MessageDialogs.showMessageDialog(getActivity(), getResources().getString(R.string.service_error),
                                getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    noDataView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                    reportLayout.setVisibility(View.INVISIBLE);
                    MessageDialogs.showMessageDialog(getActivity(), getResources().getString(R.string.service_error),
                            getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
                }
                break;
        }
    }
    /**
     * Turns a monthId into a MMM-yyyy label by counting from the month of the current startDate,
     * with 1 meaning that month itself. For a start in March, monthId 1 gives Mar and 3 gives May.
     * The label uses startDate as it is when the reply is parsed, and day clamping never changes
     * the month shown. A startDate that doesn't parse yields an empty label.
     */
    private String formatMonthLabel(int monthOffset) {
        Calendar start = parseDate(startDate, "dd MMM yyyy");
        if (start != null) {
            start.add(Calendar.MONTH, monthOffset-1); // apply offset
            SimpleDateFormat sdf = new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH);
            return sdf.format(start.getTime());
        }
        return "";
    }


}
