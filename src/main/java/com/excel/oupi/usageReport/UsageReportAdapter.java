/*
 * Shows UsageReportItem rows in a RecyclerView. It inflates one row layout per holder and fills in
 * device name, time spent and visit count on bind. The list passed in is held by reference, so
 * changes to it show only after the adapter is notified.
 */
package com.excel.oupi.usageReport;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.excel.oupi.parentapp.R;

import java.util.ArrayList;

import model.UsageReportItem;

public class UsageReportAdapter extends RecyclerView.Adapter<UsageReportAdapter.UsageReportViewHolder> {

    /**
     * Must not be null, because getItemCount calls size on it.
     */
    private ArrayList<UsageReportItem> items;

    public UsageReportAdapter(Context context, ArrayList<UsageReportItem> items) {
        this.items = items;
    }

    public class UsageReportViewHolder extends RecyclerView.ViewHolder {
        /**
         * The views are looked up once per holder, so binding avoids repeated findViewById calls.
         */
        public TextView deviceNameText, timeSpentText, visitsText;

        public UsageReportViewHolder(View v) {
            super(v);
            deviceNameText = v.findViewById(R.id.usage_report_device_name);
            timeSpentText = v.findViewById(R.id.usage_report_time_spent);
            visitsText = v.findViewById(R.id.usage_report_visits);
        }
    }

    @Override
    public UsageReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets RecyclerView add the row itself, while parent still supplies the
        // layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_list_usage_report, parent, false);
        return new UsageReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UsageReportViewHolder holder, int position) {
        UsageReportItem item = items.get(position);
        holder.deviceNameText.setText(item.getDeviceName());
        holder.timeSpentText.setText(item.getTimeSpent());
        // All three values are strings, so setText shows them as text. An int here would be taken
        // as a resource id instead.
        holder.visitsText.setText(item.getNumberOfVisits());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
