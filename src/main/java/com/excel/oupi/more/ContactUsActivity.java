/*
 * Shows support contact details and lets the user act on them. Tapping the email opens a send
 * chooser addressed to it, and tapping the phone number opens the dialer with it filled in.
 * onCreate fills and underlines both text views, reads the toolbar header from the "pageName"
 * extra and attaches the two listeners last. Both listeners read the current text of their view,
 * so the text set in onCreate is what gets used.
 */
package com.excel.oupi.more;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.excel.oupi.common.CustomToolbar;
import com.excel.oupi.parentapp.R;

public class ContactUsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView emailView;
    private TextView phoneView;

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

    private View.OnClickListener emailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String mailTo = emailView.getText().toString();
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            try {

                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{mailTo});

                // queryIntentActivities lists the activities that can handle the intent. With
                // none, the user gets a toast instead of an empty chooser.
                if (getPackageManager().queryIntentActivities(emailIntent, 0).size() > 0) {
                    startActivity(Intent.createChooser(emailIntent, ""));
                } else {
                    Toast.makeText(v.getContext(), "Could not find an activity to place the mail.", Toast.LENGTH_SHORT).show();
                }

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // ACTION_DIAL only opens the dialer with the number filled in, and the user still
            // places the call, so no call permission is needed.
            Intent intentCall = new Intent(Intent.ACTION_DIAL);
            try {

                // trim removes surrounding whitespace, then Uri.encode escapes characters that
                // would break a tel: URI, such as spaces or '#', while digits and hyphens stay as
                // they are.
                intentCall
                        .setData(Uri.parse("tel:" + Uri.encode(phoneView.getText().toString().trim())));

                intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (getPackageManager().queryIntentActivities(intentCall, 0).size() > 0) {
                    startActivity(Intent.createChooser(intentCall, ""));
                } else {
                    Toast.makeText(v.getContext(), "Could not find an activity to place the call.", Toast.LENGTH_SHORT).show();
                }

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contact_us);
        toolbar = findViewById(R.id.activities_toolbar);
        emailView = findViewById(R.id.contactus5);
        phoneView = findViewById(R.id.contactus7);


        emailView.setText("support@helpdesk.example");
        phoneView.setText("1800-5550-100");

        // OR-ing keeps the existing paint flags and adds underlining on top of them.
        emailView.setPaintFlags(emailView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        phoneView.setPaintFlags(emailView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        Intent mIntent = getIntent();
        Bundle mBundle = mIntent.getExtras();
        // Requires a "pageName" extra because getExtras is null without any. The field must be set
        // before setupToolbar copies it into the header.
        pageName = mBundle.getString("pageName");
        setupToolbar();

        // Listeners are attached only after the text they read has been set.
        emailView.setOnClickListener(emailClickListener);
        phoneView.setOnClickListener(phoneClickListener);

    }
}
