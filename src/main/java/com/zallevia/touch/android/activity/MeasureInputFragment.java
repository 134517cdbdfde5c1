/*
 * Shows a form for entering a new value for a measure point. onCreateView reads the bounds,
 * previous value, unit, labels and decimale from the fragment arguments, then fills each section
 * of the layout. The save button runs validate, which checks the typed number against the minimum,
 * the optional maximum and, when decreases are prohibited and correction is unchecked, the
 * previous value. Only when that passes is a MeasureInputInfo built and forwarded. Cancel and save
 * both go through onFragmentAction to the activity stored in onAttach, and the click handlers read
 * fields that onCreateView must already have set.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.LabelUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.StockUtils;

/** Affichage d'une saisie de mesure d'un contrôle composants/équipements
 */
public class MeasureInputFragment extends Fragment {

	/* *****
	 *
	 * Extra names and messages
	 * 
	 ***** */

	public static final String EXTRA_VAL_MINI = "valMini";
	public static final String EXTRA_VAL_MAXI = "valMaxi";
	public static final String EXTRA_PREVIOUS_VALUE = "previousValue";
	public static final String EXTRA_DECREASE_PROHIBITS = "decreaseProhibits";
	public static final String EXTRA_UNIT = "unit";
	public static final String EXTRA_CODE = "code";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_EQUIPMENT_CODE = "eqpCode";
	public static final String EXTRA_EQUIPMENT_DESCRIPTION = "eqpDescription";
	public static final String EXTRA_DECIMALE = "decimale";


	/* *****
	 *
	 * View elements
	 * 
	 ***** */

	private CheckBox correctionCheckBox;

	/* *****
	 *
	 * Parameters
	 * 
	 ***** */

	protected EditText newValue;

	/**
	 * Boxed so that null can mean "not supplied". onCreateView assigns these only when the
	 * matching argument key is present.
	 */
	protected Double measureValMini;
	protected Double measureValMaxi;
	protected Double measurePreviousValue;
	/**
	 * Stays false when the argument is absent, which turns off the decrease check in
	 * validateValueField.
	 */
	protected boolean measureDecreaseProhibits;
	protected String measureUnit;
	protected String measureCode;
	protected String measureDescription;
	protected String equipmentCode;
	protected String equipmentDescription;
	/**
	 * Passed to StockUtils both when formatting displayed quantities and when configuring the
	 * input field. It stays 0 when the argument is absent.
	 */
	protected int decimale;

	/**
	 * Set in onAttach. onFragmentAction casts it to MeasureInputActivity, so the fragment must be
	 * hosted by that activity type.
	 */
	protected Activity parent;

	/* *****
	 *
	 * View elements
	 * 
	 ***** */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.measure_input, container, false);

		// The arguments must have been set before the view is created. Each key is probed with
		// get() because getDouble, getBoolean and getInt return 0.0, false or 0 for a missing key,
		// which would hide the difference between "absent" and "zero".
		Bundle extras = getArguments();

		if (extras.get(EXTRA_VAL_MINI) != null)
			measureValMini = extras.getDouble(EXTRA_VAL_MINI);
		if (extras.get(EXTRA_VAL_MAXI) != null)
			measureValMaxi = extras.getDouble(EXTRA_VAL_MAXI);
		if (extras.get(EXTRA_PREVIOUS_VALUE) != null)
			measurePreviousValue = extras.getDouble(EXTRA_PREVIOUS_VALUE);
		if (extras.get(EXTRA_DECREASE_PROHIBITS) != null)
			measureDecreaseProhibits = extras.getBoolean(EXTRA_DECREASE_PROHIBITS);
		if (extras.get(EXTRA_UNIT) != null)
			measureUnit = extras.getString(EXTRA_UNIT);
		if (extras.get(EXTRA_CODE) != null)
			measureCode = extras.getString(EXTRA_CODE);
		if (extras.get(EXTRA_DESCRIPTION) != null)
			measureDescription = extras.getString(EXTRA_DESCRIPTION);
		if (extras.get(EXTRA_EQUIPMENT_CODE) != null)
			equipmentCode = extras.getString(EXTRA_EQUIPMENT_CODE);
		if (extras.get(EXTRA_EQUIPMENT_DESCRIPTION) != null)
			equipmentDescription = extras.getString(EXTRA_EQUIPMENT_DESCRIPTION);
		if (extras.get(EXTRA_DECIMALE) != null)
			decimale = extras.getInt(EXTRA_DECIMALE);

		// Order matters: fillMeasureValMini replaces a null minimum with 0.0,
		// and fillMeasureCorrection assigns correctionCheckBox; validateValueField relies on both
		// before the first save.
		fillMeasureDescription(view);
		fillEquipmentDescription(view);
		fillMeasureDecreaseProhibits(view);
		fillMeasureValMini(view);
		fillMeasureValMaxi(view);
		fillMeasurePreviousValue(view);
		fillMeasureValue(view);
		fillMeasureCorrection(view);
		fillMeasureUnit(view);
		fillSaveActionPart(view);
		fillCancelActionPart(view);

		return view;
	}

	protected void fillMeasureValMini(View view) {
		TextView label = (TextView) view.findViewById(R.id.val_mini_label);
		label.setText(Prefs.label(R.string.measure_input_val_mini_label));
		TextView valMini = (TextView) view.findViewById(R.id.val_mini_value);
		// A missing minimum becomes 0.0 so the range check in validateValueField never unboxes null.
		// A missing maximum stays null and leaves the range open above.
		if (measureValMini == null) measureValMini = 0.0;
		valMini.setText(StockUtils.getQuantity(measureValMini, decimale));
	}
	
	protected void fillMeasureValMaxi(View view) {
		TextView label = (TextView) view.findViewById(R.id.val_maxi_label);
		label.setText(Prefs.label(R.string.measure_input_val_maxi_label));
		TextView valMaxi = (TextView) view.findViewById(R.id.val_maxi_value);
		// With no maximum the value cell is left blank rather than showing a number.
		if (measureValMaxi == null) valMaxi.setText("");
		else valMaxi.setText(StockUtils.getQuantity(measureValMaxi, decimale));
	}
	
	protected void fillMeasurePreviousValue(View view) {
		// Without a previous value the whole line is hidden, label and unit included.
		if (measurePreviousValue == null)
			view.findViewById(R.id.previous_value_line).setVisibility(View.GONE);
		else {		TextView label = (TextView) view.findViewById(R.id.previous_value_label);
			label.setText(Prefs.label(R.string.measure_input_previous_value_label));
			TextView value = (TextView) view.findViewById(R.id.previous_value_value);
			value.setText(measurePreviousValue == null ? "" : StockUtils.getQuantity(measurePreviousValue, decimale));
		}
	}
	
	protected void fillMeasureDecreaseProhibits(View view) {
		TextView label = (TextView) view.findViewById(R.id.decrease_prohibits_label);
		label.setText(Prefs.label(R.string.measure_input_decrease_prohibits_label));
		CheckBox decreaseProhibits = (CheckBox) view.findViewById(R.id.decrease_prohibits_check_box);
		// The box is display-only. setClickable(false) blocks taps, and the listener below resets
		// any other change back to measureDecreaseProhibits.
		decreaseProhibits.setClickable(false);
		decreaseProhibits.setChecked(measureDecreaseProhibits);
		decreaseProhibits.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				buttonView.setChecked(measureDecreaseProhibits);
			}
		});
	}
	
	protected void fillMeasureValue(View view) {
		TextView label = (TextView) view.findViewById(R.id.new_value_label);
		label.setText(Prefs.label(R.string.measure_input_new_value_label));
		newValue = (EditText) view.findViewById(R.id.new_value_edit);
		StockUtils.setNumberType(newValue, decimale, true);
		// Puts the cursor in the entry field as soon as the form appears.
		newValue.requestFocus();
	}
	
	protected void fillMeasureCorrection(View view) {
		TextView txtCorrection = (TextView) view.findViewById(R.id.correction_label);
		txtCorrection.setText(Prefs.label(R.string.measure_input_correction_label));
		correctionCheckBox = (CheckBox) view.findViewById(R.id.correction_check_box);
		// Correction starts unchecked each time the view is built. Checking it lets
		// validateValueField accept a value below the previous one even when decreases are
		// prohibited.
		correctionCheckBox.setChecked(false);
		correctionCheckBox.setEnabled(true);
	}
	
	protected void fillMeasureUnit(View view) {
		((TextView) view.findViewById(R.id.val_mini_unit)).setText(measureUnit);
		((TextView) view.findViewById(R.id.val_maxi_unit)).setText(measureUnit);
		((TextView) view.findViewById(R.id.previous_value_unit)).setText(measureUnit);
	}
	
	protected void fillMeasureDescription(View view) {
		// Libellé complet du point de mesure
		String measureTitle = measureDescription + " (" + measureCode + ")";

		TextView lblMeasurePoint = (TextView) view.findViewById(R.id.measure_point_label);
		lblMeasurePoint.setText(measureTitle);
	}
	
	protected void fillEquipmentDescription(View view) {
		// Libellé précisant de quel équipement / composant il s'agit
		TextView lblEquipement = (TextView) view.findViewById(R.id.equipment_label);

		// Uniquement affiché si un code équipement / composant a été communiqué
		if (equipmentCode != null && ! equipmentCode.isEmpty()) {
			String equipementTitle = equipmentDescription + " (" + equipmentCode + ")";
			lblEquipement.setText(equipementTitle);
			lblEquipement.setVisibility(View.VISIBLE);
		} else {
			lblEquipement.setVisibility(View.GONE);
		}
	}
	
	protected void fillCancelActionPart(View view) {
	    TextView cancelText = (TextView) view.findViewById(R.id.cancel_button);
	    cancelText.setText(Prefs.label(R.string.cancel));
	    cancelText.setOnClickListener(new View.OnClickListener() {
	        @SuppressWarnings("unused")
			@Override
	        public void onClick(View v) {
	            // Cancel forwards the action "cancel" with no payload and skips validation.
	            onFragmentAction(MeasureInputFragment.this, "cancel", null);
	        }
	    });
	}

	protected void fillSaveActionPart(View view) {
	    TextView saveText = (TextView) view.findViewById(R.id.save_button);
	    saveText.setText(Prefs.label(R.string.save));
	    saveText.setOnClickListener(new View.OnClickListener() {
	        @SuppressWarnings("unused")
			@Override
	        public void onClick(View v) {
                // The payload is built only after validation succeeds, so its value is always a
                // parsed number.
                if (validate()) {
                    onFragmentAction(MeasureInputFragment.this, "item", buildMeasureInputInfo());
                }
	        }
	    });
	}
	
	protected boolean validate() {
		StringBuilder errorMessages = new StringBuilder();
		// Only the new-value field is checked. Any message is shown in a popup and false keeps the
		// form open.
		String error = validateValueField(Prefs.label(R.string.measure_input_new_value_label));
		if (error != null) 	errorMessages.append(error);
		if (errorMessages.length() > 0) {
			PopupUtils.displaySimplePopup(getActivity(), errorMessages.toString());
			return false ;
		}
		return true;
	}

	protected String validateValueField(String fieldName) {
	    String err = null;
		Double value = textToDouble(newValue);
	    // textToDouble returns null for empty or unparsable text, which produces the
	    // mandatory-field message naming fieldName.
	    if (value == null || value.toString().trim().isEmpty()) {
	        err = LabelUtils.format(Prefs.label(R.string.validation_mandatory_field), fieldName);
	    } else if (value < measureValMini || (measureValMaxi != null && value > measureValMaxi)) { // Validation de la valeur entrée : doit être comprise entre le min et le max
			err = Prefs.label(R.string.measure_input_validate_value_range);
		} else if (!correctionCheckBox.isChecked() && measurePreviousValue != null && measureDecreaseProhibits && value < measurePreviousValue) {
			err = Prefs.label(R.string.measure_input_validate_decrease);
		}
	    // Returns the message of the first failing rule, or null when every rule passes.
	    return err;
	}

	/*
	 * Actions are delegated to the parent activity
	 */
	public void onFragmentAction(Fragment fragment, String action, Object o) {
	    ((MeasureInputActivity) getParent()).onFragmentAction(fragment, action, o);
	}
	
	/**
	 * Double.parseDouble ignores surrounding whitespace and always expects a dot as the decimal
	 * separator, so "1,5" yields null here just like empty text.
	 */
	protected Double textToDouble(EditText edit) {
		String value = edit.getText().toString();
		Double d = null ;
		try {
			d = Double.parseDouble(value);
		} catch (NumberFormatException e) {
		}
		return d ;
	}
	
	/* *****
	 * 
	 * Classe utilitaire de saisie
	 * 
	 ***** */

	public static class MeasureInputInfo {
		/**
		 * Holds the parsed entry and the state of the correction box at the moment of saving. This
		 * is the payload of the "item" action.
		 */
		private Double value;
		private boolean correction;

		public Double getValue() { return value; }
        public void setValue(Double value) { this.value = value; }

		public boolean getCorrection() { return correction; }
        public void setCorrection(boolean correction) { this.correction = correction; }
	}
	
    /* *****
     *
     * Action param creation
     *
     ***** */
	protected MeasureInputInfo buildMeasureInputInfo() {
        MeasureInputInfo measureInputInfo = new MeasureInputInfo();

        // Parses the text again instead of reusing the validated value. Because this runs right
        // after validate, the result is non-null.
        measureInputInfo.setValue(textToDouble(newValue));
        measureInputInfo.setCorrection(correctionCheckBox.isChecked());

        return measureInputInfo;
	}

	/* *****
	 *
	 * Parent activity management
	 * 
	 ***** */

	public Activity getParent() {
		return parent;
	}

	/**
	 * The only writer of parent, called from onAttach.
	 */
	protected void setParent(Activity parent) {
		this.parent = parent;
	}

	/**
	 * Stores the hosting activity so that later click actions can be forwarded to it through
	 * getParent.
	 */
	@Override
	public void onAttach(Activity activity) {
		// Parent dans le cas d'un Fragment est l'activité qui le contient
		setParent(getActivity());
		super.onAttach(activity);
	}

}
