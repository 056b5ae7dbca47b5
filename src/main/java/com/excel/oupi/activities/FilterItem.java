/*
 * Holds one filter choice for FilterAdapter: a display name, the drawable resource id drawn as its
 * indicator, a selected flag the adapter toggles, and a subtitle. Setters store values without
 * checks.
 */
package com.excel.oupi.activities;

public class FilterItem
{
	int iconResId;
	String name;
	boolean selected;

	String subtitle;
	
	

	public String getName()
	{
		return name;
	}

	public void setIconResId(int iconResId)
	{
		this.iconResId = iconResId;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setSelected(boolean selected)
	{
		this.selected=selected;
	}
	public int getIconResId()
	{
		return iconResId;
	}

	public void setSubtitle(String subtitle)
	{

		this.subtitle=subtitle;
	}
	public String getSubtitle()
	{
		return subtitle;
	}
	
	public boolean isSelected()
	{
		return selected;
	}

}
