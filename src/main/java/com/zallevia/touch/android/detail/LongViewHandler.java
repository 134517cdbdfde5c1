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

/**
 * Handler for long number attribute.
 */
public class LongViewHandler extends ViewHandler {

	/**
	 * attributeView is an EditText in edit mode and a TextView otherwise.
	 */
	public TextView attributeView, labelView;

	/**
	 * Constructor
	 * 
	 * @param customDetail
	 *            Custom detail model
	 */
	public LongViewHandler(CustomDetail customDetail) {

		// initialize
		super(customDetail);
    }
	
	
	@Override
	public void updateViewFromEntity(CARLDTO entity) {

		super.updateViewFromEntity(entity);

		Long value = (Long) customDetail.getField().get(entity);

		// Set value on value to view
		if ( value == null ) {
		    attributeView.setText("");
		} else {
		    // The number is shown as plain decimal digits, e.g. 42 becomes "42".
		    attributeView.setText(""+value);
		}
	}
	
	@Override
	protected View createView(CARLDTO entity) {

		// Initialize variable
		View rootView;
		
		// Initialize property
		String item;
		boolean mandatory;
		String strMandatory;

		// Mode Edit
		if (editLayout && editable) {
			// inflate the layout
			rootView = inflater.inflate(
					R.layout.entity_detail_double_edit, null);

			// get reference to the single attribute field view
			attributeView = (EditText) rootView
					.findViewById(R.id.entity_item_double_edit);

			// Shows a numeric keyboard for entry.
			attributeView
					.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Mode Text
		} else {
			// inflate the layout
			rootView = inflater.inflate(
					R.layout.entity_detail_text_item, null);

			// get reference to the single attribute field view
			attributeView = (TextView) rootView
					.findViewById(R.id.entity_item_text_view);
		}

		// get mandatory
		mandatory = customDetail.isMandatory(entity);

		// get reference to the single attribute field label view
		labelView = ((TextView) rootView
				.findViewById(R.id.entity_item_label_view));

		// set label text
		item = customDetail.description;
		strMandatory = ViewHandlerUtils.formatLabel(item, mandatory);
		labelView.setText(strMandatory);

		// return inflated view
		return rootView;
	}

	/**
	 * Returns "" rather than null when the view has no text.
	 */
	@Override
	public Object getValue() {

		// Set default Value
		String value = "";

		// Get value from view
		if (attributeView.getText() != null) {
			value = attributeView.getText().toString();
		}

		return value;
	}

	@Override
	public void setValue(Object value) {
		// Not used
	}

	/**
	 * Only an editable handler writes back. Blank text stores null; otherwise the text is parsed,
	 * e.g. "42" becomes 42L.
	 */
	@Override
	public void updateEntityFromView(CARLDTO entity) {

		// If editable action
		if (editable) {

			// Get value from view
			String value = (String) getValue();

			// Update entity
			if (null == value || value.trim().length() == 0) {

				customDetail.getField().set(entity, null);

			} else {

				customDetail.getField().set(entity, Long.valueOf(value));
			}
		}		
	}

	@Override
	public boolean requestFocus() {
		return (attributeView != null) ? attributeView.requestFocus() : false;
	}

	@Override
	public String validateView() {
		String errorMessage = null;
		// Whitespace-only text counts as missing for a mandatory field.
		if (editable && mandatory && (getValue() == null || getValue().toString().trim().length() == 0)) {
			errorMessage = Prefs.label(R.string.attribut_mandatory);
		}
		return errorMessage;
	}
	
	@Override
	public String getContextValue(CARLDTO entity) {
		
		// The context value comes from the entity, not the view, and is null when unset.
		Long value = (Long) customDetail.getField().get(entity);
		
		return ( value != null ) ? String.valueOf(value) : null;
	}

}
