package com.zallevia.touch.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;

/**
 * A list whose ptr_header row shows when the list is pulled down from its top. Pulled further
 * than the header's height and let go, it shows "refreshing" and asks its listener to refresh,
 * until {@link #onRefreshComplete()}. A scale detector set on it gets every touch event too.
 */
public class PullToRefreshListView extends ListView {

	/**
	 * Asked to refresh when the list is pulled down and let go.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final RefreshHeader header;
	private ScaleGestureDetector scaleGestureDetector;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View headerView = LayoutInflater.from(context).inflate(R.layout.ptr_header, this, false);
		addHeaderView(headerView, null, false);
		header = new RefreshHeader(headerView);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		header.listener = listener;
	}

	public void setScaleGestureDetector(ScaleGestureDetector scaleGestureDetector) {
		this.scaleGestureDetector = scaleGestureDetector;
	}

	/** Hides the header again once the refresh is done. */
	public void onRefreshComplete() {
		header.reset();
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A pull may start on a row that takes the touch: the header still sees where it starts.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			header.onTouchEvent(ev, atTop());
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scaleGestureDetector != null) {
			scaleGestureDetector.onTouchEvent(ev);
		}
		if (header.onTouchEvent(ev, atTop())) {
			// The pull is the header's: the list sees its gesture cancelled, so it clicks no row.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * The pull-to-refresh header (ptr_header) and its states, for this list and
	 * {@link PullToRefreshScrollView}. Hidden, it has a top padding of minus its height.
	 */
	static class RefreshHeader {

		private final View view;
		private final TextView text;
		private final View spinner;
		private final int height;
		OnRefreshListener listener;
		private float startY = -1;
		private boolean refreshing;

		RefreshHeader(View view) {
			this.view = view;
			text = (TextView) view.findViewById(R.id.ptr_id_text);
			spinner = view.findViewById(R.id.ptr_id_spinner);
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			height = view.getMeasuredHeight();
			reset();
		}

		void reset() {
			refreshing = false;
			startY = -1;
			view.setPadding(0, -height, 0, 0);
			text.setText(Prefs.label(R.string.ptr_pull_to_refresh));
			spinner.setVisibility(View.GONE);
		}

		/**
		 * @param atTop whether the view is scrolled to its top, where a pull starts
		 * @return true when the event moved the header, and must not scroll the view
		 */
		boolean onTouchEvent(MotionEvent ev, boolean atTop) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startY = atTop && !refreshing ? ev.getY() : -1;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0) {
					return false;
				}
				int pull = (int) (ev.getY() - startY) / 2;
				view.setPadding(0, Math.max(pull, 0) - height, 0, 0);
				return pull > 0;
			case MotionEvent.ACTION_UP:
				if (startY >= 0 && (ev.getY() - startY) / 2 > height) {
					startY = -1;
					refreshing = true;
					view.setPadding(0, 0, 0, 0);
					text.setText(Prefs.label(R.string.ptr_refreshing));
					spinner.setVisibility(View.VISIBLE);
					if (listener != null) {
						listener.onRefresh();
					}
					return true;
				}
				if (!refreshing) {
					reset();
				}
				return false;
			case MotionEvent.ACTION_CANCEL:
				if (!refreshing) {
					reset();
				}
				return false;
			default:
				return false;
			}
		}
	}
}
