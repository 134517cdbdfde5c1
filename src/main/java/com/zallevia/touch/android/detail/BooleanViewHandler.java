/*
 * Shows a Boolean field as a checkbox in every layout; the box is clickable only in edit layout
 * when customDetail reports the field editable for this entity. Each change of the check state
 * notifies the fragment through onValueChanged. A null field value is shown unchecked, and
 * updateEntityFromView writes the checkbox state back, so a null becomes false once saved from an
 * editable view.
 */
package com.zallevia.touch.android.detail;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.dto.CARLDTO;

public class BooleanViewHandler extends ViewHandler {

	TextView labelView;
	CheckBox attributeView;

	public BooleanViewHandler(CustomDetail customDetail) {
		super(customDetail);
	}

	@Override
	public View createView(CARLDTO entity) {
		View view = inflater.inflate(R.layout.entity_detail_check_box_item, null);
		this.labelView = (TextView) view.findViewById(R.id.entity_item_label_edit);
		this.labelView.setText(ViewHandlerUtils.formatLabel(customDetail.description, customDetail.isMandatory(entity)));
		this.attributeView = (CheckBox) view.findViewById(R.id.entity_item_check_box);
		attributeView.setClickable(editLayout && customDetail.isEditable(entity));
		this.attributeView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener also fires when updateViewFromEntity calls setChecked and the state
				// changes, so the fragment is notified on refresh as well as on user taps.
				fragment.onValueChanged(BooleanViewHandler.this);
			}

		});
		return view;
	}

	public void updateViewFromEntity(CARLDTO entity) {
		super.updateViewFromEntity(entity);
		//Fetch boolean value from entity
		Boolean value = (Boolean) customDetail.getField().get(entity);
		// Null is displayed as unchecked.
		if (value == null) {
			value = false;
		}

		//set boolean value into view
		attributeView.setChecked(value);
	}

	public Object getValue() {
		// Always a Boolean from the checkbox, never null.
		return attributeView.isChecked();
	}

	public String getContextValue(CARLDTO entity) {
		Boolean value = (Boolean) customDetail.getField().get(entity);
		return value != null ? value.toString() : null;
	}

	public String validateView() {
		String errorMessage = null;
		if (editable) {
			// getValue gives "true" or "false" here, so a mandatory checkbox passes whether it is
			// checked or not.
			if (mandatory && (getValue() == null || getValue().toString().trim().length() == 0)) {
				errorMessage = Prefs.label(R.string.attribut_mandatory);
			}
		}
		return errorMessage;
	}

	public void updateEntityFromView(CARLDTO entity) {
		if (editable) {
			customDetail.getField().set(entity, getValue());
		}
	}

	public void setValue(Object value) {
		//Does nothing
	}

	@Override
	public boolean requestFocus() {
		return (attributeView != null) ? attributeView.requestFocus() : false;
	}
	
	
}
