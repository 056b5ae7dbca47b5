/*
 * Dashboard tab with three report rows that open the subject performance, overall performance and
 * recap screens, each without extras. onCreateView inflates the layout before setupViews, which
 * looks up its views in rootView. setupViews wires the row listeners, tags the three labels with
 * one style string and then applies TextStyler to the whole tree. Each row checks the network when
 * tapped and shows the shared network error instead of navigating when offline.
 */
package com.excel.oupi.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.storage.AppUtils;
import app.ui.style.TextStyler;

import com.excel.oupi.overallperformance.OverallPerformanceActivityNew;
import com.excel.oupi.parentapp.R;
import com.excel.oupi.recapReport.RecapReportActivity;
import com.excel.oupi.subjectperformance.SubjectPerformanceActivity;

public class ReportsTabFragment extends Fragment {
    private View rootView;
    /**
     * The three listeners share one pattern and differ only in the target screen.
     */
    private View.OnClickListener subjectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The check runs on each tap, so a dropped connection blocks navigation without the
            // tab being rebuilt.
            if (AppUtils.isNetworkAvailable(getContext())) {
                Intent subjectPerformance = new Intent(getActivity(), SubjectPerformanceActivity.class);
                startActivity(subjectPerformance);
            } else
                AppUtils.showNetworkError(getContext());

        }
    };
    private View.OnClickListener overallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkAvailable(getContext())) {
                Intent overallPerformance = new Intent(getActivity(), OverallPerformanceActivityNew.class);
                startActivity(overallPerformance);
            } else
                AppUtils.showNetworkError(getContext());
        }
    };
    private View.OnClickListener recapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkAvailable(getContext())) {
                Intent recapIntent = new Intent(getActivity(), RecapReportActivity.class);
                startActivity(recapIntent);
            } else
                AppUtils.showNetworkError(getContext());

        }
    };
    private void setupViews() {
        // The row layouts are kept as locals because only their listeners need to outlive this
        // method.
        ConstraintLayout subjectLayout = rootView.findViewById(R.id.reports_subject_performance_layout);
        subjectLayout.setOnClickListener(subjectClickListener);
        ConstraintLayout overallLayout = rootView.findViewById(R.id.reports_overall_performance_layout);
        overallLayout.setOnClickListener(overallClickListener);
        ConstraintLayout recapLayout = rootView.findViewById(R.id.reports_recap_layout);
        recapLayout.setOnClickListener(recapClickListener);
        TextView subjectText = rootView.findViewById(R.id.reports_subject_performance_text);
        // The tags go on before applyStyles at the end of this method, so the styling pass covers
        // all three labels.
        subjectText.setTag(R.id.textStyles, getResources().getString(R.string.dashboard_tab_list_text));
        TextView overallText = rootView.findViewById(R.id.reports_overall_performance_text);
        overallText.setTag(R.id.textStyles, getResources().getString(R.string.dashboard_tab_list_text));
        TextView recapText = rootView.findViewById(R.id.reports_recap_text);
        recapText.setTag(R.id.textStyles, getResources().getString(R.string.dashboard_tab_list_text));

        TextStyler.getInstance().applyStyles(getActivity(), rootView, true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false since the fragment returns the view itself. rootView must be
        // assigned before setupViews reads from it.
        rootView = inflater.inflate(R.layout.dashboard_reports_fragment, container, false);
        setupViews();
        return rootView;
    }
}
