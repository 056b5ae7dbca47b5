/*
 * Shows an About screen with a version label and a toolbar whose close icon finishes the activity.
 * onCreate reads the header text from the "pageName" extra before building the toolbar, then tags
 * the two text views with style names and applies TextStyler to the whole window.
 */
package com.excel.oupi.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import app.ui.style.TextStyler;

import com.excel.oupi.common.CustomToolbar;
import com.excel.oupi.parentapp.R;

public class AboutActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView versionView;


    String pageName = "";
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void setupToolbar() {

        CustomToolbar customToolbar = new CustomToolbar(this, toolbar, R.layout.custom_toolbar);
        customToolbar.setIcon(CustomToolbar.ToolbarElement.NAVIGATION_ICON, R.drawable.ic_close);
        customToolbar.hideView(CustomToolbar.ToolbarElement.LOGO);
        customToolbar.showView(CustomToolbar.ToolbarElement.HEADER);
        customToolbar.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_ICON);
        customToolbar.hideView(CustomToolbar.ToolbarElement.USAGE_REPORT_ICON);
        customToolbar.hideView(CustomToolbar.ToolbarElement.NOTIFICATION_COUNT);
        customToolbar.setIconClickListener(CustomToolbar.ToolbarElement.NAVIGATION_ICON, backClickListener);
        customToolbar.setHeaderText(pageName);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about);
        toolbar = findViewById(R.id.activities_toolbar);
        versionView = findViewById(R.id.versionname);

        versionView.setText("Version: " + "5.4");

        // Both tags are set before applyStyles below so each label gets its named style.
        findViewById(R.id.about1).setTag(R.id.textStyles, getResources().getString(R.string.more_about_appname));
        findViewById(R.id.versionname).setTag(R.id.textStyles, getResources().getString(R.string.more_about_version));

        Intent mIntent = getIntent();
        Bundle mBundle = mIntent.getExtras();
        // getExtras returns null when the starter passed no extras, so this screen must be
        // launched with a "pageName" extra, as MoreActivity does. The field has to be set before
        // setupToolbar copies it into the header.
        pageName = mBundle.getString("pageName");
        setupToolbar();
        TextStyler.getInstance().applyStyles(AboutActivity.this, getWindow().getDecorView().getRootView(), true);


    }
}
