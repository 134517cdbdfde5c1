/*
 * The frames are loaded once in the constructor; onDraw draws the current one stretched to the
 * view, then steps to the next and asks for a redraw after frameDelay.
 */
package com.zallevia.touch.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zallevia.touch.android.R;

/**
 * The busy indicator: shows the progressbar_indeterminate_holo frames in turn, frameCount of them
 * (at most 8), one cycle every duration milliseconds, while visible.
 */
public class ProgressView extends View {

	private static final int[] FRAMES = { R.drawable.progressbar_indeterminate_holo1, R.drawable.progressbar_indeterminate_holo2,
			R.drawable.progressbar_indeterminate_holo3, R.drawable.progressbar_indeterminate_holo4, R.drawable.progressbar_indeterminate_holo5,
			R.drawable.progressbar_indeterminate_holo6, R.drawable.progressbar_indeterminate_holo7, R.drawable.progressbar_indeterminate_holo8 };

	private final Drawable[] frames;
	private final int frameDelay;
	private int frame;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressView);
		// The frameCount attribute is clamped to 1 through 8: 12 gives 8, and 0 gives 1.
		int frameCount = Math.max(1, Math.min(FRAMES.length, a.getInt(R.styleable.ProgressView_frameCount, FRAMES.length)));
		// Each frame lasts duration divided by the count, e.g. 1000 / 8 = 125 ms, and never less
		// than 1 ms.
		frameDelay = Math.max(1, a.getInt(R.styleable.ProgressView_duration, 1000) / frameCount);
		a.recycle();
		frames = new Drawable[frameCount];
		for (int i = 0; i < frameCount; i++) {
			frames[i] = context.getResources().getDrawable(FRAMES[i]);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable current = frames[frame];
		current.setBounds(0, 0, getWidth(), getHeight());
		current.draw(canvas);
		// The next frame is scheduled only while visible, so a hidden view stops its loop until
		// something redraws it.
		if (getVisibility() == VISIBLE) {
			frame = (frame + 1) % frames.length;
			postInvalidateDelayed(frameDelay);
		}
	}
}
