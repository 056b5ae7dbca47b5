/*
 * Adapts a list of strings to single-line rows for a dropdown or list widget, inflating the
 * spinner_text layout, putting each string in its text view and applying the drop-down text style
 * through TextStyler.
 */
package com.excel.oupi.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.ui.style.TextStyler;

import com.excel.oupi.parentapp.R;

import java.util.ArrayList;

public class TextListAdapter extends BaseAdapter {
    ArrayList<String> result;
    Context context;

    public TextListAdapter(Context context, ArrayList<String> result) {

        this.context = context;
        this.result = result;
    }

    public int getCount() {
        return result.size();
    }

    /**
     * getItem always returns null and getItemId always returns 0, so callers must index the list
     * they passed in.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        String tempValue;
        // An out-of-range position is caught and leaves the row with null text instead of
        // throwing.
        try {
            tempValue = result.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            tempValue = null;
        }

        // Reuses a recycled row when one is given and inflates a new one only otherwise. Either
        // way the text, tag and style are reapplied.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_text, null);
        }

        // Get the UI widgets.
        TextView tv = convertView.findViewById(R.id.spinnerText);
        tv.setText(tempValue);
        tv.setTag(R.id.textStyles, context.getResources().getString(R.string.drop_down_text));
        TextStyler.getInstance().applyStyles(context, convertView, true);
        return convertView;
    }
}
