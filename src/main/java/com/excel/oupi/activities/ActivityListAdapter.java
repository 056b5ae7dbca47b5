/*
 * Shows one summary row per ActivityEntry: subject, teacher, a total and the completed, overdue,
 * not-started and late-submission counts. A tap on a row goes through the holder's onClick to the
 * ActivityClickListener given by setListener, with the adapter position and the row view. Binding
 * picks the overdue label from the session's assessment flag and stripes backgrounds by position.
 * getItemViewType returns the position, and holders that bind without error are marked not
 * recyclable.
 */
package com.excel.oupi.activities;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.storage.SessionPrefs;
import app.ui.style.TextStyler;

import com.excel.oupi.common.ActivityEntry;
import com.excel.oupi.parentapp.R;

import java.util.ArrayList;

public class ActivityListAdapter extends RecyclerView.Adapter<ActivityListAdapter.ActivityRowHolder> {

    /**
     * The caller's list, kept by reference and read by position and size.
     */
    private ArrayList<ActivityEntry> items;
    private Context context;

    /**
     * Sets no listener; setListener must run before the first tap.
     */
    public ActivityListAdapter(Context context, ArrayList<ActivityEntry> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Each adapter keeps its own listener, so a closed page is not held after its list is gone.
     */
    private ActivityClickListener listener;

    public class ActivityRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView subjectName;
        private TextView teacherName;
        private TextView count;
        private TextView completedCount;
        private TextView completedText;
        private TextView overDueCount;
        private TextView overDueText;
        private TextView notStartedCount;
        private TextView notStartedText;
        private TextView lateSubmissionCount;
        private TextView lateSubmissionText;
        private ConstraintLayout mainLayout;

        public ActivityRowHolder(View view) {
            super(view);
            // The whole row view is the click target, not a single child.
            view.setOnClickListener(this);
            mainLayout = view.findViewById(R.id.mainLayout);
            subjectName = view.findViewById(R.id.activity_subject_name);
            // Every text view gets its own style string under R.id.textStyles before applyStyles
            // runs on the row.
            subjectName.setTag(R.id.textStyles, context.getResources().getString(R.string.activity_subject_name));
            teacherName = view.findViewById(R.id.activity_teacher_name);
            teacherName.setTag(R.id.textStyles, context.getResources().getString(R.string.activity_teacher_name));
            count = view.findViewById(R.id.activity_count);
            count.setTag(R.id.textStyles, context.getResources().getString(R.string.activity_count_text));
            completedCount = view.findViewById(R.id.activity_completed_count);
            completedCount.setTag(R.id.textStyles, context.getResources().getString(R.string.activity_completed_count_text));
            completedText = view.findViewById(R.id.activities_completed_text);
            completedText.setTag(R.id.textStyles, context.getResources().getString(R.string.activity_completed_text));
            overDueCount = view.findViewById(R.id.activity_over_due_count);
            overDueCount.setTag(R.id.textStyles, context.getResources().getString(R.string.activity_over_due_count_text));
            overDueText = view.findViewById(R.id.activities_over_due_text);
            overDueText.setTag(R.id.textStyles, context.getResources().getString(R.string.activity_over_due_text));
            notStartedCount = view.findViewById(R.id.activity_not_started_count);
            notStartedCount.setTag(R.id.textStyles, context.getResources().getString(R.string.activity_not_started_count_text));
            notStartedText = view.findViewById(R.id.activities_not_started_text);
            notStartedText.setTag(R.id.textStyles, context.getResources().getString(R.string.activity_not_started_text));
            lateSubmissionCount = view.findViewById(R.id.activity_late_submission_count);
            lateSubmissionCount.setTag(R.id.textStyles, context.getResources().getString(R.string.activity_late_submission_count_text));
            lateSubmissionText = view.findViewById(R.id.activities_late_submission_text);
            lateSubmissionText.setTag(R.id.textStyles, context.getResources().getString(R.string.activity_late_submission_text));
            TextStyler.getInstance().applyStyles(context, view, true);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while a layout update is pending; such a tap
            // is dropped.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // With no listener set this throws NullPointerException, and nothing in onClick
            // catches it.
            listener.onItemClick(position, v);
        }
    }

    public void setListener(ActivityClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ActivityRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // activities_row must contain every id looked up in the holder; a missing one gives a null
        // view and a NullPointerException in the constructor.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activities_row, parent, false);
        return new ActivityRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ActivityRowHolder holder, int position) {
        try {
            ActivityEntry item = items.get(position);
            holder.subjectName.setText(item.subjectName);
            holder.teacherName.setText(item.teacherName);
            holder.count.setText(item.count);
            holder.completedCount.setText(item.completedCount);
            holder.overDueCount.setText(item.overdueCount);
            holder.notStartedCount.setText(item.notStartedCount);
            holder.lateSubmissionCount.setText(item.lateSubmissionCount);
            // Only the exact string "0" selects overdue_text; any other value uses overdue.
            if (SessionPrefs.getIsAssessment(context).equals("0")) {
                holder.overDueText.setText(context.getResources().getString(R.string.overdue_text));
            } else {
                holder.overDueText.setText(context.getResources().getString(R.string.overdue));
            }

            // Stripes by position: 0 and 2 get #ffffff, 1 and 3 get #f2f2f2. Both branches set a
            // color, so a rebound holder never keeps the old stripe.
            if (position % 2 != 0) {
                holder.mainLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
            } else {
                holder.mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            // Reached only when binding did not throw.
            holder.setIsRecyclable(false);
        } catch (Exception ex) {
            // Any exception is only logged and leaves the row partly bound.
            ex.printStackTrace();
        }
    }

    /**
     * Implemented by the owner; it gets the adapter position and the clicked row view.
     */
    public interface ActivityClickListener {
        void onItemClick(int position, View v);
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are not shared between positions.
        return position;
    }
}
