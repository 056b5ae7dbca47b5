/*
 * Acts as a menu screen that sends each entry to its destination. setupViews finds the five text
 * entries and the close icon, tags the entries with style names, registers this activity as their
 * click handler and styles the window. onClick maps the tapped view's id to MoreLinksPlayActivity
 * with a web URL (Help, Privacy, Legal), to ContactUsActivity or to AboutActivity. Every intent it
 * starts carries the page title as the "pageName" extra, which the target screens read for their
 * toolbar header.
 */
package com.excel.oupi.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.storage.ApiEndpoints;
import app.storage.AppUtils;
import app.storage.MessageDialogs;
import app.ui.style.TextStyler;

import com.excel.oupi.parentapp.R;

public class MoreActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView faqView;
    private TextView privacyView;
    private TextView legalView;
    private TextView contactUsView;
    private TextView aboutView;
    private ImageView closeView;

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    public void setupViews() {
        faqView = findViewById(R.id.faq);
        privacyView = findViewById(R.id.privacy);
        legalView = findViewById(R.id.legal);
        contactUsView = findViewById(R.id.contactus);
        aboutView = findViewById(R.id.about);
        closeView = findViewById(R.id.close_activity);

        findViewById(R.id.faq).setTag(R.id.textStyles, getResources().getString(R.string.more_faq_text));
        findViewById(R.id.privacy).setTag(R.id.textStyles, getResources().getString(R.string.more_privacy_text));
        findViewById(R.id.legal).setTag(R.id.textStyles, getResources().getString(R.string.more_legal_text));
        findViewById(R.id.contactus).setTag(R.id.textStyles, getResources().getString(R.string.more_contact_us_text));
        findViewById(R.id.about).setTag(R.id.textStyles, getResources().getString(R.string.more_about_text));
        faqView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        legalView.setOnClickListener(this);
        contactUsView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        closeView.setOnClickListener(closeClickListener);
        // Applied after every entry is tagged so each one picks up its style.
        TextStyler.getInstance().applyStyles(MoreActivity.this, getWindow().getDecorView().getRootView(), true);

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        String pageName = "";
        // One handler serves all five entries, told apart by view id. The close icon has its own
        // listener, so it never reaches this switch.
        switch (v.getId()) {
            case R.id.faq:
                // The three web pages need a connection. Without one, a network-error dialog is
                // shown and the method returns before starting anything, while Contact Us and
                // About still open offline.
                if (AppUtils.isNetworkAvailable(this)) {
                    intent = new Intent(MoreActivity.this, MoreLinksPlayActivity.class);
                    intent.putExtra("url", ApiEndpoints.kidHelpUrl);
                    pageName = "Help";
                } else {
                    MessageDialogs.showMessageDialog(MoreActivity.this, getResources().getString(R.string.check_your_internet), getResources().getString(R.string.network_error), getResources().getString(R.string.ok), null, null, null);
                    return;
                }
                break;
            case R.id.privacy:
                if (AppUtils.isNetworkAvailable(this)) {
                    intent = new Intent(MoreActivity.this, MoreLinksPlayActivity.class);
                    intent.putExtra("url", ApiEndpoints.privacyPolicyUrl);
                    pageName = "Privacy";
                } else {
                    MessageDialogs.showMessageDialog(MoreActivity.this, getResources().getString(R.string.check_your_internet), getResources().getString(R.string.network_error), getResources().getString(R.string.ok), null, null, null);
                    return;
                }
                break;
            case R.id.legal:
                if (AppUtils.isNetworkAvailable(this)) {
                    intent = new Intent(MoreActivity.this, MoreLinksPlayActivity.class);
                    intent.putExtra("url", ApiEndpoints.legalPolicyUrl);
                    pageName = "Legal";
                } else {
                    MessageDialogs.showMessageDialog(MoreActivity.this, getResources().getString(R.string.check_your_internet), getResources().getString(R.string.network_error), getResources().getString(R.string.ok), null, null, null);
                    return;
                }
                break;
            case R.id.contactus:
                intent = new Intent(MoreActivity.this, ContactUsActivity.class);
                pageName = "Contact Us";
                break;
            case R.id.about:
                intent = new Intent(MoreActivity.this, AboutActivity.class);
                pageName = "About";
                break;
            // Unknown ids return here, which keeps intent non-null at the putExtra below.
            default:
                return;
        }

        // pageName becomes the header of the opened screen. For example, tapping the privacy entry
        // opens MoreLinksPlayActivity with url set to privacyPolicyUrl and pageName "Privacy".
        intent.putExtra("pageName", pageName);
        startActivity(intent);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        Toolbar toolbar = findViewById(R.id.activities_toolbar);
        // Must follow setContentView because it looks up views in activity_more; called earlier,
        // every lookup would return null.
        setupViews();

    }
}
