/*
 * Binds an Integer DTO field to either a numeric EditText or a read-only TextView. It shows the
 * value as decimal text, empty for null, and on save writes back the parsed int, or null when the
 * text is blank.
 */
package com.zallevia.touch.android.detail;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.dto.CARLDTO;

public class IntegerViewHandler extends ViewHandler {

	public TextView attributeView;
	public TextView labelView;

	public IntegerViewHandler(CustomDetail customDetail) {
		super(customDetail);
	}

	@Override
	public void updateViewFromEntity(CARLDTO entity) {
		super.updateViewFromEntity(entity);
		Integer fieldValue = (Integer) customDetail.getField().get(entity);
		// A null field shows an empty text; 42 shows "42".
		attributeView.setText(fieldValue==null? "":""+fieldValue);
	}

	@Override
	protected View createView(final CARLDTO dto) {
		View view = null;
		if ((editLayout) && (editable)) {
			view = inflater.inflate(R.layout.entity_detail_double_edit, null);
			attributeView = (EditText) view.findViewById(R.id.entity_item_double_edit);
			// TYPE_CLASS_NUMBER gives a digits keyboard; no signed or decimal flag is added.
			attributeView.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			view = inflater.inflate(R.layout.entity_detail_text_item, null);
			attributeView = (TextView) view.findViewById(R.id.entity_item_text_view);

		}

		// This local flag only drives the label marker; validateView reads the inherited mandatory
		// field.
		boolean mandatory = customDetail.isMandatory(dto);
		labelView = (TextView) view.findViewById(R.id.entity_item_label_view);
		String label = ViewHandlerUtils.formatLabel(customDetail.description,mandatory);
		labelView.setText(label);

		return view;
	}

	@Override
	public Object getValue() {
		// Never returns null: a missing text yields "".
		String value = "";
		if (attributeView.getText() != null) {
			value = attributeView.getText().toString();
		}
		return value;
	}

	@Override
	public String getContextValue(CARLDTO dto) {
		Integer value = (Integer) customDetail.getField().get(dto);
		return (value != null) ? String.valueOf(value) : null;
	}

	@Override
	public String validateView() {
		String errorMsg = null;
		// Because getValue never returns null, only blank text fails, e.g. "" or "  ".
		if ((editable) && (mandatory) && ((getValue() == null) || (getValue().toString().trim().length() == 0))) {
			errorMsg = Prefs.label(R.string.attribut_mandatory);
		}

		return errorMsg;
	}

	@Override
	public void updateEntityFromView(CARLDTO dto) {
		// Only editable is checked, so the text is parsed in either layout when the field is
		// editable.
		if (editable) {
			String value = (String) getValue();
			// Blank text stores null and "42" stores 42. The text is not trimmed before parsing,
			// so anything that is not a plain int, such as 3000000000, which is beyond the int
			// range, makes Integer.valueOf throw NumberFormatException.
			if ((value != null) && (value.trim().length() > 0)) {
				customDetail.getField().set(dto, Integer.valueOf(value));
			} else {
				customDetail.getField().set(dto, null);
			}
		}
	}

	@Override
	public void setValue(Object value) {
	}

	@Override
	public boolean requestFocus() {
		// Returns false before createView has assigned the widget.
		return (attributeView != null) ? attributeView.requestFocus() : false;
	}

}
