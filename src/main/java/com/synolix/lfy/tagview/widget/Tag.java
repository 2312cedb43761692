/*
 * Serializable holder for one tag: an int id and title, a checked flag and three int resource ids,
 * each exposed through a plain getter and setter with no validation.
 */
package com.synolix.lfy.tagview.widget;

import java.io.Serializable;

public class Tag implements Serializable
{

	/**
	 * A fixed serialVersionUID keeps previously serialized tags readable as long as it stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 2684657309332033242L;
	private int id;
	private String title;
	private boolean isChecked;
	private int backgroundResId;
	private int leftDrawableResId;
	private int rightDrawableResId;

	/**
	 * Leaves id and all resource ids at 0, title null and checked false.
	 */
	public Tag()
	{
		super();
	}

	public Tag(int id, String title)
	{
		super();
		this.id = id;
		this.title = title;
	}
	
	public int getBackgroundResId()
	{
		return backgroundResId;
	}
	
	public int getId()
	{
		return id;
	}

	public int getLeftDrawableResId()
	{
		return leftDrawableResId;
	}

	public int getRightDrawableResId()
	{
		return rightDrawableResId;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isChecked()
	{
		return isChecked;
	}

	public void setBackgroundResId(int backgroundResId)
	{
		this.backgroundResId = backgroundResId;
	}

	public void setChecked(boolean isChecked)
	{
		this.isChecked = isChecked;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setLeftDrawableResId(int leftDrawableResId)
	{
		this.leftDrawableResId = leftDrawableResId;
	}

	public void setRightDrawableResId(int rightDrawableResId)
	{
		this.rightDrawableResId = rightDrawableResId;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}
