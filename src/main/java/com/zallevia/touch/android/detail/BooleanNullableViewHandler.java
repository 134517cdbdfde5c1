/*
 * Edits a three-state Boolean field: true, false or unset. In edit layout on an editable field it
 * uses a spinner whose entries are an empty string, the true word and the false word; otherwise a
 * text row shows the localized word or nothing. updateViewFromEntity maps the field value to a
 * spinner position or a text. getValue maps the selected label back, returning null for the blank
 * entry, and validateView and updateEntityFromView both build on it.
 */
package com.zallevia.touch.android.detail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.dto.CARLDTO;

import java.util.ArrayList;
import java.util.List;

public class BooleanNullableViewHandler extends ViewHandler {
	TextView labelView;
	View attributeView;
	View iconMenuView;

	public BooleanNullableViewHandler(CustomDetail customDetail) {
		super(customDetail);
	}

	@Override
	protected View createView(CARLDTO entity) {
		View view;
		if (editLayout && editable) {
			view = inflater.inflate(R.layout.entity_detail_spinner_item, null);
			// Kept in a View field, so later methods cast it back using the same editLayout &&
			// editable test.
			attributeView = (Spinner) view.findViewById(R.id.entity_item_spinner);
			labelView = (TextView) view.findViewById(R.id.entity_item_label_edit);
			setAttributeAdapter(activity, activity.dbReadable, attributeView);
		}
		else {
			view = inflater.inflate(R.layout.entity_detail_text_item, null);
			attributeView = (TextView) view.findViewById(R.id.entity_item_text_view);
			iconMenuView = view.findViewById(R.id.open_item_menu);
			labelView = (TextView) view.findViewById(R.id.entity_item_label_view);
		}
		// The label uses the inherited mandatory flag.
		labelView.setText(ViewHandlerUtils.formatLabel(customDetail.description, mandatory));
		return view;
	}

	public void updateViewFromEntity(CARLDTO entity) {
		super.updateViewFromEntity(entity);
		//Fetch boolean value from entity
		Boolean value = (Boolean) customDetail.getField().get(entity);

		//set boolean value into view
		if (value != null) {
			String description;
			if (value) {
				description = Prefs.label(R.string.trueWord);
			}
			else {
				description = Prefs.label(R.string.falseWord);
			}
			if (editLayout && editable) {
				@SuppressWarnings("unchecked")
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) ((Spinner) attributeView).getAdapter();
				// getPosition finds the label by equality, so true selects position 1 and false
				// position 2, matching the order set in setAttributeAdapter.
				int pos = adapter.getPosition(description);
				((Spinner) attributeView).setSelection(pos);
			}
			else {
				((TextView) attributeView).setText(description);
			}
		}
		else {
			// Position 0 is the blank entry, so a null field shows no choice.
			if (editLayout && editable) {
				((Spinner) attributeView).setSelection(0);
			}
			else {
				((TextView) attributeView).setText("");
			}
		}
	}

	private static void setAttributeAdapter(Context context, SQLiteDatabase db, View attributeView) {
		List<String> values = new ArrayList<String>();
		// The blank entry sits at index 0 so a null value has a matching entry and an untouched
		// spinner reads back as null.
		values.add(0, "");
		values.add(Prefs.label(R.string.trueWord));
		values.add(Prefs.label(R.string.falseWord));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) attributeView).setAdapter(adapter);
	}

	/**
	 * Assumes the spinner from the edit layout. Example: the blank entry gives null, the true word
	 * gives true; labels are compared against the same Prefs.label strings placed in the adapter.
	 */
	public Object getValue() {
		Boolean value = null;
		String attributeLabel = ((Spinner) attributeView).getSelectedItem().toString();
		if (attributeLabel != null && !attributeLabel.trim().isEmpty()) {
			if (attributeLabel.equals(Prefs.label(R.string.trueWord))) {
				value = true;
			}
			else if (attributeLabel.equals(Prefs.label(R.string.falseWord))) {
				value = false;
			}
		}
		return value;
	}

	public String getContextValue(CARLDTO entity) {
		Boolean value = (Boolean) customDetail.getField().get(entity);
		// Gives "true", "false" or null when the field is unset.
		return value != null ? value.toString() : null;
	}

	public String validateView() {
		String errorMessage = null;
		if (editable) {
			// Only the blank entry fails a mandatory field.
			if (mandatory && (getValue() == null)) {
				errorMessage = Prefs.label(R.string.attribut_mandatory);
			}
		}
		return errorMessage;
	}

	public void updateEntityFromView(CARLDTO entity) {
		if (editable) {
			// The blank entry writes null, clearing the field.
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
