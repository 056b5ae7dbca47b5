package com.excel.oupi.subjectperformance;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.style.TextStyler;

import com.excel.oupi.common.ActivityEntry;
import com.excel.oupi.parentapp.R;

/**
 * The entry is passed through the constructor instead of an argument Bundle, which the
 * ValidFragment lint check would otherwise flag.
 */
@SuppressLint("ValidFragment")
public class SubjectPerformanceFragment extends Fragment {
    ActivityEntry performanceData;
    View rootView;

    private RecyclerView recyclerView;
    private TextView noDataView;

    /**
     * The fragment manager re-creates saved pages through this constructor.
     */
    public SubjectPerformanceFragment() {
    }

    /**
     * The entry must be non-null, because onCreateView reads its themes without a
     * check.
     */
    public SubjectPerformanceFragment(ActivityEntry performanceData) {
        this.performanceData = performanceData;
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.dashboard_recyclerview);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        noDataView = rootView.findViewById(R.id.nodata);
        noDataView.setTag(R.id.textStyles, getResources().getString(R.string.no_data_text));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard_recylerview, container, false);
        initViews();
        // This runs after initViews, so the style tag on the no-data view is already set when
        // styles are applied.
        TextStyler.getInstance().applyStyles(getContext(), rootView, true);
        // A missing entry (a page re-created by the fragment manager) or a null or empty chapter
        // list shows the no-data text instead of the list. The adapter is only built when there is
        // at least one row.
        if (performanceData != null && performanceData.themes != null && performanceData.themes.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            SubjectPerformanceAdapter adapter = new SubjectPerformanceAdapter(getContext(), performanceData.themes);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
        return rootView;
    }
}
