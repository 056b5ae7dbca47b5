/*
 * Draws one column per subject: the subject name, the ward's percentage bar in the subject's color
 * and the class percentage bar, each with its label. Binding sets the texts and the color, then
 * one-shot global layout listeners size each bar from its block's measured height once the row is
 * laid out. animateItem scales each row in from its bottom-left corner the first time its position
 * is bound, and it remembers the highest position already animated.
 */
package com.excel.oupi.overallperformance;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.storage.AppUtils;
import app.ui.style.TextStyler;

import com.excel.oupi.common.ActivityEntry;
import com.excel.oupi.parentapp.R;

import java.util.ArrayList;

public class PerformanceAdapter extends RecyclerView.Adapter<PerformanceAdapter.PerformanceViewHolder> {

    /**
     * This is the highest position animated so far; -1 means none, so position 0 is the first to
     * animate.
     */
    private int lastAnimatedPosition = -1;
    private Context context;
    private ArrayList<ActivityEntry> items;

    public PerformanceAdapter(Context context, ArrayList<ActivityEntry> entries) {
        this.items = entries;
        this.context = context;
    }

    private void animateItem(View view, int position) {
        // Rows bound again when scrolling back are at or below this mark, so they skip the
        // animation.
        if (position > lastAnimatedPosition) {
            // Scales both axes from 0 to 1 with the pivot at the left edge and the bottom, so the
            // column grows up and out from its bottom-left corner.
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1f);
            // The duration is 250 ms plus 100 ms per position, with the extra capped at 500:
            // position 0 takes 250 ms, position 3 takes 550 ms, and position 5 and beyond take 750
            // ms.
            int duration = 250 + (100 * position > 500 ? 500 : 100 * position);
            anim.setDuration(duration);
            view.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public PerformanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.overall_performance_recycler_view, parent, false);
        return new PerformanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PerformanceViewHolder holder, int position) {
        final ActivityEntry entry = items.get(position);
        holder.chapterNameText.setText(entry.subjectName);
        holder.wardPercentageText.setText(AppUtils.formatDecimal(entry.studentAverage) + "%");
        holder.classPercentageText.setText(AppUtils.formatDecimal(entry.classAverage) + "%");
        // measure(0, 0) is an UNSPECIFIED measure, so heights exist before layout. The layout
        // listeners below recompute once from the laid-out sizes.
        holder.classBlock.measure(0, 0);
        holder.wardBlock.measure(0, 0);
        holder.wardPercentageText.measure(0, 0);
        holder.classPercentageText.measure(0, 0);
        // Only the ward bar takes the subject color; the activity has already replaced an empty
        // code with "#226eb8".
        holder.wardPerformanceView.setBackgroundColor(Color.parseColor(entry.colorCode));
        // Bar heights are the block height minus the label, scaled by the percentage.
        holder.classBlock.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed on its first call, so each one sizes the bar once; every
                // bind adds a fresh one.
                holder.classBlock.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                double performanceInDouble;
                // The bar's parent must be a LinearLayout for this cast to hold.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        holder.classPerformanceView.getLayoutParams();
                try {
                    String chapterPerformance = entry.classAverage;
                    // A non-numeric average falls back to 0, which gives a bar of height 0.
                    performanceInDouble = Double.valueOf(chapterPerformance);
                } catch (Exception e) {
                    e.printStackTrace();
                    performanceInDouble = 0;
                }
                // E.g. a 300 px block with a 40 px label and an average of "62.5" gives (300 - 40)
                // * 0.625 = 162.5, truncated to 162 px.
                int height = (int) ((holder.classBlock.getMeasuredHeight() - holder.classPercentageText.getMeasuredHeight()) * (performanceInDouble * 0.01));
                // A bar already at its height is left alone, so it stops asking for layouts.
                if (params.height != height) {
                    params.height = height;
                    holder.classPerformanceView.setLayoutParams(params);
                }
            }
        });
        holder.wardBlock.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This is the same one-shot sizing as the class bar, using the ward block, the
                // ward label and studentAverage.
                holder.wardBlock.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                double performanceInDouble;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        holder.wardPerformanceView.getLayoutParams();
                try {
                    String chapterPerformance = entry.studentAverage;
                    performanceInDouble = Double.valueOf(chapterPerformance);
                } catch (Exception e) {
                    e.printStackTrace();
                    performanceInDouble = 0;
                }
                int height = (int) ((holder.wardBlock.getMeasuredHeight() - holder.wardPercentageText.getMeasuredHeight()) * (performanceInDouble * 0.01));
                // A bar already at its height is left alone, so it stops asking for layouts.
                if (params.height != height) {
                    params.height = height;
                    holder.wardPerformanceView.setLayoutParams(params);
                }
            }
        });
        // This runs on every bind; animateItem itself skips positions that were already animated.
        animateItem(holder.itemView, position);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PerformanceViewHolder extends RecyclerView.ViewHolder  {

        private View classPerformanceView, wardPerformanceView;
        private TextView wardPercentageText,classPercentageText, chapterNameText;
        LinearLayout classBlock, wardBlock;

        /**
         * This is an inner class because it reads the adapter's context for the style keys, which
         * are set before applyStyles runs.
         */
        public PerformanceViewHolder(View v) {
            super(v);
            classPerformanceView = v.findViewById(R.id.class_performance_view);
            wardPerformanceView = v.findViewById(R.id.ward_performance_view);
            wardPercentageText = v.findViewById(R.id.wardPerformancePercentage);
            wardPercentageText.setTag(R.id.textStyles, context.getResources().getString(R.string.performance_percentage_text));
            classPercentageText = v.findViewById(R.id.classPerformancePercentage);
            classPercentageText.setTag(R.id.textStyles, context.getResources().getString(R.string.performance_percentage_text));
            chapterNameText = v.findViewById(R.id.subject_performance_chapter_name);
            chapterNameText.setTag(R.id.textStyles, context.getResources().getString(R.string.subject_performance_chapter_text));
            classBlock = v.findViewById(R.id.class_performance_block);
            wardBlock = v.findViewById(R.id.ward_performance_block);
            TextStyler.getInstance().applyStyles(context, v, true);
        }
    }
}
