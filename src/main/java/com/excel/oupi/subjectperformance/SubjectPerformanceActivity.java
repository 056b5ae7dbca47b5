/*
 * Shows a ward's average score per subject, one tab and pager page per subject, with the student
 * and class averages in a header and the subject's themes handed to the pager adapter. onCreate
 * registers a receiver for intents whose action is this class name, then sends two POST requests
 * through EncryptedBroadcaster, tagged "GetAllUserGroup" and "GetAllSubjectsPerformance".
 * handleIntent picks the handler from the parcelType extra of each reply. Picking a group from the
 * toolbar popup sends the subject request again with that group's id and saves the visible page in
 * pendingTab for the rebuilt pager. Two date labels collect a start and end date, checked by
 * dateRelation, and onResume/onPause times are saved as an analytics event through TrackingStore.
 */
package com.excel.oupi.subjectperformance;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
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
import com.excel.oupi.common.ActivityEntry;
import com.excel.oupi.common.CustomToolbar;
import com.excel.oupi.common.ThemeItem;
import com.excel.oupi.notification.NotificationActivity;
import com.excel.oupi.notification.NotificationDateUtils;
import com.excel.oupi.parentapp.R;
import com.excel.oupi.usageReport.UsageReportActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import io.fabric.sdk.android.Fabric;
import com.crashlytics.android.Crashlytics;

/**
 * Acts as the click listener for the two date labels and, through handleIntent, as the
 * IntentListener handed to WeakIntentReceiver.
 */
public class SubjectPerformanceActivity extends AppCompatActivity implements View.OnClickListener, IntentListener {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Set in onCreate to the class name and used both as the receiver's IntentFilter action and as
     * the action given to every EncryptedBroadcaster, so replies to these requests reach this
     * activity's receiver.
     */
    private String action = "";
    private BroadcastReceiver receiver;
    private TextView startDateView;
    private TextView endDateView;
    private ListView dropDownListView;
    /**
     * Ward id from SessionPrefs; null or empty makes onCreate close the screen before any request
     * is sent.
     */
    private String studentId = "";
    /**
     * Starts empty and is replaced as a whole by the GetAllUserGroup handler; the popup adapter is
     * built from whatever list is here when the popup opens.
     */
    private ArrayList<UserGroup> groups = new ArrayList<UserGroup>();
    /**
     * Rebuilt on each GetAllSubjectsPerformance reply. Entry i matches tab i and page i, because a
     * subject is added to this list and given a tab in the same step.
     */
    private ArrayList<ActivityEntry> subjects;
    private TextView kidPerformanceName, kidPerformanceCount, classPerformanceName, classPerformanceCount;
    private TextView noDataView;
    /**
     * -1 means no group switch is waiting; a group pick stores the current page index here before
     * the new request goes out.
     */
    int pendingTab = -1;
    /**
     * Strings of the form year-month-day followed by " 00:00:00", written by the date picker
     * callbacks and parsed by dateRelation.
     */
    private String startDate, endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts Crashlytics crash reporting for the app before the layout is inflated.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_subject_performance);
        action = SubjectPerformanceActivity.class.getName();

        // The receiver is registered before any request is sent so no reply is missed; onDestroy
        // unregisters it, which also runs after the early finish() below since registration comes
        // first.
        receiver = new WeakIntentReceiver(this);
        registerReceiver(receiver, new IntentFilter(action));

        try{
            // If reading the ward id throws, studentId keeps its empty start value, so the check
            // below closes the screen.
            studentId = SessionPrefs.getWardId(this);
            SessionPrefs.getUserId(this);
        }catch(Exception e){
            e.printStackTrace();
        }

        // finish() only schedules the close, so onCreate stops here and sends no request.
        if(studentId == null || studentId.isEmpty()){
            finish();
            return;
        }

        // Must run before kidPerformanceName is used below, since it assigns every view field and
        // sets up the toolbar.
        bindViews();

        TextStyler.getInstance().applyStyles(this, getWindow().getDecorView().getRootView(), true);

        // The ward's first and second name, joined by a space, label the student's average.
        kidPerformanceName.setText(SessionPrefs.getWardFirstName(this) + " " + SessionPrefs.getWardSecondName(this));

        if (AppUtils.isNetworkAvailable(this)) {
            ProgressDialogManager.showWithMessage(this, this.getResources().getString(R.string.please_wait));
            // The toolbar stays disabled until a reply handler enables it again.
            toolbar.setEnabled(false);
            // Groups and subjects are requested independently, and their responses can arrive in
            // either order. The group popup reads groups, which is empty until GetAllUserGroup is
            // handled.
            EncryptedBroadcaster broadcaster = new EncryptedBroadcaster(getApplicationContext(), this.action, "GetAllUserGroup", null);
            broadcaster.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.userGroupsUrl, buildUserRequest());
        } else {
            AppUtils.showNetworkError(this);
        }

        // The first subject request passes -1 as groupId, since no group has been picked yet.
        if (AppUtils.isNetworkAvailable(this)) {
            ProgressDialogManager.showWithMessage(this, this.getResources().getString(R.string.please_wait));
            EncryptedBroadcaster broadcaster = new EncryptedBroadcaster(getApplicationContext(), this.action, "GetAllSubjectsPerformance", null);
            broadcaster.sendRequest(ResponseType.JSON_OBJECT, Request.Method.POST, ApiEndpoints.allSubjectsPerformanceUrl, buildSubjectRequest(-1));
        } else {
            AppUtils.showNetworkError(this);
        }
        // The tracker page is chosen by the isAssessment flag: "0" and "1" each name a module. Any
        // other value returns with trackerConfig still null, so recordEvent throws inside its own
        // catch and saves nothing.
        tracker = new TrackingStore(this);
        if(SessionPrefs.getIsAssessment(this).equals("0"))
            trackerConfig = tracker.findModuleByName("Overview_SubjectPerformanceActivity");
        else if(SessionPrefs.getIsAssessment(this).equals("1")) {
            trackerConfig = tracker.findModuleByName("SubjectPerformanceActivity");
        }else{
            return;
        }
    }


    /**
     * Appends a tab with the given label at the end of the strip, so tabs keep the order of the
     * calls.
     */
    private void addTab(String text) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(text);
        tabLayout.addTab(tab);
    }

    /**
     * Body for the subject request: studentId, isAssessment turned from its stored string into an
     * integer (e.g. "1" becomes 1), and the group id. A JSONException is printed and the object is
     * returned as far as it was filled.
     */
    private JSONObject buildSubjectRequest(int groupId) {

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("studentId", this.studentId);
            jsonObject.put("isAssessment", Integer.valueOf(SessionPrefs.getIsAssessment(this)));
            jsonObject.put("groupId", groupId);
            Log.e("Object",""+jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The userId key carries the ward id from SessionPrefs, not the logged-in user's id.
     */
    private JSONObject buildUserRequest() {

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("userId", SessionPrefs.getWardId(this));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The toolbar's notification icon slot is reused as the group selector: it gets ic_group_icon
     * and opens showGroupPopup, while the navigation icon closes the screen.
     */
    private void setupToolbar() {

        CustomToolbar customToolbarHandler = new CustomToolbar(this, this.toolbar, R.layout.custom_toolbar);
        customToolbarHandler.setIcon(CustomToolbar.ToolbarElement.NAVIGATION_ICON, R.drawable.ic_back);
        customToolbarHandler.hideView(CustomToolbar.ToolbarElement.LOGO);
        customToolbarHandler.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_COUNT);
        customToolbarHandler.showView(CustomToolbar.ToolbarElement.HEADER);
        customToolbarHandler.showView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
        customToolbarHandler.setIcon(CustomToolbar.ToolbarElement.NOTIFICATION_ICON,R.drawable.ic_group_icon);
        customToolbarHandler.hideView(CustomToolbar.ToolbarElement.USAGE_REPORT_ICON);
        customToolbarHandler.setIconClickListener(CustomToolbar.ToolbarElement.NAVIGATION_ICON, this.finishListener);
        customToolbarHandler.setIconClickListener(CustomToolbar.ToolbarElement.NOTIFICATION_ICON,this.groupPopupListener);
        customToolbarHandler.setHeaderText(this.getResources().getString(R.string.subject_performance_text));

        String notificationCount = SessionPrefs.getNotificationCount(this);

        // A stored count such as "3" is shown; an empty string or "0" hides the badge.
        if (!notificationCount.isEmpty() && !notificationCount.equals("0")) {
            customToolbarHandler.setNotificationCount(notificationCount);
        } else {
            customToolbarHandler.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_COUNT);
        }
    }

    /**
     * Finds each view and tags the text views with a style string under R.id.textStyles. The
     * toolbar is found last because setupToolbar reads this.toolbar.
     */
    private void bindViews() {
        this.tabLayout = findViewById(R.id.subject_performance_tab_layout);
        this.viewPager = findViewById(R.id.subject_performance_tab_layout_pager);
        this.startDateView = findViewById(R.id.left_hand_date);
        this.startDateView.setTag(R.id.textStyles, this.getResources().getString(R.string.left_hand_date_text));
        this.endDateView = findViewById(R.id.right_hand_date);
        this.endDateView.setTag(R.id.textStyles, this.getResources().getString(R.string.right_hand_date_text));
        this.startDateView.setOnClickListener(this);
        this.endDateView.setOnClickListener(this);
        this.kidPerformanceName = findViewById(R.id.kid_subject_performance_name);
        this.kidPerformanceName.setTag(R.id.textStyles, this.getResources().getString(R.string.kid_performance_text));
        this.kidPerformanceCount = findViewById(R.id.kid_subject_performance_count);
        this.kidPerformanceCount.setTag(R.id.textStyles, this.getResources().getString(R.string.kid_performance_text));
        this.classPerformanceName = findViewById(R.id.class_performance_name);
        this.classPerformanceName.setTag(R.id.textStyles, this.getResources().getString(R.string.class_performance_text));
        this.classPerformanceCount = findViewById(R.id.class_subject_performance_count);
        this.classPerformanceCount.setTag(R.id.textStyles, this.getResources().getString(R.string.class_performance_text));
        this.noDataView = findViewById(R.id.nodata);
        this.noDataView.setTag(R.id.textStyles, this.getResources().getString(R.string.no_data_text));
        this.toolbar = findViewById(R.id.subject_performance_toolbar);
        setupToolbar();
    }

    /**
     * Closes the activity; wired to the toolbar's back icon.
     */
    View.OnClickListener finishListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Builds a dialog with a coloured custom title and a list of the groups as they stand now. If
     * the GetAllUserGroup reply has not been handled yet, the list is empty.
     */
    private void showGroupPopup() {

        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(this.LAYOUT_INFLATER_SERVICE);
        final View popupview = layoutInflater.inflate(R.layout.popup, null);
        this.dropDownListView = popupview.findViewById(R.id.drop_down_list_view);
        android.support.v7.app.AlertDialog.Builder aDialog = new android.support.v7.app.AlertDialog.Builder(this);
        aDialog.setView(popupview);
        TextView title=new TextView(this);
        title.setText("Select Group");
        title.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(16);
        aDialog.setCancelable(true);
        aDialog.setCustomTitle(title);
        final android.support.v7.app.AlertDialog dialog=aDialog.create();

        final UserGroupAdapter adapter = new UserGroupAdapter(this, groups);
        this.dropDownListView.setAdapter(adapter);
        this.dropDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> list, View view, int position, long id) {
                 // The visible page index is saved first so the pager rebuilt from the new reply
                 // can return to the same position.
                 SubjectPerformanceActivity.this.pendingTab = SubjectPerformanceActivity.this.viewPager.getCurrentItem();
                try{
                    dialog.dismiss();
                    // The clicked row becomes the only selected group: every other entry is
                    // cleared, so exactly one flag is true afterwards.
                    final int groupId = groups.get(position).groupId;
                    for(int i=0;i<groups.size();i++) {
                        if(i == position)
                            groups.get(i).setSelected(true);
                        else
                            groups.get(i).setSelected(false);
                    }
                    if (AppUtils.isNetworkAvailable(SubjectPerformanceActivity.this)) {
                        ProgressDialogManager.showWithMessage(SubjectPerformanceActivity.this,
                                SubjectPerformanceActivity.this.getResources().getString(R.string.please_wait));
                        SubjectPerformanceActivity.this.toolbar.setEnabled(false);
                        final EncryptedBroadcaster br = new EncryptedBroadcaster(getApplicationContext(),
                                SubjectPerformanceActivity.this.action,
                                "GetAllSubjectsPerformance", null);
                        // 1 is Volley's Request.Method.POST, the same method as the first subject
                        // request; the body carries the picked group's id.
                        br.sendRequest(ResponseType.JSON_OBJECT,
                                1,ApiEndpoints.allSubjectsPerformanceUrl,
                                SubjectPerformanceActivity.this.buildSubjectRequest(groupId));
                    } else {
                        AppUtils.showNetworkError(SubjectPerformanceActivity.this);
                    }
                }
                catch(final Exception e){
                    e.printStackTrace();
                }

            }
        });

        dialog.show();
    }

    View.OnClickListener groupPopupListener=new View.OnClickListener(){

        @Override
        public void onClick(View view) {

            showGroupPopup();

        }
    };

    /**
     * Opens NotificationActivity with nType "nTypeWard" when the network is up, otherwise shows
     * the network error.
     */
    View.OnClickListener notificationListener=new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            if(AppUtils.isNetworkAvailable(SubjectPerformanceActivity.this)){
                Intent navigationIntent = new Intent(SubjectPerformanceActivity.this, NotificationActivity.class);
                navigationIntent.putExtra("nType","nTypeWard");
                SubjectPerformanceActivity.this.startActivity(navigationIntent);
            }
            else
                AppUtils.showNetworkError(SubjectPerformanceActivity.this);
        }
    };

    /**
     * Opens UsageReportActivity when the network is up, otherwise shows the network error.
     */
    View.OnClickListener usageReportListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(AppUtils.isNetworkAvailable(SubjectPerformanceActivity.this)){
                Intent navigationIntent = new Intent(SubjectPerformanceActivity.this, UsageReportActivity.class);
                SubjectPerformanceActivity.this.startActivity(navigationIntent);
            }
            else
                AppUtils.showNetworkError(SubjectPerformanceActivity.this);
        }
    };

    /**
     * The parcelType extra names the request tag, and the reply body is stored under an extra with
     * that same name. For example, a group reply has parcelType "GetAllUserGroup" and its JSON in
     * the extra "GetAllUserGroup".
     */
    @Override
    public void handleIntent(Intent intent) {
        String parcelType = intent.getExtras().getString("parcelType", "");
        final String response = intent.getExtras().getString(parcelType, "");
        // A body of "serviceError" from either request hides the progress dialog, shows the
        // service error and skips parsing.
        switch (response) {
            case "serviceError":
                ProgressDialogManager.hide();
                MessageDialogs.showMessageDialog(this, getResources().getString(R.string.service_error), getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
                return;
        }

        switch (parcelType) {
            case "GetAllSubjectsPerformance":
                try {

                    toolbar.setEnabled(true);
                    JSONObject json = new JSONObject(response);
                    Log.e("Response",""+json);

                    // Only statusCode "S001" is parsed; any other status just hides the progress
                    // dialog.
                    if (json.getString("statusCode").equals("S001")) {

                        JSONArray array = json.getJSONArray("subjectsResponse");
                        // An empty adapter is set and all tabs removed first, so the previous
                        // group's pages and tabs do not remain while the new list is built.
                        this.subjects = new ArrayList<ActivityEntry>();
                        PagerAdapter adapter = new SubjectPerformancePagerAdapter(getSupportFragmentManager(), 0, this.subjects);
                        this.viewPager.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        this.tabLayout.removeAllTabs();

                        // An empty subject list shows the no-data view and returns before any tab
                        // listener is added.
                        if (array.length() == 0) {
                            ProgressDialogManager.hide();
                            viewPager.setVisibility(View.GONE);
                            tabLayout.setVisibility(View.GONE);
                            this.kidPerformanceCount.setVisibility(View.GONE);
                            this.kidPerformanceName.setVisibility(View.GONE);
                            this.classPerformanceCount.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                            return;
                        }

                        for (int i = 0; i < array.length(); i++) {
                            ActivityEntry subject = new ActivityEntry();
                            JSONObject obj = array.getJSONObject(i);
                            subject.subjectId = obj.getString(AppUtils.subjectIdKey);
                            subject.subjectOrder = obj.getString(AppUtils.subjectOrderKey);
                            subject.subjectName = obj.getString(AppUtils.subjectNameKey);
                            // The colour falls back to "#80226eb8" both when the key is missing
                            // and when it is present but empty; Color.parseColor reads it later.
                            subject.color = obj.optString(AppUtils.subjectCodeKey, "#80226eb8");
                            subject.studentAverage = obj.optString(AppUtils.studentAverageKey, "");
                            subject.classAverage=obj.optString(AppUtils.classAverageKey,"");

                            // A missing class average becomes "0", but an empty student average
                            // stays empty so the tab listener can hide the student's figures.
                            if(subject.classAverage.isEmpty())
                                subject.classAverage="0";

                            if(subject.color.isEmpty())
                                subject.color="#80226eb8";

                            // Themes come from a nested array also named "subjectsResponse";
                            // getJSONArray throws if it is missing, which lands in the outer catch
                            // and shows the service error.
                            JSONArray themeArray = obj.getJSONArray("subjectsResponse");
                            if(themeArray!=null && themeArray.length()>0){
                                for(int j=0;j<themeArray.length();j++){
                                    ThemeItem themeItem = new ThemeItem();
                                    JSONObject themeobj = themeArray.getJSONObject(j);
                                    themeItem.themeId= themeobj.getString("themeId");
                                    themeItem.themeName= themeobj.getString("themeName");
                                    themeItem.themeOrderId= themeobj.getString("themeOrderId");
                                    themeItem.planClassId= themeobj.getString("planClassId");
                                    themeItem.studentAverage= themeobj.getString("studentAverage");
                                    themeItem.subjectId= themeobj.getString("subjectId");
                                    themeItem.classAverage= themeobj.getString("classAverage");
                                    // Each theme takes its subject's colour.
                                    themeItem.color= subject.color;

                                    // Empty theme averages become "0".
                                    if(themeItem.studentAverage.isEmpty())
                                        themeItem.studentAverage="0";

                                    if(themeItem.classAverage.isEmpty())
                                        themeItem.classAverage="0";

                                    subject.themes.add(themeItem);
                                }
                            }

                            // Subjects with an empty name get neither a list entry nor a tab,
                            // which keeps list index equal to tab index. For example, names
                            // "Math", "", "Science" give two subjects and the tabs Math and
                            // Science.
                            if(!subject.subjectName.isEmpty())
                            {   this.subjects.add(subject);
                                addTab(subject.subjectName);
                            }
                        }

                        // If every name was empty, the same no-data state is shown as for an empty
                        // array.
                        if(this.subjects.size() == 0)
                        {
                            ProgressDialogManager.hide();
                            viewPager.setVisibility(View.GONE);
                            tabLayout.setVisibility(View.GONE);
                            this.kidPerformanceCount.setVisibility(View.GONE);
                            this.kidPerformanceName.setVisibility(View.GONE);
                            this.classPerformanceCount.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                            return;
                        }

                        // Views hidden by an earlier empty reply are shown again.
                        noDataView.setVisibility(View.GONE);
                        viewPager.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.VISIBLE);
                        this.kidPerformanceCount.setVisibility(View.VISIBLE);
                        this.kidPerformanceName.setVisibility(View.VISIBLE);
                        this.classPerformanceCount.setVisibility(View.VISIBLE);

                        // The header starts with the first subject's formatted averages plus "%",
                        // and the student's figures appear only if that subject has themes.
                        if (this.subjects.get(0).themes.size() > 0) {
                            this.kidPerformanceCount.setVisibility(View.VISIBLE);
                            this.kidPerformanceName.setVisibility(View.VISIBLE);
                            this.kidPerformanceCount.setText(AppUtils.formatDecimal(this.subjects.get(0).studentAverage) + "%");
                            classPerformanceCount.setText(AppUtils.formatDecimal(this.subjects.get(0).classAverage) + "%");
                            this.kidPerformanceName.setTextColor(Color.parseColor(this.subjects.get(0).color));
                            this.kidPerformanceCount.setTextColor(Color.parseColor(this.subjects.get(0).color));

                        } else {
                            this.kidPerformanceCount.setVisibility(View.GONE);
                            this.kidPerformanceName.setVisibility(View.GONE);

                        }

                        // The tab count equals subjects.size() here, since each kept subject added
                        // exactly one tab.
                        SubjectPerformancePagerAdapter pagerAdapter = new SubjectPerformancePagerAdapter(getSupportFragmentManager(), this.tabLayout.getTabCount(), this.subjects);
                        viewPager.setAdapter(pagerAdapter);
                        // Swiping pages moves the tab selection to match.
                        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

                        // pendingTab, set when a group was picked, decides which page the rebuilt
                        // pager opens on.
                        if (this.pendingTab != -1) {

                            if (this.subjects.size() >= this.pendingTab) {
                                this.viewPager.setCurrentItem(pendingTab);
                            } else {
                                this.viewPager.setCurrentItem(0);
                            }
                        }

                        // On tab change, the pager is moved to the tab's position and the header
                        // is refilled from the subject at that index.
                        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                try{
                                    SubjectPerformanceActivity.this.viewPager.setCurrentItem(tab.getPosition());
                                    SubjectPerformanceActivity.this.tabLayout.setScrollPosition(tab.getPosition(), 0, true);

                                    // The student's figures show only when the subject has a
                                    // student average and at least one theme; otherwise both views
                                    // are hidden.
                                    if(!SubjectPerformanceActivity.this.subjects.get(tab.getPosition()).studentAverage.isEmpty() && SubjectPerformanceActivity.this.subjects.get(tab.getPosition()).studentAverage != null) {
                                        if(SubjectPerformanceActivity.this.subjects.get(tab.getPosition()).themes.size() > 0) {
                                            SubjectPerformanceActivity.this.kidPerformanceName.setVisibility(View.VISIBLE);
                                            SubjectPerformanceActivity.this.kidPerformanceCount.setVisibility(View.VISIBLE);
                                            SubjectPerformanceActivity.this.kidPerformanceCount.setText(AppUtils.formatDecimal(SubjectPerformanceActivity.this.subjects.get(tab.getPosition()).studentAverage) + "%");
                                        }else{
                                            SubjectPerformanceActivity.this.kidPerformanceName.setVisibility(View.GONE);
                                            SubjectPerformanceActivity.this.kidPerformanceCount.setVisibility(View.GONE);
                                        }
                                    }else{
                                        SubjectPerformanceActivity.this.kidPerformanceName.setVisibility(View.GONE);
                                        SubjectPerformanceActivity.this.kidPerformanceCount.setVisibility(View.GONE);
                                    }
                                    // The class average is shown as stored plus "%", without
                                    // formatDecimal, unlike the first header fill.
                                    SubjectPerformanceActivity.this.classPerformanceCount.setText(!SubjectPerformanceActivity.this.subjects.get(tab.getPosition()).classAverage.isEmpty() && SubjectPerformanceActivity.this.subjects.get(tab.getPosition()).classAverage != null ?
                                            SubjectPerformanceActivity.this.subjects.get(tab.getPosition()).classAverage + "%" : "");
                                    // An empty colour falls back to the transparent_blue resource.
                                    // A colour string parseColor cannot read throws and is printed
                                    // by the catch.
                                    if(!SubjectPerformanceActivity.this.subjects.get(tab.getPosition()).color.isEmpty() && SubjectPerformanceActivity.this.subjects.get(tab.getPosition()).color != null) {
                                        SubjectPerformanceActivity.this.kidPerformanceName.setTextColor(Color.parseColor(SubjectPerformanceActivity.this.subjects.get(tab.getPosition()).color));
                                        SubjectPerformanceActivity.this.kidPerformanceCount.setTextColor(Color.parseColor(SubjectPerformanceActivity.this.subjects.get(tab.getPosition()).color));
                                    }else{
                                        SubjectPerformanceActivity.this.kidPerformanceName.setTextColor(getResources().getColor(R.color.transparent_blue));
                                        SubjectPerformanceActivity.this.kidPerformanceCount.setTextColor(getResources().getColor(R.color.transparent_blue));
                                    }

                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }
                        });
                        // Hides the progress dialog only after tabs, pages and listeners are all
                        // set up.
                        ProgressDialogManager.hide();
                    } else {
                        ProgressDialogManager.hide();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exceptiomm", "" + e.getMessage());
                    ProgressDialogManager.hide();
                    MessageDialogs.showMessageDialog(this, getResources().getString(R.string.service_error), getResources().getString(R.string.information), getResources().getString(R.string.ok), null, null, null);
                }
                break;

            case "GetAllUserGroup":
                try {
                    toolbar.setEnabled(true);
                    // The list is replaced before parsing, so a non-S001 status leaves it empty,
                    // and a failure partway keeps only the groups added before it.
                    this.groups = new ArrayList<UserGroup>();
                    JSONObject json = new JSONObject(response);
                    if (json.getString("statusCode").equals("S001")) {
                        JSONArray arr = json.getJSONArray("userGroupResponse");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            UserGroup ug = new UserGroup();
                            ug.setGroupId(obj.getInt("groupId"));
                            ug.setName(obj.getString("groupName"));
                            // The first group returned starts as the selected one.
                            if (i == 0)
                                ug.setSelected(true);
                            else
                                ug.setSelected(false);

                            this.groups.add(ug);
                        }
                    }


                } catch (Exception e) {

                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The time span from the latest onResume to now is saved as one tracking event.
        pauseTime=AppUtils.currentTimestamp();
        recordEvent(resumeTime,pauseTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start of the visible span that onPause records.
        resumeTime=AppUtils.currentTimestamp();
    }

    /**
     * Set near the end of onCreate. If onCreate returns early, it stays null and recordEvent's
     * catch swallows the failure.
     */
    TrackingStore tracker;
    ModuleInfo trackerConfig;
    String resumeTime="",pauseTime="";
    /**
     * Fills an AnalyticsEvent with the given start and end times, trackerConfig's parentId and id
     * as module and page, and the organization and user ids from SessionPrefs, then hands it to
     * the store. Any exception is swallowed, so no event is saved.
     */
    public void recordEvent(String start,String end){

        try {
            AnalyticsEvent event=new AnalyticsEvent();
            event.endTime=end;
            event.startTime=start;
            event.moduleId=trackerConfig.parentId;
            event.pageId=trackerConfig.id;
            event.organizationId= SessionPrefs.getOrganizationId(this);
            event.userId=SessionPrefs.getUserId(this);
            tracker.saveTrackingRequest(event);

        }catch (Exception e){
            e.getMessage();
        }
    }

    // "1": same day, "2": end after start, "3": end before start, "4": start in the future, "5": end in the future
    public String dateRelation() {
        // Returns "" when any date fails to parse, for example when only the end date has been
        // picked and startDate is still null.
        String result = "";
        try {

            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyy-MM-dd");
            // DateFormat.parse reads only from the start of the string, so the stored " 00:00:00"
            // suffix is left unread.
            Date startdate = dateformat.parse(this.startDate);
            Date enddate = dateformat.parse(this.endDate);
            Date currentdate = dateformat.parse(NotificationDateUtils.getCurrentDateTime());
            // Order matters: a future start gives "4" even if the end is also before the start,
            // and a future end gives "5" before the start/end comparison runs.
            if (startdate.after(currentdate))
                result = "4";
            else if (enddate.after(currentdate))
                result = "5";
            else if (enddate.before(startdate))
                result = "3";
            else if (enddate.after(startdate))
                result = "2";
            else if (enddate.equals(startdate))
                result = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Dispatches on the clicked view id to one of the two date pickers.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.left_hand_date:
                DatePickerHelper datePickerHelper = new DatePickerHelper();
                datePickerHelper.showDatePicker(this, R.id.notification_header_startDate, new OnDateSetCallback() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day, int flag) {

                        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
                        Calendar c = Calendar.getInstance();
                        // The picked day is put in a Calendar with time at midnight only so "MMM"
                        // can format the month name for the label. The label reads day, month
                        // name, year; the stored string uses month + 1 because DatePicker months
                        // start at 0, so month 0 is stored as 1.
                        c.set(view.getYear(), view.getMonth(), view.getDayOfMonth(), 0, 0, 0);

                        String startdate = day + " " + monthFormat.format(c.getTime()) + " " + year;
                        SubjectPerformanceActivity.this.startDate = year + "-" + (month + 1) + "-" + day + " " + "00:00:00";
                        SubjectPerformanceActivity.this.startDateView.setText(startdate);


                        // Picking a new start only resets the end label.
                        SubjectPerformanceActivity.this.endDateView.setText("Select End Date");

                    }
                });
                break;

            case R.id.right_hand_date:
                DatePickerHelper endDatePickerHelper = new DatePickerHelper();
                endDatePickerHelper.showDatePicker(SubjectPerformanceActivity.this, R.id.notification_header_endDate, new OnDateSetCallback() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int day, int flag) {
                        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
                        Calendar c = Calendar.getInstance();
                        c.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), 0, 0, 0);
                        String enddate = day + " " + monthFormat.format(c.getTime()) + " " + year;

                        endDateView.setText(enddate);
                        // endDate must be set before dateRelation runs, because dateRelation reads
                        // the field.
                        SubjectPerformanceActivity.this.endDate = year + "-" + (month + 1) + "-" + day + " " + "00:00:00";

                        String relation = dateRelation();
                        // "3" (end before start) and "5" (end in the future) clear the end date
                        // and label. "4" (start in the future) resets the start label and clears
                        // endDate. Each shows its own validation message. A "" result matches no
                        // branch, so the date stays set and no message is shown.
                        if (!relation.equals("1") && !relation.equals("2")) {
                            if (relation.equals("3")) {
                                SubjectPerformanceActivity.this.endDateView.setText("Select End Date");
                                SubjectPerformanceActivity.this.endDate = "";
                                MessageDialogs.showMessageDialog(SubjectPerformanceActivity.this, SubjectPerformanceActivity.this.getResources().getString(R.string.Enddate_validation_message3), SubjectPerformanceActivity.this.getResources().getString(R.string.date_validation), SubjectPerformanceActivity.this.getResources().getString(R.string.ok), null, null, null);
                            } else if (relation.equals("4")) {
                                SubjectPerformanceActivity.this.startDateView.setText("Select Start Date");
                                SubjectPerformanceActivity.this.endDate = "";
                                MessageDialogs.showMessageDialog(SubjectPerformanceActivity.this, SubjectPerformanceActivity.this.getResources().getString(R.string.Enddate_validation_message1), SubjectPerformanceActivity.this.getResources().getString(R.string.date_validation), SubjectPerformanceActivity.this.getResources().getString(R.string.ok), null, null, null);
                            } else if (relation.equals("5")) {
                                SubjectPerformanceActivity.this.endDateView.setText("Select End Date");
                                SubjectPerformanceActivity.this.endDate = "";
                                MessageDialogs.showMessageDialog(SubjectPerformanceActivity.this, SubjectPerformanceActivity.this.getResources().getString(R.string.Enddate_validation_message2), SubjectPerformanceActivity.this.getResources().getString(R.string.date_validation), SubjectPerformanceActivity.this.getResources().getString(R.string.ok), null, null, null);
                            }
                        } else
                            SubjectPerformanceActivity.this.endDate = year + "-" + (month + 1) + "-" + day + " " + "00:00:00";

                    }
                });
                break;

        }
    }


}
