/*
 * Shows one RecyclerView row per ThemeItem. Each row holds the chapter name, the student average
 * as percentage text, and a coloured bar whose width is that share of the row's free space.
 * onCreateViewHolder inflates a row, and the holder tags and styles its texts. onBindViewHolder
 * fills the texts, sizes the bar after the next layout pass, and slides the row in. Rows are
 * neither shared between positions nor recycled.
 */
package com.excel.oupi.subjectperformance;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.storage.AppUtils;
import app.ui.style.TextStyler;

import com.excel.oupi.common.ThemeItem;
import com.excel.oupi.parentapp.R;

import java.util.ArrayList;

public class SubjectPerformanceAdapter extends RecyclerView.Adapter<SubjectPerformanceAdapter.PerformanceViewHolder> {
    private Context context;
    private ArrayList<ThemeItem> items;
    /**
     * Highest position already animated. Starting at -1 lets position 0 animate on its first bind.
     */
    private int lastAnimatedPosition = -1;

    public class PerformanceViewHolder extends RecyclerView.ViewHolder {

        private View barView;
        LinearLayout barContainer;
        private TextView percentageView;
        private TextView chapterNameView;

        public PerformanceViewHolder(View v) {
            super(v);
            barView = v.findViewById(R.id.ward_performance_view);
            percentageView = v.findViewById(R.id.wardPerformancePercentage);
            // The style keys are tagged on both texts before applyStyles runs on the whole row
            // below.
            percentageView.setTag(R.id.textStyles, context.getResources().getString(R.string.performance_percentage_text));
            chapterNameView = v.findViewById(R.id.subject_performance_chapter_name);
            chapterNameView.setTag(R.id.textStyles, context.getResources().getString(R.string.subject_performance_chapter_text));
            barContainer = v.findViewById(R.id.ward_performance_block);
            TextStyler.getInstance().applyStyles(context, v, true);
            TextStyler.getInstance().applyStyles(context, v, true);
        }
    }

    public SubjectPerformanceAdapter(Context context, ArrayList<ThemeItem> items) {
        this.items = items;
        this.context = context;
    }

    private void animateItem(View view, int position) {
        // Only a position beyond the furthest one seen animates, so scrolling back up shows
        // earlier rows without sliding them again. The duration is 500 ms plus 100 ms per
        // position, with the extra capped at 500: position 3 runs 800 ms and position 7 runs 1000
        // ms.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_from_bottom);
            int startOffset = position * 100;
            if (startOffset > 500)
                startOffset = 500;
            animation.setDuration(500 + startOffset);
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    /**
     * Bind progress bar width according to the values.
     *
     * @param holder      ViewHolder.
     * @param performance ThemeItem Object.
     */
    private void bindBarWidth(final PerformanceViewHolder holder, final ThemeItem performance) {
        // A spec of 0 is MeasureSpec.UNSPECIFIED, so each view is measured at its natural size
        // before the layout pass.
        holder.barContainer.measure(0, 0);
        holder.percentageView.measure(0, 0);
        // color must be a string Color.parseColor accepts, such as #RRGGBB; anything else throws
        // here and the bind fails.
        holder.barView.setBackgroundColor(Color.parseColor(performance.color));
        // The width is set after layout, once the container has its measured width. The listener
        // then removes itself, so binds do not pile up listeners.
        holder.barContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holder.barContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.barView.getLayoutParams();
                // A studentAverage that is null or not a number throws inside Double.valueOf and
                // is logged, leaving 0, so the bar gets width 0.
                double percentage = 0.0;
                try {
                    percentage = Double.valueOf(performance.studentAverage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The bar fills the container's width less the percentage text, scaled by the
                // average as a percent. For example, a 400 px container, 60 px text and an average
                // of 75 give (400 - 60) * 0.75 = 255 px.
                int barWidth = (int) ((holder.barContainer.getMeasuredWidth() - holder.percentageView.getMeasuredWidth()) * (percentage * 0.01));
                // A bar already at its width is left alone, so it stops asking for layouts.
                if (params.width != barWidth) {
                    params.width = barWidth;
                    holder.barView.setLayoutParams(params);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PerformanceViewHolder holder, int position) {
        ThemeItem performance = items.get(position);
        holder.chapterNameView.setText(performance.themeName);
        // The label is the formatted average followed by %, while bindBarWidth parses the raw
        // value itself.
        holder.percentageView.setText(AppUtils.formatDecimal(performance.studentAverage) + "%");
        bindBarWidth(holder, performance);
        animateItem(holder.itemView, position);
        // With one view type per position, this holder is never returned to the pool, so it is
        // never rebound to another item while its layout listener is pending.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only ever created for and bound to
        // one position.
        return position;
    }

    @Override
    public PerformanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the layout, initialize the View Holder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.subject_performance_recycler_row, parent, false);
        PerformanceViewHolder vh = new PerformanceViewHolder(v);
        return vh;
    }
}
