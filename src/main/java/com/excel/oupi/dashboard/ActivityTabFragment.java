/*
 * Dashboard tab with day, month and year rows, each opening ActivityListPage with a
 * SELECTED_ACTIVITY extra of 1, 2 or 3. onCreateView inflates the layout and then calls
 * setupViews, which needs rootView to be assigned already. setupViews wires the row listeners,
 * tags the three labels with a style string and finally runs TextStyler over the whole view tree.
 * Each row checks the network when tapped and shows the shared network error instead of navigating
 * when it is down.
 */
package com.excel.oupi.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.storage.AppUtils;
import app.ui.style.TextStyler;

import com.excel.oupi.activities.ActivityListPage;
import com.excel.oupi.parentapp.R;

public class ActivityTabFragment extends Fragment {
    private View rootView;
    private ConstraintLayout dayLayout, monthLayout, yearLayout;
    private TextView dayText, monthText, yearText;

    /**
     * The three listeners differ only in the extra value: the day row sends 1, the month row 2 and
     * the year row 3.
     */
    private View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The check runs on every tap, so a connection lost after the tab was built still
            // blocks the navigation.
            if (AppUtils.isNetworkAvailable(getContext()) ) {
                startActivity(new Intent(getActivity(), ActivityListPage.class).putExtra("SELECTED_ACTIVITY", 1));
            }else
                AppUtils.showNetworkError(getContext());
        }
    };
    private View.OnClickListener monthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkAvailable(getContext())) {
                startActivity(new Intent(getActivity(), ActivityListPage.class).putExtra("SELECTED_ACTIVITY", 2));
            }else
                AppUtils.showNetworkError(getContext());
        }
    };
    private View.OnClickListener yearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkAvailable(getContext()) ) {
                startActivity(new Intent(getActivity(), ActivityListPage.class).putExtra("SELECTED_ACTIVITY", 3));
            }else
                AppUtils.showNetworkError(getContext());
        }
    };

    private void setupViews() {
        dayLayout = rootView.findViewById(R.id.dashboard_activity_day_layout);
        dayLayout.setOnClickListener(dayClickListener);
        monthLayout = rootView.findViewById(R.id.dashboard_activity_month_layout);
        monthLayout.setOnClickListener(monthClickListener);
        yearLayout = rootView.findViewById(R.id.dashboard_activity_year_layout);
        yearLayout.setOnClickListener(yearClickListener);
        dayText = rootView.findViewById(R.id.dashboard_activity_day_text);
        // Each label gets the same style string under R.id.textStyles before applyStyles runs at
        // the end of this method.
        dayText.setTag(R.id.textStyles, getResources().getString(R.string.dashboard_tab_list_text));
        monthText = rootView.findViewById(R.id.dashboard_activity_month_text);
        monthText.setTag(R.id.textStyles, getResources().getString(R.string.dashboard_tab_list_text));
        yearText = rootView.findViewById(R.id.dashboard_activity_year_text);
        yearText.setTag(R.id.textStyles, getResources().getString(R.string.dashboard_tab_list_text));


        ImageView dayNextImage = rootView.findViewById(R.id.dashboard_activity_day_next_image);
        ImageView monthNextImage = rootView.findViewById(R.id.dashboard_activity_month_next_image);
        ImageView yearImage = rootView.findViewById(R.id.dashboard_activity_year_image);

        // This runs once over rootView after all tags are set, so the styling pass covers every
        // tagged label in this tab.
        TextStyler.getInstance().applyStyles(getActivity(), rootView, true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view itself. rootView must be set
        // before setupViews looks up children in it.
        rootView = inflater.inflate(R.layout.dashboard_activity_fragment, container, false);
        setupViews();
        return rootView;
    }
}
