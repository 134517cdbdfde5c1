/*
 * Draws a section header for a block of detail fields: a label showing the block description, an
 * edit icon and a separator. It holds no value, so the value, validation and entity-update methods
 * return null or do nothing. initCreate forces mandatory and editable to false after the parent
 * sets them. updateViewFromEntity shows the edit icon only outside edit layout when both the
 * fragment's entity and this handler are editable; tapping it asks the fragment to switch to edit
 * mode at this block's ordering.
 */
package com.zallevia.touch.android.detail;

import android.view.View;
import android.widget.TextView;

import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractEntityDetailFragment;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.dto.CARLDTO;

public class BlockDetailViewHandler extends ViewHandler {
	public TextView labelView;
	public View editIconView;
	public View blockSeparatorView;

	public BlockDetailViewHandler(CustomDetail customDetail) {
		super(customDetail);
	}

	@Override
	protected void initCreate(CARLDTO entity, AbstractEntityDetailFragment fragment) {
		super.initCreate(entity, fragment);
		// Set after super.initCreate so these values override whatever the parent derived; a
		// header has nothing to fill in or validate.
		this.mandatory = false;
		this.editable = false;
	}

	@Override
	public View createView(CARLDTO entity) {
		View view = inflater.inflate(R.layout.entity_block_item, null);

		labelView = (TextView) view.findViewById(R.id.block_label);
		labelView.setText(this.customDetail.description);

		editIconView = view.findViewById(R.id.edit_icon);

		this.blockSeparatorView = view.findViewById(R.id.img_block_separator);
		return view;
	}

	@Override
	public void updateViewWithConflict(Conflict conflict) {
		//Does nothing
	}

	public void updateViewFromEntity(CARLDTO entity) {
		// Unlike the field handlers, this does not call super.updateViewFromEntity; it only
		// decides whether the edit icon appears.
		if (!editLayout && this.fragment.isEntityEditable() && editable) {
			this.editIconView.setVisibility(View.VISIBLE);
			this.editIconView.setFocusable(true);
			this.editIconView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					v.requestFocusFromTouch();
					fragment.switchToEdit(BlockDetailViewHandler.this.customDetail.ordering);
				}
			});
		}
		else {
			this.editIconView.setVisibility(View.GONE);
		}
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
		return false;
	}

}
