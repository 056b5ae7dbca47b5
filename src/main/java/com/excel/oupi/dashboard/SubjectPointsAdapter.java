/*
 * Fills a horizontal list with one view per ActivityEntry, keeping the caller's list as given and
 * reading its size for the item count. Each new holder finds its views, tags them with style
 * strings and runs TextStyler once when it is created, so rebinding a recycled view changes only
 * text and color. onBindViewHolder sets the subject name, a background color from subjectCode and
 * the percentage text, or NA when there is none.
 */
package com.excel.oupi.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.storage.AppUtils;
import app.ui.style.TextStyler;

import com.excel.oupi.common.ActivityEntry;
import com.excel.oupi.parentapp.R;

import java.util.List;

/**
 * One chip per subject entry, showing the subject name and a points button colored from the
 * entry's subjectCode.
 */
public class SubjectPointsAdapter extends RecyclerView.Adapter<SubjectPointsAdapter.SubjectPointsViewHolder> {
    private List<ActivityEntry> items;
    /**
     * The view holder, an inner class, uses this to read resources and run TextStyler.
     */
    Context context;


    public class SubjectPointsViewHolder extends RecyclerView.ViewHolder {
        public TextView subjectText;
        public Button pointsButton;
        public SubjectPointsViewHolder(View view) {
            super(view);
            subjectText = view.findViewById(R.id.dashboard_subject_textview);
            subjectText.setTag(R.id.textStyles,context.getResources().getString(R.string.dashboard_subject_name_text));
            pointsButton = view.findViewById(R.id.dashboard_subject_points_button);
            pointsButton.setTag(R.id.textStyles,context.getResources().getString(R.string.dashboard_subject_marks_text));
            TextStyler.getInstance().applyStyles(context, view, true);
        }
    }

    public SubjectPointsAdapter(Context context, List<ActivityEntry> items) {
        this.items = items;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, and the adapter never replaces it.
        return items.size();
    }

    @Override
    public SubjectPointsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_subject_points_layout, parent, false);
        return new SubjectPointsViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(SubjectPointsViewHolder holder, int position) {
        ActivityEntry item = items.get(position);
        holder.subjectText.setText(item.subjectName);
        // An empty subjectCode falls back to gray. A non-empty value must be a form Color.parseColor
        // accepts, such as "#4CAF50", or it throws. subjectCode must not be null.
        if(item.subjectCode.isEmpty()){
            holder.pointsButton.setBackgroundColor(context.getResources().getColor(R.color.gray_color));
        }else{
            holder.pointsButton.setBackgroundColor(Color.parseColor(item.subjectCode));
        }
        String marks;
        // A null or empty percentage shows NA. Otherwise the text is AppUtils.formatDecimal of the
        // value followed by %, and a non-numeric value throws from the parse just below.
        if(item.percentage!=null&&!item.percentage.isEmpty()){
            // fails on a value that is not a number
            Math.round(Float.parseFloat(item.percentage));
            marks = AppUtils.formatDecimal(item.percentage)+"%";
            holder.pointsButton.setText(marks);
        }else {
            marks = "NA";
            holder.pointsButton.setText(marks);
        }
        // A null or empty subjectName clears the label, overriding the setText call at the start
        // of this method.
        if(item.subjectName!=null&&!item.subjectName.isEmpty()){
            holder.subjectText.setText(item.subjectName);
        }else {
            holder.subjectText.setText("");
        }
        if(item.subjectCode.isEmpty()){
            holder.pointsButton.setBackgroundColor(context.getResources().getColor(R.color.gray_color));
        }else{
            holder.pointsButton.setBackgroundColor(Color.parseColor(item.subjectCode));
        }
    }
}
