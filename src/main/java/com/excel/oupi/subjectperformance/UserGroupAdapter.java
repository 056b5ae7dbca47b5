/*
 * Draws each UserGroup as a list row with its name and a check image that is shown only when the
 * group is selected. getItem returns null and getItemId returns 0 for every position.
 */
package com.excel.oupi.subjectperformance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.style.TextStyler;

import com.excel.oupi.parentapp.R;

import java.util.ArrayList;

public class UserGroupAdapter extends BaseAdapter {

    Context context;
    ArrayList<UserGroup> userGroups;

    public UserGroupAdapter(Context context, ArrayList<UserGroup> groups) {
        super();
        this.context = context;
        this.userGroups = groups;
    }

    @Override
    public int getCount() {
        return userGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        String groupName = null;
        try {
            groupName = userGroups.get(position).getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A recycled row is reused as is; only a missing one is inflated. It is inflated with no
        // parent, so the row layout's root layout params are not applied.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.user_group_list_row, null);
        }
        TextView groupNameView = convertView.findViewById(R.id.group_textview);
        ImageView selectedImage = convertView.findViewById(R.id.selected_image);
        groupNameView.setText(groupName);
        // isSelected is unboxed here, so every group must have had setSelected called before it is
        // drawn, or this throws.
        selectedImage.setVisibility(userGroups.get(position).isSelected() ? View.VISIBLE : View.GONE);
        // Styling runs on every call, reused rows included.
        TextStyler.getInstance().applyStyles(context, convertView, true);
        return convertView;
    }
}
