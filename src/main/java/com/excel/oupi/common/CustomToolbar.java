/*
 * Builds a toolbar from a custom layout: the constructor installs the given Toolbar as the
 * activity's action bar, inflates the layout, attaches it as the action bar's custom view and
 * looks up its icons, header and notification badge. Callers then pick a view through the
 * ToolbarElement enum to show or hide it, set its image or attach a click listener, and update the
 * header and badge text. The organization logo starts hidden and becomes visible only once its
 * image, fetched from a URL built from the session's stored path, has loaded.
 */
package com.excel.oupi.common;

import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import app.storage.ApiEndpoints;
import app.storage.SessionPrefs;
import app.ui.style.TextStyler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.excel.oupi.parentapp.R;

/**
 * This class inflates a custom toolbar layout and manages the elements shown on it
 *
 */
public class CustomToolbar {

    private TextView headerText;
    private ImageView navigationIcon;
    private ImageView logoView;
    private ImageView notificationIcon;
    private ImageView usageReportIcon;
    private TextView notificationCountText;
    private ImageView organizationLogo;
    /**
     * Owner of the action bar and the context used for inflation, resources, session preferences
     * and Picasso.
     */
    private android.support.v7.app.AppCompatActivity activity;
    private View rootView;

    /**
     * Picks which toolbar view an operation targets; not every operation acts on every element.
     */
    public enum ToolbarElement {
        NAVIGATION_ICON, LOGO, NOTIFICATION_ICON, USAGE_REPORT_ICON, HEADER, NOTIFICATION_COUNT, ORGANIZATION_LOGO
    }

    //Custom constructor
    public CustomToolbar(android.support.v7.app.AppCompatActivity activity, Toolbar toolbar, int toolbarId) {
        this.activity = activity;
        // Must come before configureToolbar, which reads getSupportActionBar().
        activity.setSupportActionBar(toolbar);
        // Inflated without a parent; it gains one only when setCustomView attaches it.
        rootView = LayoutInflater.from(activity).inflate(toolbarId, null);
        configureToolbar();
        //Finding every icon in the layout
        navigationIcon = rootView.findViewById(R.id.toolbar_navigation_icon);
        logoView = rootView.findViewById(R.id.toolbar_logo);
        notificationIcon = rootView.findViewById(R.id.toolbar_notification_icon);
        usageReportIcon = rootView.findViewById(R.id.toolbar_usage_report_icon);
        headerText = rootView.findViewById(R.id.toolbar_header_text);
        // Style tags go under R.id.textStyles before applyStyles walks rootView, so the header and
        // badge text pick up their styles.
        headerText.setTag(R.id.textStyles, activity.getResources().getString(R.string.toolbar_header_text));
        notificationCountText = rootView.findViewById(R.id.notification_count_text);
        notificationCountText.setTag(R.id.textStyles, activity.getResources().getString(R.string.toolbar_notification_count_text));
        organizationLogo = rootView.findViewById(R.id.organization_logo);
        // Stays gone until setIcon with ORGANIZATION_LOGO loads an image.
        organizationLogo.setVisibility(View.GONE);
        TextStyler.getInstance().applyStyles(activity, rootView, true);
    }

    //Adding the toolbar on the top of the activity/fragment
    private void configureToolbar() {
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        activity.getSupportActionBar().setCustomView(rootView, params);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The cast relies on setCustomView having placed rootView directly inside the Toolbar;
        // zero insets let the custom view span its full width.
        Toolbar parent = (Toolbar) rootView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
    }

    /**
     * Handles all seven elements, so hideView and showView work for any of them.
     */
    private void setViewVisibility(ToolbarElement arrElement, int visibility) {
        switch (arrElement) {
            case NAVIGATION_ICON:
                navigationIcon.setVisibility(visibility);
                break;
            case LOGO:
                logoView.setVisibility(visibility);
                break;
            case NOTIFICATION_ICON:
                notificationIcon.setVisibility(visibility);
                break;
            case USAGE_REPORT_ICON:
                usageReportIcon.setVisibility(visibility);
                break;
            case HEADER:
                headerText.setVisibility(visibility);
                break;
            case NOTIFICATION_COUNT:
                notificationCountText.setVisibility(visibility);
                break;
            case ORGANIZATION_LOGO:
                organizationLogo.setVisibility(visibility);
                break;
        }
    }

    //Function which permits to hide a specific element from the top toolbar
    public void hideView(ToolbarElement arrElement) {
        // INVISIBLE keeps the element's space in the layout, unlike the GONE used for the
        // organization logo.
        setViewVisibility(arrElement, View.INVISIBLE);
    }

    //Function which permits to display a specific element from the top toolbar
    public void showView(ToolbarElement arrElement) {
        setViewVisibility(arrElement, View.VISIBLE);
    }

    //Function which sets the image of a specific element from the top toolbar
    public void setIcon(ToolbarElement arrElement, int arrImage) {
        // HEADER and NOTIFICATION_COUNT are text views and ignore the call; ORGANIZATION_LOGO
        // ignores arrImage and loads its image from the network.
        switch (arrElement) {
            case NAVIGATION_ICON:
                navigationIcon.setImageResource(arrImage);
                break;
            case LOGO:
                logoView.setImageResource(arrImage);
                break;
            case NOTIFICATION_ICON:
                notificationIcon.setImageResource(arrImage);
                break;
            case USAGE_REPORT_ICON:
                usageReportIcon.setImageResource(arrImage);
                break;
            case HEADER:
                break;
            case NOTIFICATION_COUNT:
                break;
            case ORGANIZATION_LOGO:
                // Backslashes in the stored path become forward slashes so the URI parses: a
                // stored path logos\org.png is appended to the root URL as logos/org.png.
                String organizationLogoURL = (ApiEndpoints.rootRepositoryUrl + SessionPrefs.getOrganizationLogo(activity)).replace("\\","/");
                Uri uri = Uri.parse(organizationLogoURL);
                // The logo view is shown from onSuccess() and hidden again from onError().
                Picasso.with(activity).load(uri).into(organizationLogo, new Callback() {
                    @Override
                    public void onSuccess() {
                        organizationLogo.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        organizationLogo.setVisibility(View.GONE);
                    }
                });
                break;
        }
    }

    //Function that sets the click listener to the toolbar's icons
    public void setIconClickListener(ToolbarElement arrElement, View.OnClickListener onClickListener) {
        // Only the four image elements take a listener; the other elements match no case and
        // nothing changes.
        switch (arrElement) {
            case NAVIGATION_ICON:
                navigationIcon.setOnClickListener(onClickListener);
                break;
            case LOGO:
                logoView.setOnClickListener(onClickListener);
                break;
            case NOTIFICATION_ICON:
                notificationIcon.setOnClickListener(onClickListener);
                break;
            case USAGE_REPORT_ICON:
                usageReportIcon.setOnClickListener(onClickListener);
                break;
        }
    }

    public void setHeaderText(String text) {
        // Null or blank text clears the header instead of showing whitespace.
        if (text == null || text.trim().isEmpty()) {
            headerText.setText("");
        } else {
            headerText.setText(text);
        }
    }

    public void setNotificationCount(String count) {
        if (count == null || count.trim().isEmpty()) {
            notificationCountText.setText("");
        } else {
            // A count that does not parse leaves c at 0 and is shown as given; only values over 99
            // are capped, so 150 becomes 99+ while 7 stays 7.
            int c = 0;
            try {
                c = Integer.parseInt(count);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (c > 0) {
                if (c > 99) {
                    count = "99+";
                }
            }
            notificationCountText.setText(count);
            // Both specs of 0 mean UNSPECIFIED, giving the text's natural size before the next
            // layout pass.
            notificationCountText.measure(0, 0);

            //Keeps the counter badge square
            notificationCountText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on its first call, so the squaring runs once per count update.
                    notificationCountText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int nw = notificationCountText.getMeasuredWidth();
                    int nh = notificationCountText.getMeasuredHeight();

                    // Grows the shorter side to match the longer: 40x30 becomes 40x40.
                    // Equal sides are left alone, so the badge stops asking for layouts.
                    if (nw > nh)
                        notificationCountText.setHeight(nw);
                    else if (nh > nw)
                        notificationCountText.setWidth(nh);
                }
            });
        }
    }

}
