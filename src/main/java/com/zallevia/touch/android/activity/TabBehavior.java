/*
 * Describes how a tab refresh should behave: which refresh flags to set and which element to
 * select. Instances come only from create() and are built with chained calls that each return the
 * same object; the getters read the result back.
 */
package com.zallevia.touch.android.activity;

public class TabBehavior
{
	private boolean refreshListView;
	private boolean refreshCountsAndCache;
	private boolean selectFirstVisibleElement;

	private String elementId;
	private String fragmentType;
	private boolean forceClick;

	private TabBehavior()
	{
	}

	public static TabBehavior create()
	{
		return new TabBehavior();
	}

	/**
	 * Uses a null fragment type.
	 */
	public TabBehavior selectElement(String elementId, boolean forceClick)
	{
		return selectElement(elementId, forceClick, null);
	}

	/**
	 * A later call replaces the element, forceClick and fragment type set by an earlier one.
	 */
	public TabBehavior selectElement(String elementId, boolean forceClick, String fragmentType)
	{
		this.elementId = elementId;
		this.forceClick = forceClick;
		this.fragmentType = fragmentType;
		return this;
	}

	public TabBehavior selectFirstVisibleElement()
	{
		this.selectFirstVisibleElement = true;
		return this;
	}

	public TabBehavior refreshListView()
	{
		this.refreshListView = true;
		return this;
	}

	public TabBehavior refreshCountsAndCache()
	{
		this.refreshCountsAndCache = true;
		return this;
	}

	public TabBehavior dontRefreshCountsAndCache()
	{
		this.refreshCountsAndCache = false;
		return this;
	}

	/**
	 * Returns a boxed value from a primitive field, so it is never null.
	 */
	public Boolean isForceClick()
	{
		return forceClick;
	}

	public String getElementId()
	{
		return elementId;
	}

	public String getFragmentType()
	{
		return fragmentType;
	}

	public boolean isRefreshListView()
	{
		return refreshListView;
	}

	public boolean isRefreshCountsAndCache()
	{
		return refreshCountsAndCache;
	}

	public boolean isSelectFirstVisibleElement()
	{
		return selectFirstVisibleElement;
	}
}
