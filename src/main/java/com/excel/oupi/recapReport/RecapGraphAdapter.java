/*
 * Renders one row per ActivityEntry as a pair of vertical bars, one for the ward's percentage and
 * one for the class's, each with a percentage label, plus a chapter or month title.
 * onCreateViewHolder inflates the row, and onBindViewHolder fills the text, calls bindBars to size
 * both bars once layout has measured their blocks, then calls animateItem to scale the row in. The
 * view holder is an inner class that reads the adapter's context field. lastAnimatedPosition is
 * shared across binds, so each position animates at most once, and only positions above the last
 * animated one do.
 */
package com.excel.oupi.recapReport;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.storage.AppUtils;
import app.ui.style.TextStyler;

import com.excel.oupi.common.ActivityEntry;
import com.excel.oupi.parentapp.R;

import java.util.ArrayList;

public class RecapGraphAdapter extends RecyclerView.Adapter<RecapGraphAdapter.RecapGraphViewHolder> {
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate.
     */
    private int lastAnimatedPosition = -1;

    public class RecapGraphViewHolder extends RecyclerView.ViewHolder {

        private View wardPerformanceView;
        private TextView wardPercentageText;

        private View classPerformanceView;
        private TextView classPercentageText;

        private TextView chapterNameText;

        LinearLayout classPerformanceBlock;
        LinearLayout wardPerformanceBlock;

        /**
         * Uses the outer adapter's context, so a holder can only be built through this adapter;
         * style tags are set on the three labels before applyStyles runs over the whole row.
         */
        public RecapGraphViewHolder(View view) {
            super(view);
            classPerformanceView = view.findViewById(R.id.class_performance_view);
            wardPerformanceView = view.findViewById(R.id.ward_performance_view);

            wardPercentageText = view.findViewById(R.id.wardPerformancePercentage);
            wardPercentageText.setTag(R.id.textStyles, context.getResources().getString(R.string.performance_percentage_text));

            classPercentageText = view.findViewById(R.id.classPerformancePercentage);
            classPercentageText.setTag(R.id.textStyles, context.getResources().getString(R.string.performance_percentage_text));

            chapterNameText = view.findViewById(R.id.subject_performance_chapter_name);
            chapterNameText.setTag(R.id.textStyles, context.getResources().getString(R.string.subject_performance_chapter_text));

            classPerformanceBlock = view.findViewById(R.id.class_performance_block);
            wardPerformanceBlock = view.findViewById(R.id.ward_performance_block);
            TextStyler.getInstance().applyStyles(context, view, true);
        }
    }

    /**
     * Held by reference as given; getItemCount and onBindViewHolder index straight into it.
     */
    private ArrayList<ActivityEntry> records;
    private Context context;

    public RecapGraphAdapter(Context context, ArrayList<ActivityEntry> records) {
        this.records = records;
        this.context = context;
    }

    @Override
    public RecapGraphViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recap_graph_row, parent, false);
        return new RecapGraphViewHolder(itemView);
    }

    /**
     * Scales the row up from zero, pivoting on its left edge and bottom (x 0, y 1), so the bars
     * appear to grow upward. Later positions take longer: position 2 gives 350 + 200 = 550 ms, and
     * position 7 gives 350 + 500 (capped) = 850 ms. Rows at or below the last animated position,
     * such as rows revisited when scrolling back, are not animated again.
     */
    private void animateItem(View vAnim, int position) {
        if (position > lastAnimatedPosition) {
            ScaleAnimation animTransition = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

            int baseDuration = 350;

            int extraDuration = position * 100;

            if (extraDuration > 500)
                extraDuration = 500;

            int duration = extraDuration + baseDuration;

            animTransition.setDuration(duration);
            vAnim.startAnimation(animTransition);
            lastAnimatedPosition = position;
        }
    }

    /**
     * Sizes each bar as a share of its block's height once the block has been laid out. The
     * UNSPECIFIED measure calls let each block and label take its wanted size, so each has a
     * measured height before the parent lays the row out.
     */
    private void bindBars(final RecapGraphViewHolder holder, final ActivityEntry entry) {
        int widthMeasure = View.MeasureSpec.UNSPECIFIED;
        int heightMeasure = View.MeasureSpec.UNSPECIFIED;

        holder.classPerformanceBlock.measure(widthMeasure, heightMeasure);
        holder.wardPerformanceBlock.measure(widthMeasure, heightMeasure);

        holder.wardPercentageText.measure(widthMeasure, heightMeasure);
        holder.classPercentageText.measure(widthMeasure, heightMeasure);

        // Only the ward bar is coloured here, from entry.subjectCode, which Color.parseColor needs
        // in a form such as "#RRGGBB"; the class bar keeps its layout colour.
        holder.wardPerformanceView.setBackgroundColor(Color.parseColor(entry.subjectCode));

        holder.classPerformanceBlock.getViewTreeObserver().addOnGlobalLayoutListener(
                new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing itself first means each registration sizes the bar on one
                        // layout pass only.
                        holder.classPerformanceBlock.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The cast requires the bar's parent to be a LinearLayout.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.classPerformanceView.getLayoutParams();
                        // A percentage string that fails to parse leaves the bar at height 0.
                        double percentage = 0;
                        try {
                            percentage = Double.valueOf(entry.classPercentage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Bar height is the block height minus its label, scaled by the
                        // percentage: a 300 px block with a 40 px label at 75 percent gives (300 −
                        // 40) × 0.75 = 195 px.
                        int height = (int) ((holder.classPerformanceBlock.getMeasuredHeight() - holder.classPercentageText.getMeasuredHeight()) * (percentage * 0.01));
                        // A bar already at its height is left alone, so it stops asking for layouts.
                        if (params.height != height) {
                            params.height = height;
                            holder.classPerformanceView.setLayoutParams(params);
                        }
                    }
                }
        );

        holder.wardPerformanceBlock.getViewTreeObserver().addOnGlobalLayoutListener(
                new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Same steps as the class bar, using the ward block, ward label and
                        // studentPercentage.
                        holder.wardPerformanceBlock.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.wardPerformanceView.getLayoutParams();
                        double percentage = 0;
                        try {
                            percentage = Double.valueOf(entry.studentPercentage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int height = (int) ((holder.wardPerformanceBlock.getMeasuredHeight() - holder.wardPercentageText.getMeasuredHeight()) * (percentage * 0.01));
                        // A bar already at its height is left alone, so it stops asking for layouts.
                        if (params.height != height) {
                            params.height = height;
                            holder.wardPerformanceView.setLayoutParams(params);
                        }
                    }
                }
        );
    }

    /**
     * Labels show both percentages through AppUtils.formatDecimal with a percent sign; the bars
     * are sized and the row animated only after the text is set.
     */
    @Override
    public void onBindViewHolder(RecapGraphViewHolder holder, final int position) {
        ActivityEntry entry = records.get(position);
        holder.chapterNameText.setText(entry.subjectTitle);

        holder.wardPercentageText.setText(AppUtils.formatDecimal(entry.studentPercentage) + "%");
        holder.classPercentageText.setText(AppUtils.formatDecimal(entry.classPercentage) + "%");

        bindBars(holder, entry);

        animateItem(holder.itemView, position);
        // Rows are never reused, so each row keeps its bars and its finished animation.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Giving every position its own view type means a holder is never handed to another position.
     * Together with setIsRecyclable(false), this keeps each row's computed bar heights with that
     * row.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }
}
