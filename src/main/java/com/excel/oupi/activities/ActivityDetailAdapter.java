/*
 * Turns a list of ActivityItem records into detail rows with name, chapter, start and end dates,
 * type and a status area for marks or a label. The constructor keeps the caller's list by
 * reference, so changes to it appear only after refresh. onCreateViewHolder inflates a row and the
 * holder tags and styles its text views; onBindViewHolder then fills the row from the item at that
 * position. The session's assessment flag from SessionPrefs changes what completed and overdue
 * assignments show. getItemViewType returns the position, and every holder that binds without
 * error is marked not recyclable.
 */
package com.excel.oupi.activities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.storage.AppUtils;
import app.storage.SessionPrefs;
import app.ui.style.TextStyler;

import com.excel.oupi.parentapp.R;

import java.util.ArrayList;
import model.ActivityItem;

/**
 * Binds each ActivityItem to an activities_detail_row view; the status decides which
 * marks or label show and the colors used.
 */
public class ActivityDetailAdapter extends RecyclerView.Adapter<ActivityDetailAdapter.ActivityDetailHolder> {

    /**
     * The caller's list, read only by position and size; a null list makes getItemCount throw.
     */
    private ArrayList<ActivityItem> items;
    /**
     * Read by the inner holder's constructor for resources and styling, so it is set in the
     * adapter constructor before any holder can exist.
     */
    private Context context;

    public class ActivityDetailHolder extends RecyclerView.ViewHolder {
        private TextView activityName;
        private TextView chapterName;
        private TextView durationText;
        private TextView activityTypeValue;
        private TextView obtainedMarks;
        private TextView totalMarks;
        private TextView slash;
        private TextView activityTypeName;

        public ActivityDetailHolder(View view) {
            super(view);

            activityName = view.findViewById(R.id.activity_name);
            chapterName = view.findViewById(R.id.activity_detail_chapter_name);
            durationText = view.findViewById(R.id.duration);
            // Each tag stores a style string under R.id.textStyles; all are set before
            // TextStyler.applyStyles runs on the whole row at the end of this constructor. The
            // duration, type value and type name views share one style string.
            durationText.setTag(R.id.textStyles, context.getResources().getString(R.string.activity_detail_duration_text));
            activityTypeValue = view.findViewById(R.id.activity_type_value);
            activityTypeValue.setTag(R.id.textStyles, context.getResources().getString(R.string.activity_detail_duration_text));
            chapterName.setTag(R.id.textStyles, context.getResources().getString(R.string.activity_detail_chapter_name_text));
            obtainedMarks = view.findViewById(R.id.activity_detail_obtained_marks);
            totalMarks = view.findViewById(R.id.activity_detail_total_marks);
            slash = view.findViewById(R.id.slash);
            activityTypeName = view.findViewById(R.id.activity_type_name);
            activityTypeName.setTag(R.id.textStyles, context.getResources().getString(R.string.activity_detail_duration_text));

            TextStyler.getInstance().applyStyles(context, view, true);
        }
    }

    public ActivityDetailAdapter(Context ctx, ArrayList<ActivityItem> listData) {
        this.items = listData;
        this.context = ctx;
    }

    @Override
    public ActivityDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activities_detail_row, parent, false);
        return new ActivityDetailHolder(v);
    }

    @Override
    public void onBindViewHolder(ActivityDetailHolder holder, int position) {
        // Any exception here, such as a null activityStatus in the switch or a null isLateSubmitted, is
        // only logged and leaves the row partly bound.
        try {
            ActivityItem item = items.get(position);
            holder.activityName.setText(item.activityName);
            holder.chapterName.setText(item.chapterName);
            // Both dates pass through AppUtils.formatDate, giving "Start: <start>  End: <end>"
            // with two spaces before End.
            holder.durationText.setText("Start: " + AppUtils.formatDate(item.startDate) + "  End: " + AppUtils.formatDate(item.endDate));
            holder.activityTypeValue.setText(item.activityType);
            // Only an unknown status hides the total, in the default branch below.
            holder.totalMarks.setVisibility(View.VISIBLE);

            // status codes: "1" completed, "3" overdue, "4" not started
            switch (item.activityStatus) {

                case "1":
                    // Status "1" shows obtained marks, a slash and the total; the assessment check
                    // below may hide the first two again.
                    holder.obtainedMarks.setText(item.obtainedMarks);
                    holder.obtainedMarks.setVisibility(View.VISIBLE);
                    holder.slash.setVisibility(View.VISIBLE);

                    // The match ignores case, so "true" and "TRUE" both show the late icon; any
                    // other value clears it.
                    if (item.isLateSubmitted.equalsIgnoreCase("True")) {
                        // Converts 3 dp to pixels: at a density of 2.0 the gap between icon and
                        // marks is 6 px.
                        holder.obtainedMarks.setCompoundDrawablePadding((int) (3 * context.getResources().getDisplayMetrics().density));
                        holder.obtainedMarks.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_late_submission, 0, 0, 0);

                    } else {
                        // Clears a late icon that an earlier bind of this holder may have set.
                        holder.obtainedMarks.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }

                    // With the flag "0", a completed assignment shows a blank total and no
                    // obtained marks or slash. Any other flag value, or any other type, shows
                    // obtained/total.
                    if (SessionPrefs.getIsAssessment(context).equals("0")) {
                        // Compares the type with the localized assignment_text resource, exactly
                        // and case-sensitively.
                        if (item.activityType.equals(context.getResources().getString(R.string.assignment_text))) {
                            holder.totalMarks.setText("");
                            holder.obtainedMarks.setVisibility(View.GONE);
                            holder.slash.setVisibility(View.GONE);
                        } else {
                            holder.totalMarks.setText(item.totalMarks);
                            holder.obtainedMarks.setVisibility(View.VISIBLE);
                            holder.slash.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.totalMarks.setText(item.totalMarks);
                        holder.obtainedMarks.setVisibility(View.VISIBLE);
                        holder.slash.setVisibility(View.VISIBLE);
                    }

                    // Completed rows use green marks and name and a black total.
                    holder.obtainedMarks.setTextColor(context.getResources().getColor(R.color.green_color));
                    holder.totalMarks.setTextColor(context.getResources().getColor(R.color.blackColor));
                    holder.activityName.setTextColor(context.getResources().getColor(R.color.green_color));
                    break;

                // Status "3" shows no marks, only a label: not_submitted_text for an assignment
                // when the flag is "0", otherwise overdue.
                case "3":
                    holder.obtainedMarks.setVisibility(View.GONE);
                    if (SessionPrefs.getIsAssessment(context).equals("0")) {
                        if (item.activityType.equals(context.getResources().getString(R.string.assignment_text))) {
                            holder.totalMarks.setText(context.getResources().getString(R.string.not_submitted_text));
                        } else {
                            holder.totalMarks.setText(context.getResources().getString(R.string.overdue));
                        }
                    } else {
                        holder.totalMarks.setText(context.getResources().getString(R.string.overdue));
                    }

                    holder.slash.setVisibility(View.GONE);
                    holder.totalMarks.setTextColor(context.getResources().getColor(R.color.delete_all_textColor));
                    holder.activityName.setTextColor(context.getResources().getColor(R.color.delete_all_textColor));
                    break;

                // Status "4" shows the not_started_text label, all in dark gray. It is the only
                // branch that sets the chapter name color.
                case "4":
                    holder.obtainedMarks.setVisibility(View.GONE);
                    holder.totalMarks.setText(context.getResources().getString(R.string.not_started_text));
                    holder.slash.setVisibility(View.GONE);
                    holder.totalMarks.setTextColor(context.getResources().getColor(R.color.dark_gray_color));
                    holder.activityName.setTextColor(context.getResources().getColor(R.color.dark_gray_color));
                    holder.chapterName.setTextColor(context.getResources().getColor(R.color.dark_gray_color));
                    break;

                // Any other status, such as "2" or an empty string, lands here. INVISIBLE keeps
                // each view's space in the layout where GONE would not, and the name color is left
                // as it was.
                default:
                    holder.obtainedMarks.setVisibility(View.INVISIBLE);
                    holder.slash.setVisibility(View.INVISIBLE);
                    holder.totalMarks.setVisibility(View.INVISIBLE);
                    break;

            }

            // Reached only when binding did not throw, so a failed bind leaves the holder
            // recyclable.
            holder.setIsRecyclable(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a list of 20 items has 20 types and no two
        // positions share a view pool.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void refresh() {
        // Rebinds every row; call it after changing the list given to the constructor.
        notifyDataSetChanged();
    }
}
