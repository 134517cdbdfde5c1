/*
 * The view finds its list by the android list id on every use and reads the sections from that
 * list's adapter, so swapping the adapter needs no call here. A touch going down in the right
 * strip of width thumbWidth reaches onInterceptTouchEvent, which claims the gesture and sets
 * dragging. onTouchEvent then maps each y to a section, selects its first row and keeps its name
 * in section. dispatchDraw draws the list first, then the thumb, then the overlay on top while
 * section is set.
 */
package com.zallevia.touch.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.zallevia.touch.android.R;

/**
 * The frame around an entity list (android:id/list). When enabled, and when the list's adapter is a
 * {@link SectionIndexer}, a thumb at the right edge shows where the list is; dragging it jumps to
 * the section under the finger, whose name an overlay shows.
 */
public class FastScrollView extends FrameLayout {

	/**
	 * Sections of a list, for fast scrolling.
	 */
	public interface SectionIndexer {

		int getPositionForSection(int section);

		int getSectionForPosition(int position);

		Object[] getSections();
	}

	private final int overlayWidth;
	private final int overlayHeight;
	private final int thumbWidth;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean enabled;
	private boolean dragging;
	private String section;

	public FastScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FastScrollView);
		// Sizes default to dp times density: 104 dp at density 2 is 208 pixels.
		overlayWidth = a.getDimensionPixelSize(R.styleable.FastScrollView_overlayWidth, (int) (104 * density));
		overlayHeight = a.getDimensionPixelSize(R.styleable.FastScrollView_overlayHeight, (int) (104 * density));
		paint.setTextSize(a.getDimensionPixelSize(R.styleable.FastScrollView_overlayTextSize, (int) (32 * density)));
		thumbWidth = a.getDimensionPixelSize(R.styleable.FastScrollView_overlayScrollThumbWidth, (int) (32 * density));
		a.recycle();
		paint.setTextAlign(Paint.Align.CENTER);
		setWillNotDraw(false);
	}

	public void enable(boolean enabled) {
		this.enabled = enabled;
		// Redraws so the thumb appears or disappears at once.
		invalidate();
	}

	private ListView getList() {
		return (ListView) findViewById(android.R.id.list);
	}

	/** The list's adapter, under the header wrapper, when it has sections. */
	private SectionIndexer getIndexer() {
		ListView list = getList();
		Adapter adapter = list == null ? null : list.getAdapter();
		// A list with header views wraps its adapter, so the indexer is looked for under the
		// wrapper.
		if (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only a down inside the right strip, on an indexed list, starts a drag; returning true
		// sends this event and the rest of the gesture to onTouchEvent.
		if (enabled && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() >= getWidth() - thumbWidth && getIndexer() != null) {
			dragging = true;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
			section = null;
		} else {
			// The down and each move both jump, so a tap on the strip already selects a section.
			scrollToSectionAt(ev.getY());
		}
		invalidate();
		return true;
	}

	/** Selects the first row of the section whose share of the height holds y. */
	private void scrollToSectionAt(float y) {
		SectionIndexer indexer = getIndexer();
		Object[] sections = indexer == null ? null : indexer.getSections();
		if (sections == null || sections.length == 0 || getHeight() == 0) {
			return;
		}
		// The height is split into equal shares, one per section, and clamped so a finger above or
		// below the view picks the first or last; 10 sections, height 1000 and y 250 give index 2.
		int index = Math.max(0, Math.min(sections.length - 1, (int) (y * sections.length / getHeight())));
		ListView list = getList();
		// getPositionForSection counts rows of the wrapped adapter, so the header views are added
		// to get a list position.
		list.setSelection(list.getHeaderViewsCount() + indexer.getPositionForSection(index));
		section = String.valueOf(sections[index]);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListView list = getList();
		if (!enabled || list == null || list.getCount() == 0 || getIndexer() == null) {
			return;
		}
		Drawable thumb = getResources().getDrawable(dragging ? R.drawable.fastscroll_thumb_pressed_holo : R.drawable.fastscroll_thumb_default_holo);
		// A drawable with no intrinsic height gets a square thumb of thumbWidth.
		int thumbHeight = thumb.getIntrinsicHeight() > 0 ? thumb.getIntrinsicHeight() : thumbWidth;
		// The thumb's top moves over the height left below it in proportion to the first visible
		// row: height 1000, thumb 100 and row 50 of 200 give 900*50/200 = 225.
		int top = (getHeight() - thumbHeight) * list.getFirstVisiblePosition() / list.getCount();
		thumb.setBounds(getWidth() - thumbWidth, top, getWidth(), top + thumbHeight);
		thumb.draw(canvas);
		if (section != null) {
			float left = (getWidth() - overlayWidth) / 2f;
			float overlayTop = (getHeight() - overlayHeight) / 2f;
			paint.setColor(Color.argb(0xCC, 0x33, 0x33, 0x33));
			canvas.drawRect(left, overlayTop, left + overlayWidth, overlayTop + overlayHeight, paint);
			paint.setColor(Color.WHITE);
			// The baseline sits half a text size below the overlay's center, which roughly centers
			// the letters vertically.
			canvas.drawText(section, getWidth() / 2f, overlayTop + (overlayHeight + paint.getTextSize()) / 2f, paint);
		}
	}
}
