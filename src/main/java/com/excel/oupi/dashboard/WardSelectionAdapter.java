/*
 * Binds a list of StudentDashboardData into tappable cards showing a ward's name, section and
 * class, admission number, an overall-performance percentage chart and a profile picture.
 * onCreateViewHolder inflates each card, and the holder looks up its views, tags the text views
 * with style names and runs TextStyler over the row. onBindViewHolder then fills those views from
 * the item at that position. Taps on a card's inner layout go through the holder to the one
 * listener given to setListener, which receives the adapter position.
 */
package com.excel.oupi.dashboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.storage.ApiEndpoints;
import app.ui.style.TextStyler;

import com.excel.oupi.common.CirclePercentView;
import com.excel.oupi.parentapp.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class WardSelectionAdapter extends RecyclerView.Adapter<WardSelectionAdapter.WardViewHolder> {

    /**
     * Each adapter keeps its own listener. It must be set before a card is tapped, because onClick
     * calls it without a null check.
     */
    private OnItemClickListener listener;
    /**
     * Read by every holder for resources and TextStyler and by Picasso when binding, so it has to
     * be set in the constructor before any holder is created.
     */
    Context context;
    private List<StudentDashboardData> items;

    public WardSelectionAdapter(Context context, List<StudentDashboardData> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public void setListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so RecyclerView never hands a
        // holder built for one position to another. With 20 wards there are 20 types, and
        // onCreateViewHolder runs for each position shown.
        return position;
    }

    public class WardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CircleImageView pictureView;
        public TextView nameText;
        public TextView classText;
        public CirclePercentView percentView;
        public TextView admissionText;


        public WardViewHolder(View view) {
            super(view);
            // Clicks are taken on the inner cardViewLayout, not on the root item view, so
            // ward_selection_rowcell must contain that id.
            View cardViewLayout = view.findViewById(R.id.cardViewLayout);
            cardViewLayout.setOnClickListener(this);
            nameText = view.findViewById(R.id.wardNameView);
            nameText.setTag(R.id.textStyles, context.getResources().getString(R.string.ward_info_text));
            classText = view.findViewById(R.id.wardClassTextView);
            classText.setTag(R.id.textStyles, context.getResources().getString(R.string.ward_info_text));
            pictureView = view.findViewById(R.id.wardPicView);
            percentView = view.findViewById(R.id.wardOverallPercentageView);
            admissionText = view.findViewById(R.id.admissionNumberTextView);
            admissionText.setTag(R.id.textStyles, context.getResources().getString(R.string.ward_admission_no_text));
            // Runs after the three setTag calls so the style names are already on the views when
            // TextStyler is applied to this row.
            TextStyler.getInstance().applyStyles(context, view, true);

        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition gives NO_POSITION while the row is being removed or before
            // pending adapter changes are laid out; taps in that window are dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onItemClick(position, v);
        }
    }

    @Override
    public WardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ward_selection_rowcell, parent, false);
        return new WardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(WardViewHolder holder, int position) {
        StudentDashboardData dashboardData = items.get(position);

        holder.nameText.setText(dashboardData.firstName + " " + dashboardData.lastName);
        holder.classText.setText(dashboardData.sectionName + " " + dashboardData.className);
        // Only a non-empty admission number is shown. Otherwise the view is set to GONE, which
        // also frees its space in the card.
        if (dashboardData.admissionNumber != null && !dashboardData.admissionNumber.isEmpty()) {
            holder.admissionText.setText("Admission No : " + dashboardData.admissionNumber);
        } else {
            holder.admissionText.setVisibility(View.GONE);
        }
        // Everything below shares one try. If overallPerformance is not a number ("85.5" gives
        // 85.5, but "N/A" throws), the chart, the image load and setIsRecyclable are all skipped
        // and the error is only printed.
        try {
            // Draw percentage progress chart
            double mPercentage = Double.parseDouble(dashboardData.overallPerformance);
            holder.percentView.setPercent(mPercentage);
            // Load profile image

            if (!dashboardData.logoPath.isEmpty()) {
                String picUrl = ApiEndpoints.rootRepositoryUrl + dashboardData.logoPath;
                // Backslashes in the stored path become forward slashes, so "uploads\img.png"
                // appended to the root URL ends in "uploads/img.png".
                picUrl = picUrl.replace("\\", "/");
                RequestCreator mRequest = Picasso.with(this.context).load(picUrl);
                // Placeholder and error both use the default user icon, so a slow or failed load
                // still shows a picture. fit() waits for the view's measured size and scales the
                // image to it.
                mRequest.placeholder(R.drawable.ic_user_default);
                mRequest.error(R.drawable.ic_user_default);
                mRequest.fit();
                mRequest.into(holder.pictureView);
            }

            // Keeps this holder out of the recycled pool once it scrolls off screen.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
