package com.zallevia.touch.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pad the customer signs on with a finger. Each stroke (trait) is a flat list x0,y0,x1,y1... in
 * this view's pixels. A smaller pad (the miniature) shows the traits scaled down to fit. When not
 * editable, touches go to the click listener instead.
 */
public class SignatureView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Null while nothing is drawn. */
	private List<List<Float>> traits;
	private List<Float> currentTrait;
	private boolean editable;

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		setFocusable(true);
	}

	public List<List<Float>> getTraits() {
		return traits;
	}

	/** Null clears the pad. */
	public void setTraits(List<List<Float>> traits) {
		this.traits = traits;
		currentTrait = null;
		invalidate();
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!editable) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking the stroke.
			getParent().requestDisallowInterceptTouchEvent(true);
			if (traits == null) {
				traits = new ArrayList<List<Float>>();
			}
			currentTrait = new ArrayList<Float>();
			traits.add(currentTrait);
			addPoint(event);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (currentTrait != null) {
				addPoint(event);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** Kept inside the pad, so that the pad itself never scales its drawing down. */
	private void addPoint(MotionEvent event) {
		currentTrait.add(Math.max(0, Math.min(getWidth(), event.getX())));
		currentTrait.add(Math.max(0, Math.min(getHeight(), event.getY())));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (traits == null) {
			return;
		}
		float maxX = 1;
		float maxY = 1;
		for (List<Float> trait : traits) {
			for (int i = 0; i + 1 < trait.size(); i += 2) {
				maxX = Math.max(maxX, trait.get(i));
				maxY = Math.max(maxY, trait.get(i + 1));
			}
		}
		float scale = Math.min(1f, Math.min(getWidth() / maxX, getHeight() / maxY));
		for (List<Float> trait : traits) {
			for (int i = 0; i + 3 < trait.size(); i += 2) {
				canvas.drawLine(trait.get(i) * scale, trait.get(i + 1) * scale, trait.get(i + 2) * scale, trait.get(i + 3) * scale, paint);
			}
			if (trait.size() == 2) {
				canvas.drawPoint(trait.get(0) * scale, trait.get(1) * scale, paint);
			}
		}
	}
}
