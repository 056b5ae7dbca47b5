/*
 * Lists FilterItem choices, each with a name and an icon drawn as the indicator's background. The
 * selected flag lives in the shared FilterItem objects: a tap clears it on every item and sets it
 * on the tapped one, calls the listener, then rebinds. onBindViewHolder paints the selected row
 * light_blue and the others whiteColor. getItemViewType returns the position.
 */
package com.excel.oupi.activities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.style.TextStyler;

import com.excel.oupi.parentapp.R;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterRowHolder>
{
	Context context;
	private List<FilterItem> filters;

	public FilterAdapter(Context ctx, List<FilterItem> listData)
	{
		this.filters = listData;
		this.context = ctx;
	}

	/**
	 * Each adapter keeps its own listener. setListener must run before the first click.
	 */
	private FilterClickListener listener;

	public class FilterRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public TextView name;
		public RelativeLayout indicator;
		RelativeLayout rowLayout;

		public FilterRowHolder(View view)
		{
			super(view);
			name = view.findViewById(R.id.filter_name);
			name.setTag(R.id.textStyles, context.getResources().getString(R.string.activity_filter_text));
			indicator = view.findViewById(R.id.filter_indicator);
			rowLayout = view.findViewById(R.id.filter_row_layout);
			view.setOnClickListener(this);
			TextStyler.getInstance().applyStyles(context, view, true);
		}

		@Override
		public void onClick(View v)
		{
			final int position = getAdapterPosition();
			// A row without a position, during a layout change, leaves the selection as it is.
			if (position == RecyclerView.NO_POSITION)
			{
				return;
			}
			try
			{
				// Clearing every flag first means one item is selected after a tap, however many
				// were selected before.
				for (FilterItem item : filters)
				{
					item.setSelected(false);
				}

				filters.get(position).setSelected(true);
				// The flag is set before the callback, so the listener can read the new selection.
				// A null listener throws here, and the catch below skips the redraw.
				listener.onItemClick(position, v);
				FilterAdapter.this.notifyItemChanged(position);
				// notifyItemChanged alone would redraw only the tapped row; a full rebind also
				// removes the highlight from the row selected before.
				FilterAdapter.this.notifyDataSetChanged();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

	}

	@Override
	public int getItemCount()
	{
		return filters.size();
	}

	public void setListener(FilterClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(FilterRowHolder vh, int position)
	{
		try
		{
			FilterItem filter = filters.get(position);
			vh.name.setText(filter.getName());
			// The id is used as a drawable resource; an unset id of 0 throws, and the catch leaves
			// the row partly bound.
			vh.indicator.setBackground(context.getResources().getDrawable(filter.getIconResId()));
			if (filter.isSelected())
			{
				vh.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
			}
			else
			{
				vh.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.whiteColor));
			}
			vh.setIsRecyclable(false);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public interface FilterClickListener
	{
		void onItemClick(int position, View v);
	}

	@Override
	public FilterRowHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filter_recycler_row, viewGroup, false);
		return new FilterRowHolder(view);
	}

	@Override
	public int getItemViewType(int position)
	{
		// Each position is its own view type.
		return position;
	}

}
