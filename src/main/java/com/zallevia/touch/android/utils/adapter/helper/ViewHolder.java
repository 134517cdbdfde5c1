/*
 * Holds a row's description text view, two extra text views and the group-header widgets, with
 * plain getters and setters. The Activity constructor builds the three text views itself, while
 * the no-argument constructor leaves every field null for callers to fill through the setters.
 * Inside PreparedInventoryLineResultListAdapter, a private nested class with the same name shadows
 * this one.
 */
package com.zallevia.touch.android.utils.adapter.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * ViewHolder - cache of the view to ensure best performance of ListView
 */
public class ViewHolder {
	private TextView description;
	private TextView xtraTxt01;
	private TextView xtraTxt02;
    private LinearLayout groupByHeader;
    private ImageView groupByIcon;
    private TextView groupByNumber;
    private TextView groupByValue;
    private View openMenuIcon;
    /**
     * Typed as RelativeLayout, unlike the LinearLayout mainPart of the adapter's nested holder, so
     * the two holders cannot share a row layout's main part.
     */
    private RelativeLayout mainPart;

	private Activity activity;

	public ViewHolder() {}
	
	/**
	 * activity is assigned before the createTextView calls because they read it back through
	 * getActivity.
	 */
	public ViewHolder(Activity activity){
		this.activity = activity;
		description = createTextView(getActivity());
		xtraTxt01 = createTextView(getActivity());
		xtraTxt02 = createTextView(getActivity());
	}
	
	/**
	 * Protected so a subclass can change how the three text views are built. Each view wraps its
	 * content and uses text size 16, which the single-argument setTextSize treats as scaled
	 * pixels.
	 */
	protected TextView createTextView(Context ctx){
		TextView tv = new TextView(ctx);
		tv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		tv.setTextSize(16);
		
		return tv;
	}

    public TextView getGroupByValue() {
        return groupByValue;
    }

    public void setGroupByValue(TextView groubByValue) {
        this.groupByValue = groubByValue;
    }

    public LinearLayout getGroupByHeader() {
        return groupByHeader;
    }

    public void setGroupByHeader(LinearLayout groupByHeader) {
        this.groupByHeader = groupByHeader;
    }

    public ImageView getGroupByIcon() {
        return groupByIcon;
    }

    public void setGroupByIcon(ImageView groupByIcon) {
        this.groupByIcon = groupByIcon;
    }

    public TextView getGroupByNumber() {
        return groupByNumber;
    }

    public void setGroupByNumber(TextView groupByNumber) {
        this.groupByNumber = groupByNumber;
    }

    public View getOpenMenuIcon() {
        return openMenuIcon;
    }

    public void setOpenMenuIcon(View openMenuIcon) {
        this.openMenuIcon = openMenuIcon;
    }

    public RelativeLayout getMainPart() {
        return mainPart;
    }

    public void setMainPart(RelativeLayout mainPart) {
        this.mainPart = mainPart;
    }

    public Activity getActivity() {
		return activity;
	}
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public TextView getDescription() {
		return description;
	}
	public void setDescription(TextView description) {
		this.description = description;
	}
	public TextView getXtraTxt01() {
		return xtraTxt01;
	}
	public void setXtraTxt01(TextView xtraTxt01) {
		this.xtraTxt01 = xtraTxt01;
	}
	public TextView getXtraTxt02() {
		return xtraTxt02;
	}
	public void setXtraTxt02(TextView xtraTxt02) {
		this.xtraTxt02 = xtraTxt02;
	}
	
}
