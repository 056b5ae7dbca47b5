/*
 * Shows a ward's month-by-month performance beside the class's as a horizontal row of bar pairs
 * for a chosen date range. onCreateView registers a broadcast receiver under this class's name,
 * takes the end date from NotificationDateUtils and the start date two months before it, then
 * calls loadYearlyReport to post the range. The reply arrives as a broadcast passed to
 * handleIntent, which either builds ActivityEntry rows for a new RecapGraphAdapter or shows the
 * no-data text. The date pickers check a new start or end date with compareDates and reload when
 * it is accepted. firstLoad is shared by these methods to keep the first automatic load free of
 * progress and error dialogs.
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

public class YearlyRecapFragment extends Fragment implements IntentListener {
    private BroadcastReceiver responseReceiver;
    /**
     * Broadcast action used both to register the receiver and to address replies; onCreateView
     * sets it to the class name before any request is sent.
     */
    private String receiverAction = "";
    RecyclerView recyclerView;

    /**
     * True until the first reply is handled or the first offline attempt is made. While true,
     * loads show no progress dialog and failures show only the no-data state, with no message
     * dialog.
     */
    private boolean firstLoad = true;

    private TextView startDateText;
    private TextView endDateText;
    private TextView noDataText;

    private TextView overallPerformanceText;
    private TextView classPerformanceText;

    /**
     * Both dates are kept as "dd MMM yyyy" English text, the form the pickers write, compareDates
     * parses and the request sends.
     */
    private String startDate;
    private String endDate;

    private ConstraintLayout overallPerformanceLayout;
    private ConstraintLayout recapLayout;

    /**
     * Opens a picker seeded with the current start date. A pick later than the end date is refused
     * with a message. Any other result, including "" when compareDates cannot parse, becomes the
     * new start and triggers a reload. Offline, no picker is shown.
     */
    View.OnClickListener startDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                DatePickerHelper dp = new DatePickerHelper();
                dp.showDatePickerWithMaxDate(getActivity(), parseDate(startDate, "dd MMM yyyy"), R.id.notification_header_startDate, new OnDateSetCallback() {
                    @Override
                    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth, int pickerId) {
                        SimpleDateFormat sdfFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth(), 0, 0, 0);
                        String selectedStartDate = sdfFormat.format(calendar.getTime());
                        // Passing the new start first means result "3" marks the current end date
                        // as earlier than it.
                        String dateCompareResult = compareDates(selectedStartDate, endDate);
                        switch (dateCompareResult) {
                            case "3":
                                MessageDialogs.showMessageDialog(getActivity(), getResources().getString(R.string.Enddate_validation_message3), getResources().getString(R.string.date_validation), getResources().getString(R.string.ok), null, null, null);
                                break;
                            default:
                                startDate = selectedStartDate;
                                startDateText.setText(selectedStartDate);
                                loadYearlyReport();
                                break;
                        }
                    }
                });

            } else {
                AppUtils.showNetworkError(getActivity());
            }
            // Logs the start date as it stands when the click is handled, before any pick from the
            // dialog has arrived.
            Log.e("selectedStartDate", startDate + "");
        }
    };

    /**
     * Mirrors the start listener: the new end date is checked against the current start, and one
     * earlier than it is refused with its own message.
     */
    View.OnClickListener endDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                DatePickerHelper dp = new DatePickerHelper();
                dp.showDatePickerWithMaxDate(getActivity(), parseDate(endDate, "dd MMM yyyy"), R.id.notification_header_endDate, new OnDateSetCallback() {
                    @Override
                    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth, int pickerId) {
                        SimpleDateFormat sdfFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth(), 0, 0, 0);
                        String selectedEndDate = sdfFormat.format(calendar.getTime());
                        // Results "1" (same day) and "2" (later) are accepted like any other
                        // result that is not "3".
                        String dateCompareResult = compareDates(startDate, selectedEndDate);
                        switch (dateCompareResult) {
                            case "3":
                                MessageDialogs.showMessageDialog(getActivity(), getResources().getString(R.string.enddate_lesser_than_startdate), getResources().getString(R.string.date_validation), getResources().getString(R.string.ok), null, null, null);
                                break;
                            case "1":
                            case "2":
                            default:
                                endDateText.setText(selectedEndDate);
                                endDate = selectedEndDate;
                                loadYearlyReport();
                                break;
                        }
                    }
                });

            } else {
                AppUtils.showNetworkError(getActivity());
            }
        }
    };

    /**
     * Requests the report for the current startDate and endDate. The "getYearlyRecapReport" tag
     * matches the key handleIntent switches on when the reply comes back through receiverAction.
     * Offline, firstLoad is cleared here, since no reply will arrive to clear it.
     */
    private void loadYearlyReport() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // This dialog is hidden again at the start of handleIntent.
            if (!firstLoad)
                ProgressDialogManager.showWithMessage(getActivity(), getResources().getString(R.string.please_wait));

            EncryptedBroadcaster eb = new EncryptedBroadcaster(getActivity(), receiverAction, "getYearlyRecapReport", null);
            eb.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.yearlyRecapUrl, buildRequestParams());

        } else {
            if (!firstLoad)
                AppUtils.showNetworkError(getActivity());
            firstLoad = false;
        }
    }

    /**
     * Returns the date two months before a "dd MMM yyyy" date, in the same format, or the input
     * unchanged if it does not parse. Calendar.add keeps the day of month where it can and clamps
     * it otherwise, so day 31 becomes the last day of a shorter target month.
     */
    private String defaultStartDate(String date) {
        String result = date;
        Calendar parsedDate = parseDate(date, "dd MMM yyyy");
        if (parsedDate != null) {
            parsedDate.add(Calendar.MONTH, -2);
            SimpleDateFormat sdfFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            result = sdfFormat.format(parsedDate.getTime());
        }
        return result;
    }

    /**
     * Returns null instead of throwing on any failure, including a null date or text that does not
     * match the pattern; defaultStartDate and formatMonth check for that null.
     */
    private Calendar parseDate(String date, String format) {
        try {
            Calendar result = Calendar.getInstance();
            SimpleDateFormat sdfReverseFormat = new SimpleDateFormat(format, Locale.ENGLISH);
            result.setTime(sdfReverseFormat.parse(date));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Body for the yearly recap POST; a JSONException leaves the keys already put in place, and
     * the object is still returned.
     */
    private JSONObject buildRequestParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("studentId", SessionPrefs.getWardId(getActivity()));
            params.put("startDate", startDate);
            params.put("endDate", endDate);
            params.put("isAssessment", Integer.valueOf(SessionPrefs.getIsAssessment(getActivity())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Maps a 1-based month index from the reply onto the range: 1 is the start date's month, and n
     * is n − 1 months later, written as "MMM-yyyy". For example, a November start with monthId 3
     * gives January of the next year. Returns "" if the start date does not parse.
     */
    private String formatMonth(int monthId) {
        String result = "";
        Calendar startDateCal = parseDate(startDate, "dd MMM yyyy");
        if (startDateCal != null) {
            startDateCal.add(Calendar.MONTH, monthId - 1);
            SimpleDateFormat sdfFormat = new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH);
            result = sdfFormat.format(startDateCal.getTime());
        }

        return result;
    }

    /**
     * Undoes the receiver registration made in onCreateView.
     */
    @Override
    public void onDestroy() {
        if (responseReceiver != null) {
            getActivity().unregisterReceiver(responseReceiver);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_yearly_recap, container, false);

        // The receiver is registered before loadYearlyReport runs below, so the reply has a
        // listener.
        receiverAction = YearlyRecapFragment.class.getName();
        responseReceiver = new WeakIntentReceiver(this);
        getActivity().registerReceiver(responseReceiver, new IntentFilter(receiverAction));

        recyclerView = v.findViewById(R.id.yearly_recap_vertical_recycler_view);

        startDateText = v.findViewById(R.id.yearly_recap_start_date);
        startDateText.setTag(R.id.textStyles, getResources().getString(R.string.left_hand_date_text));
        startDateText.setOnClickListener(startDateClickListener);

        endDateText = v.findViewById(R.id.yearly_recap_end_date);
        endDateText.setTag(R.id.textStyles, getResources().getString(R.string.right_hand_date_text));
        endDateText.setOnClickListener(endDateClickListener);

        noDataText = v.findViewById(R.id.nodata);
        noDataText.setTag(R.id.textStyles, getResources().getString(R.string.no_data_text));

        // Both dates must be set before loadYearlyReport, because buildRequestParams reads them.
        endDate = NotificationDateUtils.formatDisplayDate(NotificationDateUtils.getCurrentDateTime());
        startDate = defaultStartDate(endDate);

        overallPerformanceText = v.findViewById(R.id.reports_overall_performance_text);
        overallPerformanceText.setTag(R.id.textStyles, getResources().getString(R.string.class_performance_text));
        classPerformanceText = v.findViewById(R.id.reports_recap_class_performance_text);
        classPerformanceText.setTag(R.id.textStyles, getResources().getString(R.string.class_performance_text));
        overallPerformanceLayout = v.findViewById(R.id.reports_overall_performance_layout);
        recapLayout = v.findViewById(R.id.reports_recap_layout);

        startDateText.setText(startDate);
        endDateText.setText(endDate);
        overallPerformanceText.setText(SessionPrefs.getWardFirstName(getActivity()) + " " + SessionPrefs.getWardSecondName(getActivity()) + " Performance");

        loadYearlyReport();

        // Runs after every styling tag above is set, over the whole inflated view.
        TextStyler.getInstance().applyStyles(getActivity(), v, true);
        return v;
    }

    // Returns "3" if the end date is before the start date, "2" if after, "1" if equal and "" if parsing fails.
    public String compareDates(String sd, String ed) {
        String result = "";
        try {
            // Both strings use the pickers' pattern, so they carry no time of day and a same-day
            // pair compares equal.
            Date startDate = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).parse(sd);
            Date endDate = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).parse(ed);
            if (endDate.before(startDate)) {
                result = "3";
            } else {
                if (endDate.after(startDate)) {
                    result = "2";
                } else {
                    if (endDate.equals(startDate)) {
                        result = "1";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Handles the reply broadcast. parcelType names the extra that holds the payload, and a
     * "serviceError" payload switches to the no-data state at once. Otherwise, only a
     * "getYearlyRecapReport" reply with statusCode "S001" and a non-empty yearResponse array fills
     * the chart; other status codes and empty arrays show the no-data state.
     */
    @Override
    public void handleIntent(Intent intent) {
        if (!firstLoad)
            ProgressDialogManager.hide();

        // Missing extras default to "", which matches neither "serviceError" nor the switch case,
        // so such a reply only hides the dialog and clears firstLoad.
        String dataKey = intent.getExtras().getString("parcelType", "");
        String dataValue = intent.getExtras().getString(dataKey, "");

        if (dataValue.equals("serviceError")) {
            if (!firstLoad) {
                ProgressDialogManager.hide();
                MessageDialogs.showMessageDialog(getActivity(), getResources().getString(R.string.service_error), getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
            }
            noDataText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            overallPerformanceLayout.setVisibility(View.INVISIBLE);
            recapLayout.setVisibility(View.INVISIBLE);
            firstLoad = false;
            return;
        }

        switch (dataKey) {
            case "getYearlyRecapReport":
                try {
                    JSONObject yearlyResponseObj = new JSONObject(dataValue);
                    if (yearlyResponseObj.getString("statusCode").equals("S001")) {
                        JSONArray yearlyResponseArray = yearlyResponseObj.getJSONArray("yearResponse");
                        if (yearlyResponseArray != null && yearlyResponseArray.length() > 0) {
                            noDataText.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                            overallPerformanceLayout.setVisibility(View.VISIBLE);
                            recapLayout.setVisibility(View.VISIBLE);

                            // Each record becomes an entry titled by its month, with a fixed bar
                            // colour and empty percentage text replaced by "0". A missing key
                            // throws and abandons the rest of the reply before a new adapter is
                            // set, so the chart keeps whatever adapter it had.
                            ArrayList<ActivityEntry> activityRecords = new ArrayList<>();
                            for (int i = 0; i < yearlyResponseArray.length(); i++) {
                                JSONObject yearlyRecordObj = yearlyResponseArray.getJSONObject(i);
                                if (yearlyRecordObj != null) {
                                    ActivityEntry entry = new ActivityEntry();
                                    String monthId = yearlyRecordObj.getString("monthId");
                                    if (monthId != null && !monthId.isEmpty()) {
                                        try {
                                            // A monthId that is not a number leaves the title
                                            // unset.
                                            entry.subjectTitle = formatMonth(Integer.parseInt(monthId));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Colour for the ward bar, which RecapGraphAdapter passes to
                                    // Color.parseColor.
                                    entry.subjectCode = "#226eb8";
                                    entry.classPercentage = yearlyRecordObj.getString("classPercentage");
                                    entry.studentPercentage = yearlyRecordObj.getString("studentPercentage");

                                    if (entry.classPercentage.isEmpty()) {
                                        entry.classPercentage = "0";
                                    }
                                    if (entry.studentPercentage.isEmpty()) {
                                        entry.studentPercentage = "0";
                                    }

                                    if (entry.studentPercentage != null && !entry.studentPercentage.isEmpty()) {
                                        activityRecords.add(entry);
                                    }
                                }

                            }
                            // A new adapter and horizontal layout manager are set on every
                            // successful reply, so each load starts the animations again from the
                            // first bar.
                            RecapGraphAdapter adapter = new RecapGraphAdapter(getActivity(), activityRecords);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                        } else {
                            noDataText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                            overallPerformanceLayout.setVisibility(View.INVISIBLE);
                            recapLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        noDataText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.INVISIBLE);
                        overallPerformanceLayout.setVisibility(View.INVISIBLE);
                        recapLayout.setVisibility(View.INVISIBLE);
                        if (!firstLoad) {
                            MessageDialogs.showMessageDialog(getActivity(), getResources().getString(R.string.service_error), getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is only logged; visibility stays wherever the code had
                    // reached.
                    e.printStackTrace();
                }
                break;
        }

        // Also reached after a parse failure, so later loads show dialogs either way.
        firstLoad = false;
    }
}
