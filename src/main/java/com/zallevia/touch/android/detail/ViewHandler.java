/*
 * Base for the widgets that show and edit one custom detail field of an entity. The public
 * createView first runs initCreate, which stores the fragment and activity, reads the mandatory,
 * editable, displayed and duplicate flags from the CustomDetail for this entity, and gets the
 * inflater. It then asks the subclass for the item view, fills it from the entity, and places it
 * under a conflict text in a vertical layout. Subclasses supply value reading, validation and
 * write-back, while updateViewWithConflict and updateViewFromEntity switch the item between its
 * conflict and normal look.
 */
package com.zallevia.touch.android.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractEntityActivity;
import com.zallevia.touch.android.activity.AbstractEntityDetailFragment;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.dto.CARLDTO;

public abstract class ViewHandler {

	public boolean mandatory;

	public boolean editable;

	public boolean editLayout;

	public AbstractEntityDetailFragment fragment;

	public AbstractEntityActivity activity;

	public CustomDetail customDetail;

	public boolean displayed;

	public boolean duplicate;

	TextView conflictView;

	public interface ValueChangeListener {
		void onValueChanged(final ViewHandler viewHandler);
	}

	LayoutInflater inflater;

	View itemView;

	public ViewHandler(final CustomDetail customDetail) {
		this.customDetail = customDetail;
	}

	protected void initCreate(final CARLDTO entity, final AbstractEntityDetailFragment fragment) {
		this.editLayout = fragment.isEditLayout();
		this.fragment = fragment;
		this.activity = (AbstractEntityActivity) fragment.getActivity();
		this.mandatory = this.customDetail.isMandatory(entity);
		this.editable = this.customDetail.isEditable(entity);
		this.displayed = this.customDetail.isDisplayed(entity);
		this.duplicate = this.customDetail.isDuplicate(entity);

		this.inflater = LayoutInflater.from(this.activity);
	}

	/**
	 * initCreate must run first because the subclass createView uses the inflater and activity,
	 * and itemView must be set before updateViewFromEntity, which reads its padding.
	 */
	public final View createView(final CARLDTO entity, final AbstractEntityDetailFragment fragment) {
		initCreate(entity, fragment);
		LinearLayout postLayout;
		postLayout = new LinearLayout(this.activity);
		this.conflictView = (TextView) this.inflater.inflate(R.layout.entity_conflict_item, null);
		postLayout.setOrientation(LinearLayout.VERTICAL);
		final LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		postLayout.setLayoutParams(layoutParam);
		postLayout.addView(this.conflictView, layoutParam);
		this.itemView = createView(entity);
		updateViewFromEntity(entity);
		postLayout.addView(this.itemView);
		// The tag lets code holding only the returned layout get back to this handler.
		postLayout.setTag(this);
		return postLayout;
	}

	public void updateViewFromEntity(final CARLDTO entity) {
		this.conflictView.setVisibility(View.GONE);
		// Padding is saved and restored around setBackgroundResource because a new background
		// drawable can replace the view's padding with its own.
		final int bottom = this.itemView.getPaddingBottom();
		final int top = this.itemView.getPaddingTop();
		final int right = this.itemView.getPaddingRight();
		final int left = this.itemView.getPaddingLeft();
		this.itemView.setBackgroundResource(R.drawable.bg_item_entity_detail);
		this.itemView.setPadding(left, top, right, bottom);
	}

	public void updateViewWithConflict(final Conflict conflict) {
		// Shows the conflict reason above the item and swaps in the conflict background while
		// keeping the same padding.
		this.conflictView.setVisibility(View.VISIBLE);
		this.conflictView.setText(conflict.reason);
		final int bottom = this.itemView.getPaddingBottom();
		final int top = this.itemView.getPaddingTop();
		final int right = this.itemView.getPaddingRight();
		final int left = this.itemView.getPaddingLeft();
		this.itemView.setBackgroundResource(R.drawable.bg_item_entity_detail_conflict);
		this.itemView.setPadding(left, top, right, bottom);
	}

	protected abstract View createView(CARLDTO entity);

	public abstract Object getValue();

	public abstract void setValue(final Object value);

	public abstract String getContextValue(CARLDTO entity);

	public abstract String validateView();

	public abstract void updateEntityFromView(final CARLDTO entity);

	public abstract boolean requestFocus();
}
