/*
 * Binds one row per month group in a vertical recap list. Each row shows a month and a year taken
 * from the group title and holds a horizontal RecyclerView of subject entries rendered by
 * RecapGraphAdapter. The inner list's adapter is attached after a delay that grows with the row
 * position. The same delayed callback starts a slide-in animation whose duration also grows with
 * position, gated by lastAnimatedPosition so each position animates at most once per adapter
 * instance.
 */
package com.excel.oupi.recapReport;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.ui.style.TextStyler;

import com.excel.oupi.common.ParcelableGroup;
import com.excel.oupi.parentapp.R;

import java.util.ArrayList;

public class MonthlyRecapAdapter extends RecyclerView.Adapter<MonthlyRecapAdapter.MonthViewHolder> {

    private ArrayList<ParcelableGroup> items;
    private Context context;
    /**
     * Highest position animated so far. It starts at -1 so that position 0 qualifies, and it only
     * ever increases.
     */
    private int lastAnimatedPosition = -1;
    /**
     * The holder uses the adapter's context, which is why it is an inner class rather than a
     * static one.
     */
    public class MonthViewHolder extends RecyclerView.ViewHolder{
        private TextView monthText, yearText;
        private RecyclerView subjectsList;
        public MonthViewHolder(View itemView) {
            super(itemView);
            monthText = itemView.findViewById(R.id.month_text_view);
            monthText.setTag(R.id.textStyles, context.getResources().getString(R.string.recap_month_name));
            yearText = itemView.findViewById(R.id.year_text_view);
            yearText.setTag(R.id.textStyles, context.getResources().getString(R.string.recap_year_text));

            subjectsList = itemView.findViewById(R.id.monthly_recap_horizontal_recycler_view);
            TextStyler.getInstance().applyStyles(context, itemView, true);
        }
    }
    public MonthlyRecapAdapter(Context context, ArrayList<ParcelableGroup> items) {
        this.items = items;
        this.context = context;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final MonthViewHolder holder, final int position) {
        try {
            final ParcelableGroup parcel = items.get(position);
            // The title is expected as month, dash, year, so the part before the dash goes to
            // monthText and the part after it to yearText. A null title or one without a dash
            // throws, and the catch leaves that row's texts unset.
            String[] arrTemp = parcel.title.split("-");
            holder.monthText.setText(arrTemp[0]);
            holder.yearText.setText(arrTemp[1]);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.subjectsList.setLayoutManager(layoutManager);
            final RecapGraphAdapter recapAdapter = new RecapGraphAdapter(context, parcel.items);
            final RecyclerView subjects = holder.subjectsList;
            Handler handler = new Handler();
            // The delay is 400 ms plus 50 ms per position, capped at 500: position 3 waits 550 ms,
            // and position 10 and beyond wait 900 ms. The runnable captures the inner RecyclerView
            // rather than the holder.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subjects.setAdapter(recapAdapter);
                    animateItem(subjects, position);
                }
            }, 400 + (Math.min(position * 50, 500)));
            // Marking the holder non-recyclable keeps its inner list from being reused for another
            // position while the posted runnable is still pending.
            holder.setIsRecyclable(false);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    private void animateItem(View itemView, int position) {
        // Positions at or below the last animated one are skipped, so scrolling back up does not
        // replay the slide. A lower position whose runnable fires after a higher one is skipped as
        // well.
        if (position > lastAnimatedPosition) {
            Animation slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_from_bottom);


            // The duration is 100 ms per position capped at 500, plus 400: position 2 gives 600
            // ms, and position 5 or more gives 900 ms.
            int baseDuration = position * 100;
            int finalDuration = Math.min(baseDuration, 500) + 400;

            slideIn.setDuration(finalDuration);

            itemView.startAnimation(slideIn);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView never hands a
        // holder created for one position to another.
        return position;
    }

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.monthly_recap_row, parent, false);
        return new MonthViewHolder(v);
    }
}
