/*
 * Shows a field whose value is several entries of one value list as a multi-choice spinner, and
 * converts between the stored form and the displayed one. The entity holds a string of value-list
 * codes between the DBUtils open and close brackets, separated by DBUtils.SERIAL_SEP, while the
 * spinner shows their descriptions. updateViewFromEntity maps codes to descriptions through
 * ValueListDAO.getValue and preselects them. getValue maps the selected labels back to codes
 * through ValueListDAO.getValueCode and rebuilds the string, and validateView and
 * updateEntityFromView both build on it.
 */
package com.zallevia.touch.android.detail;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.ValueListDAO;
import com.zallevia.touch.android.utils.EntityFieldUtils;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.view.MultiSpinner;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.EntityField;
import com.zallevia.touch.domain.ValueList;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.DTOField;

import java.util.ArrayList;
import java.util.List;

public class ValueListMultiSelectionnableViewHandler extends ViewHandler {

	/**
	 * Set only in createView, and it must be a MultiSpinner because setAttributeAdapter casts it.
	 */
	private Spinner attributeView;

	public ValueListMultiSelectionnableViewHandler(final CustomDetail customDetailDB) {
		super(customDetailDB);
	}

	@Override
	protected View createView(final CARLDTO entity) {
		final View view = inflater.inflate(R.layout.entity_detail_spinner_multichoice_item, null);
		this.attributeView = (Spinner) view.findViewById(R.id.entity_item_spinner);
		final TextView labelView = (TextView) view.findViewById(R.id.entity_item_label_edit);
		// Items start with nothing selected; the base createView calls updateViewFromEntity right
		// after, which sets them again with the entity's selection.
		setAttributeAdapter(this.activity.dbReadable, this.customDetail.valueList, this.attributeView, null);
		labelView.setText(ViewHandlerUtils.formatLabel(this.customDetail.description, this.mandatory));
		return view;
	}

	/**
	 * Does nothing when the detail has no value list id, so the spinner keeps whatever items it
	 * already had.
	 */
	private void setAttributeAdapter(final SQLiteDatabase db, final String valueListId, final View attributeView, final List<String> selected) {
		if (valueListId != null) {
			final List<String> valueList = ValueListDAO.getDescriptionList(db, valueListId);
			((MultiSpinner) attributeView).setItems(valueList, selected);
		}
	}

	@Override
	public void updateViewFromEntity(final CARLDTO entity) {
		super.updateViewFromEntity(entity);
		final DTOField entityField = this.customDetail.getField();
		// The field value must be a String or null; when it is null, the associated id field is
		// read instead.
		String values = (String) entityField.get(entity);
		if (values == null) {
			final EntityField associatedField = EntityFieldUtils.associatedIdField(entityField);
			if (associatedField != null) {
				values = (String) associatedField.get(entity);
			}
		}
		if (values != null) {
			// Strips both brackets, then splits, and split reads SERIAL_SEP as a regular
			// expression. Codes with no matching value-list entry are dropped, so stored codes A
			// and B where only A exists preselect a single description.
			values = values.replace(DBUtils.SERIAL_OPEN_BRACKET, "").replace(DBUtils.SERIAL_CLOSE_BRACKET, "").trim();
			final String[] array = values.split(DBUtils.SERIAL_SEP);
			final List<String> selectedStrings = new ArrayList<>();
			for (final String value : array) {
				final ValueList valueList = ValueListDAO.getValue(this.activity.dbReadable, this.customDetail.valueList, value);
				if (valueList != null) {
					selectedStrings.add(valueList.description);
				}
			}
			setAttributeAdapter(this.activity.dbReadable, this.customDetail.valueList, this.attributeView, selectedStrings);
		} else {
			setAttributeAdapter(this.activity.dbReadable, this.customDetail.valueList, this.attributeView, null);
		}
	}

	@Override
	public Object getValue() {
		String value = null;
		// The selected item's text carries every chosen label joined by the display separator;
		// labels that match no code are skipped. Labels mapping to codes A and B give open
		// bracket, A, separator, B, close bracket.
		final String attributeLabels = this.attributeView.getSelectedItem().toString().trim();
		if (attributeLabels.length() > 0) {
			final String[] array = attributeLabels.split(MultiSpinner.SERIAL_SEP_TO_DISPLAY);
			if (array.length > 0) {
				value = DBUtils.SERIAL_OPEN_BRACKET;
				for (final String attributeLabel : array) {
					final ValueList newValue = ValueListDAO.getValueCode(this.activity.dbReadable, this.customDetail.valueList, attributeLabel);
					if (newValue != null) {
						value += newValue.code + DBUtils.SERIAL_SEP;
					}
				}
				// Removes the trailing separator
				if (value.length() > 1) {
					value = value.substring(0, value.length() - DBUtils.SERIAL_SEP.length());
				}
				value += DBUtils.SERIAL_CLOSE_BRACKET;

			}
		}
		return value;
	}

	@Override
	public String getContextValue(final CARLDTO entity) {
		return null;
	}

	@Override
	public void setValue(final Object value) {
	}

	@Override
	public String validateView() {
		String errorMessage = null;
		// A mandatory field fails when getValue is null or blank; getValue runs twice here,
		// repeating its database lookups each time.
		if (this.mandatory && (getValue() == null || ((String) getValue()).trim().length() == 0)) {
			errorMessage = Prefs.label(R.string.attribut_mandatory);
		}
		return errorMessage;
	}

	@Override
	public void updateEntityFromView(final CARLDTO entity) {
		final String value = (String) getValue();
		final DTOField dtoField = this.customDetail.getField();
		// The same serialized string, or null when it is empty, goes to both the DTO field and its
		// associated id field so the two stay in step.
		if (value != null && value.length() > 0) {
			this.customDetail.getField().set(entity, value);
			final EntityField entityField = EntityFieldUtils.associatedIdField(dtoField);
			if (entityField != null) {
				entityField.set(entity, value);
			}
		} else {
			dtoField.set(entity, null);
			final EntityField entityField = EntityFieldUtils.associatedIdField(dtoField);
			if (entityField != null) {
				entityField.set(entity, null);
			}
		}
	}

	@Override
	public boolean requestFocus() {
		// Returns false while createView has not yet set the spinner.
		return this.attributeView != null ? this.attributeView.requestFocus() : false;
	}
}
