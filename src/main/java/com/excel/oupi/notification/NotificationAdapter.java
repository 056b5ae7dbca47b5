/*
 * Shows notification rows in a RecyclerView, one inflated layout per item, filling in the subject,
 * a plain-text body, a display date, the sender, a type icon or subject-letter badge, and a
 * background for the read state. The type string given to the constructor decides, once per
 * holder, whether the icon or the badge is visible; each item's isAutoSubmit value then picks the
 * icon and whether the delete button shows. Taps on a row or on its delete icon go through the
 * holder to the listener set with setOnItemClickListener, which receives the adapter position and
 * the tapped view. setItems swaps the list reference that getItemCount and onBindViewHolder both
 * read.
 */
package com.excel.oupi.notification;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.style.TextStyler;

import com.excel.oupi.parentapp.R;

import model.NotificationItem;

import java.util.ArrayList;
import android.support.v4.content.res.ResourcesCompat;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /**
     * The constructor keeps the caller's list reference as it is, so changes the caller makes to
     * that list show once the adapter is notified.
     */
    public ArrayList<NotificationItem> items;
    private  Context context;
    /**
     * Each adapter's own listener receives the clicks on its rows.
     */
    private ItemClickListener itemClickListener;
    /**
     * Each holder's constructor compares this with "0": "0" shows the type icon, and any other
     * value shows the subject-letter badge.
     */
    private  String filterType;


    public NotificationAdapter(Context context, ArrayList<NotificationItem> entries, String type) {
        this.items = entries;
        this.context=context;
        this.filterType = type;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_list_notification_details, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        NotificationItem item = items.get(position);
        Log.e("getNotificationType",""+items.get(position).getNotificationType());

        // Each bind creates a new drawable, so each badge's color is independent of the other
        // rows.
        GradientDrawable drawable = new GradientDrawable();
        // An empty subject hides the name line and leaves the badge letter unset; otherwise the
        // badge shows the first letter upper-cased, e.g. "science" gives "S".
        if(item.getSubject().isEmpty()) {
            holder.nameText.setVisibility(View.GONE);
        }else{
            holder.nameText.setText(item.getSubject());
            String sample = Character.toString(item.getSubject().charAt(0)).toUpperCase();
            holder.subjectText.setText(sample);
        }

        // The subject color must be a string that Color.parseColor accepts, such as "#RRGGBB"; an
        // empty value falls back to grey.
        if(!item.getSubjectColor().isEmpty()){
            drawable.setColor(Color.parseColor(item.getSubjectColor()));
        }else{
            drawable.setColor(Color.parseColor("#888888"));
        }
        // This is 50dp converted to pixels, e.g. 100 px at density 2.0.
        drawable.setCornerRadius(50 * context.getResources().getDisplayMetrics().density);
        holder.subjectText.setBackground(drawable);

        // fromHtml strips the markup, and trim drops the surrounding whitespace and the newlines
        // that block tags leave behind.
        holder.descriptionText.setText(Html.fromHtml(item.getBody()).toString().trim());

        holder.createdDateText.setText(NotificationDateUtils.formatDisplayDate(item.getMessageDate()));
        holder.createdByText.setText(item.getFrom());
       // Only the exact strings "True" and "False" are handled; any other value keeps the layout's
       // icon and leaves the delete button hidden by the constructor.
       if(item.getIsAutoSubmit().equals("True")){
            holder.typeIcon.setImageResource(R.drawable.ic_system_notification);
            holder.deleteIcon.setVisibility(View.GONE);
        }
        else if(item.getIsAutoSubmit().equals("False")){
            holder.typeIcon.setImageResource(R.drawable.ic_user_notification);
           holder.deleteIcon.setVisibility(View.VISIBLE);
        }
       // Unread rows get the grey background and read rows get white.
       if(!item.isRead()) {
           ColorDrawable newColor = new ColorDrawable(ResourcesCompat.getColor(context.getResources(), R.color.gray_color, null));
           holder.detailsLayout.setBackground(newColor);
       }else if(item.isRead()){
           ColorDrawable newColor = new ColorDrawable(ResourcesCompat.getColor(context.getResources(), R.color.whiteColor, null));
           holder.detailsLayout.setBackground(newColor);
       }
        // The holder is not returned to the pool, so its views are never rebound to another item.
        holder.setIsRecyclable(false);
    }

    /**
     * Each position reports its own view type, so no holder built for one position is matched to a
     * different one.
     */
    @Override
    public int getItemViewType(int position) {
        return  position;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * This is an inner class because it reads the adapter's context and filterType while building
     * the row.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView typeIcon;
        public TextView subjectText,descriptionText,nameText,createdDateText,createdByText;
       private ImageView deleteIcon;
        public ConstraintLayout detailsLayout;


        public NotificationViewHolder(View v) {
            super(v);

            detailsLayout = v.findViewById(R.id.notification_details);
            nameText = v.findViewById(R.id.notification_name);
            descriptionText = v.findViewById(R.id.notification_description);
            createdDateText = v.findViewById(R.id.notification_createdDate_textView);
            createdByText = v.findViewById(R.id.notification_createdBy_textView);
            typeIcon = v.findViewById(R.id.imageView_notification_type);
            subjectText = v.findViewById(R.id.textview_notification_subject);
            deleteIcon = v.findViewById(R.id.imageView_delete);
            // The style-key tags are set before TextStyler.applyStyles walks the row view.
            nameText.setTag(R.id.textStyles, context.getResources().getString(R.string.notification_list_title));
            descriptionText.setTag(R.id.textStyles, context.getResources().getString(R.string.notification_list_description));
            createdDateText.setTag(R.id.textStyles, context.getResources().getString(R.string.notification_list_created_date));
            createdByText.setTag(R.id.textStyles, context.getResources().getString(R.string.notification_list_created_by));
            TextStyler.getInstance().applyStyles(context, v, true);
            // The delete button stays hidden until a bind sees isAutoSubmit equal to "False".
            deleteIcon.setVisibility(View.GONE);
            if(filterType.equals("0")){
                subjectText.setVisibility(View.GONE);
                typeIcon.setVisibility(View.VISIBLE);
            }else {
                typeIcon.setVisibility(View.GONE);
                subjectText.setVisibility(View.VISIBLE);
            }
            v.setOnClickListener(this);
            deleteIcon.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // The listener gets the current adapter position, which is RecyclerView.NO_POSITION if
            // the row is being removed, and the tapped view, so it can tell the delete icon apart
            // from the row.
            int position = getAdapterPosition();
            itemClickListener.onItemClick(position, view);
        }
    }

    /**
     * This must be called before a row can be tapped, because onClick calls the listener directly.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * This only swaps the reference; the rows update once the caller notifies the adapter.
     */
    public void setItems(ArrayList<NotificationItem> notifications){
        items = notifications;
    }
    public interface ItemClickListener {
        public void onItemClick(int index, View view);
    }

}
