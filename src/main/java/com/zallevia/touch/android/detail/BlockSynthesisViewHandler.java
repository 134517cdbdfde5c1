/*
 * Draws a block header that can also show a one-line summary of the block, built from
 * customDetail.synthesisDesc through LabelUtils.formatLabelForSynthesis. On the synthesis screen
 * or in edit layout the summary is hidden and only the header, with an optional edit icon, is
 * shown. Otherwise the summary is visible, and tapping the detail icon asks the fragment to switch
 * to synthesis at this block's ordering. updateViewWithConflict turns the summary red and swaps
 * its background, and the next normal refresh restores the regular background and black text.
 */
package com.zallevia.touch.android.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractEntityDetailFragment;
import com.zallevia.touch.android.utils.LabelUtils;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.dto.CARLDTO;

public class BlockSynthesisViewHandler extends ViewHandler {
	public TextView labelView;
	public TextView attributeView;
	public View editIconView;
	public View blockDescriptionView;
	public View blockSeparatorView;
	public ImageView detailIcon;

	public BlockSynthesisViewHandler(CustomDetail customDetail) {
		super(customDetail);
	}

	@Override
	protected void initCreate(CARLDTO entity, AbstractEntityDetailFragment fragment) {
		super.initCreate(entity, fragment);
		// As in the plain block header, the overrides come after super.initCreate so this block
		// has no value to require or edit.
		this.mandatory = false;
		this.editable = false;
	}

	@Override
	public View createView(CARLDTO entity) {
		View view = inflater.inflate(R.layout.entity_block_synthesis_item, null);
		attributeView = (TextView) view.findViewById(R.id.synthesis_description);
		blockDescriptionView = view.findViewById(R.id.block_description);
		editIconView = view.findViewById(R.id.edit_icon);
		detailIcon = (ImageView) view.findViewById(R.id.detail_icon);
		labelView = (TextView) view.findViewById(R.id.block_label);
		blockSeparatorView = view.findViewById(R.id.img_block_separator);
		labelView.setText(this.customDetail.description);
		return view;
	}

	@Override
	public void updateViewWithConflict(Conflict conflict) {
		// setBackgroundResource can replace the view's padding with the drawable's own, so the
		// current padding is read first and reapplied afterwards.
		int bottom = blockDescriptionView.getPaddingBottom();
		int top = blockDescriptionView.getPaddingTop();
		int right = blockDescriptionView.getPaddingRight();
		int left = blockDescriptionView.getPaddingLeft();
		attributeView.setTextColor(activity.getResources().getColor(R.color.red_conflict));
		blockDescriptionView.setBackgroundResource(R.drawable.bg_item_entity_detail_conflict);
		blockDescriptionView.setPadding(left, top, right, bottom);
	}

	public void updateViewFromEntity(CARLDTO entity) {
		if (fragment.isSynthesisScreen || editLayout) {
			blockDescriptionView.setVisibility(View.GONE);
			// The edit icon needs all three conditions: not already in edit layout, the entity
			// editable in the fragment, and this handler editable.
			if (!editLayout && this.fragment.isEntityEditable() && editable) {
				editIconView.setVisibility(View.VISIBLE);
				editIconView.setFocusable(true);
				editIconView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						v.requestFocusFromTouch();
						switchToEdit();
					}
				});
			}
			else {
				editIconView.setVisibility(View.GONE);
			}
		}
		else {
			editIconView.setVisibility(View.GONE);
			blockDescriptionView.setVisibility(View.VISIBLE);

			//Reset bg
			int bottom = blockDescriptionView.getPaddingBottom();
			int top = blockDescriptionView.getPaddingTop();
			int right = blockDescriptionView.getPaddingRight();
			int left = blockDescriptionView.getPaddingLeft();
			blockDescriptionView.setBackgroundResource(R.drawable.bg_item_entity_detail);
			blockDescriptionView.setPadding(left, top, right, bottom);

			detailIcon.setFocusable(true);
			detailIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					v.requestFocusFromTouch();
					switchToSynthesis();
				}
			});

			String description = customDetail.synthesisDesc;
			// The summary is built from the entity type, the entity's id and the synthesisDesc
			// template, read through the readable database.
			attributeView.setText(LabelUtils.formatLabelForSynthesis(activity, activity.dbReadable, customDetail.entityType, entity.id, description));
			attributeView.setTextColor(activity.getResources().getColor(R.color.black));
		}
	}

	/**
	 * Both switch calls pass this block's ordering so the fragment knows which block to open.
	 */
	protected void switchToEdit() {
		this.fragment.switchToEdit(customDetail.ordering);
	}

	protected void switchToSynthesis() {
		this.fragment.switchToSynthesis(customDetail.ordering);
	}

	public Object getValue() {
		return null;
	}

	public String getContextValue(CARLDTO entity) {
		return null;
	}

	public String validateView() {
		return null;
	}

	public void updateEntityFromView(CARLDTO entity) {
		//Does nothing
	}

	public void setValue(Object value) {
		//Does nothing
	}

	@Override
	public boolean requestFocus() {
		return (attributeView != null) ? attributeView.requestFocus() : false;
	}

}
