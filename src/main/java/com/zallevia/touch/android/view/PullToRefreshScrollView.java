package com.zallevia.touch.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zallevia.touch.android.R;

/**
 * A scroll view that refreshes when pulled down, as {@link PullToRefreshListView} does. Its one
 * child is ptr_scrollview_unique_child: the header, then the content that
 * {@link #addContentView(int)} fills, so it takes no children in a layout.
 */
public class PullToRefreshScrollView extends ScrollView {

	/**
	 * Asked to refresh when the view is pulled down and let go.
	 */
	public interface OnRefreshListener extends PullToRefreshListView.OnRefreshListener {
	}

	private final PullToRefreshListView.RefreshHeader header;

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ptr_scrollview_unique_child, this, true);
		header = new PullToRefreshListView.RefreshHeader(findViewById(R.id.ptr_scrollview_header));
	}

	/** Inflates the layout into the content part, below the header. */
	public void addContentView(int layoutResId) {
		LayoutInflater.from(getContext()).inflate(layoutResId, (ViewGroup) findViewById(R.id.ptr_scrollview_content), true);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		header.listener = listener;
	}

	/** Hides the header again once the refresh is done. */
	public void onRefreshComplete() {
		header.reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return header.onTouchEvent(ev, getScrollY() == 0) || super.onTouchEvent(ev);
	}
}
