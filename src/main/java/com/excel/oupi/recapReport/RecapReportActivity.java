/*
 * Hosts the recap report screen. A toolbar with a back arrow finishes the activity, and a tab
 * strip is kept in step with a RecapViewPager whose RecapPagerAdapter gets its tab count from the
 * layout. The activity also records time spent on screen. onResume stores a start timestamp, and
 * each onPause pairs it with a pause timestamp and passes both to TrackingStore. The records go
 * under the module chosen in onCreate from the session's assessment flag.
 */
package com.excel.oupi.recapReport;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import app.storage.AppUtils;
import app.storage.SessionPrefs;
import app.tracking.AnalyticsEvent;
import app.tracking.ModuleInfo;
import app.tracking.TrackingStore;

import com.excel.oupi.common.CustomToolbar;
import com.excel.oupi.common.CustomToolbar.ToolbarElement;
import com.excel.oupi.parentapp.R;

public class RecapReportActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private RecapViewPager viewPager;
    private Toolbar toolbar;
    CustomToolbar toolbarHelper;
    /**
     * Tracking entry whose parentId and id become the module and page ids. It stays null when the
     * assessment flag is neither "0" nor "1".
     */
    ModuleInfo reportConfig;
    TrackingStore trackingStore;
    private void initViews() {
        tabLayout = findViewById(R.id.recapReport_tab_layout);
        viewPager = findViewById(R.id.recapReport_tab_layout_pager);
        toolbar = findViewById(R.id.recapReport_toolbar);
        setupToolbar();
    }
    private void setupToolbar() {
        toolbarHelper = new CustomToolbar(this, toolbar, R.layout.custom_toolbar);
        toolbarHelper.setIcon(ToolbarElement.NAVIGATION_ICON, R.drawable.ic_back);
        toolbarHelper.hideView(ToolbarElement.LOGO);
        toolbarHelper.hideView(ToolbarElement.NOTIFICATION_ICON);
        toolbarHelper.hideView(ToolbarElement.NOTIFICATION_COUNT);
        toolbarHelper.hideView(ToolbarElement.USAGE_REPORT_ICON);
        toolbarHelper.showView(ToolbarElement.HEADER);
        toolbarHelper.setIcon(ToolbarElement.LOGO, R.drawable.ic_logo_small);
        toolbarHelper.setIconClickListener(ToolbarElement.NAVIGATION_ICON, backClickListener);
        toolbarHelper.setHeaderText("Recap Report");
    }
View.OnClickListener backClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        finish();
    }
};

/**
 * Set by onResume and read by onPause, so each usage record spans one visible period. Both start
 * empty.
 */
String resumeTime = "";
String pauseTime = "";

    /**
     * Saves one usage record through trackingStore. If reportConfig is null, reading its fields
     * throws inside the try and the catch drops the exception, so no record is saved. Other
     * failures are dropped the same way.
     */
    public void sendUsageRecord(String resume, String pause) {
        try {
            AnalyticsEvent analyticsEvent = new AnalyticsEvent();
            analyticsEvent.endTime = pause;
            analyticsEvent.startTime = resume;
            analyticsEvent.moduleId = reportConfig.parentId;
            analyticsEvent.pageId = reportConfig.id;
            analyticsEvent.organizationId = SessionPrefs.getOrganizationId(this);
            analyticsEvent.userId = SessionPrefs.getUserId(this);
            trackingStore.saveTrackingRequest(analyticsEvent);
        }catch (Exception ex){
            ex.getMessage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recap_report);
        initViews();
        // The tab count comes from the inflated TabLayout, so the number of pages follows the tabs
        // declared in the layout.
        final RecapPagerAdapter adapter = new RecapPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        // The pager listener moves the tab indicator on swipes, and the tab listener below moves
        // the pager on taps, which keeps both in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                tabLayout.setScrollPosition(tab.getPosition(), 0f, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        trackingStore = new TrackingStore(this);
        // This is the same session flag the fragment sends as isAssessment.
        if(SessionPrefs.getIsAssessment(this).equals("0")) {
            reportConfig = trackingStore.findModuleByName("RecapReportActivityOverview");
        }else if(SessionPrefs.getIsAssessment(this).equals("1")){
            reportConfig = trackingStore.findModuleByName("RecapReportActivityAssessment");
        }else{
            return;
        }
    }

    /**
     * Sending on every pause records a separate span each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseTime = AppUtils.currentTimestamp();
        sendUsageRecord(resumeTime,pauseTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = AppUtils.currentTimestamp();
    }
}
