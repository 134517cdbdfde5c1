/*
 * Base for detail blocks that show a list of child rows. createView inflates the list layout and
 * keeps the container and add-button views in public fields for subclasses to fill. The value,
 * write-back, validation, context and conflict hooks do nothing or return null, so list contents
 * never pass through the entity update path here.
 */
package com.zallevia.touch.android.detail;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zallevia.touch.android.R;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.dto.CARLDTO;

public abstract class ListViewHandler extends ViewHandler {

	public LinearLayout attributeView;
	public View addButonView;
	public Button addButton;

	public ListViewHandler(CustomDetail customDetail) {
		
		super(customDetail);
    }
	
	@Override
	public View createView(CARLDTO entity) {

		// Initialize variable
		// inflate the layout
		View rootView = inflater.inflate(R.layout.list_layout, null);
		
		// get references to views
		attributeView = (LinearLayout) rootView.findViewById(R.id.list);
		// createView must run before updateViewFromEntity, which dereferences this field.
		addButonView = (View) rootView.findViewById(R.id.layout_add_btn);
		addButton = (Button) rootView.findViewById(R.id.addBtn);
		

		// return inflated view
		return rootView;
	}
	
	@Override
	public void updateViewFromEntity(CARLDTO entity) {
		
		// The add button shows only when both the handler and the fragment's entity list are
		// editable.
		if (editable && fragment.isEntityListEditable()) {
			addButonView.setVisibility(View.VISIBLE);
		} else {
			addButonView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public Object getValue() {
		// not used
		return null;
	}

	@Override
	public void setValue(Object value) {
		// not used
	}
	
	@Override
	public void updateEntityFromView(CARLDTO entity) {
		// not used
	}
	
	@Override
	public String validateView() {
		// not used
		return null;
	}
	
	@Override
	public String getContextValue(CARLDTO entity) {
		// not used
		return null;
	}
	
	@Override
	public void updateViewWithConflict(Conflict conflict) {
		// not used
	}
}
